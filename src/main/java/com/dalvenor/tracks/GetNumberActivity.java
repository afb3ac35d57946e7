/*
 * Prompts for one numeric value for a tracked number and records it. The item name arrives as an
 * intent extra written by getNumberIntent and read in onCreate under the same KEY_NAME key. The
 * keyboard's Done action and the accept button both call validate and then processAndFinish, which
 * parses the text again and adds the value to a TrackedNumber built from the name.
 */
package com.dalvenor.tracks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.tracks.trackable.TrackableInterface;
import com.dalvenor.tracks.trackable.TrackedNumber;

public class GetNumberActivity extends Activity {
	protected static final String KEY_NAME = null;
	public static final String KEY_VALUE = "DoubleValue";
	String group_name;
	EditText mEditText;
	Button mAcceptButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.get_number_activity);

		// The soft keyboard is forced open so the value can be typed at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		group_name = getIntent().getStringExtra(KEY_NAME);

		mAcceptButton = (Button) findViewById(R.id.accept);

		mEditText = (EditText) findViewById(R.id.value);
		TextView name = (TextView) findViewById(R.id.name);

		name.setText(group_name);

		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done is consumed even when validation fails, so no default editor action runs;
				// any other action is left to the system.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (GetNumberActivity.this.validate()) {
						processAndFinish();
					}
					handled = true;
				}
				return handled;
			}
		});

		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (GetNumberActivity.this.validate()) {
					processAndFinish();
				}
			}
		});

	}

	public static void getNumber(Context ctx, TrackableInterface trackedItem) {
		Intent i = getNumberIntent(ctx, trackedItem);
		ctx.startActivity(i);
	}

	/**
	 * Validates user input in the number field
	 * 
	 * Sets error messages to indicate invalid input
	 * 
	 * @return true if input is valid, false otherwise
	 */
	private boolean validate() {
		// Empty text fails with a prompt; otherwise the text must parse as a double, so "3.5" or
		// "1e3" pass and "abc" fails with the parser's own message as the field error.
		boolean ret = false;
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			mEditText.setError("Please enter a value");
			return ret;
		} else {
			try {
				Double.parseDouble(mEditText.getText().toString());
				ret = true;
			} catch (Exception e) {
				mEditText.setError(e.getLocalizedMessage());
			}
		}

		return ret;
	}

	/**
	 * Update the TrackedNumber object with the new value and finish
	 */
	private void processAndFinish() {
		// Parsed again without a catch because both callers run validate on the same text first.
		double d = Double.parseDouble(mEditText.getText().toString());
		TrackedNumber number = new TrackedNumber(group_name);

		number.addValue(d);
		finish();
	}

	
	public static Intent getNumberIntent(Context context, TrackableInterface t) {
		Intent i = new Intent(context, GetNumberActivity.class);
		// The no-animation flag makes the prompt appear without a transition; getNumber and other
		// launchers share this intent.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra(KEY_NAME, t.getName());
		return i;
	}
}
