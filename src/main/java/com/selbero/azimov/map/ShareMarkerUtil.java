package com.selbero.azimov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.FacebookUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovEditText;

public class ShareMarkerUtil{
	public static void showShareMarkerDialog(final Activity activity, final Marker marker, final long markerSerial, final GoogleMap map)
	{
		// The dialogs are built on the activity, which a dialog window needs. The application
		// context is used only for strings and storage.
		final Context context = activity.getApplicationContext();
		
		// Get the options available for the pin (edit only, or share and edit
		// when pin sharing is enabled)
		final String[] items = getMyPinOptions(context);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.choose);
		
		builder.setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Options are matched by their shown label, re-read from resources on each click,
				// so the share and edit labels must stay distinct.
				if(items[which].equals(context.getString(R.string.share_pin)))
				{
					// Without a connection the tap does nothing; the list dialog has already
					// closed and no message is shown.
					if(NetworkUtil.internetConnected(activity))
					{
						// Show share options.
						showShareOptions(activity, marker);
					}
				}
				else if(items[which].equals(context.getString(R.string.edit_pin)))
				{
					showEditOptions(activity, marker, markerSerial, map);
				}
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the set of options that will be displayed in the
	 * my pin dialog. Share/edit options are shown when pin sharing
	 * is enabled and share methods are available, otherwise only
	 * the edit option.
	 * 
	 * @param context
	 * @return the option labels
	 */
	private static String[] getMyPinOptions(Context context){
		
		// Share only available if pin sharing is enabled in the settings and there are available share methods.
		String[] result = null;
		// Share is offered only when the setting is on and at least one share method exists.
		// Otherwise the list holds just the edit label.
		if(Settings.getBoolean("CONFIG_share_my_pin", false) && ShareUtil.getShareItems(context).length > 0){
			result = new String[]{context.getString(R.string.share_pin), context.getString(R.string.edit_pin)};
		}else{
			// Sharing not available, therefore only show edit option.
			result = new String[]{context.getString(R.string.edit_pin)};
		}
		return result;
	}
	
