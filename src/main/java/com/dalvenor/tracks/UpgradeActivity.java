/*
 * Screen showing the upgrade layout with a buy action, plus static helpers that other screens
 * call. LoadPurchasePage sends the user to the store listing, and show opens this screen. The buy
 * menu item here and in the tracks list both go through LoadPurchasePage.
 */
package com.dalvenor.tracks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class UpgradeActivity extends SherlockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.upgrade_activity, menu);
		return true;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        if (item.getItemId() == R.id.menu_buy) {
        	LoadPurchasePage(this);
        } else {
            // Any other item goes to the superclass, and its return value is passed on.
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }
    
    /**
     * Opens the store listing through an ACTION_VIEW market URI. If no installed app handles that
     * scheme, startActivity throws ActivityNotFoundException, and a toast says so.
     */
    public static void LoadPurchasePage(Context ctx) {
    	Intent i = new Intent();

    	i.setAction(Intent.ACTION_VIEW);
    	i.setData(Uri.parse("market://details?id=com.dalvenor.tracks"));

    	try {
    		ctx.startActivity(i);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(ctx, "No store app found", Toast.LENGTH_SHORT).show();
    	}
    }
    
    public static void show(Context ctx) {
    	// An explicit intent naming this class, so no intent filter is needed to open the screen.
    	Intent i = new Intent(ctx, UpgradeActivity.class);
    	ctx.startActivity(i); 
    }
	

}
