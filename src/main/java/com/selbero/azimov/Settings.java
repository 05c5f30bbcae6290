/*
 * Provides one process-wide store of configuration values, read through static getters after
 * initialize has set the singleton. The optional setSettingsDbTable and setResourceDbTable calls
 * attach SQLite key-value tables to it. Each typed getter walks a fixed chain of sources
 * (resources, the attached tables, then the caller's default, in an order that differs per type)
 * and stops at the first hit. String and boolean results are memoized in PrefsCache under an id
 * that combines the key and the default, while integers, doubles and bitmaps are looked up afresh
 * on every call. All instance lookups are synchronized on the singleton.
 */
package com.selbero.azimov;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.util.Util;

/**
 * Settings class designed to simplify management of global settings in the
 * application.
 * 
 * Settings for a key are looked up in this order:
 * 
 * 1. the resource named "ANDROID_" + key (R.integer, R.bool, R.string)
 * 
 * 2. the settings database if enabled ("ANDROID_" + key first for booleans
 * and strings, then key)
 * 
 * 3. the resource named key
 * 
 * 4. the given default value
 * 
 * Doubles are only looked up in the database. Bitmaps are looked up in the
 * resource database, then the settings database, then in the drawables.
 * 
 * This means that the default values for the settings can be overridden by
 * putting them in the database. Also some values can be set specifically for
 * Android and override the default values.
 */
public class Settings {

    /**
     * Table text is compared against these case-insensitively, so "Yes" or "TRUE" count as true.
     * Any other text counts as not found rather than false.
     */
    public static final String[] BOOL_FALSE_STRINGS = {"0", "false", "no"};

    public static final String[] BOOL_TRUE_STRINGS = {"1", "true", "yes"};
    
    /**
     * Order matters for the prefix match in parseTableAndPropertyNameFromKey: "info_auth" must be
     * tried before "info", otherwise "info_auth.x" would match the shorter name.
     */
    public static final String[] INFO_TABLES = {"info_auth", "config", "info"};

