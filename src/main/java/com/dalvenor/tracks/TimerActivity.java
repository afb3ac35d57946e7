/*
 * Shows one timer-type item with a start/stop button and a live elapsed-time display. onCreate
 * loads the TrackedTimer named in the KEY_NAME extra, and the button's label doubles as the
 * running state: "Stop Timer" means the next tap stops it. onResume starts a background thread
 * that posts a display update to the UI thread about every 5 ms, and onPause interrupts it, so the
 * display refreshes only while the screen is visible.
 */
package com.dalvenor.tracks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackableInterface;
import com.dalvenor.tracks.trackable.TrackedTimer;

public class TimerActivity extends Activity {

	public static final String KEY_NAME = "ItemNickname";
	TrackedTimer mTrackable = null;
	TextView mTimerText;
	Button mStartTimerButton;
	Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String name = getIntent().getStringExtra(KEY_NAME);
		// The cast requires createTrackable to return a TrackedTimer for the Timer type.
		mTrackable = (TrackedTimer) Trackable.createTrackable(TrackableInterface.Types.Timer, name);
		
		
		setContentView(R.layout.timer_activity);
		
		mStartTimerButton = (Button)findViewById(R.id.accept);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);
		
		mTimerText = (TextView)findViewById(R.id.timer);
		setSummary();
		


		mStartTimerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The test depends on the exact label strings set in both branches below; changing
				// one text without the other would change which action a tap takes.
				if(mStartTimerButton.getText().toString().equals("Stop Timer"))
				{
					mTrackable.stopTimer();
					mStartTimerButton.setText("Start Timer");

				}
				else
				{
					mTrackable.startTimer();
					mStartTimerButton.setText("Stop Timer");

				}
				setSummary();
			}
		});
		
		// Restores the stop label when the timer was already running before this screen opened.
		if (mTrackable.isTracking()) {
			mStartTimerButton.setText("Stop Timer");
		}
		
	}
	
	private void setSummary() {
		((TextView) findViewById(R.id.summary)).setText(mTrackable.getSummary());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mThread = new Thread(mTimerThread);
		mThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
	
	public void startTimer() {
		mTrackable.startTimer();
	}

	public void stopTimer() {
		mTrackable.stopTimer();
	}
	
	public static void startTimer(Context ctx, TrackableInterface trackedItem) {
		ctx.startActivity(startTimerIntent(ctx, trackedItem));
	}
	
	Runnable mTimerThread = new Runnable() {
		
		private Runnable update_timer = new Runnable() {
			@Override
			public void run() {
				long time = mTrackable.getDeltaTimeMillis();

				// Example: 3,725,042 ms gives millis 42, seconds 3725 % 60 = 5, minutes (3725 - 5)
				// / 60 = 62, then hours 1 and minutes 2, shown as 1:2:5:42 with no zero padding.
				long millis = time%1000;
				long seconds = time/1000%60;
				long minutes = (time/1000-seconds)/60;
				long hours = minutes/60;
				minutes = minutes%60;
				

				mTimerText.setText(hours+":"+minutes+":"+seconds+":"+millis);
			}	
		};
		
		public void run() {
			try {
				while(true) {
					// Views may only be changed on the UI thread, so the update is posted there
					// rather than run on this thread.
					runOnUiThread(update_timer);
					Thread.sleep(5);
				}
					
			} catch (InterruptedException e) {
				// Must have been interrupt()
			}
		}
	};

	public static Intent startTimerIntent(Context context, TrackableInterface t) {
		Intent i = new Intent(context, TimerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra(KEY_NAME, t.getName());
		return i;
	}
}
