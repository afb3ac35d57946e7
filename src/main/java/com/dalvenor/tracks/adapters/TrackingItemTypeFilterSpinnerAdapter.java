/*
 * Puts an "All" entry in front of the parent spinner's entries by shifting every later position
 * down by one.
 */
package com.dalvenor.tracks.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TrackingItemTypeFilterSpinnerAdapter extends TrackingItemTypeSpinnerAdapter {
	@Override
	public int getCount() {
		return super.getCount()+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(position==0){
			view = new TextView(parent.getContext());
			((TextView) view).setText("All");
		}else{
			// For example, position 2 here shows the parent's entry at position 1.
			view = super.getView(position-1, convertView, parent);
		}
		return view;
	}

}
