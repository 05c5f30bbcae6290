package com.selbero.azimov.model;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selbero.azimov.util.Util;

/**
 * One navigation entry. The options JSON is parsed once here in the constructor.
 */
public class NavigationTab {
	/**
	 * The instance variables for this class
	 */
	private int index;
	/**
	 * Serial of the navigation row, kept apart from index, which is the cursor position.
	 */
	private int serial;
	private String title;
	private String icon;
	private String classname;
	private NavigationOptions options;

	private int sectionSerial = -1;
	private String sectionName = "";
	
	/**
	 * index is the row position from the navigation query. sectionSerial and sectionName come from
	 * the section join, or from placeholders when there is no section table.
	 */
	public NavigationTab(int index, int serial, String title, String icon, String classname, String options, int sectionSerial, String sectionName) {
		this.index = index;
		this.serial = serial;
		this.title = title;
		this.icon = icon;
		this.classname = classname;
		this.options = new NavigationOptions(options);

		this.sectionSerial = sectionSerial;
		this.sectionName = sectionName;
	}

	/**
	 * Get the index of this tab
	 * 
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Get the serial of this tab
	 * 
	 * @return the serial
	 */
	public int getSerial() {
		return serial;
	}

	/**
	 * Get the title of this tab
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the icon of this tab
	 * 
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Get the classname of this tab
	 * 
	 * @return the classname
	 */
	public String getClassname() {
		return classname;
	}

	/**
	 * Get the options encapsulated in this tab
	 * 
	 * @return the options object
	 */
	public NavigationOptions getOptions() {
		return options;
	}

	/**
	 * Get the section serial associated with this tab
	 * 
	 * @return the serial
	 */
	public int getSectionSerial() {
		return sectionSerial;
	}

    public String getSectionName() { return sectionName; }

	/**
	 * Launch this tab as a top-level / parent activity
	 * 
	 * @param context
	 * @return true if the activity was started
	 */
	public boolean launchAsTopLevel(Context context) {
		return launchAsTopLevel(context, false);
	}

    /**
     * Launch this tab as a top-level / parent activity
     * @param context
     * @param closeMenu
     * @return true if the activity was started
     */
    public boolean launchAsTopLevel(Context context, boolean closeMenu) {
        // Returns false and shows a toast when classname does not resolve to a class. No activity
        // is started in that case.
        boolean toReturn = true;

        Class<?> clazz = Util.getClassFromString(classname);
        if(clazz == null){
            // The application context is used so the toast does not depend on the caller's
            // activity.
            Toast.makeText(context.getApplicationContext(), "Please fix tab: " + (title != null ? title : "") + " at index " + index, Toast.LENGTH_SHORT).show();
            toReturn = false;
        } else{
            Intent intent = new Intent(context, clazz);
            // CLEAR_TOP reuses an existing instance of the target activity in the back stack, and
            // NO_ANIMATION suppresses the transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The same index is sent under both the footer position key and the top-level index
            // key. Receivers may read either one.
            intent.putExtra("com.selbero.azimov.fragments.FooterTabbar_F.KEY_POSITION", index);
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL", true);
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_CLOSE_MENU", closeMenu);
            intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", index);
            context.startActivity(intent);
        }

        return toReturn;
    }
}
