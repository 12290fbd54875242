/*
 * Shows one search result as a top-anchored dialog fragment. The dialog offers buttons to copy or
 * share the verse text, play its recitation, and step to the previous or next verse in the same
 * section. The `result` field must be set before `onCreateDialog` runs, because `setView` reads it
 * immediately. Recitation state lives in `imam`. The play button starts, resumes or stops it;
 * stepping through verses and destroying the view both end it, so only one recitation runs at a
 * time.
 */
package info.meltanix.ayahseeker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import info.meltanix.core.ui.Boast;
import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.salat.recitation.Dhikr;
import info.meltanix.salat.recitation.QuranReciter;
import info.meltanix.salat.recitation.QuranReciterList;
import info.meltanix.salat.recitation.RecitationManager;
import info.meltanix.salat.recitation.imam.DhikrImam;

import java.util.ArrayList;

public class AyahView extends DialogFragment {
	private View view;	
	private TextView textInfo, sourceInfo;
	
	/**
	 * The current verse; the previous/next handlers replace it with a fresh database row.
	 */
	protected SearchResult result;
    /**
     * The active recitation, or null when none is running or it was stopped.
     */
    private DhikrImam imam;
    /**
     * Static, so one tone generator is shared by every instance of this dialog.
     */
    private static ToneGenerator toneG;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // The retained fragment keeps `result` and `imam` across configuration changes, which the
	    // dismiss-message handling in `onDestroyView` relies on.
	    setRetainInstance(true);
	    // Recitation support gets the activity before any play click can create a `DhikrImam`.
	    RecitationManager.setContext(getActivity());
	}
    
    @Override
    public void onDestroyView() {
        // Stops playback so the audio does not outlive the dialog's view.
        if (imam != null) {
            imam.terminate();
            imam = null;
        }

        Dialog dialog = getDialog();
        // keep a retained dialog from being dismissed on configuration change
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }
    
    /**
     * Builds a message naming the verse in long notation and the reciter, then shows it as a long
     * toast through `Boast`.
     */
    private static void notifyDownloadStart(Context context, QuranReciter reciter, QuranicVerse q) {
		String msg = "Recitation of " + q.toLongNotationString() + " by " + reciter.getName() + " is being downloaded...";

		Boast.showText(context, msg, Toast.LENGTH_LONG);
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// May be null; every listener checks it before vibrating.
    	final Vibrator vibrator = (Vibrator) getActivity().getSystemService(
	            Context.VIBRATOR_SERVICE);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	view = inflater.inflate(R.layout.ayah_view, null);
    	
    	textInfo = (TextView) view.findViewById(R.id.TextInfo_);
	    sourceInfo = (TextView) view.findViewById(R.id.SourceInfo_);
	    
	    ImageButton prev = (ImageButton) view.findViewById(R.id.ImageButton_Previous);
	    ImageButton next = (ImageButton) view.findViewById(R.id.ImageButton_Next);
	    ImageButton play = (ImageButton) view.findViewById(R.id.ImageButton_Play);
	    Button copyButton = (Button) view.findViewById(R.id.Button_Copy);
		Button shareButton = (Button) view.findViewById(R.id.Button_Share);
		
		copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ClipboardManager clipboard = (ClipboardManager) getActivity().
            			getSystemService(Context.CLIPBOARD_SERVICE);
            	clipboard.setText(result.toString());
                    		
        		if (isAdded()) Toast.makeText(getActivity(), 
                        getString(R.string.COPIED_TO_CLIPBOARD), Toast.LENGTH_SHORT).show();
            }
        });
    	
		shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reuses the shared intent on `MainActivity`, overwriting the subject and text
            	// extras left by any earlier share.
            	MainActivity.shareIntent.putExtra(Intent.EXTRA_SUBJECT, 
        				"Ayah Seeker - Sharing");
        		MainActivity.shareIntent.putExtra(Intent.EXTRA_TEXT, 
        				result.toString());
        		
        		startActivity(Intent.createChooser(
        				MainActivity.shareIntent, "Share Ayah"));
            }
        });
    	
    	play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (vibrator != null) vibrator.vibrate(50);
            	
                // The reciter comes from the "reciterName" preference, falling back to "Abdullah
                // Basfar" when it is unset.
                QuranReciter reciter = QuranReciterList
    	    			.getReciterByName(MainActivity.pref.getString("reciterName", "Abdullah Basfar"));
                
    	    	// Makes a press during playback only stop the recitation. For example, the first
    	    	// press starts it, a second press terminates it and sets this flag so nothing
    	    	// restarts, and a third press starts it again from the beginning.
    	    	boolean needToKill = false;
    	    	
    	    	if (imam != null) {
    	    		// Resumes only a paused recitation by the same reciter. A paused one by a
    	    		// different reciter is terminated instead.
    	    		if (imam.isPaused() && imam.getReciter().equals(reciter)) {
    	    			imam.revive();
    	    		}
    	    		// abort previous
    	    		else {
    	    			imam.terminate();
                        imam = null;
                        
                        needToKill = true;
    	    		}
    	    	}
    	    	
    	    	// start recitation
				if (imam == null && !needToKill) {
					QuranicVerse q = Quran.getVerse(result.getIndex());
					
					// notify
    	    		if (!reciter.getFile(q).exists()) {
    	    			notifyDownloadStart(getActivity(), reciter, q);
    	    		}
					
					Dhikr d = new Dhikr(q);
					imam = new DhikrImam(d, reciter);
					imam.begin();
				}
            }
        });
    	
    	prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (vibrator != null) vibrator.vibrate(10);
            	
            	displayPreviousVerseInSection();
            }
        });
    	
    	next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (vibrator != null) vibrator.vibrate(10);
            	
            	displayNextVerseInSection();
            }
        });
  
    	setView();
    	
    	builder.setView(view);
    	
    	// Create the AlertDialog object and return it
    	AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Anchors the dialog to the top of the screen rather than the default centre.
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
    	
    	return dialog;
    }
    
    private void setView() {
    	textInfo.setText(result.getText());
    	sourceInfo.setText(result.getPosition());
    }
    
    private void playBeep() {
    	// short beep on the notification stream; one generator serves every beep
    	if (toneG == null) {
    		toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    	}
    	toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
    }
    
	/**
	 * Stops any recitation, because it belongs to the verse being left. If there is no next verse
	 * in the section, it beeps instead of changing the view.
	 */
	private void displayNextVerseInSection() {
    	if (imam != null) {
			imam.terminate();
            imam = null;
		}
    	
    	QuranicVerse q = Quran.getVerse(result.getIndex());
    	q = q.getNextVerseInSection();
    	if (q != null) {
    		ArrayList<Integer> indexes = new ArrayList<Integer>();
    		indexes.add(q.getIndex());
    		
    		// Loads the new verse's row by passing a single-element index list and taking the
    		// first entry of the result.
    		result = SearchEngine.readEntriesFromDB(indexes, getActivity()).toArray(
    				new SearchResult[1])[0];
    		
    		setView();
    	}
    	
    	else { playBeep(); }
    }
    
	/**
	 * Mirrors `displayNextVerseInSection`, moving backwards; at the first verse of the section it
	 * beeps.
	 */
	private void displayPreviousVerseInSection() {
    	if (imam != null) {
			imam.terminate();
            imam = null;
		}
    	
    	QuranicVerse q = Quran.getVerse(result.getIndex());
    	q = q.getPreviousVerseInSection();
    	if (q != null) {
    		ArrayList<Integer> indexes = new ArrayList<Integer>();
    		indexes.add(q.getIndex());
    		
    		result = SearchEngine.readEntriesFromDB(indexes, getActivity()).toArray(
    				new SearchResult[1])[0];
    		
    		setView();
    	}
    	
    	else { playBeep(); }
    }
}
