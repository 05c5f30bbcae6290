package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * A Task Object to carryout POST and GET on a web service
 */
public abstract class HttpRequest extends Task {
    public static interface ResultListener {
        public void onSuccess(Object obj);

        public void onFailure(String error);
    }

    /**
     * columns for POST log
     */
    public static String URI = "URI",
            SINCE = "Since",
            CODE = "Code",
            RETURN = "Return",
            TRANSPORT = "Transport",
            TIME_MS = "Time (ms)",
            POST = "Post",
            RESPONSE = "Response";

    /**
     * Held for the whole open, write and read sequence, so two runRequest calls on one instance
     * never overlap.
     */
    protected final Object sync_ = new Object();

    /**
     * default constructor
     */
    public HttpRequest() {
        super(0);
    }

    /**
     * constructor with task flags
     */
    public HttpRequest(int flags) {
        super(flags);
    }

    /**
     * we use the uri as a unique id!
     */
    public String uid() {
        return uri();
    }

    /**
     * description
     */
    public String description() {
        return "Http Request";
    }

    /**
     * @return the uri to request
     */
    abstract public String uri();

    /**
     * @return true while the request has started and has neither finished nor failed
     */
    public final boolean running() {
        // since_ is set by run(), mTimeElapsed only when the try block of runRequest completes,
        // and any error message also ends the running state.
        return (since_ != null && mTimeElapsed == null && getErrorMessage() == null);
    }

    /**
     * our starting date
     */
    private Date since_;

    /**
     * @return the starting date in ISO format, or an empty string
     */
    public final String since() {
        return (since_ == null ? "" : DateUtil.datetime_to_iso(since_));
    }

    private Long mTimeElapsed;

    /**
     * @return the elapsed request time in ms, or an empty string
     */
    public final String time() {
        return (mTimeElapsed == null ? "" : mTimeElapsed.toString());
    }

    private String transport_;

    /**
     * @return the transport, or an empty string
     */
    public final String transport() {
        return (transport_ == null ? "" : transport_);
    }

    private String mErrorResponse;

    /**
     * @return the saved error response, or an empty string
     */
    public final String errorResponse() {
        return (mErrorResponse == null ? "" : mErrorResponse);
    }

    /**
     * save error response
     *
     * @param conn
     */
    protected final void saveErrorResponse(HttpURLConnection conn) {
        if (conn != null) {
            mErrorResponse = DataUtil.stringFromStream(conn.getErrorStream());
        }
    }

