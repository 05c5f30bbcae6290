package com.selbero.azimov;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.ArrayList;

import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.TopFilter;

/**
 * Basic support for modification of preference settings.
 */
public class PreferencesFromCode extends PreferenceActivity {

    private Prefs prefs;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = Prefs.getInstance(this);
        // the filters' checkboxes keep their values where countCheckedElements reads them
        getPreferenceManager().setSharedPreferencesName(Prefs.getSharedPrefsName(this));

        setPreferenceScreen(createPreferenceHierarchy());
    }

    /**
     * Builds the whole screen: the create, clear and delete entries first, then one section per
     * stored filter.
     */
    private PreferenceScreen createPreferenceHierarchy() {

        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        // ensure that counter is set
        if(prefs.get("Filters_count", -1) == -1){
            prefs.put("Filters_count", 0);
        }
        
        final PreferenceCategory catPref_newFilter = new PreferenceCategory(this);
        catPref_newFilter.setTitle("Create a New Filter");            
        root.addPreference(catPref_newFilter);
        
        // create new filter
        final EditTextPreference editTextPref_createNewFilter = new EditTextPreference(this);                                                   
        editTextPref_createNewFilter.setDialogTitle("Name your Filter");
        editTextPref_createNewFilter.setTitle("Create a New Filter");
        editTextPref_createNewFilter.setSummary("Choose a name");
        // The suggested name uses the next index; with Filters_count at 2 it formats 3.
        editTextPref_createNewFilter.setDefaultValue(getString(R.string.editTextPrefDialogDefault_MyFilter_x, prefs.get("Filters_count", 0)+1));  // make unique name
        editTextPref_createNewFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference preference) {
                // refresh the suggested filter name
                int filterIdx = prefs.get("Filters_count", 0)+1;
                ((EditTextPreference)preference).setDefaultValue(getString(R.string.editTextPrefDialogDefault_MyFilter_x, filterIdx));
                return true;
            }
        });
        editTextPref_createNewFilter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {                
                // The count is written before the name keys, so every stored FilterName_n has n at
                // or below Filters_count. For example, a count of 2 gives the new filter index 3
                // and the keys FilterName_3 and pref_myfilter3_enable.
                int filterIdx = prefs.get("Filters_count", 0)+1;
                prefs.put("Filters_count", filterIdx);
                prefs.put("FilterName_"+ filterIdx, (String)newValue);
                prefs.put("pref_myfilter"+ filterIdx + "_enable", true);                
                // show the new filter on the screen
                addFilterOnScreen(root, filterIdx, (String)newValue);  
                return true;
            }
        });        
        catPref_newFilter.addPreference(editTextPref_createNewFilter);  

        // clear filters
        final PreferenceScreen pref_clearFilters = getPreferenceManager().createPreferenceScreen(this);
        pref_clearFilters.setTitle("Clear Filters");
        pref_clearFilters.setSummary("Disable active filters");
        pref_clearFilters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference preference) {

                // Loop through all semantic filters to Disable selected filter
                for(int filterIdx = 1; filterIdx <= prefs.get("Filters_count", 0); filterIdx++) {
                    if (findPreference("pref_myfilter"+ filterIdx + "_enable") != null) {
                        final CheckBoxPreference screenPref_myFilter1_enable = (CheckBoxPreference) findPreference("pref_myfilter"+ filterIdx + "_enable"); 
                        screenPref_myFilter1_enable.setChecked(false);
                        screenPref_myFilter1_enable.setTitle("Filter Disabled");
                    }
                }
                Toast.makeText(PreferencesFromCode.this, "Filters are now disabled", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        catPref_newFilter.addPreference(pref_clearFilters);   


        // delete a filter
        final PreferenceScreen pref_deleteFilter = getPreferenceManager().createPreferenceScreen(this);
        pref_deleteFilter.setTitle("Delete a Filter...");

        pref_deleteFilter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(final Preference preference) {

                int filterIdx;
                String filter_name;
                final ArrayList<String> filter_names = new ArrayList<String>();
                String filter_idx = "";

                //size of listview depends on the number of existing filters.
                for(filterIdx = 1; filterIdx <= prefs.get("Filters_count", 0); filterIdx++) {

                    if (prefs.contains("FilterName_"+ filterIdx)) {
                        filter_name  = prefs.get("FilterName_"+ filterIdx, "");
                        filter_names.add(filter_name);
                        filter_idx   = filter_idx +  filterIdx + ",";
                    }
                }

                final String[] filter_names_tab= filter_names.toArray(new String[0]);
                final String[] filter_idx_tab= filter_idx.split(",");
                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesFromCode.this);
                builder.setTitle("Delete a filter");
                builder.setItems(filter_names_tab, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        // Get the filter selected
                        int selected_filterIdx = Integer.parseInt (filter_idx_tab[item]);

                        // Find the filter in the screen and remove it from list. (1/3)
                        Preference pref_title = getPreferenceScreen().findPreference("pref_myfilter"+ selected_filterIdx +"_title");
                        if (pref_title!=null){
                            // Only the filter's title category is attached to root; its checkbox
                            // and settings screen are children of that category.
                            root.removePreference( pref_title); 
                        }

                        // Find the filter in the screen and remove it from list. (2/3)
                        Preference pref_enable= getPreferenceScreen().findPreference("pref_myfilter"+ selected_filterIdx +"_enable");
                        if (pref_enable!=null){
                            root.removePreference(pref_title); 
                        }

                        // Find the filter in the screen and remove it from list. (3/3)
                        Preference pref_settings= getPreferenceScreen().findPreference("pref_myfilter"+ selected_filterIdx +"_settings");
                        if (pref_settings!=null){
                            root.removePreference(pref_title); 
                        }

                        // Find the filter in the SharedPreferences and remove it from list.
                        prefs.remove("FilterName_"+ selected_filterIdx);
                        prefs.remove("pref_myfilter"+ selected_filterIdx +"_title");
                        prefs.remove("pref_myfilter"+ selected_filterIdx +"_enable");
                        prefs.remove("pref_myfilter"+ selected_filterIdx +"_settings");
                    }
                });
                AlertDialog alert = builder.create(); 
                alert.show();

                return true;
            }
        });
        catPref_newFilter.addPreference(pref_deleteFilter);
        
        // create filters read from Shared preferences
        for(int filterIdx = 1; filterIdx <= prefs.get("Filters_count", 0); filterIdx++) {
            String filterName  = prefs.get("FilterName_"+ filterIdx, "");            
            if(!filterName.equals("")) {
                addFilterOnScreen(root, filterIdx, filterName); // add filter on the screen
            }
        }

        return root;
    }
    
    /**
     * Count the number of elements checked under a top category.
     * @param event_category
     * @param topcat_name
     * @param filterIdx
     * @return The number of checked elements under the top category
     */
    private int countCheckedElements (EventCategory event_category, String topcat_name, int filterIdx){

        // A subcategory counts as selected when the key "<filterIdx>_<subcategory>" is stored as
        // true. The subcategory key comes from cursor column 1.
        int cat_name_checked = 0;

        // count the number of elements selected within top level category
        SQLiteCursor cursor_cat_name_checked = event_category.event_categories_name (topcat_name);
        while (cursor_cat_name_checked.moveToNext()) {
            if(prefs.get(filterIdx + "_"+ cursor_cat_name_checked.getString(1), false)) {
                cat_name_checked++;
            }
        }
        // The cursor is closed here, so callers only receive the count.
        cursor_cat_name_checked.close();
        return cat_name_checked;
    }

    /**
     * Adds a filter to the screen: a category titled with the filter name, holding
     * an enable checkbox and a screen to select categories. Each top category shows
     * its number of subcategories and how many of them are selected.
     * The values are saved in the Shared Preferences under keys such as
     *     FilterName_1
     *     pref_myfilter1_enable
     *     1_&lt;subcategory&gt;
     * @param root        
     * @param filterIdx = the index of the filter to recognize it
     * @param filterName
     */
    private void addFilterOnScreen (final PreferenceScreen root, final int filterIdx, final String filterName){


        final PreferenceCategory catPref_yourFilters = new PreferenceCategory (this);
        catPref_yourFilters.setKey("pref_myfilter"+ filterIdx +"_title");  
        catPref_yourFilters.setTitle(filterName);       
        root.addPreference(catPref_yourFilters);          

        final CheckBoxPreference screenPref_myFilter_enable = new CheckBoxPreference (this);
        screenPref_myFilter_enable.setKey("pref_myfilter"+ filterIdx +"_enable");
        // The title reflects the stored state; an index with no stored flag shows as disabled.
        if (prefs.get("pref_myfilter"+ filterIdx +"_enable", false)) {
            screenPref_myFilter_enable.setTitle("Filter Active");
        }else{
            screenPref_myFilter_enable.setTitle("Filter Disabled");
        }    
        screenPref_myFilter_enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // To update the title 
                if ((Boolean) newValue == true) {
                    screenPref_myFilter_enable.setTitle("Filter Active");
                } else 
                    screenPref_myFilter_enable.setTitle("Filter Disabled");
                return true;
            }
        }); 
        catPref_yourFilters.addPreference(screenPref_myFilter_enable);

        
        final PreferenceScreen screenPref_myFilter = getPreferenceManager().createPreferenceScreen(this);
        screenPref_myFilter.setKey ("pref_myfilter"+ filterIdx +"_settings");
        screenPref_myFilter.setTitle("Select Categories...");
        catPref_yourFilters.addPreference(screenPref_myFilter);

        final EventCategory event_category = new EventCategory(-1); 

        // read each top category from category table
        SQLiteCursor cursor_topcat = event_category.event_categories_top();
        while (cursor_topcat.moveToNext()){
            final String topcat_name = cursor_topcat.getString(0);
            // Cursor columns: 0 is the top category name, 1 is its subcategory count, and 2 is the
            // top filter serial passed to getTopFilterString.
            final int topcat_count = cursor_topcat.getInt(1);         
            
            final String topfilter = getTopFilterString(cursor_topcat.getInt(2));
            
            final PreferenceScreen screenPref_myFilter_cat = getPreferenceManager().createPreferenceScreen(this);
            screenPref_myFilter_cat.setKey("pref_myfilter"+ filterIdx +"_"+ topcat_name);
            screenPref_myFilter_cat.setTitle(topcat_name);

            int cat_name_checked = countCheckedElements (event_category, topcat_name, filterIdx);
            // Example: with an empty prefix, a count of 3 and 2 selected, the summary reads "3
            // categories (2 selected)". A count of 1 with none selected reads "1 categorie".
            screenPref_myFilter_cat.setSummary(topfilter + topcat_count + " categorie" + ((topcat_count > 1) ? "s":"") + (cat_name_checked > 0 ? " ("+cat_name_checked+" selected)":"")); // display the number of selected elements
            screenPref_myFilter.addPreference(screenPref_myFilter_cat);

            CheckBoxPreference togglePref_All = null;
            // now you have the top category name, let list the subcategories
            SQLiteCursor cursor_cat_name= event_category.event_categories_name (topcat_name);

            // add the "Select All:" checkbox if there is more than one element in the category
            if (cursor_cat_name.getCount()>1){
                togglePref_All = new CheckBoxPreference (this);
                togglePref_All.setKey ("pref_myfilter"+ filterIdx +"_"+ topcat_name +"_All");
                togglePref_All.setTitle ("Select All:");
                togglePref_All.setOnPreferenceChangeListener (new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange (Preference preference, Object newValue) {
                        // isChecked still returns the state before the change here. Each
                        // setChecked below persists at once, so the later count sees the new
                        // values.
                        boolean all_checked = ((CheckBoxPreference) preference).isChecked();
                        SQLiteCursor cursor_cat_name= event_category.event_categories_name (topcat_name);
                        // browse subcategories and set value as "Select All:"
                        while (cursor_cat_name.moveToNext()) {
                            CheckBoxPreference cat_namePref = (CheckBoxPreference) findPreference(filterIdx + "_"+cursor_cat_name.getString(1));
                            cat_namePref.setChecked(!all_checked);
                        }
                        // compute number of items checked
                        int cat_name_checked = countCheckedElements (event_category, topcat_name, filterIdx);
                        // display the number of items selected out of total items
                        screenPref_myFilter_cat.setSummary(topfilter + topcat_count + " categorie" + ((topcat_count > 1) ? "s":"") + (cat_name_checked > 0 ? " ("+cat_name_checked+" selected)":""));                            
                        cursor_cat_name.close();
                        return true;
                    }
                });
                screenPref_myFilter_cat.addPreference (togglePref_All);
            }

            // for each subcategory under a category
            while (cursor_cat_name.moveToNext()){
                // Styled attributes are obtained for each row and recycled at the end of the loop.
                final TypedArray attrs = obtainStyledAttributes(R.styleable.TogglePrefAttrs);
                final CheckBoxPreference togglePref = new CheckBoxPreference (this);
                // The key must match the format used by countCheckedElements and by findPreference
                // in the "Select All:" listener.
                togglePref.setKey(filterIdx + "_"+ cursor_cat_name.getString(1));
                togglePref.setTitle(cursor_cat_name.getString(0));   
                // to shift checkboxes to the right if "Select All:" exists
                if (togglePref_All != null){
                    // Uses the indented row layout so subcategories sit visibly under "Select
                    // All:".
                    togglePref.setLayoutResource(attrs.getResourceId(0, 0));
                }
                togglePref.setOnPreferenceChangeListener (new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        boolean checked = (Boolean) newValue;
                        // compute number of items checked
                        int cat_name_checked = countCheckedElements (event_category, topcat_name, filterIdx);
                        // compute new number of items checked
                        if (checked){
                            cat_name_checked++;
                        } else {
                            cat_name_checked--;
                        }
                        // display the number of items selected out of total items
                        screenPref_myFilter_cat.setSummary(topfilter + topcat_count + " categorie" + ((topcat_count > 1) ? "s":"") + (cat_name_checked > 0 ? " ("+cat_name_checked+" selected)":""));
                        return true;
                    }
                });
                screenPref_myFilter_cat.addPreference (togglePref);
                attrs.recycle();
            }
            cursor_cat_name.close();
        }
        cursor_topcat.close();
    }
    
    /**
     * Returns the name prefix for top filters 1 to 3, otherwise an empty string.
     * @param topfilter
     */
    private String getTopFilterString(int topfilter) {
        // Only top filter serials 1 to 3 get a "name: " prefix; any other value, including 0, gets
        // none.
        String topfilter_str = "";
        switch(topfilter) {            
            case 1:
            case 2:
            case 3:
                topfilter_str = TopFilter.getTopFilterNameBySerial(this, topfilter) + ": ";
                break;
        }
        return topfilter_str;
    }
}
