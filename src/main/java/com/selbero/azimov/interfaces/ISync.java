package com.selbero.azimov.interfaces;

import android.content.Context;

/**
 * A favorite sync provider, named by the sync_provider_class resource
 */
public interface ISync {

	public void login(Context context);

	public void logout(Context context);

	public void sync(Context context);

	public boolean isLoggedIn(Context context);

	/**
	 * @return true when the provider has a login of its own
	 */
	public boolean hasStandaloneLogin(Context context);

	public String getToken(Context context);

}
