package com.selbero.azimov.testutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The state the app is in after Loader has downloaded the event database from the backend and
 * opened it: the backend's database file in the app's place, opened with Database.openAvailableDatabase
 * (which also points Settings at its config table), the model initialised.
 */
public final class EventDb {

	private EventDb() {
	}

	/**
	 * Copies the backend's database of pid into the app's place, runs the given SQL on the copy
	 * (values as parameters, e.g. a config row), and opens it the way Loader does.
	 */
	public static void open(Context context, Backend backend, String pid, String sql, Object... args)
			throws IOException {
		Model.setPid(context, pid);
		File file = Database.getDatabasePathFile(context);
		file.getParentFile().mkdirs();
		Files.copy(backend.database(pid).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (sql != null) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			try {
				db.execSQL(sql, args);
			} finally {
				db.close();
			}
		}
		Model.step0_initModel(context);
		if (!Database.openAvailableDatabase(context)) {
			throw new IllegalStateException("Database.openAvailableDatabase failed");
		}
	}

	/**
	 * Host.prepareDevice, then the backend started with the sample event and its demo2026
	 * database opened as above; returns the backend, to be closed after the test.
	 */
	public static Backend openSampleEvent() throws IOException, InterruptedException {
		Host.prepareDevice();
		Backend backend = Backend.start(Backend.SAMPLE_EVENT);
		try {
			open(RuntimeEnvironment.getApplication(), backend, "demo2026", null);
		} catch (IOException | RuntimeException e) {
			backend.close();
			throw e;
		}
		return backend;
	}
}
