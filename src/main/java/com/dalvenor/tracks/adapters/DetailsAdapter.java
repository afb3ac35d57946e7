/*
 * Lists the recorded values of one trackable. SimpleCursorAdapter binds each row's timestamp and
 * value columns, and getView then reformats them according to the trackable's type. A row click
 * asks the hosting TrackShowData screen to delete the value with that row id. refresh swaps in a
 * fresh cursor from the trackable's getData.
 */
package com.dalvenor.tracks.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvenor.tracks.R;
import com.dalvenor.tracks.TrackShowData;
import com.dalvenor.tracks.data.sql;
import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.utility.Utility;

public class DetailsAdapter extends SimpleCursorAdapter implements AdapterView.OnItemClickListener {
	private Trackable mTrackable;
	public DetailsAdapter(Context activity,Cursor c, Trackable trackable) {
		
		// The from and to arrays pair by index, so the datestamp column fills R.id.date and the
		// value column fills R.id.value. Flags 0 registers no content observer, so new rows appear
		// only after refresh is called.
		super(activity, R.layout.row_details, c, new String[]{sql.KEY_DATESTAMP,sql.KEY_VALUE}, new int[]{R.id.date,R.id.value}, 0);
		mTrackable = trackable;
	}
	public View getView(final int position,final View convertView,final ViewGroup parent){
		View v = super.getView(position, convertView, parent);
        final TextView tv1=(TextView)v.findViewById(R.id.position);
        
        tv1.setText(String.valueOf(position));	
        
        final TextView tv=(TextView)v.findViewById(R.id.date);
        // super.getView has already put the raw stored millisecond text into the date view; it is
        // parsed back to a long and replaced with the formatted date.
        tv.setText(Utility.formatDate(Long.parseLong(tv.getText().toString())));
        
        switch(mTrackable.getType()){
        	case Number:
        		break;
        	case Counter:
        		// The type is fixed for the whole adapter, so hiding the value view here cannot
        		// carry over through recycled views to rows of another type.
        		v.findViewById(R.id.value).setVisibility(View.GONE);
        		break;
        	case Timer:
        		// stored value is in milliseconds, shown in seconds
        		final TextView tvc=(TextView)v.findViewById(R.id.value);
        		final long millis = Long.parseLong(tvc.getText().toString());
        		// For example, a stored 1500 becomes 1.5 and is shown as "1.5s".
        		double seconds = millis/1000.0;
        		tvc.setText(String.valueOf(seconds) + "s");
        		break;
        	default:
        	
        	break;
        }

	    return v;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The context must be a TrackShowData activity; the cursor row id, not the list position,
		// names the value to delete.
		TrackShowData activity = (TrackShowData) view.getContext();
		activity.showDeleteDialog(id);
	}
	public void refresh(){
		final Cursor c = mTrackable.getData();
		// changeCursor closes the previous cursor as it swaps in the new one.
		this.changeCursor(c);
	}
}
