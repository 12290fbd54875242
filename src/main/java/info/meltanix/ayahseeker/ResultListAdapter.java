/*
 * Feeds a list of search results into list rows, each showing the verse text, its position and an
 * action button. `getView` reuses recycled row views through a tag-stored holder, so views are
 * looked up only when a row is first inflated. The button opens the verse in a companion app if
 * that app is installed. Otherwise it shows a notice and opens the app's store page.
 */
package info.meltanix.ayahseeker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import info.meltanix.core.ui.Boast;

import java.util.ArrayList;

public class ResultListAdapter extends ArrayAdapter<SearchResult> {
	/**
	 * The same list handed to the superclass, so positions here match the adapter's own positions.
	 */
	private final ArrayList<SearchResult> items;
	private final Context context;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the `findViewById` calls.
	 */
	private static class ViewHolder {
	    TextView text;
	    TextView position;
	    ImageButton op;
	}
	
	public ResultListAdapter(Context context, int textViewResourceId,
	        ArrayList<SearchResult> objects) {
	    super(context, textViewResourceId, objects);
	    items = objects;
	    this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.result_list, null);
	        holder = new ViewHolder();
	        holder.text = (TextView) convertView.findViewById(R.id.TextInfo);
	        holder.position = (TextView) convertView.findViewById(R.id.SourceInfo);
		    holder.op = (ImageButton) convertView.findViewById(R.id.ImageButton_OP);
		    holder.op.setBackgroundResource(R.drawable.op);

	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag();
	    }
		
		holder.text.setText(items.get(position).getText());
		holder.position.setText(items.get(position).getPosition());
		// The listener is set again on every call because a recycled row may now show a different
		// position; each listener captures its own `position`.
		holder.op.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Returns null when the package is not installed, which selects the store branch
            	// below.
            	Intent i = getContext().getPackageManager().getLaunchIntentForPackage(
            			"info.meltanix.onenesspathfinder");
            	
            	try {
	            	if (i != null) {
	            		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            		// Passes the verse's index under the "goToVerse" extra for the other app
	            		// to read.
	            		i.putExtra("goToVerse", items.get(position).getIndex());
	            		getContext().startActivity(i);
	            	}
	            	
	            	// prompt to download app
	            	else {
	            		String msg = "You need to install Oneness Pathfinder to use this feature.";
	                	Boast.showText(context, msg, Toast.LENGTH_LONG);
	            		
	            		Intent j = new Intent(Intent.ACTION_VIEW);
	            		
	            		try {
	            			// The new-task flag is needed because the adapter's context may not be
	            			// an activity.
	            			j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            			// store page of the app
	            			String url = "market://details?id=info.meltanix.onenesspathfinder";
	            			j.setData(Uri.parse(url));
	        				getContext().startActivity(j);
	        			} catch (Exception e) {}
	            	}
            	} catch (Exception e) {}
            }
		});
		
		return convertView;
	}
	
	/**
	 * Gives callers the result at a list position, for example from an item-click handler.
	 */
	public SearchResult getItemAt(int position) {
		return items.get(position);
	}
}
