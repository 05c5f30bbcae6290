package com.selbero.azimov.testutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.model.Database;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An event database built from db/schema.sql at the place the app keeps the current event's
 * database, filled by the test, then opened the way the app opens it (Database.openDB).
 */
public final class SchemaDb {

	private final Context mContext;
	private final SQLiteDatabase mDb;

	private SchemaDb(Context context, SQLiteDatabase db) {
		mContext = context;
		mDb = db;
	}

	/** Creates the schema's tables in a new database file for the current pid. */
	public static SchemaDb create(Context context) throws IOException {
		File file = Database.getDatabasePathFile(context);
		file.getParentFile().mkdirs();
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		String schema = new String(Files.readAllBytes(Paths.get("db/schema.sql")), StandardCharsets.UTF_8);
		StringBuilder sql = new StringBuilder();
		for (String line : schema.split("\n")) {
			if (!line.trim().startsWith("--")) {
				sql.append(line).append('\n');
			}
		}
		for (String statement : sql.toString().split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
		return new SchemaDb(context, db);
	}

	/** Inserts a row; values are bound as parameters. */
	public SchemaDb insert(String table, String columns, Object... values) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		mDb.execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values);
		return this;
	}

	/** Closes the file and opens it as the app's current event database. */
	public void open() {
		mDb.close();
		if (!Database.openDB(mContext)) {
			throw new IllegalStateException("Database.openDB failed");
		}
	}
}
