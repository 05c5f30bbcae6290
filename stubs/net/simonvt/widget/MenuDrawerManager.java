// Stand-in for SimonVT MenuDrawer's MenuDrawerManager (early API, package net.simonvt.widget, served by no
// Maven registry under this name): puts a MenuDrawer around an activity's whole window (action bar
// included: MENU_DRAG_WINDOW mode) and drives it.
package net.simonvt.widget;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public class MenuDrawerManager {

    public static final int MENU_DRAG_WINDOW = 1;

    private final MenuDrawer mMenuDrawer;

    /** dragMode: only MENU_DRAG_WINDOW, the mode the app uses, is supported. */
    public MenuDrawerManager(Activity activity, int dragMode) {
        if (dragMode != MENU_DRAG_WINDOW) {
            throw new IllegalArgumentException("only MENU_DRAG_WINDOW is supported");
        }
        mMenuDrawer = new MenuDrawer(activity);
        // the decor's child (action bar and content) moves into the drawer
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        mMenuDrawer.mContentContainer.addView(decorChild, decorChild.getLayoutParams());
        decor.addView(mMenuDrawer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public MenuDrawer getMenuDrawer() {
        return mMenuDrawer;
    }

    public void setMenuView(View view) {
        mMenuDrawer.setMenuView(view);
    }

    /** The menu's row of the current page: this stand-in draws no mark on it. */
    public void setActiveView(View view, int position) {
    }

    public int getDrawerState() {
        return mMenuDrawer.getDrawerState();
    }

    public void openMenu(boolean animate) {
        mMenuDrawer.openMenu(animate);
    }

    public void closeMenu() {
        mMenuDrawer.closeMenu(true);
    }

    public void closeMenu(boolean animate) {
        mMenuDrawer.closeMenu(animate);
    }

    public void toggleMenu() {
        mMenuDrawer.toggleMenu(true);
    }

    public Parcelable onSaveDrawerState() {
        return mMenuDrawer.saveState();
    }

    public void onRestoreDrawerState(Parcelable state) {
        mMenuDrawer.restoreState(state);
    }
}
