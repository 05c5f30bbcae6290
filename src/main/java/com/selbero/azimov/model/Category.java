/*
 * Category is a DataObject whose table is chosen per instance, so one class reads rows from
 * several category tables that share the name, picture_url, sort_order, top_filter_ref and
 * parent_ref columns. Its row query is built lazily, because its SQL embeds that table name. The
 * static helpers and instance methods look up names, parents and children by serial through
 * parent_ref.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;

import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

public class Category
		extends DataObject
{
	public static String TAG = "Category";
	private String mTableName;
	
	/* *****************************************************************************
	 * Constructor
	 */
	 public Category(String table, int id)
	{
		super(id);
		mTableName = table;
	}
	 
	 @Override
	 public String getTableName()
	{
		return mTableName;
	}
    
    public static String KEY_SERIAL = "com.selbero.azimov.model.Category.KEY_SERIAL";
    
	/* *****************************************************************************
	 * Hydrate - we fetch new info from database
	 */
	private String mSortOrder;
	private int mTopFilterRef;
	private int mCategoryFilterRef;
	/**
	 * Held per instance rather than statically, since its SQL depends on mTableName.
	 */
	private RowQuery HYDRATE_QUERY;
	@Override
	void do_hydrate()
	{
		// Built on the first hydration, once mTableName is set.
		if(HYDRATE_QUERY == null)
			initQuery();
		HYDRATE_QUERY.run(this);
	}
	
	protected void initQuery(){
		HYDRATE_QUERY
			= new RowQuery("SELECT name, picture_url,  sort_order, top_filter_ref  FROM "+this.mTableName+" WHERE serial = ?1")
			{
				@Override String signature(DataObject obj) { return new StringBuffer("hydrate( ").append(obj.serial()).append(" )").toString(); }
				@Override void   onRow(DataObject obj, Cursor cursor) throws SQLException
				{
						Category hc = (Category)obj;
						int index = 0;
						hc.mName = SqliteDB.utf8(cursor, index++);
						// An empty name is stored as null.
						if(hc.mName != null && hc.mName.equals("")) hc.mName = null;
						hc.mPicture_url     = SqliteDB.string(cursor, index++, null);
						hc.mSortOrder       = SqliteDB.string(cursor, index++, null);
						hc.mTopFilterRef    = SqliteDB.safe_int(cursor, index++);
						reset();
				}			
			};
	}
	
	public static String getName(String table, int serial)
	{
		// Returns "" when the row or name is missing, since "" is passed as the fallback.
		String name = db_ascii("SELECT name FROM "+table+" WHERE serial="+serial,"");
		return name;
	}
	
	public static int getParentSerial(String table, int childSerial)
	{
		// A fallback of 0 stands for no parent found.
		int parentSerial = db_int("SELECT parent_ref FROM "+table+" WHERE serial="+childSerial,0);
		return parentSerial;
	}
	
	public String getParentCategoryName()
	{
		String name = "";
		// Self-join that finds the row whose serial equals this row's parent_ref; the result stays
		// "" when there is no parent or the query fails.
		String sql = "SELECT parent.name FROM "+mTableName+" AS child " +
				"JOIN "+mTableName+" AS parent " +
				"WHERE child.parent_ref = parent.serial " +
				"AND child.serial = ?1";
		try
		{
			Cursor result = Database.getDB().query(sql, new String[]{serial()+""});
			if(result != null)
			{
				if(result.getCount() > 0 && result.moveToFirst() )
				{
					name = result.getString(0);
				}
				result.close();
			}
		}
		catch (Throwable t)
		{
			Logger.e(TAG+".hasSpeakers()", t);
		}

		return name;
	}
	
	/**
	 * Check if this category has children sub-categories.
	 *
	 * @return true if this category has children sub-categories, false if not.
	 */
	public boolean hasChildren(){
		boolean result = false;
        try{
        	// COUNT(*) yields exactly one row, so the loop runs once; any error leaves the result
        	// false.
        	final SQLiteCursor c = (SQLiteCursor)Database.getDB().query("SELECT COUNT(*) FROM "+this.getTableName()+" WHERE parent_ref="+this.serial());
            while (c.moveToNext())
            {
                int r = c.getInt(0);
                if(r > 0){
                    result = true;
                }else{
                    result = false;
                }
            }
            c.close();
        }
        catch(Throwable t)
        {
            Logger.e(TAG+".hasChildren( "+this.serial()+" )", t);
        }
        return result;
	}
}
