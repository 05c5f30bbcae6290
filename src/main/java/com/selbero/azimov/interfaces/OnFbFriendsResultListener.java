package com.selbero.azimov.interfaces;

import com.selbero.azimov.services.ShareMySchedule;

import java.util.List;

/**
 * Facebook friends listener
 * 
 */
public interface OnFbFriendsResultListener {

	/**
	 * Return facebook friends
	 * @param fbFriends
	 */
	public void onFbFriendsResultLoad(List<ShareMySchedule.Friend> fbFriends);
	
	/**
	 * Notify caller if friend data fails to load
	 * @param exceptionMsg an exception message
	 */
	public void onFbFriendsResultFail(final String exceptionMsg);
	
}
