/*
 * Tests SqliteDB on a real SQLite file built in setUp. The file holds an event table with one
 * fully filled row (serial 1) and one row whose other columns are all NULL (serial 2). The typed
 * cursor readers and the single-value getters are checked on both rows, showing what a NULL or a
 * missing row becomes. Schema checks and failing queries are tried on an open database, on a
 * never-opened one and on a file that is not a database. Transactions are checked by closing and
 * reopening the file, so only committed data can be seen. db is opened in setUp and closed in
 * tearDown for each test.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqliteDBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file;
	private SqliteDB db;

	@Before
	public void setUp() throws Exception {
		file = tmp.newFile("event.sqlite");
		// newFile only reserves a unique name; deleting it lets the database be created from
		// nothing at that path.
		file.delete();
		SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The columns cover each reader: text, a datetime stored as text, real, blob and integer.
		raw.execSQL("CREATE TABLE event (serial INTEGER, name TEXT, time_start TEXT, price REAL, picture BLOB, top_filter_ref INTEGER)");
		raw.execSQL("INSERT INTO event VALUES (1, 'Keynote', '2026-05-12 09:00:00', 12.5, X'0102', 3)");
		// Row 2 has NULL in every column but serial, for the null and default cases.
		raw.execSQL("INSERT INTO event VALUES (2, NULL, NULL, NULL, NULL, NULL)");
		// The raw handle is closed before SqliteDB opens the same file itself.
		raw.close();
		db = new SqliteDB();
		db.open(file);
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void typedReadsAndSingleValuesWithDefaults() {
		Cursor c = db.query("SELECT name, time_start, price, picture, top_filter_ref FROM event WHERE serial = ?", new String[] { "1" });
		assertTrue(c.moveToFirst());
		assertEquals("Keynote", SqliteDB.utf8(c, 0));
		assertEquals(new Date(1778576400000L), SqliteDB.datetime(c, 1)); // 2026-05-12 09:00:00 UTC
		assertEquals(12.5, SqliteDB.doubleObj(c, 2), 0);
		assertArrayEquals(new byte[] { 1, 2 }, SqliteDB.blob(c, 3));
		assertEquals(3, SqliteDB.safe_int(c, 4));
		c.close();

		c = db.query("SELECT name, time_start, price, picture, top_filter_ref FROM event WHERE serial = 2");
		assertTrue(c.moveToFirst());
		assertNull(SqliteDB.utf8(c, 0));
		assertEquals("none", SqliteDB.string(c, 0, "none"));
		assertNull(SqliteDB.datetime(c, 1));
		assertNull(SqliteDB.doubleObj(c, 2));
		assertNull(SqliteDB.blob(c, 3));
		// safe_int gives 0 for NULL, where the other readers give null.
		assertEquals(0, SqliteDB.safe_int(c, 4));
		c.close();

		// a date written for SQL compares with the stored text
		assertEquals("2026-05-12 09:00:00", SqliteDB.datetime(new Date(1778576400000L)));
		// The stored text compares as a string, so time_start >= the formatted date matches row 1
		// only; row 2's NULL never matches, and getInt returns serial 1.
		assertEquals(Integer.valueOf(1), db.getInt("event", "serial", "time_start >= ?",
				new String[] { SqliteDB.datetime(new Date(1778576400000L)) }, null, null, null, -1));

		// single values: a missing row, a NULL and a failing query give the default
		assertEquals(Integer.valueOf(-1), db.getInt("event", "serial", "name = ?", new String[] { "nope" }, null, null, null, -1));
		assertEquals(Integer.valueOf(0), db.getInt("event", "top_filter_ref", "serial = 2", null, null, null, null, 0));
		assertEquals("dflt", db.getString("event", "name", "serial = ?", new String[] { "2" }, null, null, null, "dflt"));
		// An unknown column makes the query fail, and getString returns the default instead of
		// throwing, unlike query().
		assertEquals("dflt", db.getString("event", "no_such_column", null, null, null, null, null, "dflt"));
		assertEquals("Keynote", db.getString("SELECT name FROM event WHERE serial = 1"));
		// The one-argument getString takes no default and returns null for a NULL value.
		assertNull(db.getString("SELECT name FROM event WHERE serial = 2"));
		assertEquals(12.5, db.get_double("SELECT price FROM event WHERE serial = 1"), 0);
		// MIN compares text and skips NULL rows, so row 1's time is read back as a Date.
		assertEquals(new Date(1778576400000L), db.get_datetime("SELECT MIN(time_start) FROM event"));
		assertArrayEquals(new byte[] { 1, 2 }, db.getBlob("event", "picture", "serial = ?", new String[] { "1" }, null, null, null));
		// Three question marks joined by commas.
		assertEquals("?,?,?", SqliteDB.makePlaceholders(3));
	}

	@Test
	public void schemaChecksAndFailingQueries() throws Exception {
		assertTrue(SqliteDB.tableExists(db, "event"));
		assertFalse(SqliteDB.tableExists(db, "venue"));
		assertTrue(SqliteDB.fieldExists(db, "event", "top_filter_ref"));
		assertFalse(SqliteDB.fieldExists(db, "event", "tba"));
		// A missing table gives false, not an error.
		assertFalse(SqliteDB.fieldExists(db, "venue", "name"));

		// nothing open: checks answer false, queries throw
		SqliteDB closed = new SqliteDB();
		// A SqliteDB that was never opened answers false to both checks.
		assertFalse(SqliteDB.tableExists(closed, "event"));
		assertFalse(SqliteDB.fieldExists(closed, "event", "serial"));
		try {
			closed.query("SELECT 1");
			fail("query without a database");
		} catch (android.database.SQLException expected) {
		}
		try {
			// The file has no info table, so query throws SQLException.
			db.query("SELECT serial FROM info");
			fail("query of a missing table");
		} catch (android.database.SQLException expected) {
		}

		// a file that is not a database can't be opened and is left in place
		File junk = tmp.newFile("junk.sqlite");
		FileOutputStream out = new FileOutputStream(junk);
		out.write("not a database, just some text that is long enough".getBytes());
		out.close();
		SqliteDB other = new SqliteDB();
		try {
			// Either open or the first query may be the step that fails, so both sit in the try
			// and any RuntimeException counts.
			other.open(junk);
			other.query("SELECT serial FROM info");
			fail("junk opened as a database");
		} catch (RuntimeException expected) {
		}
		// The failed open does not remove the file.
		assertTrue(junk.exists());
	}

	@Test
	public void transactionsCommitOrRollBack() {
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO event (serial, name) VALUES (3, 'Committed')");
			db.setTransactionSuccessful();
		} finally {
			// endTransaction after setTransactionSuccessful commits the insert of serial 3.
			db.endTransaction();
		}

		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO event (serial, name) VALUES (4, 'Rolled back')");
			db.execSQL("UPDATE event SET name = 'Changed' WHERE serial = 1");
			// not marked successful
		} finally {
			// Without setTransactionSuccessful, endTransaction rolls back both the insert and the
			// update.
			db.endTransaction();
		}

		// what a reopened file holds
		db.close();
		db.open(file);
		assertEquals("Committed", db.getString("SELECT name FROM event WHERE serial = 3"));
		assertNull(db.getString("SELECT name FROM event WHERE serial = 4"));
		assertEquals("Keynote", db.getString("SELECT name FROM event WHERE serial = 1"));
		// Three rows: the two from setUp plus the committed one. getInt takes an expression such
		// as COUNT(*) as its column.
		assertEquals(Integer.valueOf(3), db.getInt("event", "COUNT(*)", null, null, null, null, null, 0));
	}
}