    /**
     * Replaces any earlier singleton, which drops the tables attached to it, so the two table
     * setters must be called after this.
     */
    public static void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        instance = new Settings(context);
    }
    
    public static void setSettingsDbTable(SQLiteDatabase db, String tableName, String keyFieldName,
            String valueFieldName, String defaultFieldName){
        checkInstance();
        instance.setSettingsKvDbTable(db, tableName, keyFieldName, valueFieldName, defaultFieldName);
    }
    
    public static void setResourceDbTable(SQLiteDatabase db, String tableName, String keyFieldName,
            String valueFieldName, String defaultFieldName){
        checkInstance();
        instance.setResourceKvDbTable(db, tableName, keyFieldName, valueFieldName, defaultFieldName);
    }
    
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, int defaultValueId) {
        return getString(key, instance.mContext.getString(defaultValueId));
    }

    /**
     * Results, including the default when nothing matched, are cached under "SettingsKV_" + key +
     * "__" + default, so key "theme" with default null gives "SettingsKV_theme__null". Once an id
     * is cached the lookup chain is skipped, so later table or resource changes are not seen for
     * as long as PrefsCache holds that id. The same key read with another default is looked up and
     * cached separately.
     */
    public static String getString(String key, String defaultValue) {
        checkInstance();

        String id = "SettingsKV_" + key + "__" + defaultValue;
        
        if(PrefsCache.getInstance(instance.mContext).contains(id)){
            return PrefsCache.getInstance(instance.mContext).get(id, defaultValue);
        }else{
            String value = instance.getStringByKey(key, defaultValue);
            PrefsCache.getInstance(instance.mContext).put(id, value);
            return value;
        }
     }

    /**
     * Cached the same way as getString, so reading "CONFIG_force_detail_event_view" with default
     * false uses the id "SettingsKV_CONFIG_force_detail_event_view__false".
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        checkInstance();

        String id = "SettingsKV_" + key + "__" + defaultValue;
        
        if(PrefsCache.getInstance(instance.mContext).contains(id)){
            return PrefsCache.getInstance(instance.mContext).get(id, defaultValue.booleanValue());
        }else{
            boolean value = instance.getBooleanByKey(key, defaultValue);
            PrefsCache.getInstance(instance.mContext).put(id, value);
            return value;
        }
    }

    /**
     * Not cached: every call runs the full lookup. The Integer default is unboxed to int when it
     * is passed on.
     */
    public static Integer getInt(String key, Integer defaultValue) {
        checkInstance();
        
        return instance.getIntByKey(key, defaultValue);
    }
    
    public static Double getDouble(String key, Double defaultValue) {
        checkInstance();
        
        return instance.getDoubleByKey(key, defaultValue);
    }

    public static Bitmap getBitmap(String key) {
        checkInstance();
        return instance.getBitmapByKey(key);
    }

    /**
     * Gives every static getter that calls this a descriptive failure, instead of a bare null
     * dereference, when initialize has not run.
     */
    private static void checkInstance() {
        if (instance == null) {
            throw new NullPointerException(
                    "Settings instance is not initialized. Please initialize with Settings.initialize(context)");
        }
    }

    private class InvalidTableFieldCombinationException extends
            RuntimeException {
    }

    private class InvalidDbException extends RuntimeException {
    }

    private class InvalidValueTypeException extends RuntimeException {
    }

    /**
     * The singleton set by initialize. Both tables stay null until their setter runs while the
     * matching enable flag is on.
     */
    private static Settings instance;
    private final Context mContext;
    private KeyValueDbTable mSettingsKVTable;
    private KeyValueDbTable mResourceKVTable;

    private Settings(Context context) {
        mContext = context;
    }
    
    /**
     * Stores the table only when the settings_kv_enabled resource is true. Otherwise the call is
     * ignored and any table attached earlier is kept.
     */
    public void setSettingsKvDbTable(SQLiteDatabase db, String tableName,
            String keyFieldName, String valueFieldName, String defaultFieldName) {
        if (mContext.getResources().getBoolean(
                R.bool.settings_kv_enabled)) {
            mSettingsKVTable = new KeyValueDbTable(db, tableName, keyFieldName,
                    valueFieldName, defaultFieldName);
        }
    }
    
    /**
     * Follows the same rule for the resource table, gated by resource_kv_enabled.
     */
    public void setResourceKvDbTable(SQLiteDatabase db, String tableName,
            String keyFieldName, String valueFieldName, String defaultFieldName) {
        if (mContext.getResources().getBoolean(
                R.bool.resource_kv_enabled)) {
            mResourceKVTable = new KeyValueDbTable(db, tableName, keyFieldName,
                    valueFieldName, defaultFieldName);
        }
    }

    /**
     * Doubles come only from the settings table under the bare key, with no resource step and no
     * ANDROID_ step. Empty text, a missing key, or text that Double.valueOf rejects (logged) all
     * fall through to defaultValue, which is returned as is, null included.
     */
    public synchronized Double getDoubleByKey(String key, Double defaultValue){
        Double result = 0.0;
        
        boolean foundResult = false;

        // Check database
        if (mContext.getResources().getBoolean(
                R.bool.settings_kv_enabled) && mSettingsKVTable != null) {
            if (mSettingsKVTable.isDbOpen()) {
                try {
                    String doubleStr = mSettingsKVTable.getString(key);
                    if (doubleStr != null && doubleStr.length() > 0) {
                        try {
                            result = Double.valueOf(doubleStr);
                            foundResult = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            foundResult = false;
                        }
                    }
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                    // this is fine
                }
            }
        }
        
        // Default resource
        if (!foundResult) {
            result = defaultValue;
        }
        
        return result;
    }
    
    /**
     * Order: integer resource "ANDROID_" + key, then the settings table under key, then integer
     * resource key, then defaultValue. With key "page_size", a resource ANDROID_page_size of 20
     * wins over a table value "50". If the table holds "abc", the parse error is logged and the
     * plain resource or the default is used.
     */
    public synchronized int getIntByKey(String key, int defaultValue){
        int result = 0;
        
        boolean foundResult = false;
        
        // Look for android specific integer
        int propResourseId = Util.getResourceId(mContext, "integer",
                "ANDROID_" + key);
        // A result from Util.getResourceId counts as a found resource only when the id is
        // positive.
        if (propResourseId > 0) {
            result = mContext.getResources().getInteger(propResourseId);
            foundResult = true;
        }
        
        // Check database
        if (!foundResult && mContext.getResources().getBoolean(
                R.bool.settings_kv_enabled) && mSettingsKVTable != null) {
            // The table step runs only while the enable flag is true and the table is open. A
            // missing key is an ordinary miss.
            if (mSettingsKVTable.isDbOpen()) {
                try {
                    String intStr = mSettingsKVTable.getString(key);
                    if (intStr != null && intStr.length() > 0) {
                        try {
                            result = Integer.valueOf(intStr);
                            foundResult = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            foundResult = false;
                        }
                    }
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                    // this is fine
                }
            }
        }
        
        // Try the default resource
        if (!foundResult) {
            propResourseId = Util.getResourceId(mContext,
                    "integer", key);
            if (propResourseId > 0) {
                result = mContext.getResources().getInteger(propResourseId);
                foundResult = true;
            }
        }

        // Default resource
        if (!foundResult) {
            result = defaultValue;
        }
        
        return result;
    }
    
    /**
     * Order: bool resource "ANDROID_" + key, then table row "ANDROID_" + key, then table row key,
     * then bool resource key, then defaultResult. Table text must match one of the true or false
     * strings; "maybe" or empty text is a miss, and the search moves on.
     */
    public synchronized boolean getBooleanByKey(String key, boolean defaultResult){
        boolean result = false;
        
        boolean foundResult = false;

        // Look for android specific boolean
        int propResourseId = Util.getResourceId(mContext, "bool",
                "ANDROID_" + key);
        if (propResourseId > 0) {
            result = mContext.getResources().getBoolean(propResourseId);
            foundResult = true;
        }
        
        // Check database for android
        if (!foundResult && mContext.getResources().getBoolean(
                R.bool.settings_kv_enabled) && mSettingsKVTable != null) {
            if (mSettingsKVTable.isDbOpen()) {
                try {
                    String boolStr = mSettingsKVTable.getString(
                            "ANDROID_" + key);
                    if (boolStr != null && boolStr.length() > 0) {
                        // Try to look up true
                        for(String boolValue : BOOL_TRUE_STRINGS){
                            if (boolStr.equalsIgnoreCase(boolValue)) {
                                result = true;
                                foundResult = true;
                            }
                        }

                        // Try to look up false
                        if (!foundResult) {
                            for(String boolValue : BOOL_FALSE_STRINGS){
                                if (boolStr.equalsIgnoreCase(boolValue)) {
                                    result = false;
                                    foundResult = true;
                                }
                            }
                        }
                    }
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                    // this is fine
                }
            }
        }
        
        // Check database
        if (!foundResult && mContext.getResources().getBoolean(
                R.bool.settings_kv_enabled) && mSettingsKVTable != null) {
            if (mSettingsKVTable.isDbOpen()) {
                try {
                    String boolStr = mSettingsKVTable.getString(key);
                    if (boolStr != null && boolStr.length() > 0) {                        
                        // Try to look up true
                        for(String boolValue : BOOL_TRUE_STRINGS){
                            if (boolStr.equalsIgnoreCase(boolValue)) {
                                result = true;
                                foundResult = true;
                            }
                        }

                        // Try to look up false
                        if (!foundResult) {
                            for(String boolValue : BOOL_FALSE_STRINGS){
                                if (boolStr.equalsIgnoreCase(boolValue)) {
                                    result = false;
                                    foundResult = true;
                                }
                            }
                        }
                    }
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                    // this is fine
                }
            }
        }
        
        // Try to find global default boolean
        if (!foundResult) {
            propResourseId = Util.getResourceId(mContext, "bool", key);
            if (propResourseId > 0) {
                result = mContext.getResources().getBoolean(propResourseId);
                foundResult = true;
            }
        }

        // Default resource
        if (!foundResult) {
            result = defaultResult;
        }
        
        return result;
    }

    /**
     * Order: string resource "ANDROID_" + key, then table row "ANDROID_" + key, then table row
     * key, then string resource key, then defaultResult. Unlike the int and boolean lookups, an
     * empty table value counts as found and is returned. The settings_kv_enabled flag is not
     * checked again here, only whether a table is attached and open.
     */
    public synchronized String getStringByKey(String key, String defaultResult) {
        String result = null;
        
        boolean foundResult = false;

        // Look for android specific string
        int propResourseId = Util.getResourceId(mContext, "string",
                "ANDROID_" + key);
        if (propResourseId > 0) {
            result = mContext.getString(propResourseId);
            foundResult = true;
        }
        
        if (!foundResult && mSettingsKVTable != null) {
            if (mSettingsKVTable.isDbOpen()) {
                // Check database for "ANDROID_" + key
                try {
                    // Any exception from the table other than a missing key, such as a non-text
                    // value, also leaves foundResult false, so the next source is tried.
                    result = mSettingsKVTable.getString("ANDROID_" + key);
                    foundResult = true;
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                } catch (Exception e) {
                    // A non-String
                }
            }
        }


        if (!foundResult && mSettingsKVTable != null) {
            if (mSettingsKVTable.isDbOpen()) {
                // Check database for key
                try {
                    result = mSettingsKVTable.getString(key);
                    foundResult = true;
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                } catch (Exception e) {
                    // A non-String
                }
            }
        }

        // Default resource
        if (!foundResult) {
            propResourseId = Util.getResourceId(mContext,
                    "string", key);
            if (propResourseId > 0) {
                result = mContext.getString(propResourseId);
                foundResult = true;
            }
        }
        
        if (!foundResult) {
            result = defaultResult;
        }

        return result;
    }

    /**
     * Splits the raw string value with String.split, so split is a regular expression; "a,b" split
     * on "," gives {"a", "b"}. Returns null, not an empty array, when split is empty or the value
     * resolves to empty. Reads the singleton without checkInstance and without the PrefsCache
     * memo.
     */
    public static String[] getArray(String key, String split){
        String[] ss = null;
        
        if(!TextUtils.isEmpty(split)){
            String value = instance.getStringByKey(key, "");
            
            if (!TextUtils.isEmpty(value)) {
                ss = value.split(split);
            }
        }
        
        return ss;
    }
    
    /**
     * Tests case-insensitively whether item is one of getArray's pieces. For the value
     * "news,Sports", item "sports" and split ",", the result is true. An empty key or item, or a
     * null array, gives false.
     */
    public static boolean hasItemInValue(String key, String item, String split){
        boolean result = false;
        
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item)){
            String[] array = getArray(key, split);
            if(array != null && array.length > 0){
                for(int i = 0; i < array.length; i++){
                    if(item.equalsIgnoreCase(array[i])){
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Order: blob from the resource table, then blob from the settings table, then the drawable
     * resource named key; the result is null when all three miss. Bytes that BitmapFactory cannot
     * decode yield null, so the next source is tried. Any other table error, such as a non-blob
     * value, is swallowed the same way.
     */
    public synchronized Bitmap getBitmapByKey(String key) {
        Bitmap result = null;

        if (mContext.getResources().getBoolean(
                R.bool.resource_kv_enabled) && mResourceKVTable != null) {

            if (mResourceKVTable.isDbOpen()) {
                try {
                    byte[] bytes = mResourceKVTable.getBlob(key);
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                    // this is fine
                } catch (Exception e){
                    // A non-blob
                }
            }
        } 
        if (result == null && mContext.getResources().getBoolean(
                R.bool.settings_kv_enabled) && mSettingsKVTable != null) {

            if (mSettingsKVTable.isDbOpen()) {
                try {
                    byte[] bytes = mSettingsKVTable.getBlob(key);
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (KeyValueDbTable.KeyNotFoundException e) {
                    // this is fine
                } catch (Exception e){
                    // A non-blob
                }
            }
        }
        if (result == null) {
            int id = Util.getResourceId(mContext, "drawable", key);
            // Here only a zero id is treated as a missing drawable.
            if(id != 0){
                result = BitmapFactory.decodeResource(mContext.getResources(), id);
            }
        }

        return result;
    }
    

    
    /**
     * Parse the key to find table and property name parts.
     * 
     * @param key
     *            of the form table-name.property-name (eg:
     *            "info_auth.contact_us_name")
     * @return the table and property name for a given key. null if the key
     *         does not start with a known table name. The property name is
     *         null if the key has nothing after the table name.
     */
    private String[] parseTableAndPropertyNameFromKey(String key) {
        // Matches the key by prefix against INFO_TABLES. The property is everything after the one
        // character that follows the table name, so "config.theme" gives {"config", "theme"}. A
        // key of exactly "config" makes substring run past the end, which leaves the property
        // null.
        String result[] = new String[2];

        for (String tableName : INFO_TABLES) {
            if (key.startsWith(tableName)) {
                result[0] = tableName;

                try {
                    result[1] = key.substring(tableName.length() + 1);
                } catch(IndexOutOfBoundsException e) {
                    result[1] = null;
                }
                return result;
            }
        }

        result[0] = null;
        result[1] = key;
        return null;
    }

}
