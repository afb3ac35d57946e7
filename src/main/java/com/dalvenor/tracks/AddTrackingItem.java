/*
 * Screen for creating a tracked item or, when launched with an item name extra, renaming or
 * deleting an existing one. onCreate builds the form in add mode, with a type spinner and a submit
 * listener that constructs a TrackedNumber, TrackedTimer or TrackedCounter from the title. If the
 * name extra resolves to an existing item, setEditMode hides the spinner and replaces the
 * listeners with rename and delete handlers. Both submit paths call Validate first, so a blank
 * title or one that is already in use is refused. Callers launch it through addTrackingItem or
 * editTrackingItem, which both use REQUEST_CODE.
 */
package com.dalvenor.tracks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvenor.tracks.adapters.TrackingItemTypeSpinnerAdapter;
import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackableInterface;
import com.dalvenor.tracks.trackable.TrackedCounter;
import com.dalvenor.tracks.trackable.TrackedNumber;
import com.dalvenor.tracks.trackable.TrackedTimer;

public class AddTrackingItem extends Activity {
	/**
	 * Request code passed to startActivityForResult by both launch helpers; TrackShowData checks
	 * for it in onActivityResult.
	 */
	public static final int REQUEST_CODE = 123;
	Spinner mSpinner;
	EditText mTitle;
	Button mButton;
	Button mDeleteButton;
	/**
	 * Set only by setEditMode; null means the screen is in add mode.
	 */
	private Trackable trackable_in_edit;
	/**
	 * Intent extra holding the existing item's name; its presence selects edit mode and also
	 * exempts the launch from the trial check.
	 */
	private final static String KEY_NAME = "NameOfTrackable";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		setContentView(R.layout.add_tracking_item);
		
		// Runs before the views are looked up; if it calls finish, onCreate still carries on
		// building the form, which closes with the activity.
		checkTrialMode();
		
		mTitle = (EditText)findViewById(R.id.nickname_textview);
		
		mSpinner = (Spinner)findViewById(R.id.type_spinner);
		mSpinner.setAdapter(new TrackingItemTypeSpinnerAdapter());
		
		mDeleteButton = (Button)findViewById(R.id.delete_item);
		mDeleteButton.setVisibility(View.GONE);
		
		mButton = (Button)findViewById(R.id.submit_button);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (Validate()) {
					int position = mSpinner.getSelectedItemPosition();
					// The spinner position is mapped to a type by ordinal, so the adapter's item
					// order must match the declaration order of TrackableInterface.Types. The new
					// object is not stored; only its construction matters here.
					switch (TrackableInterface.Types.values()[position]) {
					case Number:
						new TrackedNumber(mTitle.getText().toString());
						break;
					case Timer:
						new TrackedTimer(mTitle.getText().toString());
						break;
					case Counter:
						new TrackedCounter(mTitle.getText().toString());
						break;
					}
					
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
			
		});
		
		String trackable_name = getIntent().getStringExtra(KEY_NAME);
		if (trackable_name != null) {
			Trackable t = Trackable.createTrackable(trackable_name);
			if (t != null) {
				setEditMode(t);
			}
		}
		
	}
	
	/**
	 * Checks if the user is in trial mode and limits certain functions
	 * 
	 * Only one tracked item is allowed in trial mode
	 */
	private void checkTrialMode() {
		// Editing an existing item is never limited; only launches that add a new item are
		// checked.
		if (getIntent().getStringExtra(KEY_NAME) == null) {
			// The flag is a string resource compared to the literal "true"; any other value turns
			// the limit off.
			if (getString(R.string.trial_mode).equals("true")) {
				SQLiteDatabase db = TracksApplication.getDatabase();
				Cursor c = db.query("groups", null, null, null, null, null, null);
				int count = c.getCount();
				c.close();
				// With one or more rows already in the groups table, the user is sent to the
				// upgrade screen and this screen closes with RESULT_CANCELED, so the trial allows
				// a single item.
				if (count > 0) {
					UpgradeActivity.show(this);
					
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		}
	}
	
	/**
	 * Switches the form to edit mode for t: the type cannot change, so the spinner is set to t's
	 * type and hidden, and the submit listener from onCreate is replaced by one that renames the
	 * item.
	 */
	private void setEditMode(Trackable t) {
		trackable_in_edit = t;
		
		mDeleteButton.setVisibility(View.VISIBLE);
		
		mTitle.setText(t.getName());
		mSpinner.setSelection(t.getType().ordinal());
		mSpinner.setVisibility(View.GONE);
		mButton.setText("Edit Item");
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Validate()) {
					trackable_in_edit.changeTitle(mTitle.getText().toString());
					setResult(Activity.RESULT_OK);
					// Widgets display item names, so they are refreshed after a rename here and
					// after a delete below.
					TrackService.refreshWidgets(getApplicationContext());
					finish();
				}
			}
			
		});
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackable_in_edit.delete();
				
				TrackService.refreshWidgets(AddTrackingItem.this.getApplicationContext());
				
				finish();
			}
			
		});
	}

	public static void addTrackingItem(Activity ctx) {
		Intent i = new Intent(ctx, AddTrackingItem.class);
		ctx.startActivityForResult(i, REQUEST_CODE);
	}
	
	public static void editTrackingItem(Activity ctx, Trackable t) {
		Intent i = new Intent(ctx, AddTrackingItem.class);
		i.putExtra(KEY_NAME, t.getName());
		ctx.startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * Returns true only for a non-empty title that no existing item already uses; otherwise it
	 * puts an error message on the title field and returns false.
	 */
	private boolean Validate() {
		boolean ret = false;
		if (TextUtils.isEmpty(mTitle.getText())) {
			mTitle.setError("Title can not be blank");
		} else if (Trackable.createTrackable(mTitle.getText().toString()) != null) {
			mTitle.setError("Another tracked item exists with that name");
		} else {
			ret = true;
		}
		
		return ret;
	}
}
