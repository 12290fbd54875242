/*
 * Builds a settings dialog whose views start from the current values: the text spinner lists
 * catalog codes read from storage, the reciter spinner lists the fixed reciters, and the checkbox
 * shows the current matching mode. On OK the reciter index and name are saved to the shared
 * preferences at once. The text and match choices take effect only after a worker thread has the
 * text file in storage, and then on the UI thread. Cancel changes nothing.
 */
package info.meltanix.ayahseeker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.salat.recitation.QuranReciter;
import info.meltanix.salat.recitation.QuranReciterList;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sets exact-word matching, the text shown in results (from the catalog in storage) and the
 * reciter. The chosen text is fetched in the background before MainActivity.set applies it.
 */
public class SettingsDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);
		final CheckBox exact = (CheckBox) view.findViewById(R.id.CheckBox_Exact);
		final Spinner texts = (Spinner) view.findViewById(R.id.Spinner_Text);
		final Spinner reciters = (Spinner) view.findViewById(R.id.Spinner_Reciter);

		// Texts are shown by the file name of their address, e.g. English.txt.
		final ArrayList<Integer> codes = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		for (Map.Entry<Integer, String> entry : QuranicTextManager.getCatalog("Files.txt").entrySet()) {
			// Codes and names grow together, so one spinner position indexes both lists.
			codes.add(entry.getKey());
			names.add(entry.getValue().substring(entry.getValue().lastIndexOf('/') + 1));
		}
		texts.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));
		// indexOf gives -1 when the current text is not in the catalog, for example when the
		// catalog is empty or unreadable; Math.max turns that into the first entry.
		texts.setSelection(Math.max(0, codes.indexOf(MainActivity.getTranslationText())));
		reciters.setAdapter(new ArrayAdapter<QuranReciter>(getActivity(), android.R.layout.simple_spinner_item,
				QuranReciterList.getReciters()));
		// The stored preference is a position in QuranReciterList, so the spinner can select it
		// directly.
		reciters.setSelection(MainActivity.pref.getInt("reciter", 0));
		exact.setChecked(MainActivity.getExactWord());

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.SETTINGS)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						int reciter = reciters.getSelectedItemPosition();
						MainActivity.editor.putInt("reciter", reciter);
						// The name is saved next to the index so a reciter can also be found by
						// name.
						MainActivity.editor.putString("reciterName", QuranReciterList.getReciters()[reciter].getName());
						MainActivity.editor.apply();

						// With no catalog entries the spinner is empty, so the current text is
						// kept instead of reading position -1.
						final int code = codes.isEmpty() ? MainActivity.getTranslationText()
								: codes.get(texts.getSelectedItemPosition());
						final boolean exactWord = exact.isChecked();
						// The activity is captured on the click, because the fragment may be
						// detached by the time the worker thread finishes.
						final MainActivity activity = (MainActivity) getActivity();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Retrieval may download a file, so it runs off the UI thread;
								// only its result is handed back.
								final boolean retrieved = QuranicTextManager.retrieveText(code);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On failure the old settings stay in force and only the
										// notice is shown.
										if (retrieved) {
											activity.set(code, exactWord);
										} else {
											Toast.makeText(activity, R.string.NO_INTERNET, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}).start();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
