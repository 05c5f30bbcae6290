/*
 * Common base for the app's screens. It picks a debug or light theme, closes the screen on the
 * action bar home button and hides the soft keyboard on request. It also keeps a reference count
 * for the indeterminate progress spinner. Callers add or remove counts: the spinner appears when
 * the count leaves zero and disappears when it returns to zero. Calls from other threads post the
 * visibility change to the UI thread.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Util;

public class AzimovBase_Activity extends SherlockFragmentActivity {
    /**
     * Number of outstanding spinner requests; it never goes negative, and every change goes
     * through the synchronized addActivityIndicators.
     */
    private int mActivityIndicators = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setTheme must run before super.onCreate so the chosen theme applies to the window and
        // views the framework creates.
        if (Model.DEBUG_MODE) { // We change the theme depending on the
                                // application is debug mode or not
            setTheme(R.style.Theme_AzimovThemeDebug);
        } else {
            setTheme(R.style.Theme_AzimovTheme_Light);
        }

        super.onCreate(savedInstanceState);
    }

    protected FragmentTransaction getFragmentTransaction() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        return ft;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // There is no break, so home falls through to default; after onHomeAsUpSelected the
            // item still reaches the superclass handler, and its return value is ignored.
            case android.R.id.home:
                onHomeAsUpSelected();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    protected boolean onHomeAsUpSelected() {
        finish();
        return true;
    }

    public void hideKeyboard(IBinder windowToken) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    public void showActivityIndicator() {
        showActivityIndicators(1);
    }

    public void showActivityIndicators(int nbIndicators) {
        addActivityIndicators(nbIndicators);
    }

    /**
     * Passing zero resets the count and hides the spinner, however many requests were outstanding.
     */
    public void hideActivityIndicators() {
        addActivityIndicators(0);
    }

    public void hideActivityIndicator() {
        addActivityIndicators(-1);
    }

    /**
     * Example: with the count at 2, passing -1 leaves 1 and the spinner stays. Passing -1 again: 1
     * is not greater than 1, so the count resets to 0 and the spinner hides. A negative value
     * larger than the count also clamps to 0.
     */
    private synchronized void addActivityIndicators(final int activityIndicators) {
        if (activityIndicators > 0) {
            if (mActivityIndicators == 0) {
                // The spinner is shown only on the transition away from zero.
                setSupportProgressBarIndeterminateVisibility(true);
            }
            mActivityIndicators += activityIndicators;
        } else if (activityIndicators < 0) {
            if (mActivityIndicators > -activityIndicators)
                mActivityIndicators += activityIndicators;
            else {
                mActivityIndicators = 0;
                setSupportProgressBarIndeterminateVisibility(false);
            }
        } else {
            mActivityIndicators = 0;
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(final boolean visible) {
        // addActivityIndicators may run on any thread, so off the main thread the change is posted
        // with runOnUiThread to keep view updates on the UI thread.
        if (Util.isOnMainThread()) {
            super.setSupportProgressBarIndeterminateVisibility(visible);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AzimovBase_Activity.super.setSupportProgressBarIndeterminateVisibility(visible);
                }
            });
        }
    }
}
