/*
 * Draws each home-screen widget for the tracked item bound to its widget id and gives it a tap
 * action that depends on the item's type. onUpdate walks the ids it receives and hands each bound
 * one to updateView. updateView is public and static, so it can also be called for any id and
 * manager. Number and Timer items open an activity, while Counter items send an intent to a
 * service that increments the count.
 */
package com.dalvenor.tracks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalvenor.tracks.trackable.Trackable;

public class TrackingWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Log.i("Updating Tracking Widget", "Widget ID# "+appWidgetId);
            Trackable t = Trackable.fromWidgetId(appWidgetId);
            if(t == null) continue; // Not found
        	updateView(context, appWidgetId, appWidgetManager);
        }
    }

    public static void updateView(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
    	RemoteViews views = null;
    	Trackable t = Trackable.fromWidgetId(appWidgetId);
    	if(t == null) return; // Bound to nothing, such as a deleted item's widget
    	Intent i = null;
    	PendingIntent pendingIntent = null;
    	
    	switch(t.getType()){
	    	case Number:
	            views = new RemoteViews(context.getPackageName(), R.layout.row_main_screen);
	            i = GetNumberActivity.getNumberIntent(context, t);
	            views.setImageViewResource(R.id.background, R.drawable.number_selector);
	            // The widget id serves as the request code, so each widget keeps its own
	            // PendingIntent instead of sharing one with another widget whose intent matches.
	            pendingIntent = PendingIntent.getActivity(context, appWidgetId, i, 0);
	    		break;
	    	case Timer:
	            views = new RemoteViews(context.getPackageName(), R.layout.row_main_screen);
	            i = TimerActivity.startTimerIntent(context, t);
	            views.setImageViewResource(R.id.background, R.drawable.timer_selector);
	            // setFlags replaces any flags the intent already carried rather than adding to
	            // them.
	            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	            pendingIntent = PendingIntent.getActivity(context, appWidgetId, i, 0);
	    		break;
	    	case Counter:
	            // Counters use their own widget row layout, while the other two types reuse the
	            // list row layout.
	            views = new RemoteViews(context.getPackageName(), R.layout.row_main_screen_widget);
	            i = TrackService.getIncrementCounterIntent(context, t.getName());
	            views.setImageViewResource(R.id.background, R.drawable.counter_selector);
	            pendingIntent = PendingIntent.getService(context, appWidgetId, i, 0);
	    		break;
    	}
    	i.putExtra(TracksActivity.KEY_TRACKING_ITEM, t.getName());
        views.setOnClickPendingIntent(R.id.data, pendingIntent);
        views.setTextViewText(R.id.title, t.getName());
        views.setTextViewText(R.id.summary, t.getSummary());
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
