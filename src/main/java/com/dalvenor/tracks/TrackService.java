/*
 * Background worker that handles two actions delivered as intents: incrementing a counter-style
 * item and redrawing every tracking widget. getIncrementCounterIntent and refreshWidgets set the
 * action to an Actions constant name, which onHandleIntent turns back into the enum. As an
 * IntentService it processes the intents one at a time on a worker thread.
 */
package com.dalvenor.tracks;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalvenor.tracks.trackable.Trackable;

public class TrackService extends IntentService {
	
	enum Actions {
		IncrementCounter, RefreshWidget
	}
	
	public TrackService(String name) {
		super(name);
	}
	
	public TrackService() {
		super("MyService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			return;
		}
		// Only getIncrementCounterIntent sets this name extra; refresh intents carry none.
		String name = intent.getStringExtra("ItemNickname");
		Trackable t = Trackable.createTrackable(name);
			
		// Get magic action
		Actions action = Actions.valueOf(intent.getAction());

		// Parse it
		switch (action) {
		case IncrementCounter:
			t.startTracking(this);
			break;
		case RefreshWidget:
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			ComponentName componentName = new ComponentName(this, TrackingWidget.class);
			int[] widgetIds = widgetManager.getAppWidgetIds(componentName);
			
			if (widgetIds != null) {
				// Each placed widget of this provider is redrawn, whatever item it shows.
				for (int widget_id : widgetIds) {
					TrackingWidget.updateView(this, widget_id, widgetManager);
				}
			} else {
				Log.i("Widget", "Could not find any Widgets for " + t.getName());
			}

			break;
		}
		
	}

	/**
	 * Returns the intent without starting it, so the caller chooses how to deliver it.
	 */
	public static Intent getIncrementCounterIntent(Context ctx, String trackable_name) {
		Intent i = new Intent(ctx, TrackService.class);
		i.setAction(Actions.IncrementCounter.name());
		i.putExtra("ItemNickname", trackable_name);
		return i;
	}

	
	public static void refreshWidgets(Context ctx) {
		Intent i = new Intent(ctx, TrackService.class);
		i.setAction(Actions.RefreshWidget.name());
		ctx.startService(i);
	}
	
	public static class WidgetContainer {
		public RemoteViews views;
		public int appWidgetId;
	}
	private static AppWidgetManager appWidgetManager;

}
