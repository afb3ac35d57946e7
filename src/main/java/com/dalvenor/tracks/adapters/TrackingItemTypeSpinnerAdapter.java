package com.dalvenor.tracks.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenor.tracks.trackable.TrackableInterface;

/**
 * One row per Types constant, in declaration order, so a position is an index into
 * Types.values().
 */
public class TrackingItemTypeSpinnerAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		return TrackableInterface.Types.values().length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = new TextView(parent.getContext());
		view.setText(TrackableInterface.Types.values()[position].name());
		return view;
	}

}