	/**
	 * Show edit options dialog for personal pin.
	 * 
	 * @param activity
	 * @param marker the marker to act on.
	 * @param markerSerial
	 * @param map
	 */
	private static void showEditOptions(final Activity activity, final Marker marker, final long markerSerial, final GoogleMap map) {
		
		final Context context = activity.getApplicationContext();
		
		// String array options
		final String[] editItems = context.getResources().getStringArray(R.array.my_pin_options);
		final String[] pinItems = context.getResources().getStringArray(R.array.my_pin_marker_labels);
		// The list shows the edit options first, then one label per icon. Clicks past the edit
		// options map to icons by offset.
		final String[] combinedItems = ArrayUtil.combineStringArrays(editItems, pinItems);
		// The title is read from storage, not from the marker, so the dialog shows the saved name.
		final String markerTitle = getPinTitle(context, markerSerial);
		

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(markerTitle);
		
		builder.setItems(combinedItems, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Edit entries are matched by label, so an entry of my_pin_options other than
				// remove or rename does nothing when picked.
				if(which < editItems.length)
				{
					String item_selected = combinedItems[which];
					if(item_selected.equals(context.getString(R.string.option_remove_pin)))
					{
						// Remove location
						removeUserMarker(context, marker, markerSerial);
					}
					else if(item_selected.equals(context.getString(R.string.option_rename_pin)))
					{
						// Rename location
						showRenameMyPinDialog(activity, marker, markerSerial);
					}
				}
				else
				{
					// Change the main icon
					int resource_ind = which - editItems.length;
					// my_pin_marker_resources must follow the same order as my_pin_marker_labels.
					// Example: with 2 edit options, which = 3 picks resource index 1. Labels
					// beyond the resource count are ignored by the bounds check.
					String[] mMyPinMarkerNames = context.getResources().getStringArray(R.array.my_pin_marker_resources);
					if(resource_ind >= 0 && resource_ind < mMyPinMarkerNames.length)
					{
						String pinResourceName = mMyPinMarkerNames[resource_ind];
						changePinIcon(context, markerSerial, pinResourceName, map, marker);
					}
				}
			}
		});
		
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rename current location pin title.
	 * 
	 * @param activity
	 * @param marker
	 * @param markerSerial
	 */
	private static void showRenameMyPinDialog(final Activity activity, final Marker marker, final long markerSerial){

		// Context
		final Context context = activity.getApplicationContext();
		final String oldName = getPinTitle(context, markerSerial);

		final EditText nameET = new AzimovEditText(context);
		final ViewGroup.LayoutParams editLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameET.setLayoutParams(editLP);
		
		// Prepopulate the name
		nameET.setText(oldName);
		nameET.setTextColor(context.getResources().getColor(R.color.black));
		
		AlertDialog renameDialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.option_rename_pin)
		.setView(nameET)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which)
			{
				// Record the change in marker
				String newTitle = nameET.getText().toString();
				// Any text, including an empty string, is stored as the new title.
				renameMarkerTitle(context, marker, markerSerial, newTitle);
			}
		})
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
			// Cancel only closes the dialog.
			public void onClick(DialogInterface dialog, int which) {}
		})
		.create();

		renameDialog.show();
	}
	
	/**
	 * Show options for which share mechanism to use for the given pin.
	 * 
	 * @param activity
	 * @param marker
	 */
	private static void showShareOptions(final Activity activity, final Marker marker)
	{
		final Context context = activity.getApplicationContext();
		final String[] shareItems = ShareUtil.getShareItems(context);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.share_location);
		
		builder.setItems(shareItems, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item_selected = shareItems[which];
				if(item_selected.equals(context.getString(R.string.Facebook)))
				{
					sharePinFacebook(activity, marker);
				}
				else if(item_selected.equals(context.getString(R.string.Twitter)))
				{
					sharePinTwitter(activity, marker);
				}
				else if(item_selected.equals(context.getString(R.string.email)))
				{
					sharePinEmail(activity, marker);
				}
				else if(item_selected.equals(context.getString(R.string.Sms)))
				{
					sharePinSms(activity, marker);
				}
				else if(item_selected.equals(context.getString(R.string.group_text_message)))
				{
					// Group text reuses the SMS body as its message.
					String shareUrl = ShareUtil.buildMyPinShareSmsBody(context, marker);
					ShareUtil.shareViaGroupMe(activity, shareUrl);
				}
			}
		});
		
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Remove user marker.
	 * 
	 * @param context
	 * @param marker
	 * @param markerSerial
	 */
	private static void removeUserMarker(final Context context, final Marker marker, final long markerSerial){
		
		// Open the persistent storage and remove
		PersistentStorage storage = new PersistentStorage();
		storage.open(context);
		storage.removeUserLocation(markerSerial);
		storage.close();
		// The storage row is deleted before the pin leaves the map. The Marker object must not be
		// used after this.
		marker.remove();
	}
	
	/**
	 * Pin selected to share via Facebook.
	 * 
	 * @param activity Activity that called the dialog.
	 * @param marker
	 */
	private static void sharePinFacebook(final Activity activity, final Marker marker)
	{
		String title = marker.getTitle();
		String titleLink = ShareUtil.buildMyPinShareUrl(activity, marker);
		// Facebook is given no caption.
		String caption = null;
		String description = activity.getString(R.string.pin_share_fb_body, Settings.getString("info_event_name"));
		String pictureUrl = ShareUtil.buildShareFacebookPictureUrl(activity);
		String pictureLink = Settings.getString("info_website_url");
		
		FacebookUtil.shareViaFacebook(activity, title, titleLink, caption, description, pictureUrl, pictureLink);
	}
	
	/**
	 * Pin selected to share via Twitter.
	 * 
	 * @param activity
	 * @param marker
	 */
	private static void sharePinTwitter(Activity activity, Marker marker)
	{
		String message = ShareUtil.buildMyPinShareTwitterBody(activity, marker);
		ShareUtil.shareViaTwitter(activity, message, null);
	}
	
	/**
	 * Pin selected to share via E-mail.
	 * Shares via user's choice of email services (gmail, yahoo, etc.)
	 * 
	 * @param activity
	 * @param marker
	 */
	private static void sharePinEmail(Activity activity, Marker marker)
	{
		String emailSubject = ShareUtil.buildMyPinShareEmailSubject(activity);
		String emailBody = ShareUtil.buildMyPinShareEmailBody(activity, marker);
		
		// The chooser title is the localized Share label followed by "...".
		Util.email(activity, null, emailSubject , emailBody, null, activity.getString(R.string.Share)+"...");
	}
	
	/**
	 * Pin selected to share via SMS.
	 * Shares via phone's native text messaging services.
	 * 
	 * @param activity
	 * @param marker
	 */
	private static void sharePinSms(Activity activity, Marker marker)
	{
		String messageBody = ShareUtil.buildMyPinShareSmsBody(activity, marker);

		Util.sendSms(activity, null, messageBody);
	}
	
	/**
	 * Creates a new pin (MarkerOptions) with the new image, deletes the old pin.
	 * 
	 * @param context
	 * @param markerSerial the pin serial ref to be updated
	 * @param newMarkerIconResName the resource name of the new title image
	 * @param map the map the pins are posted on
	 * @param marker the marker for the pin
	 */
	private static void changePinIcon(final Context context, long markerSerial, String newMarkerIconResName, GoogleMap map, Marker marker)
	{
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        storage.setUserLocationCategory(markerSerial, newMarkerIconResName);
        storage.close();
		
		// New marker options.
		MarkerOptions markerOptions = getMarkerOptions(context, marker.getPosition(), newMarkerIconResName, marker.getTitle(), markerSerial);
		
		// Add the marker.
		map.addMarker(markerOptions);
		
		// Delete the old 
		marker.remove();
	}
	
	/**
	 * Rename marker title for current pin.
	 * 
	 * @param context
	 * @param marker
	 * @param markerSerial
	 * @param newTitle
	 */
	private static void renameMarkerTitle(Context context, Marker marker, long markerSerial, String newTitle){
		
		// Record the change in marker
		PersistentStorage storage = new PersistentStorage();
		storage.open(context);
		storage.renameUserLocationTitle(markerSerial, newTitle);
		storage.close();
		
		marker.setTitle(newTitle);
		// Hiding then showing redraws the info window with the new title. It also opens the window
		// if it was closed.
		marker.hideInfoWindow();
		marker.showInfoWindow();
	}
	
	/**
	 * Get title for the given user pin.
	 * 
	 * @param context
	 * @param markerSerial
	 * @return the stored title of the pin
	 */
	private static String getPinTitle(Context context, long markerSerial){
		PersistentStorage storage = new PersistentStorage();
		storage.open(context);
		String userLocationTitle = storage.getUserLocationTitle(markerSerial);
		storage.close();
		return userLocationTitle;
	}
	
	
	/**
	 * Get markerOptions for a pin.
	 * 
	 * @param context
	 * @param pinLatLng
	 * @param iconResName drawable resource name of the icon
	 * @param label name of the pin
	 * @param markerSerial
	 * @return the marker options
	 */
	public static MarkerOptions getMarkerOptions(Context context, LatLng pinLatLng, String iconResName, String label, long markerSerial){
		
        String snippet = makeUserMarkerSnippet(markerSerial, iconResName);
        
		MarkerOptions markerOptions =
				new MarkerOptions()
						.position(pinLatLng)
						.title(label)
						.snippet(snippet)
						.draggable(true);
				
		// Set the icon
		if(!TextUtils.isEmpty(iconResName))
		{
			BitmapDescriptor iconDrawable = BitmapDescriptorFactory.fromResource(Util.getResourceId(context, "drawable", iconResName));
			if(iconDrawable != null)
			{
				markerOptions.icon(iconDrawable);
			}
		}
		
		return markerOptions;
	}
	
	public static String makeUserMarkerSnippet(long markerSerial, String markerIcon)
	{
		// Format is TYPE-serial-icon, e.g. serial 42 with icon "pin_red" gives
		// "USER_PIN-42-pin_red". A null icon becomes the text "null". A negative serial or an icon
		// name containing "-" adds extra separators.
		return Map_F.MarkerObject.TYPE.USER_PIN.name() + "-" + markerSerial + "-" + markerIcon;
	}
	
}
