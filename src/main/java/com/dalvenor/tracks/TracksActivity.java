/*
 * Shows the tracked items stored in the groups table as a list, narrowed by a name keyword and a
 * type filter. The keyword is typed into a collapsible action-bar search field and the type is
 * chosen in a spinner beside it. Both are fields that persist between calls, and every change to
 * either runs requery, which builds a fresh cursor and hands it to the shared list adapter.
 * onResume creates that adapter, so it must exist before setKeyword or updateSpinner fire.
 */
package com.dalvenor.tracks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalvenor.tracks.adapters.TrackingItemListAdapter;
import com.dalvenor.tracks.adapters.TrackingItemTypeFilterSpinnerAdapter;

public class TracksActivity extends SherlockActivity {
    ListView mListView;

    public static final String KEY_TRACKING_ITEM = "KEY_TRACKING_ITEM";
    private Cursor data;
    /**
     * An empty keyword makes the LIKE pattern "%%", which matches every non-null Name.
     */
    private String keyword = "";
    TrackingItemListAdapter mTrackingItemListAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        super.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        mListView = (ListView) findViewById(R.id.tracking_items_list);
		// Tells the list which solid colour to paint behind cached rows while scrolling, here an
		// opaque light grey.
		mListView.setCacheColorHint(0xFFEFEFEF);
		setupAnimation();
		
		// The layout may lack a purchase button, in which case findViewById returns null and no
		// listener is set.
		Button btn = (Button) findViewById(R.id.purchase);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UpgradeActivity.LoadPurchasePage(v.getContext());
				}
			});
		}

    }
    
    @Override
    public void onResume(){
    	super.onResume();
		SQLiteDatabase db = TracksApplication.getDatabase();

		if (data != null) {
			data.close();
		}
		// This unfiltered query only gives the new adapter a cursor to start with, and requery
		// below replaces it.
		data = db.query(false, "groups", null, null, null, null, null,
				null, null);
		mTrackingItemListAdapter = new TrackingItemListAdapter(this,
				R.layout.row_main_screen, data,
				new String[] { "Name" }, new int[] { R.id.title }, 0);
		mListView.setAdapter(mTrackingItemListAdapter);
		mListView.setOnItemClickListener(mTrackingItemListAdapter);
		mListView.setOnItemLongClickListener(mTrackingItemListAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		// A keyword or type filter set before leaving this screen still applies on return.
		requery();
    }
    
    protected void setKeyword(String s){
    	// Detaches the adapter first so the list never reads from the cursor that is closed just
    	// below.
    	mListView.setAdapter(null);
    	
    	if (data != null) {
			data.close();
		}
    	keyword = s;
    	requery();
    }

	private void requery() {
		SQLiteDatabase db = TracksApplication.getDatabase();
		
		// Example: with the Counter filter (ordinal 3) and keyword "run", this matches names
		// containing "run" whose ContentType is "2".
		if(currentFilter == FilterTypes.All){
	    	data = db.query(false, "groups", null, 
	    			"Name LIKE ?", 
	    			new String[]{"%"+keyword+"%"}, 
	    			null, null, null, null );
		} else {
			// FilterTypes has "All" first, so the stored content type is one less than the ordinal
			data = db.query(false, "groups", null, 
					"Name LIKE ? AND " +
					"ContentType = ?",	
					new String[] {	
								"%"+keyword+"%",
								String.valueOf(currentFilter.ordinal()-1)
								},
					null, null, null, null);
		}

    	// The same adapter object is kept and only its cursor changes; attaching it again restores
    	// the list after setKeyword cleared its adapter.
    	mTrackingItemListAdapter.changeCursor(data);
    	mListView.setAdapter(mTrackingItemListAdapter);
	}

    /**
     * Returns "No Filter" only when both filters are at their defaults; otherwise, for example,
     * Timer with keyword "run" gives Filter: Timer Keyword: "run".
     */
    public String getSearchFilterString() {
    	if (currentFilter == FilterTypes.All && TextUtils.isEmpty(keyword))
			return "No Filter";
    	return "Filter: "+currentFilter.name()
    			+" Keyword: \""+keyword+"\"";
	}

	/**
	 * Order matters here: spinner positions index values() directly, and requery derives the
	 * stored ContentType from the ordinal.
	 */
	enum FilterTypes{
    	All,
    	Number,
    	Timer,
    	Counter
    }
	FilterTypes currentFilter = FilterTypes.All;

	protected void updateSpinner(int pos) {
    	// A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    	currentFilter = FilterTypes.values()[pos];
    	requery();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (data != null) {
			data.close();
			data = null;
		}
	}

	private void setupAnimation() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		// Each row starts one full row height above its slot and slides down into place while
		// fading in.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		// Each following row starts 0.25 × 400 = 100 ms after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		mListView.setLayoutAnimation(controller);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        
		
		// Added before the XML menu is inflated so that it sits at index 0, which the getItem(0)
		// lookups below rely on.
		final MenuItem searchItem = menu.add("Search");
		searchItem.setIcon(R.drawable.ic_search_inverse);
		searchItem.setActionView(R.layout.collapsible_edittext);
		// Shows as an icon until tapped, then expands into the layout holding the search field and
		// the spinner.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
				| MenuItem.SHOW_AS_ACTION_ALWAYS);

		EditText et = (EditText) menu.getItem(0).getActionView()
				.findViewById(R.id.search_text);

		final Spinner filterSpinner = (Spinner) menu.getItem(0).getActionView()
				.findViewById(R.id.search_filter);
		filterSpinner.setAdapter(new TrackingItemTypeFilterSpinnerAdapter());
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				// The position maps straight to FilterTypes, so the spinner adapter's item order
				// has to match the enum's order.
				updateSpinner(pos);
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs a fresh query on every keystroke, not only once typing ends.
				setKeyword(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			public void afterTextChanged(Editable s) {}
		});

		inflater.inflate(R.menu.tracks_activity, menu);
		return true;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        if (item.getItemId() == R.id.menu_save) {
        	AddTrackingItem.addTrackingItem(this);
        } else if (item.getItemId() == R.id.menu_buy) {
        	UpgradeActivity.LoadPurchasePage(this);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;

    }
	

}
