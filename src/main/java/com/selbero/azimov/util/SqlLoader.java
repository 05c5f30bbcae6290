/*
 * Wraps a SqlQuery's SQL text and bound arguments in a SqlCursorLoader over the shared app
 * database.
 */
package com.selbero.azimov.util;

import android.content.Context;

import com.selbero.azimov.model.Database;

public class SqlLoader {

    public static SqlCursorLoader buildSqlCursorLoader(Context _c, SqlQuery _sql) {
        // The raw-SQL constructor binds getSqlArgs values to the query's '?' placeholders in
        // order.
        return new SqlCursorLoader(_c, Database.getDB().getSQLiteDatabase(), _sql.getSql(), _sql.getSqlArgs());
    }
}
