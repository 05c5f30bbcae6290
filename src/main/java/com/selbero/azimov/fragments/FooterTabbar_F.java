/*
 * Builds the footer tab bar from NavigationTabs. For each tab i it fills the button with resource
 * id "footer_" + (i + 1) with the title and icon, and a click launches that tab as top level. An
 * optional KEY_POSITION argument highlights one button. Static helpers resolve the map and
 * favorites activity classes by class-name suffix.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbero.azimov.R;
import com.selbero.azimov.model.NavigationTab;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.util.Util;

/**
 * Footer fragment.
 */
public class FooterTabbar_F extends Azimov_F {
	
	/**
	 * Key for initializing the selected position in the footer tab.
	 */
	public static final String KEY_POSITION = "com.selbero.azimov.fragments.FooterTabbar_F.KEY_POSITION";
	
	
	/**
	 * The value for having no position on the footer tabs.
	 */
	public static final int NO_TAB_POSITION = -1;
	/**
	 * Default indices that initDataset passes to tabs.getIndex with the tab class names, storing
	 * each result back here.
	 */
	public static int footerMap = 2;
	public static int footerFavorite = 4;
	private int tabPosition = NO_TAB_POSITION;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_footer_tabbar, container, false);
    }
    
    @Override
    protected void initDataset(Bundle savedInstanceState) {
    	
    	Bundle args = getArguments();
    	if(args!=null && args.containsKey(KEY_POSITION)){
    		tabPosition = getArguments().getInt(KEY_POSITION);
    	}
    	
    	/**
    	 * The footer is built dynamically from the navigation tabs.
    	 */
    	
    	final Context context = getActivity();
    	NavigationTabs tabs = NavigationTabs.getInstance(context);
    	
    	footerMap = tabs.getIndex("Places_GMap_Activity", footerMap);
    	footerFavorite = tabs.getIndex("Favorites_Activity", footerFavorite);
    	
    	String[] footerNames = tabs.getTitles();
    	String[] icons=  tabs.getIcons();
    	// Expects the layout to contain a footer_N button for each tab and the icons array to be
    	// as long as the titles array.
    	for(int i=0; i<footerNames.length; i++) {
    		int footer_id = Util.getResourceId(context, "id", "footer_" + ( i + 1 ));    		
    		Button footer_btn = (Button)getView().findViewById(footer_id);
    		footer_btn.setText(footerNames[i]);
    		// The tab index stored as the tag is read back on click to pick the tab from
    		// getTabs().
    		footer_btn.setTag(i);
    		footer_btn.setVisibility(View.VISIBLE);
    		footer_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Util.getResourceId(context, "drawable", icons[i])), null, null);
    		footer_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int index = (Integer)v.getTag();
					((NavigationTab)NavigationTabs.getInstance(context).getTabs().get(index)).launchAsTopLevel(context);
				}
			});
    	}
		
    	if(tabPosition!=NO_TAB_POSITION) {
			// Position 0 maps to footer_1. The button is highlighted only when a resource id above
			// zero is found.
			int footer_id = Util.getResourceId(context, "id", "footer_" + ( tabPosition + 1 ));    
			if(footer_id>0) {
				Button footer_btn = (Button)getView().findViewById(footer_id);
				footer_btn.setTextAppearance(getActivity(), R.style.footer_text_selected);
				getView().findViewById(footer_id).setBackgroundResource(R.drawable.footer_tab_active);
			}
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    }
    
    public static Class<?> getFavoriteClass(Context mCtx) {
    	return getTabClassByName(mCtx, "Favorites_Activity");
    }
    
    public static Class<?> getMapClass(Context mCtx) {
    	return getTabClassByName(mCtx, "Places_GMap_Activity");
    }
    
    /**
     * Return the tab class by classname. It goes through the classnames of the app's tabs
     * and uses the last one ending with the given name, else the given name itself.
     */
    private static Class<?> getTabClassByName(Context mCtx, String classname) {
    	NavigationTabs tabs = NavigationTabs.getInstance(mCtx);
		String[] footerTabsName = tabs.getClassnames();
		int count = footerTabsName.length;
		for (int i = 0; i < count; i++ ) {
			// The loop keeps going after a match, so the last class name ending with the suffix
			// wins. If none matches, the bare name is passed to Util.getClassFromString.
			if (footerTabsName[i].endsWith(classname)) {
				classname = footerTabsName[i];
			}
		}
		return Util.getClassFromString(classname);
    }
}
