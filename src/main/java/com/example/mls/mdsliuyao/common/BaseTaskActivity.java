/*
 * Runs one HTTP exchange on a new thread while a cancelable ProgressDialog shows, then posts the
 * outcome to a main-looper Handler, which calls one of the four abstract callbacks with the
 * caller's id. The three start methods differ only in what they hand runTask: an upload path, a
 * form body or a save path. transfer sends a POST when there is a body and a GET otherwise. It
 * puts a 200 reply either in a file or in responseText, which subclasses read from onTaskSuccess.
 */
package com.example.mls.mdsliuyao.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * A screen that talks to the server. Each task runs off the main thread behind a cancelable
 * progress dialog; its result comes back on the main thread under the id it was started with.
 */
public abstract class BaseTaskActivity extends Activity {
    static final int TIMEOUT_MILLIS = 15000;
    /**
     * A sentinel that is not an HTTP status, so runTask can tell a timeout apart from a real
     * status and from the 0 that transfer returns on other errors.
     */
    static final int TIMED_OUT = -1;

    /**
     * Replaced only by a 200 reply that has no savePath, so after a failed or file-saving task it
     * still holds the previous reply.
     */
    private String responseText = "";
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void onTaskSuccess(int id);

    protected abstract void onTaskFailed(int id);

    protected abstract void onTaskTimeout(int id);

    protected abstract void onTaskCanceled(int id);

    /** The body of the last reply that was not saved to a file. */
    protected String getResponseText() {
        return responseText;
    }

    /** POSTs the file's bytes. */
    protected void startUploadTask(int id, String url, String filePath, String message) {
        runTask(id, url, filePath, null, null, message);
    }

    /** GETs the reply into the file. */
    protected void startDownloadTask(int id, String url, String savePath, String message) {
        runTask(id, url, null, null, savePath, message);
    }

    /** POSTs form parameters such as "uid=U". */
    protected void startPostTask(int id, String url, String params, String message) {
        // getBytes uses the platform default charset; a non-null form is what makes transfer
        // choose POST.
        runTask(id, url, null, params.getBytes(), null, message);
    }

    private void runTask(final int id, final String url, final String uploadPath, final byte[] form,
                         final String savePath, String message) {
        final ProgressDialog dialog = new ProgressDialog(this);
        // A one-element array lets the cancel listener and the posted result share a flag they can
        // both change. After a cancel the thread still finishes its transfer, but the result is
        // dropped.
        final boolean[] canceled = {false};
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                canceled[0] = true;
                onTaskCanceled(id);
            }
        });
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status = transfer(url, uploadPath, form, savePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel has already closed the dialog and called onTaskCanceled, so
                        // returning here keeps the task from reporting twice.
                        if (canceled[0]) {
                            return;
                        }
                        dialog.dismiss();
                        // Only 200 counts as success; any other status, and the 0 from other
                        // exceptions, goes to onTaskFailed.
                        if (status == HttpURLConnection.HTTP_OK) {
                            onTaskSuccess(id);
                        } else if (status == TIMED_OUT) {
                            onTaskTimeout(id);
                        } else {
                            onTaskFailed(id);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the HTTP status, TIMED_OUT, or 0 on any other failure. A POST sends the upload file or
     * the form; a reply of 200 goes to savePath when one is given, else to responseText.
     */
    private int transfer(String url, String uploadPath, byte[] form, String savePath) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // The upload file wins when both a path and a form are given, and the whole file is
            // read into memory. With neither, body is null and the request stays a GET.
            byte[] body = uploadPath != null ? readAll(new FileInputStream(uploadPath)) : form;
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request and waits for the reply; a connect or read timeout
            // surfaces here as SocketTimeoutException.
            int status = conn.getResponseCode();
            // A non-200 reply returns before its body is read, so no file is written and
            // responseText keeps its old value.
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            byte[] reply = readAll(conn.getInputStream());
            if (savePath != null) {
                FileOutputStream out = new FileOutputStream(savePath);
                out.write(reply);
                out.close();
            } else {
                responseText = new String(reply, "UTF-8");
            }
            return status;
        } catch (SocketTimeoutException ex) {
            return TIMED_OUT;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop; the whole reply is collected in
        // memory before anything is written.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
