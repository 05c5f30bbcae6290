/*
 * Shows the map-based places screen: onCreate places a configurable map fragment in R.id.layout,
 * and the action bar adds a list button and a collapsible search field. Typed search text passes
 * through sendTextToHandler, which debounces it on mHandler before handleMessage posts it to the
 * event bus for the search list fragment added in R.id.layout_top. When the user picks a result,
 * onVenueSelected closes the search field, removes that fragment and asks the Places_F map to show
 * the venue. Filter categories chosen in the filter screen are held in mPlacesFiltersCategories
 * through setCategories and getCategories.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.fragments.AbsSearchList_F;
import com.selbero.azimov.fragments.Filters_F;
import com.selbero.azimov.fragments.MapExtended_F;
import com.selbero.azimov.fragments.PlacesFilters_F;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.fragments.Search_VenueList_F;
import com.selbero.azimov.interfaces.OnVenueSelectedListener;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * Hosts the map-based places module; places-related configuration settings
 * belong in the Places_F fragment rather than in here.
 */
public class Places_GMap_Activity extends Azimov_Activity implements OnVenueSelectedListener, Filters_F.CategoriesListener {

    // option menu items
    private static final int MENU_REMOVE_ALL_USER_MARKERS = 1;
    
    // time delay after typing before making autocomplete suggestions
    private static final int AUTOCOMPLETE_DELAY_MS = 300;

    /**
     * Handler-related
     */
    private Handler mHandler = new Handler() {
        // Receives the delayed text messages queued by sendTextToHandler, on the thread whose
        // Looper the no-argument Handler constructor bound to when the activity was created.
        public void handleMessage(Message msg){

            // A message can arrive up to AUTOCOMPLETE_DELAY_MS after the last keystroke; if the
            // activity is finishing by then, the search text is dropped instead of being posted to
            // fragments that are being torn down.
            if(isFinishing()){
                return;
            }
            
            switch(msg.what) {
                case MESSAGE_TEXT_CHANGED:
                    String searchterm = (String) msg.obj;
                    // Only the latest text reaches the bus: typing "c", "ca", "caf" within 300 ms
                    // leaves one message carrying "caf", posted 300 ms after the last key.
                    BusProvider.getInstance().post(new AbsSearchList_F.SearchTextAvailable(searchterm));
                    break;
                default:
                    break;
            }                       
        }
    };
    
    /**
     * The message "what" code shared by sendTextToHandler, which queues and cancels it, and
     * handleMessage, which dispatches it.
     */
    private static final int MESSAGE_TEXT_CHANGED = 0;
    
    /**
     * Subcategories relevant to this Places fragment.
     */
    private ArrayList<Integer> mPlacesFiltersCategories;
    
    /**
     * ActionBar Sherlock "Search" menu item.
     */
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                
        