    /**
     * @return true unless the response code was 200, 201 or 204
     */
    public boolean failed() {
        // Only these three statuses count as success, so every other code, including 3xx left by
        // the connection, reports failure.
        switch (getErrorCode()) {
            case 200:
            case 201:
            case 204:
                return false;
            default:
                return true;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //

    /**
     * @return string specifying the write method (POST or PUT)
     */
    protected String writeMethod() {
        return "POST";
    }

    /**
     * on write
     *
     * @return value to put into the request body (HttpEntity, String or HashMap), or null
     */
    protected Object onWrite() throws IOException {
        return null;
    }

    private static final String TWO_HYPHENS = "--";
    private static final String BOUNDRY = "**********";
    private static final String LINEEND = "\r\n";

    private static final String TAG = "HttpRequest";

    /**
     * internal run request
     * <p/>
     * Below SDK version 8, http.keepAlive is set to false.
     *
     * @return true if successful, or if an error response was read after an IO error
     */
    protected final boolean runRequest(boolean had_401) {
        boolean result = false;

        HttpURLConnection conn = null;

        // Only spaces are escaped, so "a b" becomes "a%20b"; every other character is passed
        // through as is.
        final String uri = uri().replaceAll(" ", "%20");

        // Setting this system property turns keep-alive off for every HttpURLConnection in the
        // process, not just this one.
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        try {
            synchronized (sync_) {
                // Taken inside the lock, so time spent waiting for another request on this
                // instance is not counted.
                long start_time = System.currentTimeMillis();

                conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setInstanceFollowRedirects(true);
                // Both limits are 15 s; hitting either lands in the SocketTimeoutException branch.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                // Headers must be set before onWrite's body is written, because getOutputStream
                // connects and request properties can't change after that.
                onSendHeaders(conn);

                Object out = onWrite();

                // A null body keeps the default GET and sends no body.
                if (out != null) {
                    // The method and doOutput must be set before the output stream is obtained.
                    conn.setRequestMethod(writeMethod());

                    conn.setDoOutput(true);

                    if (out instanceof HttpEntity) {
                        String content_type = ((HttpEntity)out).getContentType().getValue();
                        // The entity's own Content-Type replaces any Content-Type set in
                        // onSendHeaders.
                        conn.setRequestProperty("Content-Type", content_type);

                        InputStream in = ((HttpEntity)out).getContent();
                        DataUtil.streamFromStream(conn.getOutputStream(), in);
                    }

                    byte[] bytes = null;
                    if (out instanceof String) {
                        String string = (String)out;
                        // Encoded with the platform default charset; no Content-Type is set here,
                        // so the one from onSendHeaders, if any, applies.
                        bytes = string.getBytes();
                    }
                    else if (out instanceof HashMap) {
                        // The multipart body opens with "--" plus the boundary. Each part then
                        // appends a closing "--" plus the boundary, and the trailing "--" CRLF
                        // turns the last one into the terminator. With one string part the body is
                        // "--**********", CRLF, the Content-Disposition header, CRLF CRLF, the
                        // value, CRLF, then "--**********--" CRLF.
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                                + BOUNDRY);
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                        HashMap<String, Object> map_param = (HashMap<String, Object>)out;

                        dos.writeBytes(TWO_HYPHENS);

                        dos.writeBytes(BOUNDRY);

                        // Parts follow HashMap iteration order, and values that are neither Bitmap
                        // nor String are dropped without notice.
                        for (String k : map_param.keySet()) {
                            Object v = map_param.get(k);
                            if (v instanceof Bitmap) {
                                v = (Bitmap)v;
                                addImageToOutputStream(dos, k, (Bitmap)v);
                            }
                            else if (v instanceof String) {
                                v = (String)v;
                                addStringToOutputStream(dos, k, (String)v);
                            }
                        }
                        dos.writeBytes("--");
                        dos.writeBytes(LINEEND);
                        dos.flush();
                        // Closing finishes the request body before the response is read.
                        dos.close();
                    }

                    if (bytes != null) {
                        conn.getOutputStream().write(bytes);
                    }
                }

                // connect() does nothing if getOutputStream already connected.
                conn.connect();

                int response_code = conn.getResponseCode();

                // The status is stored even for errors, so failed() and subclasses can read it.
                setErrorCode(response_code);

                setErrorMessage(conn.getResponseMessage());

                // reset
                mErrorResponse = null;

                // initial on response code call - this works
                if (onResponseCode(response_code, conn)) {
                    result = true;
                }

                // OK, look deeper
                else {
                    // Reached only when onResponseCode returned false.
                    switch (response_code) {

                        case 200: // ok
                        case 201: // ok
                        case 204: // no data - OK

                            // A false from onReceiveHeaders leaves result false and skips onRead.
                            if (onReceiveHeaders(conn)) {
                                // on read - if this works result = true
                                onRead(conn);
                                result = true;
                            }
                            break;

                        default:
                            // Only HTTP error statuses reach here; the body is kept for
                            // errorResponse() and onRead is not called.
                            saveErrorResponse(conn);

                            Logger.e(getClass().getSimpleName(),
                                    "Accessing " + uri + ": HTTP Error " + getErrorCode() + " "
                                            + getErrorMessage());
                            break;

                    }
                }

                // Set only when no exception was thrown, so time() stays "" after a timeout or IO
                // error.
                mTimeElapsed = System.currentTimeMillis() - start_time;
            }
        }
        catch (SocketTimeoutException e) {
            // A timeout replaces the error message and never calls onRead.
            result = false;
            e.printStackTrace();
            // timeout
            Logger.e(getClass().getSimpleName(), "msg: timed out runRequest( " + uri + " ), throw: "
                    + e);
            setErrorMessage("Connection timed out");
        }
        catch (IOException e) {
            result = false;
            e.printStackTrace();
            if (getErrorMessage() == null) {
                setErrorMessage(e.toString());
            }

            try {
                if (conn != null && conn.getErrorStream() != null) {
                    saveErrorResponse(conn);
                }
                else {
                    mErrorResponse = e.getMessage();
                }

                // the error response may still be parsed by onRead
                if (conn != null) {
                    onRead(conn);
                    // On this path the result is true whenever onRead does not throw, so callers
                    // must check failed() or errorResponse() to see the error.
                    result = true;
                }
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        catch (Throwable e) {
            result = false;
            Logger.e(getClass().getSimpleName(), "msg: runRequest( " + uri + " ), throw: " + e);
            Log.e(getClass().getSimpleName(), "msg: runRequest( " + uri + " )", e);
            setErrorMessage(e.getMessage());
            // This fixed message is used only when the throwable had no message and no connection
            // was opened.
            if (conn == null && getErrorMessage() == null) {
                setErrorMessage("Connection timed out");
            }
        }
        finally {
            if (conn != null) {
                // Runs on every path, including after the error stream was read.
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Writes CRLF, the disposition with filename key + ".jpg", a blank line, then the bitmap as
     * JPEG at quality 100, then CRLF and "--" plus the boundary, which the next part or the final
     * "--" completes. An IOException is rethrown unchecked, so a part cut short ends the request.
     */
    private void addImageToOutputStream(DataOutputStream dos, String key, Bitmap b) {
        String s = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key
                + ".jpg\"";
        StringBuffer buf = new StringBuffer();
        buf.append(LINEEND);
        buf.append(s);
        buf.append(LINEEND);
        buf.append(LINEEND);

        try {
            dos.writeBytes(buf.toString());
            b.compress(Bitmap.CompressFormat.JPEG, 100, dos);

            dos.writeBytes(LINEEND);
            dos.writeBytes(TWO_HYPHENS);
            dos.writeBytes(BOUNDRY);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Same framing as the image part, but the whole part is written as UTF-8 bytes.
     */
    private void addStringToOutputStream(DataOutputStream dos, String key, String value) {
        String s = "Content-Disposition: form-data; name=\"" + key + "\";";
        StringBuffer buf = new StringBuffer();
        buf.append(LINEEND);
        buf.append(s);
        buf.append(LINEEND);
        buf.append(LINEEND);
        buf.append(value);
        buf.append(LINEEND);
        buf.append("--");
        buf.append(BOUNDRY);

        try {
            dos.write(buf.toString().getBytes("UTF-8"));
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * run
     */
    @Override
    public final void run() {
        // Set before the request so that running() is true while it runs.
        since_ = new Date();

        boolean success = runRequest(false);

        // Called on every outcome, since runRequest catches all throwables.
        onFinish(success);
    }

    /**
     * Override stuff that sets stuff directly on the HTTP connection -
     * sendHeader()
     *
     * @return false
     * @throws IOException For any network IO errors
     */
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        conn.setRequestProperty("User-Agent", XomoAPI.USER_AGENT);
        conn.setRequestProperty("Accept", "*/*");
        // When the resource flag is set, this asks for uncompressed responses instead of letting
        // the connection request gzip.
        if (Model.CONTEXT.getResources().getBoolean(R.bool.httpUrlConnection_identity)) {
            conn.setRequestProperty("Accept-Encoding", "identity");
        }
        // runRequest ignores this return value.
        return false;
    }

    /**
     * set basic auth header
     *
     * @param conn
     * @param user_name
     * @param password
     * @throws IOException
     */
    protected void set_basic_auth(HttpURLConnection conn, String user_name, String password)
            throws IOException {
        String s = user_name + ":" + password;
        // Encodes "user:password" in the default charset; "a:b" gives "YTpi", so the header is
        // "Basic YTpi".
        String auth_string = new String(Base64.encodeBase64(s.getBytes()));
        String auth_header = "Basic " + auth_string;
        conn.setRequestProperty("Authorization", auth_header);
    }

    /**
     * Post hook for subclasses; runRequest does not call it
     *
     * @throws IOException For any network IO errors
     */
    protected void onPost(HttpURLConnection conn) throws IOException {
    }

    /**
     * Override stuff obtained from the resp_code - here if it returns true, the
     * HTTP process is stopped!
     *
     * @return True if the response is taken care of by the parent, false
     * otherwise.
     * @throws IOException For any errors
     */
    protected boolean onResponseCode(int response_code, HttpURLConnection conn) throws IOException {
        // Returning true marks success and skips the status switch, onRead and saving the error
        // response.
        return false;
    }

    /**
     * Override header stuff too!
     *
     * @throws IOException
     */
    protected boolean onReceiveHeaders(HttpURLConnection conn) throws IOException {
        return true;
    }

    /**
     * On resp. 200, 201 or 204, and after an IO error, onRead is called
     *
     * @throws IOException
     */
    protected void onRead(HttpURLConnection conn) throws IOException {
    }

    /**
     * default image method
     *
     * @return the default image to show whilst loading...
     */
    protected Bitmap image() {
        return null;
    }

    /**
     * read string from server
     *
     * @param conn
     * @return the response body as a string
     * @throws IOException
     */
    protected String readString(HttpURLConnection conn) throws IOException {
        String result = null;
        InputStream input = null;
        try {
            input = conn.getInputStream();
            byte[] bytes = DataUtil.bytesFromStream(input);
            // Decoded with the platform default charset.
            result = new String(bytes);
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
