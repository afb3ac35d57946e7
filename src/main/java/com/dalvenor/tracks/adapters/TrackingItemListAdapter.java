/*
 * Shows one row per trackable from a cursor plus one extra trailing hint row, or a single hint row
 * when the cursor is empty. Each item row and each click builds a Trackable from the cursor row at
 * that position. A click starts tracking and redraws the row with a bounce, while a long click
 * opens the detail screen. getCount, getView and isEnabled must agree that the extra row sits at
 * index super.getCount() and is disabled.
 */
package com.dalvenor.tracks.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvenor.tracks.R;
import com.dalvenor.tracks.TrackShowData;
import com.dalvenor.tracks.TracksActivity;
import com.dalvenor.tracks.trackable.Trackable;

public class TrackingItemListAdapter extends SimpleCursorAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	public TrackingItemListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// createTrackable reads the cursor's current row, so the shared cursor must be moved
		// first. For item rows the list position equals the cursor position because the extra row
		// comes last.
		super.getCursor().moveToPosition(position);
		final Trackable t = Trackable.createTrackable(super.getCursor());

		t.startTracking(view.getContext());
		// The clicked row is redrawn from the trackable straight after tracking starts, without
		// waiting for a new cursor.
		t.populateView((ViewGroup)view);
		
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),R.anim.bounce);
		view.startAnimation(animation);
	}
	
	public View getView(int position,View recycle,ViewGroup parent){
		Boolean notitems = false;
		View view = null;
		// This is the cursor's count, not this adapter's getCount, which is always at least one
		// more.
		int size = super.getCount();
		if(size==0)
			notitems=true;	
		if(notitems==true ){
			TextView emptyText = new TextView(parent.getContext());
			emptyText.setText("No Items Found\nClick the + to Add an Item \n" + ((TracksActivity)parent.getContext()).getSearchFilterString());
			view=emptyText;
		}
		else if(position>=super.getCount()){
			// extra trailing row after the last item
			TextView emptyText = new TextView(parent.getContext());
			try{
			// Any failure of the cast or the call leaves this trailing row blank, unlike the
			// empty-list row above, which has no such guard.
			emptyText.setText("Long press for More \n" + ((TracksActivity)parent.getContext()).getSearchFilterString());
			}catch(Exception e){
				emptyText.setText("");
			}
			view = emptyText;
		}
		else{
			// plain TextViews from the extra rows cannot be recycled as item rows
			if(recycle!=null && recycle.getClass()==TextView.class){
				recycle=null;
			}
			// With a recycled TextView cleared, super.getView inflates a fresh item layout instead
			// of binding into a plain text view.
			view = super.getView(position, recycle, parent);
			final ViewGroup v = (ViewGroup) view;
			populateView(v,position);

		}
		return view;
	}
	
	/**
	 * Nothing is enabled when there are no items. Otherwise only the item rows are enabled: the
	 * trailing row has no item behind it to track or show.
	 */
	public boolean isEnabled(int position){
		int viewcount=super.getCount();
		
		if(viewcount==0)
			return false;
		
		// For example, with 3 items getCount is 4, so positions 0 to 2 are enabled and position 3
		// is not.
		return (position<viewcount);
	}
	
	private void populateView(final ViewGroup v, final int position){
		Cursor c = super.getCursor();
		// super.getView has already bound this row's columns; createTrackable then reads the same
		// row again from the shared cursor.
		c.moveToPosition(position);
		Trackable t = Trackable.createTrackable(c);
		t.populateView(v);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		super.getCursor().moveToPosition(position);
		final Trackable t = Trackable.createTrackable(super.getCursor());
		TrackShowData.start(view.getContext(), t);
		// Returning true consumes the long press, so onItemClick does not also fire and start
		// tracking.
		return true;
	}
	
	@Override
	public int getCount(){
		int viewcount=super.getCount();
		// An empty cursor still yields one row for the hint; otherwise the count is one more than
		// the items, so 5 items give 6.
		if(viewcount == 0)
			return 1;
		return viewcount + 1;
	}

}
