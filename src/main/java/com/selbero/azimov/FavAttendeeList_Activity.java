/*
 * Reuses the attendee list screen but supplies a FavAttendeeList_F as its list fragment.
 */
package com.selbero.azimov;

import android.support.v4.app.Fragment;

import com.selbero.azimov.fragments.FavAttendeeList_F;

public class FavAttendeeList_Activity extends AttendeeList_Activity {

	@Override
	protected Fragment getAttendeeFragment() {
		return new FavAttendeeList_F();
	}

}
