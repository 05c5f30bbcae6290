/*
 * Builds the URLs of the server's api.php calls and queues network tasks that fetch them. Most
 * URLs start from buildServerRoot, which prefers DEBUG_API_ROOT over the server_root string
 * resource; getApiRoot adds "api.php", and each builder then appends a method name plus cid, pid
 * or other parameters. The async methods build a URL, wrap it in a StringDownloader,
 * FileDownloader or StringRequest and hand it to HttpQueue, so results reach the listeners after
 * the method returns. The public static fields are shared mutable state that is read on every
 * call, so changing them affects every URL built afterwards.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnPidListLoadedListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.StringDownloader;
import com.selbero.azimov.services.StringRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public final class XomoAPI {
	
	// User agent used for HTTP requests
	public static String USER_AGENT = "xomoandroidapp";
	
	/**
	 * This string takes precedence over the server root variable.
	 * Set this string to a value when testing
	 */
	public static String DEBUG_API_ROOT = null;

	/**
	 * Override the PID
	 */
	public static String DEBUG_PID = null;
	
	/**
	 * Return the db_version API call endpoint.
	 * 
	 * @param ctx
	 *            Context
	 * @return The URI of our database version string
	 */
	public static String db_version_uri(Context ctx, String pid, String cid) {
		// A non-empty API_version_uri resource is returned unchanged, and pid and cid are then
		// ignored. Only an empty resource leads to a URL built from the API root.
		String apiUri = ctx.getString(R.string.API_version_uri);
		if (apiUri.equals(""))
			apiUri = new StringBuilder(getApiRoot(ctx)).append(
					"?method=db_version&cid=").append(cid).append("&pid=")
					.append(pid).toString();

		return apiUri;
	}

	public static void dbVersionAsync(Context context, String pid, String cid,
			OnStringListener listener) {

		// The method returns as soon as the task is queued, and the version string is delivered to
		// listener later.
		String db_version_url = db_version_uri(context, pid, cid);

		StringDownloader task = new StringDownloader(db_version_url,
				"DB Version Request", listener);

		HttpQueue.addTask(task);

	}

	/**
	 * Gets the change list URI starting from a particular version
	 */
	public static String dbChangelistUri(Context ctx, String pid, String cid,
			int db_version) {
		// Example: with server root S/, cid c, pid p and db_version 12, the result is
		// S/api.php?method=db_with_version&v=12&cid=c&pid=p.
		StringBuilder builder = new StringBuilder(getApiRoot(ctx));

		builder.append("?method=db_with_version&v=").append(db_version);
		builder.append("&cid=").append(cid).append("&pid=").append(pid);
		return builder.toString();
	}

	public static void dbChangeListAsync(Context context, String pid,
			String cid, int db_version, OnStringListener listener) {
		String db_changelist_url = dbChangelistUri(context, pid, cid,
				db_version);

		StringDownloader task = new StringDownloader(db_changelist_url,
				"DB changelist request", listener);
		HttpQueue.addTask(task);
	}

	public static String db_size_uri(Context ctx, String pid, String cid) {
		StringBuilder builder = new StringBuilder(getApiRoot(ctx));

		builder.append("?method=db_size&cid=").append(cid).append("&pid=")
				.append(pid);

		return builder.toString();
	}

	/**
	 * Only fixes the URL and the label. Unlike dbVersionAsync, no listener is passed to the
	 * superclass constructor here.
	 */
	public static class dbSize extends StringDownloader {
		public dbSize(Context ctx, String pid, String cid) {
			super(db_size_uri(ctx, pid, cid), "DB Size Request");
		}
	}

	/**
	 * Return the db_content API call endpoint.
	 * 
	 * @param ctx
	 *            Context
	 * @return The URI to download the database from
	 */
	public static String db_content_uri(Context ctx, String pid, String cid,
			boolean full_content) {

		// Load the URI from the string resources that define the database
		// download url
		String dbContentUri = ctx.getString(R.string.API_content_uri);
		// full_content does not appear in the URL. A non-empty API_content_uri resource wins over
		// the built URL, just as in db_version_uri.
		if (dbContentUri.equals("")) {
			StringBuilder builder = new StringBuilder(getApiRoot(ctx));

			builder.append("?method=db_content").append("&cid=")
					.append(cid).append("&pid=").append(pid);
			dbContentUri = builder.toString();
		}

		return dbContentUri;
	}

	public static void dbContentAsync(Context context, String pid, String cid,
			boolean full_content, OnFileDownloadingListener listener,
			OnFinishListener listener2) {
		// The body is written to Database.getTempDbPath instead of being returned as a string.
		FileDownloader task = new FileDownloader(Database.getTempDbPath(context),
				db_content_uri(context, pid, cid, full_content), listener,
				listener2);
		HttpQueue.addTask(task);
	}
	
	
	/**
	 * Gets the root of the API
	 * 
	 * @param ctx
	 *            Context
	 * @return The URI for the API
	 */
	public static String getApiRoot(Context ctx) {
		// "api.php" is appended with no separator, so the root has to end with "/". For example,
		// root S/ gives S/api.php.
		String root = new StringBuilder(buildServerRoot(ctx)).append("api.php")
				.toString();
		return root;
	}
	
	public static String buildServerRoot (Context context) {
		// TextUtils.isEmpty treats null and "" the same, so either value falls back to the
		// server_root resource.
		return !TextUtils.isEmpty(XomoAPI.DEBUG_API_ROOT) ? XomoAPI.DEBUG_API_ROOT : context.getString(R.string.server_root);
	}
	
	/**
	 * Builds Xomo's embedded pages root
	 */
	public static String buildEmbeddedPageRoot(Context context) {
		// The segment is appended after "api.php", so the result has the form S/api.php/event/.
		StringBuilder builder = new StringBuilder(getApiRoot(context)).append("/event/");
		return builder.toString();
	}
	
	public static String buildMapsRoot( Context context ) {
		StringBuilder builder = new StringBuilder(getApiRoot(context)).append("data/stories/");
		return builder.toString();
	}
	
	/**
	 * Gets the URL for the list of PIDs. Requires to set a CID
	 */
	public static String buildPidListUrl( Context ctx, String cid ) {
		StringBuilder url = new StringBuilder(getApiRoot(ctx));
		// The single-argument URLEncoder.encode uses the platform default charset. The cid is
		// encoded here, but not in buildMultiEventBannerUrl or the db_* builders.
		url.append("?method=pid_list").append("&cid=").append(URLEncoder.encode(cid));
		return url.toString();
	}
	
	/**
	 * Returns the URL to get my events
	 */
	public static String buildMultiEventCatalogUrl( Context ctx, String cid) {
		StringBuilder url = new StringBuilder(getApiRoot(ctx));
		url.append("?method=pid_featured_category_json").append("&cid=").append(URLEncoder.encode(cid));
		return url.toString();
	}
	
	public static String buildMultiEventCatalogByCategoryUrl( Context ctx, String cid, int category_id) {
		StringBuilder url = new StringBuilder(getApiRoot(ctx));
		// category_id is an int, so it is appended without encoding.
		url.append("?method=pid_category_json").append("&cid=").append(URLEncoder.encode(cid)).append("&category=").append(category_id);
		return url.toString();
	}
	
	
	/**
	 * Gets the URL for the banner of my events
	 */
	public static String buildMultiEventBannerUrl( Context ctx, String cid) {
		StringBuilder url = new StringBuilder(getApiRoot(ctx));
		url.append("?method=pidpicker_banners").append("&cid=").append(cid);
		return url.toString();
	}
	
	public static String db_list_uri ( Context ctx, String xomo_cluster_id ) {
		StringBuilder url = new StringBuilder(getApiRoot(ctx));
		// Locale.toString gives values such as en_US, which reflect the device's default locale at
		// call time.
		url.append("?method=list_products_cluster")
			 .append("&cid=").append(xomo_cluster_id)
			 .append("&locale=").append(Locale.getDefault().toString());
		return url.toString();
	}
	
	public static String embedded_page( Context ctx, String token, String cid, String pid ) {
		StringBuilder url = new StringBuilder( buildEmbeddedPageRoot(ctx) );
		// The path segments are cid, pid and then token, joined with "/" and not encoded.
		url.append(cid).append("/").append(pid).append("/").append(token);
		return url.toString();
	}
	
	/**
	 * Builds the URI of the map tiles for a cid and pid.
	 */
	public static String map_uri( Context ctx, String cid, String pid ) {
		StringBuilder url = new StringBuilder( buildMapsRoot(ctx) );
		// For example, cid c and pid p produce buildMapsRoot followed by c/p/Tiles.
		url.append(cid).append("/").append(pid).append("/Tiles");
		return url.toString();
	}
	
	public static String buildLiveXpGalleryRssUrl(Context context,
			boolean loadRecentGallery) {
		final Resources res = context.getResources();
		// Reads the server_root resource directly instead of calling buildServerRoot, so
		// DEBUG_API_ROOT does not change this URL. The cid also comes from a resource rather than
		// from a parameter.
		final String server_root = res.getString(R.string.server_root);
		final String cid = res.getString(R.string.cid);
		final String pid = Model.getPid(context);

		// true selects the "default" type, and false keeps "popular".
		String releaseType = "popular";
		if (loadRecentGallery)
			releaseType = "default";

		StringBuilder buffer = new StringBuilder(server_root
				+ "api.php?method=rss_stories");
		// cid and pid are lowercased before encoding, so mixed-case identifiers reach the server
		// in lower case.
		buffer.append("&cid=" + URLEncoder.encode(cid.toLowerCase()));
		buffer.append("&pid=" + URLEncoder.encode(pid.toLowerCase()));
		buffer.append("&version=1.0");
		buffer.append("&type=" + URLEncoder.encode(releaseType));
		return buffer.toString();
	}
	
	public static void getPidListFromWeb(Context context, String cid, final OnPidListLoadedListener listener) {
		StringRequest req = new StringRequest ( buildPidListUrl(context, cid), new StringRequest.OnStringRequestListener() {
			
			@Override
			public void onSuccess(String content, String url) {
				// With a null listener the response is dropped without being parsed.
				if (listener!= null) {
					try {
						// A new XStream is built for each response. NoTypePermission.NONE first
						// denies every type; then null, primitives, ArrayList, String, Pid and
						// every class in Pid's package are allowed.
						XStream xstream = new XStream(new DomDriver());
						xstream.addPermission(NoTypePermission.NONE);
						xstream.addPermission(NullPermission.NULL);
						xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
						xstream.allowTypes(new Class[] { ArrayList.class, String.class, Pid.class });
						xstream.allowTypesByWildcard(new String[] { Pid.class.getPackage().getName() + ".*" });
						// Each "item" element in the XML maps to a Pid object.
						xstream.alias("item", Pid.class);
						
						@SuppressWarnings("unchecked")
						ArrayList<Pid> dataObject = (ArrayList<Pid>)xstream.fromXML(content);
						listener.onPidListLoaded(dataObject);
						
					} catch (Exception e) {
						listener.onPidListLoadFailed(e.toString());
					}
				}
			}
			
			@Override
			public void onError(String error) {
				if ( listener != null ) {
					// Network errors reach the listener through the same failure callback as parse
					// errors, so callers cannot tell the two apart.
					listener.onPidListLoadFailed(error);
				}
			}
		});
		
		// Like the other async calls, this only queues the request, and both callbacks run later.
		HttpQueue.addTask(req);
	}
}
