/*
 * Lets the user pick a photo from the gallery or camera, preview a scaled copy, and post it to the
 * server with a title, name and email. Picked images pass through onActivityResult into
 * updateThumbnail, which keeps the one scaled copy in mBitmap. The submit button leads to a terms
 * dialog; postImage then validates the form and queues a PostImageRequest on HttpQueue. That
 * request sends the form fields and bitmap, parses the reply as an image id, and on success shares
 * the image or shows a success dialog before resetting the form. onFinish shows an error on
 * failure and notifies the host activity, which must implement OnGalleryImageUploadStatusListener.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.GalleryImage_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ShareUtil;
import com.selbero.azimov.util.Util;

import de.ralnelin.mobile.app.android.widget.crouton.Crouton;
import de.ralnelin.mobile.app.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class GalleryUpload_F extends Azimov_F {
	private OnGalleryImageUploadStatusListener mUploadListener;
	/**
	 * Set by onRead from the server reply, -1 when the reply is not a number, then handed to
	 * onImageUploaded on the UI thread.
	 */
	private int mUploadedImageId = -1;
	/**
	 * Read from the checkbox when posting, so toggling it during an upload has no effect; cleared
	 * by resetForm.
	 */
	private boolean mUploadToFacebook;
	private ImageView mThumbImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gallery_upload, container,
				false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity does not implement the listener
		// interface.
		mUploadListener = (OnGalleryImageUploadStatusListener) getActivity();
		initUiElements();
	}

	private void initUiElements() {
		// When the resource flag is off, the email row is hidden and postImage fills the hidden
		// field with a device-derived number, so the required-email check still passes.
		int emailVisibility = View.VISIBLE; 
		if (!getResources().getBoolean(R.bool.gallery_upload_email_field_enabled)) {
			emailVisibility = View.GONE;
		}
		EditText emailTv = (EditText) getView().findViewById(R.id.emailTxt);
		emailTv.setVisibility(emailVisibility);
		
		TextView emailLabelTV = (TextView) getView().findViewById(R.id.emailLabel);
		emailLabelTV.setVisibility(emailVisibility);
		
		mThumbImageView = (ImageView) getView().findViewById(R.id.previewImage);

		Button galleryChooser = (Button) getView().findViewById(
				R.id.selectFromGalleryBtn);
		galleryChooser.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The chosen image comes back in onActivityResult under GALLERY_PIC_REQUEST.
				startActivityForResult(intent, GALLERY_PIC_REQUEST);
			};
		});

		Button cameraChooser = (Button) getView().findViewById(
				R.id.selectFromCameraBtn);
		cameraChooser.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With no output URI given, the camera returns only a small bitmap in the "data"
				// extra, read in onActivityResult.
				startActivityForResult(intent, CAMERA_PIC_REQUEST);
			};
		});

		Button submit = (Button) getView().findViewById(R.id.submitBtn);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				// Checked before the terms dialog, so nothing is queued while offline.
				if (!NetworkUtil.isInternetConnected(getActivity())) {
					Crouton.showText(getActivity(),
							R.string.internet_connection_required, Style.INFO);
					return;
				}

				showTermsOfUseDialog();
			};
		});
	}

	private void showTermsOfUseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.terms_of_use);
		builder.setMessage(R.string.terms_of_use_message);
		builder.setNegativeButton(R.string.cancel, null);
		// Opens the terms page in a browser; the dialog closes without posting.
		builder.setNeutralButton(R.string.terms_of_use, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Util.browser_intent(getActivity(),
						Settings.getString("info_livexp_terms_and_conditions_url"),
						"...");
			}
		});
		builder.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				postImage();
			}
		});
		builder.create().show();
	}

	private void postImage() {
		CheckBox postToFacebook = (CheckBox) getView().findViewById(R.id.postToFacebook);
		mUploadToFacebook = postToFacebook.isChecked();
		
		StringBuffer errorBuffer = new StringBuffer();

		TextView titleTV = (TextView) getView().findViewById(R.id.titleTxt);
		String title = titleTV.getText().toString();
		// Empty title and name are allowed; only the email and the image are required.
		if (title == null || title.length() == 0) {
			title = "";
		}

		TextView nameTV = (TextView) getView().findViewById(R.id.nameTxt);
		String name = nameTV.getText().toString();
		if (name == null || name.length() == 0) {
			name = "";
		}
		
		TextView emailTV = (TextView) getView().findViewById(R.id.emailTxt);
		
		if (!getResources().getBoolean(R.bool.gallery_upload_email_field_enabled)) {
			// The device id must be a UUID string or fromString throws; its high 64 bits, made
			// positive, become the email, e.g. high bits -5 give "5".
			UUID uuid = UUID.fromString(Util.deviceUniqueId(getActivity()));
			long uuidPart = Math.abs(uuid.getMostSignificantBits());
			emailTV.setText(String.valueOf(uuidPart));
		}
		
		String email = emailTV.getText().toString();
		// Errors are collected first so both messages can appear in one dialog.
		if (email == null || email.length() == 0) {
			errorBuffer.append(getString(R.string.enter_email));
			errorBuffer.append("\n");
		}

		if (mBitmap == null) {
			errorBuffer.append(getString(R.string.select_image));
		}

		if (errorBuffer.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(errorBuffer.toString());
			builder.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
		} else {
			// The button stays disabled until resetForm re-enables it, which blocks a second
			// submission while this one runs.
			Button submit = (Button) getView().findViewById(R.id.submitBtn);
			submit.setEnabled(false);
			submit.setText(getResources().getString(R.string.sending));
			
			HttpQueue.addTask(new PostImageRequest(getActivity(),
					title, name, email, mBitmap));
			if (mUploadListener != null) {
				mUploadListener.onGalleryImageUploadStarted();
			}
		}
	}

	private void updateThumbnail(Bitmap b) {
		if (b != null) {
			// Scales to the gallery_upload_image_max_size limit; callers then recycle their source
			// bitmap only when it is not the one stored here.
			Bitmap newBmp = ImageUtil
					.scaleBitmap(b, getResources().getInteger(
							R.integer.gallery_upload_image_max_size), false);

			mThumbImageView.setImageBitmap(newBmp);
			mThumbImageView.postInvalidate();

			// Frees the previous preview bitmap unless it is the very object being stored again.
			if (mBitmap != null && mBitmap != newBmp) {
				mBitmap.recycle();
			}

			mBitmap = newBmp;
		}
	}

	/**
	 * Clears only the title and image; name and email keep their text for the next post.
	 */
	private void resetForm() {
		((TextView) getView().findViewById(R.id.titleTxt)).setText("");
		if (mThumbImageView != null) {
			mThumbImageView.setImageResource(R.drawable.addphoto_placeholder);
		}

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		Button submit = (Button) getView().findViewById(R.id.submitBtn);
		submit.setEnabled(true);
		submit.setText(getResources().getString(R.string.submit));

		mUploadToFacebook = false;
	}

	/**
	 * Reached on the UI thread from onRead; if the fragment has detached, nothing is shown and the
	 * form is not reset.
	 */
	private void onImageUploaded(int imageId) {
		final Activity activity = getActivity();
		if (activity != null) {
			if (mUploadToFacebook) {
				if (mUploadToFacebook) {
					uploadImageToFb(imageId);
				}
			} else {
				// Alert the user that the image upload has completed.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.success);
				builder.setMessage(R.string.alert_gallery_post_success);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.create().show();
			}

			resetForm();
		}
	}

	private void uploadImageToFb(int imageId) {
		final Activity activity = getActivity();
		if (activity != null) {
			// Builds the URL of the uploaded image from its server id and passes it as both link
			// and picture to the share.
			String postedImageUrl = GalleryImage_Activity.buildGalleryImageUrl(
					activity, String.valueOf(imageId), true);

			// Reads the title before resetForm clears it, since onImageUploaded calls this first.
			TextView titleTV = (TextView) getView().findViewById(R.id.titleTxt);
			String photoDescription = titleTV.getText().toString();

			ShareUtil.shareViaFacebook(activity,
					Settings.getString("info_event_name"), null, photoDescription, 
					null, postedImageUrl, postedImageUrl);
		}
	}

	private static final int GALLERY_PIC_REQUEST = 1;
	private static final int CAMERA_PIC_REQUEST = 2;
	private Bitmap mBitmap;

	/**
	 * Looks up the file path column for a gallery content URI; onActivityResult catches any
	 * exception thrown here.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bitmap b = null;
			switch (requestCode) {
				case GALLERY_PIC_REQUEST:
				    
					Uri selectedImageUri = data.getData();
					
					try{
					    BitmapFactory.Options options = new BitmapFactory.Options();
					    // Decodes at a quarter of the width and height, e.g. a 4000x3000 photo
					    // becomes 1000x750, before updateThumbnail scales it further.
					    options.inTempStorage = new byte[16 * 1024];
					    options.inSampleSize = 4;
					    
					    b = BitmapFactory.decodeFile(getRealPathFromURI(selectedImageUri), options);
					    
					    if (b != null) {
	                        updateThumbnail(b);
	                        
	                        // The decoded bitmap is freed unless updateThumbnail kept it as
	                        // mBitmap.
	                        if (mBitmap != b) {
	                            b.recycle();
	                        }
	                    }
					}
					catch(Exception e){
					    // Any failure here, such as an unreadable path, keeps the previous image
					    // and prompts the user to select one.
					    e.printStackTrace();
					    Crouton.showText(getActivity(), R.string.select_image, Style.INFO);
					}
					break;
	
				case CAMERA_PIC_REQUEST:
					b = (Bitmap) data.getExtras().get("data");
	                if (b != null) {
	                    updateThumbnail(b);
	                    if (mBitmap != b) {
	                        b.recycle();
	                    }
	                }
					break;
				// Unknown request codes go to the parent handler without touching the preview.
				default:
					super.onActivityResult(requestCode, resultCode, data);
					return;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Carries a snapshot of the form; its overrides supply the URL, the form fields, the image and
	 * the reply handling to HttpRequest.
	 */
	private class PostImageRequest extends HttpRequest {
		private Context mContext;
		private String mTitle;
		private String mName;
		private String mEmail;
		/**
		 * Shadows the fragment's mBitmap; onWrite sends this captured reference, while image()
		 * returns the fragment's current one.
		 */
		private Bitmap mBitmap;

		public PostImageRequest(Context context, String title, String name,
				String email, Bitmap data) {
			mContext = context;
			mTitle = title;
			mName = name;
			mEmail = email;
			mBitmap = data;
		}

		@Override
		public String uri() {
			return makePostRatingUrl();
		}

		@Override
		protected void onFinish(final boolean success) {
			// Null once the fragment has detached; then neither the dialog nor the listener call
			// happens.
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!success) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(R.string.error);
							builder.setMessage(R.string.alert_gallery_post_failure);
							builder.setPositiveButton(android.R.string.ok, null);
							builder.create().show();
							
							// On success the form is reset through onImageUploaded instead.
							resetForm();
						}
						
						if (mUploadListener != null) {
							mUploadListener.onGalleryImageUploadFinished();
						}
					}
				});
			}
		}

		@Override
		protected Object onWrite() throws IOException {
			@SuppressWarnings("serial")
			HashMap<String, Object> params = new LinkedHashMap<String, Object>() {
				{
					// Text values are URL-encoded here; passcode and file are passed as they are.
					put("id", URLEncoder.encode("0"));
					put("content", URLEncoder.encode(mTitle));
					put("email_address", URLEncoder.encode(mEmail));
					put("author", URLEncoder.encode(mName));
					put("cid", URLEncoder.encode(mContext.getString(R.string.cid).toLowerCase()));
					put("pid", URLEncoder.encode(Model.getPid(mContext).toLowerCase()));
					put("passcode",  "111");
					put("user_id", URLEncoder.encode(android.provider.Settings.Secure.getString(mContext.getContentResolver(), 
										android.provider.Settings.Secure.ANDROID_ID)));
					put("file", mBitmap);
				}
			};

			return params;
		}

		@Override
		protected void onRead(HttpURLConnection conn) throws IOException {
			// Joins all reply lines into one string without line breaks, e.g. "42\n" becomes "42".
			InputStreamReader isr = new InputStreamReader(conn.getInputStream());
			BufferedReader buf = new BufferedReader(isr);
			String line = buf.readLine();

			StringBuffer sb = new StringBuffer();
			while (line != null) {
				sb.append(line);
				line = buf.readLine();
			}

			String res = sb.toString();
			boolean success = false;
			try {
				// A non-numeric reply sets -1 and counts as failure, as does a negative id; "42"
				// gives id 42 and success.
				mUploadedImageId = Integer.valueOf(res);
				success = (mUploadedImageId >= 0);
			} catch (Exception e) {
				mUploadedImageId = -1;
			}

			final Activity activity = getActivity();
			// Only success triggers a follow-up here; the failure dialog comes from onFinish.
			if (success && activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onImageUploaded(mUploadedImageId);
					}
				});
			}
		}

		@Override
		protected Bitmap image() {
			return getImageForUpload();
		}
	}

	/**
	 * No separator is added, so server_root needs its trailing slash: root "X/" gives
	 * "X/iphone_processor.php".
	 */
	private String makePostRatingUrl() {
		String server = getResources().getString(R.string.server_root);
		String api = "iphone_processor.php";
		return String.format("%s%s", server, api);
	}

	private Bitmap getImageForUpload() {
		return mBitmap;
	}

	/**
	 * Implemented by the host activity: started is called when the request is queued, finished
	 * from onFinish on the UI thread, whatever the outcome.
	 */
	public interface OnGalleryImageUploadStatusListener {
		void onGalleryImageUploadStarted();

		void onGalleryImageUploadFinished();
	}
}
