package com.selbero.azimov.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: copy a stream to a file, delete a tree, unzip an archive.
 */
public class FileUtil {

	/**
	 * Deletes the file, or the folder with everything inside it.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Writes the whole stream to the file (replacing it) and closes the stream.
	 */
	public static void writeInputToFile(InputStream input, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			OutputStream output = new FileOutputStream(file);
			try {
				copy(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Extracts the zip stream into destination and closes the stream.
	 * 
	 * @return the folder the archive unpacked to: its single top-level folder if it has one,
	 *         otherwise destination
	 */
	public static File unzip(InputStream input, File destination) throws IOException {
		destination.mkdirs();
		String destinationPath = destination.getCanonicalPath() + File.separator;
		String topLevel = null;
		boolean singleTopLevel = true;
		ZipInputStream zip = new ZipInputStream(input);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(destination, entry.getName());
				// entries may not point outside the destination ("../")
				if (!out.getCanonicalPath().startsWith(destinationPath)) {
					throw new IOException("Zip entry outside of destination: " + entry.getName());
				}
				String name = entry.getName();
				int slash = name.indexOf('/');
				String first = (slash < 0) ? null : name.substring(0, slash);
				if (first == null || (topLevel != null && !topLevel.equals(first))) {
					singleTopLevel = false;
				} else {
					topLevel = first;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					OutputStream output = new FileOutputStream(out);
					try {
						copy(zip, output);
					} finally {
						output.close();
					}
				}
			}
		} finally {
			zip.close();
		}
		return (singleTopLevel && topLevel != null) ? new File(destination, topLevel) : destination;
	}

	private static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
	}
}