        // All setup is skipped when the inherited requiresInit flag is true, so no layout or
        // fragment is created in that case.
        if(!requiresInit) {

            // load layout
            setContentView(R.layout.fragments_activity);
    
            FragmentTransaction ft   = getFragmentTransaction();
            int content_id           = R.id.layout;

            // On recreation the fragment manager restores the existing map fragment, so adding one
            // again would stack a second copy; the transaction is then committed empty.
            if(savedInstanceState == null) {                           
                // The fragment class comes from the map_fragment_classname setting, with
                // Places_F.class passed alongside, and the activity's intent extras become its
                // arguments.
                Fragment places_f = Util.getFragmentFromString(Settings.getString("map_fragment_classname"), Places_F.class);               
                places_f.setArguments(getIntent().getExtras());
                ft.add(content_id, places_f);
            }

            // Both conditions are needed: a dual-pane layout on a portrait tablet, or any phone in
            // landscape, keeps the footer visible.
            if(getResources().getBoolean(R.bool.dualPane) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // hide bottom footer in landscape mode on tablet
                findViewById(R.id.layout_footer_tabbar).setVisibility(View.GONE);
            }

            ft.commit();
        }
    }   
    
    @Override
    protected boolean hasProgressIndicator () {        
        return true;
    }
    
    /**
     * Convenience method that launches the filter screen
     * 
     * @param activity
     */
    public static void launchMapFilters(FragmentActivity activity) {
        // Extra-large screens get the filters as a dialog fragment over the caller; others start
        // PlacesFilters_Activity. The cast below requires the caller to be an Azimov_Activity,
        // otherwise it throws ClassCastException.
        if(activity.getResources().getBoolean(R.bool.screen_xlarge)){
            //Show in a dialog
            PlacesFilters_F filters_f = new PlacesFilters_F();
            filters_f.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            //Launch the Filters-Activity
            Intent intent = new Intent(activity, PlacesFilters_Activity.class);    
            // Forwards the caller's top-level index under the same extra key that launchVenuesList
            // uses.
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", ((Azimov_Activity)activity).getTopLevelIndex());    
            activity.startActivity(intent);
        }                    
    }
    
    protected void launchVenuesList() {
        final Intent intent;
        Class<?> classToLaunch;

        // With no venue categories the flat venue list opens; otherwise the category list opens
        // first.
        if(VenueCategory.isEmpty()){
            classToLaunch =  VenueList_Activity.class;
        } else {
            classToLaunch =  VenueCategoryList_Activity.class;
        }
    
        intent = new Intent(Places_GMap_Activity.this, classToLaunch);                       
        intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", getTopLevelIndex());
        startActivity(intent);
    }
    
    @Override
    public void onNewIntent(Intent intent) {

        intent.getParcelableExtra("launchParams");
        
        // check with bundle is not null
        if(intent != null
                && intent.getExtras() != null 
                && intent.getExtras().containsKey("launchParams")) {

            // The shared-pin parameters reach the map only when the fragment in R.id.layout is a
            // MapExtended_F; with any other fragment they are ignored.
            String launchParams_str = intent.getExtras().getString("launchParams");
            Fragment layout_map     = getSupportFragmentManager().findFragmentById(R.id.layout);
            
            if(layout_map != null && layout_map instanceof MapExtended_F) {
                // call method on fragment
                ((MapExtended_F)layout_map).displaySharedPin(launchParams_str);                    
            }                
        }
        
        super.onNewIntent(intent);
    }
        
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {              
        // Menu building is delegated so the items come from the overridden
        // addActionBarSherlockMenu.
        return addActionBarSherlockMenu(menu);        
    }
    
    
    @Override
    protected boolean addActionBarSherlockMenu(final Menu menu) {
        
        Drawable icon_list = getResources().getDrawable(R.drawable.ic_menu_sort_alphabetically);
        // Icons are tinted with the theme's actionbar_textColor, with R.color.actionbar_textColor
        // passed as the default.
        ViewUtil.tintDrawableWithColor(icon_list, Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));                          
        // The title comes from settings, with "List" given as the default.
        MenuItem list_item = menu.add(Settings.getString("SEMANTICS_actionbar_venue_list_text", "List"));        
        list_item.setIcon(icon_list).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                launchVenuesList();                            
                return true;
            }
        });      
        
        // if appeareance config says show text then always show text
        if(Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", false)){
            // Both branches keep the item always in the action bar; the setting only adds its text
            // label.
            list_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS  | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            list_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);    
        }
        
    
        // Search
        Drawable icon_search = getResources().getDrawable(R.drawable.ic_btn_search);
        ViewUtil.tintDrawableWithColor(icon_search, Theme.getColor(this, "actionbar_textColor", R.color.actionbar_textColor));
        
        // Kept in a field so onVenueSelected can collapse this item's action view later.
        searchItem = menu.add("Search").setIcon(icon_search);
        // The action view holds the EditText with id collapsible_edittext that the click handler
        // looks up.
        searchItem.setActionView(R.layout.collapsible_edittext);
        
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                    // add search fragment 
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // The search results fragment goes into R.id.layout_top above the map; it is
                    // removed again on focus loss or in onVenueSelected.
                    ft.add(R.id.layout_top, new Search_VenueList_F());
                    ft.commit();                              
                
                    // show keyboard
                    final EditText editText = (EditText) item.getActionView().findViewById(R.id.collapsible_edittext);
                    Util.setKeyboardFocus(editText);
                    // Focus gain empties the field; focus loss hides the keyboard and removes
                    // whatever fragment sits in R.id.layout_top.
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        // clear text on focus; on focus loss hide keyboard and search fragment
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                editText.setText(""); 
                            } else {
                                Util.hideKeyboard(Places_GMap_Activity.this, v.getWindowToken());
                                // remove search fragment
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.remove(getSupportFragmentManager().findFragmentById(R.id.layout_top));
                                ft.commit();                               
                            }
                        }
                    });     
                    
                    // listen for text changes
                    editText.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(final CharSequence s, int start, int before, int count) {                
                            // Every change, including the clearing on focus, goes through the
                            // debounce rather than straight to the bus.
                            sendTextToHandler(editText.getText().toString());   
                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                        }           
                        
                    });
                    
                return true;
            }
        });
        
        // if appeareance config says show text then always show text
        if(Settings.getBoolean("CONFIG_actionbar_show_search_text", false)){
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        } else {
            // COLLAPSE_ACTION_VIEW makes the icon expand into the edit field on tap and lets
            // collapseActionView close it again.
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
      
        return true;      
    }
    
    /**
     * Convenience method that resets any existing text
     * sent to the Handler and sends the passed in text.
     * @param text
     */
    private void sendTextToHandler(final String text) {
        // Cancelling the pending message first restarts the 300 ms window on every keystroke, so
        // the bus sees text only once typing pauses.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // Message.obtain takes a pooled message aimed at mHandler with the text as obj, which
        // handleMessage casts back to String.
        Message msg = Message.obtain(mHandler, MESSAGE_TEXT_CHANGED, text);
        mHandler.sendMessageDelayed(msg, AUTOCOMPLETE_DELAY_MS);
    }   
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {   
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }   

    @Override
    public void onVenueSelected(long serial) {       
        // collapse search
        searchItem.collapseActionView();
        // remove search fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(getSupportFragmentManager().findFragmentById(R.id.layout_top));
        ft.commit();     
        
        Fragment layout_map = getSupportFragmentManager().findFragmentById(R.id.layout);
        // The serial is narrowed to int for Places_F.showVenueFromSearch; if the map fragment is
        // another type, the selection only closes the search.
        if(layout_map != null && layout_map instanceof Places_F) {
            ((Places_F)layout_map).showVenueFromSearch((int)serial);
        }         
    }

    @Override
    public void setCategories(ArrayList<Integer> categories) {        
        // Stored for Filters_F to read back through getCategories; it stays null until the first
        // call.
        mPlacesFiltersCategories = categories;
    }

    @Override
    public ArrayList<Integer> getCategories() {        
        return mPlacesFiltersCategories;
    }
}
