/*
 * Details screen for one tracked item: a title with its type, a graph, and a list of recorded
 * values that can be deleted one at a time. onCreate resolves the item from the name extra set by
 * start; onResume fetches a fresh data cursor and feeds it to the DetailsAdapter, which also acts
 * as the list's click listener, and onStop detaches the list and closes that cursor. The menu
 * opens the edit screen, the purchase page or a CSV export. This screen closes on return from the
 * edit screen, whatever the result.
 */
package com.dalvenor.tracks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalvenor.tracks.adapters.DetailsAdapter;
import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackableInterface;
import com.dalvenor.tracks.views.GraphView;

public class TrackShowData extends SherlockActivity {
	private static final String KEY_TRACKABLE_NAME = null;
	private GraphView mGraph;
	private TextView mTitle;
	private ListView mList;
	private Trackable mTrackable;
	private String mName;
	private DetailsAdapter mDetailsAdapter;
	private Cursor data;

	@Override
	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);

		setContentView(R.layout.details);

		mList = (ListView) findViewById(R.id.list);
		mGraph = (GraphView) findViewById(R.id.graph);
		mTitle = (TextView) findViewById(R.id.title);

		mName = getIntent().getStringExtra(KEY_TRACKABLE_NAME);

		mTrackable = Trackable.createTrackable(mName);

		mTitle.setText(mTrackable.getName() + " : " + mTrackable.getType().name());

		// Counters get no graph; every other type hands the item to the graph view.
		if (mTrackable.getType() == TrackableInterface.Types.Counter) {
			mGraph.setVisibility(View.GONE);
		} else {
			mGraph.setTrackable(mTrackable);
		}

		// mDetailsAdapter is still null at this point; the listener is set again in onResume once
		// the adapter exists.
		mList.setOnItemClickListener(mDetailsAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.details_activity, menu);
		return true;
	}
	
	/**
	 * Things to do on item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		if (item.getItemId() == R.id.menu_edit) {
			AddTrackingItem.editTrackingItem(this, mTrackable);
			ret = true;
		} else if (item.getItemId() == R.id.menu_buy) {
			UpgradeActivity.LoadPurchasePage(this);
			ret = true;
		} else if (item.getItemId() == R.id.menu_share) {
			mTrackable.exportCsv(this);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onActivityResult(int request_code, int result_code, Intent data) {
		// Finishes for any result code from the edit screen, including a rename, a delete or a
		// cancel.
		if (request_code == AddTrackingItem.REQUEST_CODE) {
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		data = mTrackable.getData();
		// The adapter is created once and then given each new cursor, since onStop closed the
		// previous one.
		if (mDetailsAdapter != null) {
			mDetailsAdapter.changeCursor(data);
		} else {
			mDetailsAdapter = new DetailsAdapter(this, data, mTrackable);
		}
		mList.setAdapter(mDetailsAdapter);
		mList.setOnItemClickListener(mDetailsAdapter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The list is detached before its cursor is closed so it never reads from a closed cursor.
		mList.setAdapter(null);
		data.close();
	}

	public static void start(Context ctx, Trackable t) {
		Intent i = new Intent(ctx, TrackShowData.class);
		i.putExtra(KEY_TRACKABLE_NAME, t.getName());
		ctx.startActivity(i);
	}

	/**
	 * Asks the user to confirm deleting the row with this id, showing its ContentValue in the
	 * dialog title; an id that matches no row does nothing.
	 */
	public void showDeleteDialog(final long _id) {
		Cursor c = mTrackable.getRow(_id);
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			
			// put values in variables
			String value = c.getString(c.getColumnIndex("ContentValue"));
			
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setCancelable(true);
			b.setTitle("Are you sure you want to delete the value: " + value);

			b.setPositiveButton("Delete",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the delete, the adapter reloads the list and the graph is
							// redrawn so both drop the removed value.
							mTrackable.deleteRow(_id);
							dialog.dismiss();

							mDetailsAdapter.refresh();
							mGraph.invalidate();
						}

					});

			b.show();
			// The value was already copied into the title, so the cursor can be closed while the
			// dialog is still open.
			c.close();
		}
	}
}
