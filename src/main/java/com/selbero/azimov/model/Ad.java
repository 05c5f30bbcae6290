/*
 * Ad reads one row of the advertising_banners table and exposes it as a banner, filling its fields
 * lazily through HYDRATE_QUERY the first time an accessor calls hydrate(). whatsonBanners() lists
 * the rows whose ad_type is "banner". FooterAdProvider loads the rows whose ad_type is
 * "advertising" into the shared PROVIDER and hands them out in a shuffled, repeating order; init()
 * must run before next() returns anything. The static timing helpers turn second-based settings
 * into milliseconds.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public final
class
Ad
    extends
        DataObject
    implements
        IBanner
{
    public static final String TAG = "Ad";
    String               mText;
    String               mSponsor;
    String               url_link_;
    Date                 time_start_;
    Date                 time_stop_;
    int                  color_;

    Double gps_lat_;
    Double gps_long_;

    @Override public String                getTableName() { return TABLE_NAME; }
    private static final String            TABLE_NAME = "advertising_banners";

    /**
     * Column order in the SELECT must match the cursor indices 0 to 6 used in onRow; the text
     * column is stored in the inherited mName.
     */
    private static final RowQuery          HYDRATE_QUERY
		= new RowQuery("SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long  FROM advertising_banners WHERE serial = ?1")
		{
			@Override String signature(DataObject obj) { return new StringBuffer("hydrate( ").append(obj.serial()).append(" )").toString(); }
			@Override void   onRow(DataObject obj, Cursor row) throws SQLException
			{
				Ad sp = (Ad)obj;
							   
				sp.mName      = SqliteDB.utf8(row, 0);
				sp.mSponsor = SqliteDB.utf8(row, 1);
				sp.url_link_  = SqliteDB.utf8(row, 2);
				sp.time_start_= SqliteDB.datetime(row, 3);
				sp.time_stop_ = SqliteDB.datetime(row, 4);

                // Get gps_lat and long
                sp.gps_lat_ = SqliteDB.doubleObj(row, 5);
                sp.gps_long_= SqliteDB.doubleObj(row, 6);

			}			
		};

    public static ArrayList<IBanner> whatsonBanners()
    {
        ArrayList<IBanner> ads;
        try
        {
            // With no wildcard in the argument, LIKE matches ad_type equal to "banner", ignoring
            // ASCII case under SQLite's default LIKE.
            final String sql         = "select serial from advertising_banners where ad_type like ?1";

            Cursor result = Database.getDB().query(sql, new String[]{"banner"});
            // A null cursor or any thrown error falls through to the empty list below, so callers
            // never receive null.
            if (result != null)
            {
                ads =  new ArrayList<IBanner>();
                while (result.moveToNext())
                {
                    final int  serial  = result.getInt(0);
                    ads.add(new Ad(serial));
                }

                result.close();
                return ads;
            }
        }
        catch (Throwable t)
        {
            Logger.e(TAG + ".sponsors()", t.toString());
        }
        ads =  new ArrayList<IBanner>();
        return ads;
    }

	/* *****************************************************************************
	 * CONSTRUCTOR
	 */
    public Ad(int id) { super(id); }
	
	/* *****************************************************************************
	 * Type name
	 */
	@Override public String getTypeName() { return "Ad Watson Banner"; }
	
	/* *****************************************************************************
	 * PRIVATE METHODS
	 */
	@Override final void do_hydrate() { HYDRATE_QUERY.run(this); }

	/* *****************************************************************************
	 * CLASS __ICON QUERY__ : Generate query for picture/icon of the ad
	 */
	static final
	DataObject.PictureQuery PICTURE_QUERY
		= new DataObject.PictureQuery("SELECT picture FROM advertising_banners WHERE serial = ?1", null)
		{
			@Override Bitmap placeholder(Context context, DataObject obj, FileCache.Listener listener) { return null; }
		};

	/* *****************************************************************************
	 * UTILITY
	 */
    @Override public String url_link() { hydrate();  return url_link_; }
    public final Date time_start() { hydrate();  return time_start_; }
    public final Date time_stop()  { hydrate();  return time_stop_; }

    /**
     * Compares epoch milliseconds inclusively at both ends; with start 1000 and stop 2000, now
     * 2000 gives true. Both dates must be present after hydration.
     */
    public final boolean is_on(long now) { hydrate(); return time_start_.getTime() <= now && time_stop_.getTime() >= now ? true : false; }
    public final int color() { hydrate(); return color_; }

    public static int getBannerAdDurationMs()
    {
        // The setting is in seconds; the default of 5 gives 5000 ms.
        return 1000* Settings.getInt("info_banner_ad_duration_secs",5);
    }

    public static int getBannerAdFrequencyMs()
    {
        // The default of 60 seconds gives 60000 ms.
        return 1000* Settings.getInt("info_banner_ad_frequency_secs",60);
    }

    public static int getBannerAdHideDurationMs()
    {
        // Time between showings; with the defaults, 60000 - 5000 = 55000 ms.
        return getBannerAdFrequencyMs() - getBannerAdDurationMs();
    }
	
	public String text()
	{
		// Read straight from the database on each call, without hydration, with "" passed as the
		// fallback value.
		return db_utf8("SELECT text FROM advertising_banners WHERE serial = "+serial()+"", "");
	}

	// The url of the ad's picture
	@Override
	public String picture_url()
	{
		// Caches the first lookup; a null result is looked up again on the next call.
		if (mPicture_url == null)
		{
			mPicture_url = getString("picture_url");
		}

		return mPicture_url;
	}

	/**
	 * An empty or null URL reads the image from the picture column; otherwise the base class loads
	 * it from the URL with listener l.
	 */
	@Override
	public Bitmap picture(FileCache.Listener l)
	{
		// Without a picture url the picture is read from the database
		if ( TextUtils.isEmpty(picture_url()) )
		{
			return getImage("picture");
		}
		else
		{
			return super.picture(l);
		}
	}

	public static
	class
	FooterAdProvider
	{
        /**
         * Each row is appended to the shared PROVIDER's list as a side effect, so init() clears
         * that list before running the query.
         */
        final static DataObject.ArrayQuery ADS_QUERY
            = new DataObject.ArrayQuery("SELECT serial FROM advertising_banners where ad_type like 'advertising'")
            {
                @Override String signature(DataObject nil) { return "AdvertisingBanner.ads()"; }
                @Override String[] args(DataObject nil) { return null; }
                @Override DataObject onRow(DataObject nil, Cursor y) throws SQLException
                {
                    final int serial  = y.getInt(0);
                    final Ad  ad      = new Ad(serial);
                    PROVIDER.ads_.addElement(ad);

                    return ad;
                }
            };

		/**
		 * Ads loaded by the last init(); order_ holds a permutation of their indices and nth_ is
		 * the position of the next one to hand out.
		 */
		private final Vector<Ad> ads_ = new Vector<Ad>();
		private int[]            order_;
		private int              nth_ ;
		
		public
		void
		init()
		{
            // Without this clear, each repeated init would append every ad a second time.
            PROVIDER.ads_.clear();
            ADS_QUERY.run(null);
			
			final int count = ads_.size();
			
			// Pool of indices not yet placed in order_.
			Vector<Integer> y = new Vector<Integer>(count);
			for (int ii=0; ii < count; ++ii)
			{
				y.addElement(ii);
			}
			
			// Random order in which the ads are shown
			order_       = new int[count];
			final Random r = new Random();
			
			// Draws a random remaining index and removes it from the pool, so each index appears
			// exactly once. With count 3 and draws 1, 0, 0: y goes [0,1,2] to [0,2] to [2], and
			// order_ becomes [1,0,2].
			for (int ii=0; ii < count; ++ii)
			{
				int nth = r.nextInt(y.size());
				
				order_[ii] = y.elementAt(nth);
				y.removeElementAt(nth);
			}
		}

		public
		Ad
		next()
		{
			final int count = ads_.size();
			// No ads loaded means no ad to show.
			if (count == 0)
			{
				return null;
			}
			else
			{
				// Wraps to the start, so the same shuffled order repeats until init() runs again.
				if (nth_ >= count)
				{
					nth_ = 0;
				}
				
				return ads_.elementAt(order_[nth_++]);
			}
		}
	}
	/**
	 * The single instance that ADS_QUERY fills and callers read from.
	 */
	public static FooterAdProvider PROVIDER = new FooterAdProvider();
}
