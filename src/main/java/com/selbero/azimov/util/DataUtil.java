/*
 * Stream and string helpers. streamFromStream copies in 1024-byte chunks and can report cumulative
 * progress, bytesFromStream buffers a whole stream in memory, and stringFromStream and
 * stringFromFile build on it, returning null instead of throwing. Two small string checks sit
 * alongside.
 */
package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.OnFileDownloadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A number of data utilities
 * 
 */
public final class DataUtil
{

    private static final String TAG = "DataUtil";

    /**
     * Copies an input stream into an output stream.
     */
    public static void streamFromStream(OutputStream output_stream, InputStream input_stream) throws IOException {
        streamFromStream(output_stream, input_stream, null, null);
    }

    /**
     * Copies an input stream into an output stream, reporting progress to the
     * {@link OnFileDownloadingListener} when a content length is known.
     */
    public static void streamFromStream(OutputStream output_stream, InputStream input_stream, OnFileDownloadingListener fileDownloadListener, Integer contentLength) throws IOException {
        // Progress is counted only when both listener and length are given and is reported before
        // each write; with a length of 3000 and full reads the listener sees 1024, 2048, then
        // 3000.
        byte[] bytes = new byte[1024];
        int downloadDataLength = 0;
        while (true)
        {
            int length = input_stream.read(bytes);
            // Ends on -1 at end of stream, and also on a zero-byte read.
            if (length <= 0)
                break;
            if (fileDownloadListener != null && contentLength != null) {
                downloadDataLength += length;
                fileDownloadListener.onFileDownloading(downloadDataLength, contentLength);
            }
            output_stream.write(bytes, 0, length);
        }
    }

    /**
     * Reads all bytes from an input stream into a byte array
     * 
     * @param input_stream
     * @return the bytes read
     * @throws IOException
     */
    public static byte[] bytesFromStream(InputStream input_stream) throws IOException
    {
        ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
        streamFromStream(output_stream, input_stream);
        return output_stream.toByteArray();
    }

    /**
     * Closes the stream in finally even when reading fails; any exception yields null.
     */
    public static String stringFromStream(InputStream stream) {
        String temp = null;

        try {
            // Decodes with the platform default charset.
            temp = new String(bytesFromStream(stream));
        } catch (Exception e) {
            Logger.e(TAG + "stringFromStream", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.e(TAG + "stringFromStream", e);
                }
            }
        }

        return temp;
    }

    public static String stringFromFile(File file) {
        // The labeled block returns null when the file cannot be opened; otherwise
        // stringFromStream reads and closes the stream.
        stringFromFile: {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger.e(TAG + "stringFromFile", e);
            }
            if (stream == null) {
                break stringFromFile;
            }

            return stringFromStream(stream);
        }
        return null;
    }

    /**
     * Perform a case-insensitive string comparison suitable for comparing key values.
     * Two null strings are considered equal.
     */
    public static boolean equals_str_ci(String s1, String s2)
    {
        // For example null and null give true, null and "a" give false, and "Key" and "KEY" give
        // true.
        boolean result = false;
        if (s1 == null)
        {
            result = (s2 == null);
        }
        else if (s2 != null)
        {
            result = s1.equalsIgnoreCase(s2);
        }
        return result;
    }

    public static String[] string_array(Vector<String> vec) {
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }
    
    public static boolean isStringEmpty(String str) {
        // True for null or whitespace-only input: "  " gives true, " a " gives false.
        return str != null ? str.trim().length() > 0 ? false : true : true;
    }

}
