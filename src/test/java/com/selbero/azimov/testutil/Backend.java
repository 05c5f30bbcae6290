package com.selbero.azimov.testutil;

import android.net.Uri;

import com.selbero.azimov.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the backend replacement (stubs/backend/server.py) as a subprocess on the port that
 * R.string.server_root names, with the given event data files.
 */
public final class Backend implements AutoCloseable {

	public static final String SAMPLE_EVENT = "stubs/backend/sample_event.json";

	private final Process mProcess;
	private final File mLog;
	private final File mWorkdir;

	private Backend(Process process, File log, File workdir) {
		mProcess = process;
		mLog = log;
		mWorkdir = workdir;
	}

	/** The port of R.string.server_root. */
	public static int port() {
		return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_root)).getPort();
	}

	/** Starts the server with the data files (paths relative to the project) and waits for its port. */
	public static Backend start(String... dataFiles) throws IOException, InterruptedException {
		int port = port();
		// another run may still hold the port: wait for it to be given up
		waitForPort(port, false, 60000);

		File workdir = Files.createTempDirectory("backend-db").toFile();
		File log = new File(workdir, "server.log");
		List<String> cmd = new ArrayList<>();
		cmd.add("python3");
		cmd.add("stubs/backend/server.py");
		cmd.add("--port");
		cmd.add(String.valueOf(port));
		cmd.add("--workdir");
		cmd.add(workdir.getPath());
		for (String data : dataFiles) {
			cmd.add("--data");
			cmd.add(data);
		}
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(log).start();
		// a test that fails before close() must not leave the server holding the port
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		Backend backend = new Backend(process, log, workdir);
		long end = System.currentTimeMillis() + 20000;
		while (!isOpen(port)) {
			if (!process.isAlive() || System.currentTimeMillis() > end) {
				backend.close();
				throw new IOException("backend did not start: " + backend.log());
			}
			Thread.sleep(50);
		}
		return backend;
	}

	/** The event database the server built for pid. */
	public File database(String pid) {
		return new File(mWorkdir, pid + ".sqlite");
	}

	/** What the server has logged so far (one line per request). */
	public String log() {
		try {
			return new String(Files.readAllBytes(mLog.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Stops the server (its databases stay readable until the JVM exits). */
	@Override
	public void close() throws InterruptedException {
		mProcess.destroy();
		mProcess.waitFor();
		mWorkdir.deleteOnExit();
		for (File f : mWorkdir.listFiles()) {
			f.deleteOnExit();
		}
	}

	/** GETs the address, or POSTs the body when one is given, and returns the answer. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits until the port accepts (open) or refuses (!open) connections. */
	public static void waitForPort(int port, boolean open, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (isOpen(port) != open && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	private static boolean isOpen(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
