package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide tab list built once from the navigation table, plus a child-to-parent activity map
 * taken from resources.
 */
public class NavigationTabs {

    public enum NavType {FOOTER, DROPDOWN, DRAWER}

    
	private static final String TAG = "NavigationTabs";
	private static NavigationTabs instance = null;
	private ArrayList<NavigationTab> tabs = new ArrayList<NavigationTab>();
    private HashMap<String, String> mParentChildActivityRelationsMap = new HashMap<String,String>();

    public static String getNavigationStyle() {
        // Falls back to "DROPDOWN" when the setting is absent.
        return Settings.getString("CONFIG_navigation_style", NavType.DROPDOWN.toString());
    }

	private NavigationTabs(Context context) {
        // This runs outside the try, so a parent/child array length mismatch propagates out of
        // getInstance.
        initParentChildActivityRelations(context);
		Cursor cur = null;
		try {
			SQLiteQueryBuilder query = new SQLiteQueryBuilder();
			
			// The section table may not exist; fall back to the navigation table alone
			if (SqliteDB.tableExists(Database.getDB(context), "navigation_section")) {
				// Sorting by section sort order and serial keeps each section's tabs together,
				// ordered within it by their own sort_order.
				query.setTables(String.format("%s AS n JOIN %s AS s ON %s = %s", "navigation", "navigation_section", "navigation_section_ref", "s.serial"));
				String columns[] = {"n.serial AS n_serial", "s.serial AS s_serial", "title", "icon", "classname", "options", "name"};
				cur = query.query(Database.getDB(context).getSQLiteDatabase(), columns, "n.device = 'android' AND s.device = 'android'", null, null, null, "s.sort_order, s.serial, n.sort_order");
			} else {
				query.setTables("navigation");
				// Without sections, every tab gets section serial 1 and an empty section name.
				String columns[] = {"serial AS n_serial", "'1' AS s_serial", "title", "icon", "classname", "options", "'' AS name"};
				cur = query.query(Database.getDB(context).getSQLiteDatabase(), columns, "device = 'android'", null, null, null, "sort_order");
			}		
			
			boolean indexHasCategory = IndexCategory.hasCategory();

			while(cur.moveToNext()) {
                String className = cur.getString(cur.getColumnIndexOrThrow("classname"));
                // Without index categories, show the index list instead of the category list
                if (className.equals("EventTypeCategoryList_Activity") && !indexHasCategory)
                    className = "IndexList_Activity";
				// The map tab is dropped when the Play Store is unavailable. Later tabs keep their
				// cursor positions as index, so a tab's index can then exceed its position in
				// tabs.
				if (className.equals("Places_GMap_Activity") && !Util.isGooglePlayStoreAvailable(context))
					continue;
				tabs.add(new NavigationTab(
						cur.getPosition(),
						cur.getInt(cur.getColumnIndexOrThrow("n_serial")),
						cur.getString(cur.getColumnIndexOrThrow("title")),
						cur.getString(cur.getColumnIndexOrThrow("icon")),
                        className,
						cur.getString(cur.getColumnIndexOrThrow("options")),
						cur.getInt(cur.getColumnIndexOrThrow("s_serial")),
						cur.getString(cur.getColumnIndexOrThrow("name"))
						)
				);
			}
			
		} catch (Exception e) {
			// Any failure leaves tabs as filled so far, possibly empty, and the instance is still
			// cached.
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Get an instance of the navigation tabs
	 * 
	 * @param context
	 * @return the shared navigationTabs object
	 */
	public synchronized static NavigationTabs getInstance(Context context) {
		// Built only on the first call. Later contexts are ignored until resetInstance clears the
		// cache so the next call rebuilds.
		if (instance == null) {
			instance = new NavigationTabs(context);
		}
		return instance;
	}

	public synchronized static void resetInstance() {
		instance = null;
	}
	
	/**
	 * Find the index of a specific tab by its classname
	 * 
	 * @param className
	 * @param defaultIndex - return this index if the classname is not found
	 * @return
	 */
	public int getIndex(String className, int defaultIndex) {
		int index = defaultIndex;
		for(int i=0;i<tabs.size();i++) {
			String loopActivityName = tabs.get(i).getClassname();
            // take care of the case where activity name is full classname
            int lastDotIndex = loopActivityName.lastIndexOf(".");
            // Requiring a position above 0 leaves names with a leading dot unchanged. For example,
            // "com.a.Foo_Activity" becomes "Foo_Activity".
            if (lastDotIndex > 0) {
                loopActivityName = loopActivityName.substring(lastDotIndex + 1);
            }
			if (className.equals(loopActivityName)) {
				index = i;
			}
		}
		return index;
	}


    /**
     * Get the titles of all the tabs as a string array
     * @return string array of tabs titles
     */
	public String[] getTitles() {
		String listNames[] = new String[tabs.size()];
		for(int i=0;i<tabs.size();i++) {
			listNames[i] = tabs.get(i).getTitle();
		}
		return listNames;
	}
	
	/**
	 * Get the icons of all the tabs as a string array.
	 * 
	 * @return
	 */
	public String[] getIcons() {
		String listIcons[] = new String[tabs.size()];
		for(int i=0;i<tabs.size();i++) {
			listIcons[i] = tabs.get(i).getIcon();
		}
		return listIcons;
	}
	
	/**
	 * Get the classnames of all the tabs as a string array
	 * @return String array
	 */
	public String[] getClassnames() {
		String listClassnames[] = new String[tabs.size()];
		for(int i=0;i<tabs.size();i++) {
			listClassnames[i] = tabs.get(i).getClassname();
		}
		return listClassnames;
	}

    /**
     * This is the internal list itself, so changes made through it alter every later lookup.
     */
    public ArrayList<NavigationTab> getTabs() {
        return tabs;
    }

    private void initParentChildActivityRelations(Context context) {
        String[] childArray = context.getResources().getStringArray(R.array.CONFIG_navigation_activity_relations_child);
        String[] parentArray = context.getResources().getStringArray(R.array.CONFIG_navigation_activity_relations_parent);

        // Child and parent arrays are paired by position, so they must be the same length.
        if(childArray.length != parentArray.length)
            throw new RuntimeException("error in navigation mapping. parent and child should have the same number of items defined.");

        for(int i= 0; i < childArray.length; i++) {
            // A repeated child keeps the last parent given, and the extra arrays below override
            // the base ones.
            mParentChildActivityRelationsMap.put(childArray[i], parentArray[i]);
        }

        // extra child parent relation
        int extraChildId = context.getResources().getIdentifier("CONFIG_EXTRA_navigation_activity_relations_child", "array",context.getPackageName());
        // getIdentifier returns 0 for a missing resource, and getStringArray then throws
        // NotFoundException. Absent extra arrays therefore leave only the base mapping.
        int extraParentId = context.getResources().getIdentifier("CONFIG_EXTRA_navigation_activity_relations_parent", "array",context.getPackageName());

        String[] extraChildArray;
        String[] extraParentArray;
        try {
            extraChildArray = context.getResources().getStringArray(extraChildId);
            extraParentArray = context.getResources().getStringArray(extraParentId);

        } catch(Resources.NotFoundException e){
            return;
        }

        for(int i = 0; i < extraChildArray.length; i++) {
            mParentChildActivityRelationsMap.put(extraChildArray[i], extraParentArray[i]);
        }

    }

    public String getParentActivity(String childActivityName) {
        // the relations name classes without their package; callers pass getClass().getName()
        return mParentChildActivityRelationsMap.get(childActivityName.substring(childActivityName.lastIndexOf('.') + 1));
    }

    public String getParentTitle(String childActivityName) {
        String parentActivityName = getParentActivity(childActivityName);
        // Null when the child has no mapping or its parent is not a tab.
        return parentActivityName == null ? null : getTitle(parentActivityName);
    }

    /**
     * Get the tab title by activity name
     * @param activityName
     * @return
     */
    public String getTitle(String activityName) {
        // Null for an empty name or a name that matches no tab.
        if(TextUtils.isEmpty(activityName)) return null;
        // retrieve the index from class name
        int lastDotIndex = activityName.lastIndexOf(".");
        if(lastDotIndex > 0) {
            activityName = activityName.substring(lastDotIndex + 1);
        }
        int index = getIndex(activityName, -1);
        return index == -1 ? null : tabs.get(index).getTitle();
    }



    /**
     * Get the tab title by its index
     * @param index
     * @return tab title
     */
    public String getTitle(int index) {
        return (index < 0 || index >= tabs.size()) ? null : tabs.get(index).getTitle();
    }
	
	/**
	 * Get the options by tab index
	 * @param index
	 * @return options or null if index somehow is out of range
	 */
	public NavigationOptions getOptions(int index) {
		return (index < 0 || index >= tabs.size()) ? null : tabs.get(index).getOptions();
	}

    /**
     * Retrieve the event type top level class name
     * @return
     */
    public String getEventTypeTopLevelClassName() {
        // The setting is matched as a plain substring with contains, not as a regular expression.
        // When it is set but nothing matches, null is returned with no fallback.
        String regrex = Settings.getString("CONFIG_eventtype_top_level_class_regrex");
        if(!TextUtils.isEmpty(regrex)){
            // match the full classname against the regrex
            for(int i = 0; i < tabs.size(); i++) {
                if(tabs.get(i).getClassname().contains(regrex)) {
                    return tabs.get(i).getClassname();
                }
            }
            // fail to match, return null
            return null;
        }

        // If CONFIG_eventtype_top_level_class_regrex is not set then use hard-coded rule to make the best effort to guess
        for(int i=0;i<tabs.size();i++) {
            // The first tab whose class name contains "EventType" or "Index" is returned,
            // otherwise the first tab. This expects at least one tab.
            if(tabs.get(i).getClassname().contains("EventType") ||
                    tabs.get(i).getClassname().contains("Index")) {
                return tabs.get(i).getClassname();
            }
        }
        return getClassnames()[0];
    }

    /**
     * Retrieve the first class name from navigation table
     * @param context
     * @return
     */
    public String getFirstClassName(Context context){
        // Reads the shared instance rather than this one, and also expects at least one tab.
        String[] classNames = NavigationTabs.getInstance(context).getClassnames();
        return classNames[0];
    }

    /**
     * Select and start the first class
     * First try Discover if Discover is enabled. If Discover is disabled then launch the first valid class.
     * @param context
     */
    public void launchFirstClass(Context context) {
        boolean discoverEnable = Discover.getInstance().isDiscoverEnabled(context);

        // When Discover is enabled but no tab is Discover_Activity, nothing is launched.
        if(discoverEnable ) {
            // Launch Discover as first class and mark it as top level
            for(NavigationTab tab : getTabs()) {
                if(tab.getClassname().equals("Discover_Activity")){
                    tab.launchAsTopLevel(context);
                    return;
                }
            }
        } else {
            // Try the first class name and validate it, otherwise move on to the next class
            for(NavigationTab tab : getTabs()) {
                // Tabs whose class fails to resolve each show a toast before the next tab is
                // tried, and Discover tabs are skipped.
                if(!tab.getClassname().equals("Discover_Activity") && tab.launchAsTopLevel(context)){
                    break;
                }
            }
        }
    }
}
