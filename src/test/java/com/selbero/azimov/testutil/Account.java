package com.selbero.azimov.testutil;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.PrefsGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The attendee account of the backend replacement (stubs/backend/accounts.json), signed in the way
 * a user does it: on the sign-in screen.
 */
public final class Account {

	public static final String DATALABS = "stubs/backend/datalabs.json";
	public static final String ADA = "ada@example.com";
	public static final String ADA_PASSWORD = "analytical";

	private Account() {
	}

	/** Types the email and password on the sign-in screen and taps Login. */
	public static Activity typeSignIn(String email, String password) throws InterruptedException {
		Activity screen = Robolectric.buildActivity(AttendeeAuthentication_Activity.class).setup().get();
		((EditText) screen.findViewById(R.id.username)).setText(email);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.login).performClick();
		return screen;
	}

	/** Signs in and waits for the sign-in screen to close. */
	public static void signIn(String email, String password) throws InterruptedException {
		Activity screen = typeSignIn(email, password);
		assertTrue("not signed in", Host.idleUntil(screen::isFinishing, 10000));
	}

	public static String token() {
		return PrefsGlobal.getInstance(RuntimeEnvironment.getApplication()).get("Sync_token", "");
	}
}
