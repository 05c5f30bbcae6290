package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the data of a countdown banner and builds its view.
 *
 * Notice that this is a subclass of DataObject, so it also inherits most data operations from it.
 */
public class CountdownBanner extends DataObject {

    /**
     * Default duration for each tick of the countdown banner's counter, in milliseconds.
     * Each tick is used to update the counter's displayed text.
     */
    private static final long DEFAULT_COUNTDOWN_DURATION_TICK = 1000l;

    /**
     * Name of the 'advertising_banners' table.
     */
    protected static final String TABLE_NAME = "advertising_banners";

    //countdown endtime
    private Date mCountdownEndtime;
    
    private Date mTimeStop;

    /**
     * Built once by getView and reused afterwards, also by the timer callbacks.
     */
    private View mView;

    /**
     * Constructor for a CountDownBanner, receives the serial.
     *
     * @param serial the serial for this banner
     */
    public CountdownBanner(int serial) {
        super(serial);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.selbero.azimov.model.DataObject#getTableName()
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Hydrates the text, countdown end time and stop time of this banner.
     */
    @Override
    protected void do_hydrate() {
        String sql = "";
        sql += "SELECT text, countdown_endtime, time_stop FROM advertising_banners ";
        sql += "WHERE ";
        sql += "    serial = ?1";

        new RowQuery(sql) {
            String signature(DataObject event) {
                return new StringBuffer("hydrate( ").append(event.serial())
                        .append(" )").toString();
            }

            void onRow(DataObject event, Cursor cursor)
                    throws android.database.SQLException {
                CountdownBanner countdown_banner = (CountdownBanner) event;

                // The text column is stored as the name, so name() returns the banner text.
                countdown_banner.mName = SqliteDB.string(cursor, 0, "");
                countdown_banner.mCountdownEndtime = SqliteDB.datetime(cursor, 1);
                countdown_banner.mTimeStop = SqliteDB.datetime(cursor, 2);
            }
        }.run(this);
    }
    
    public Date countdown_end_time() {
        hydrate();
        return mCountdownEndtime;
    }
    
    public Date time_stop() {
        hydrate();
        return mTimeStop;
    }

    /**
     * Loads the picture for this countdown banner, from the database when it has no picture url.
     *
     * @see com.selbero.azimov.model.DataObject#picture
     */
    @Override
    public Bitmap picture(FileCache.Listener listener) {
        // Without a picture url the image is read from the "picture" blob column, and the listener
        // is then never called.
        return (TextUtils.isEmpty(picture_url())) ? getImage("picture") : super.picture(listener);
    }

    /**
     * Loads the picture, blocking until it has been downloaded if it is not available yet.
     */
    private synchronized Bitmap getPicture() {
        Bitmap bitmap = picture(new FileCache.Listener() {
            @Override
            public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
                synchronized (CountdownBanner.this) {
                    CountdownBanner.this.notify();
                }
            }
        });
        if (bitmap == null && !TextUtils.isEmpty(picture_url())) {
            try {
                // Waits with no timeout. An interrupt is swallowed and falls through to the retry
                // below.
                wait();
            } catch (InterruptedException e) {}
            // The retry passes no listener, so it cannot wait again. It can still return null if
            // the download produced nothing usable.
            bitmap = picture(null);
        }
        return bitmap;
    }

    /**
     * Returns the banner view, building it on first use.
     */
    public View getView(Context context) {
        // A null context returns the cached view, or null if none was built yet.
        if (mView == null && context != null) {
            mView = buildView(context);
        }

        return mView;
    }

    /**
     * Returns the duration for each tick of the counter (DEFAULT_COUNTDOWN_DURATION_TICK by default).
     */
    protected long getCountdownDurationTick() {
        return DEFAULT_COUNTDOWN_DURATION_TICK;
    }

    /**
     * Internal function to create the countdown banner view.
     */
    protected View buildView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_countdown_banner, null, false);

        buildBackground(view);
        buildCounter(context, view);

        return view;
    }

    /**
     * Internal function to set this countdown banner background in the view
     */
    protected void buildBackground(View view) {
        ImageView background = (ImageView) view.findViewById(R.id.background);
        background.setImageBitmap(getPicture());
    }

    /**
     * Internal function to set the counter of the countdown in the view
     */
    protected void buildCounter(Context context, View view) {
        View counterView = view.findViewById(R.id.counter);
        final TextView days = (TextView) counterView.findViewById(R.id.days);
        final TextView hours = (TextView) counterView.findViewById(R.id.hours);
        final TextView minutes = (TextView) counterView.findViewById(R.id.minutes);
        final TextView seconds = (TextView) counterView.findViewById(R.id.seconds);

        // Remaining time is the end time minus the adjusted clock. An end at 10:00:05 seen at
        // 10:00:00 gives 5000 ms. countdown_end_time() must be non-null here.
        long millisUntilFinished = countdown_end_time().getTime() - DateUtil.currentTimeMillisAdjusted(context);
        // A countdown already past its end shows zeros, starts no timer and never calls
        // onCountdownFinished.
        if (millisUntilFinished <= 0) {
            millisUntilFinished = 0;
            updateCountdownBannerCounter(millisUntilFinished, days, hours, minutes, seconds);
        } else {
            updateCountdownBannerCounter(millisUntilFinished, days, hours, minutes, seconds);
            final long countdownDurationTick = getCountdownDurationTick();

            new CountDownTimer(millisUntilFinished, countdownDurationTick) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    updateCountdownBannerCounter(millisUntilFinished, days, hours, minutes, seconds);

                    // When between one and two ticks remain, CountDownTimer sends no further
                    // onTick before onFinish. One tick is posted by hand instead. With 1000 ms
                    // ticks and 1500 ms left, onTick(500) runs a second later. That value fails
                    // the >= check, so it is not posted again. Skipped while mView is still null.
                    if (millisUntilFinished < 2 * countdownDurationTick && millisUntilFinished >= countdownDurationTick && mView != null) {
                        mView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onTick(millisUntilFinished - countdownDurationTick);
                            }
                        }, countdownDurationTick);
                    }
                }

                @Override
                public void onFinish() {
                    // Forces zeros, since the last tick may have left a non-zero value.
                    // getView(null) returns the cached view without building one.
                    updateCountdownBannerCounter(0, days, hours, minutes, seconds);
                    onCountdownFinished(serial(), getView(null));
                }
            }.start();
        }
    }

    /**
     * Called when the countdown is finished. Overriding classes may change the view here;
     * this class does nothing.
     */
    protected void onCountdownFinished(final int serial, final View view) {
        //does nothing
    }

    /**
     * Internal function to update the counter text views with the remaining time
     */
    private void updateCountdownBannerCounter(long millisUntilFinished, TextView days, TextView hours, TextView minutes, TextView seconds) {
        // A null TextView is skipped, so a layout may leave fields out. A null format setting
        // clears that field. Each format gets one integer, so "%02d:" with 5 gives "05:".
        String format;

        if(days != null){
            format = Settings.getString("CONFIG_countdown_banner_counter_format_days", "%d:");
            days.setText((format == null) ? null : String.format(format, DateUtil.getDaysFromMilliseconds(millisUntilFinished)));
        }
        if(hours != null){
            format = Settings.getString("CONFIG_countdown_banner_counter_format_hours", "%02d:");
            hours.setText((format == null) ? null : String.format(format, DateUtil.getTimeHoursFromMilliseconds(millisUntilFinished)));
        }
        if(minutes != null){
            format = Settings.getString("CONFIG_countdown_banner_counter_format_minutes", "%02d:");
            minutes.setText((format == null) ? null : String.format(format, DateUtil.getTimeMinutesFromMilliseconds(millisUntilFinished)));
        }
        if(seconds != null){
            format = Settings.getString("CONFIG_countdown_banner_counter_format_seconds", "%02d");
            seconds.setText((format == null) ? null : String.format(format, DateUtil.getTimeSecondsFromMilliseconds(millisUntilFinished)));
        }
    }


    /**
     * Static method to retrieve the CountdownBanners shown in a given time range.
     *
     * @param fromCal calendar with LOWER limit (from)
     * @param toCal calendar with UPPER limit (to)
     * @return the list of countdown banners in the given range
     */
    public static ArrayList<CountdownBanner> getCountdownBanners(
            Calendar fromCal, Calendar toCal) {
        ArrayList<CountdownBanner> result = new ArrayList<CountdownBanner>();

        // Needs a from time, and a to time strictly after it when one is given. Otherwise the list
        // stays empty.
        if (fromCal != null && (toCal == null || toCal.compareTo(fromCal) > 0)) {
            Date time_from = fromCal.getTime();
            Date time_to = (toCal == null) ? null : toCal.getTime();

            String sql = "";
            sql += "SELECT serial FROM advertising_banners ";
            sql += "WHERE ";
            sql += "    ad_type = 'countdown' AND ";
            // Picks banners overlapping the range: starting before the upper limit and stopping
            // after the lower one. Rows whose start is not before their stop never match.
            sql += "    time_start < time_stop AND ";
            sql += "    time_start < ?2 AND ";
            sql += "    time_stop > ?1 ";
            sql += "ORDER BY time_start ASC";

            Cursor cursor = Database.getDB().query(sql, Event.listEventsParams(time_from, time_to));
            try {
                populateCountdownBannerList(cursor, result);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Same as getCountdownBanners, but based on the count down end time instead
     *
     * This retrieves all the countdown banners whose countdown ends after the given date.
     *
     * @param from date with LOWER limit (from)
     * @return the list of count-downs
     */
    public static ArrayList<CountdownBanner> getCountingCountdownBanners(Date from) {

        ArrayList<CountdownBanner> result = new ArrayList<CountdownBanner>();

        if (from != null) {
            String sql = "";
            sql += "SELECT serial FROM advertising_banners ";
            sql += "WHERE ";
            sql += "    ad_type = 'countdown' AND ";
            sql += "    countdown_endtime > ?";
            sql += "ORDER BY countdown_endtime ASC";

            // Compared as text, so countdown_endtime must be stored in this same UTC ISO format
            // for > to order correctly.
            String query_from = DateUtil.getDatetimeAsUtcIsoString(from);

            Cursor cursor = Database.getDB().query(sql, new String[] { query_from });

            populateCountdownBannerList(cursor, result);
        }

        return result;
    }

    /**
     * Populates the given List with countdown banners from the given cursor
     * @param cursor holding the serials of the countdown banners
     * @param result List to store the results
     */
    public static void populateCountdownBannerList(Cursor cursor, List<CountdownBanner> result) {
        if (cursor != null && result != null) {
            // The "countdown_banner_class" setting picks the class to instantiate. Its first
            // public constructor is called with the serial, so that class needs a single public
            // constructor taking an int. A row that fails to instantiate is logged and skipped.
            String countdownBannerClassName = Settings.getString("countdown_banner_class", "CountdownBanner");
            Class<? extends CountdownBanner> countdownBannerClass = (Class<? extends CountdownBanner>) Util.getClassFromString(countdownBannerClassName);
            while (cursor.moveToNext()) {
                try {
                    CountdownBanner banner = (CountdownBanner) countdownBannerClass.getConstructors()[0].newInstance(cursor.getInt(0));
                    result.add(banner);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
