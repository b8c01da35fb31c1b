/*
 * Runs one HTTP request off the main thread and hands the body back to an ApiListener on the main
 * thread, tagged with the caller's int key. Construction picks the verb and, if a message is
 * given, shows a blocking dialog at once. start() then builds the URL, reads the body on a
 * background executor and posts the result through a main-looper Handler. That Handler also
 * carries download progress to the listener. Failures are not thrown; they come back as a small
 * JSON string with "success" false. A response containing "session expire" logs the user out
 * instead of reaching the listener.
 */
package com.ixvivex.sderf.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixvivex.sderf.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiCaller {
    /**
     * Shared verb objects; the chosen verb's text is sent in the X-HTTP-Method-Override header.
     */
    public static final Method GET = new Method("GET");
    public static final Method POST = new Method("POST");
    private final Activity activity;
    private final Method method;
    private final ApiListener apiListener;
    private final int key;
    private final String data;
    private final String dialogMessage;
    private Handler handler;
    private Dialog dialog;
    private TextView textView;

    public ApiCaller(Activity activity, ApiListener apiListener, int key, String data, String dialogMessage) {
        this.activity = activity;
        this.apiListener = apiListener;
        this.key = key;
        // With no body the verb is GET, and with any body, even an empty string, it is POST.
        this.method = data == null ? GET : POST;
        this.data = data;
        this.dialogMessage = dialogMessage;
        init();
    }

    public <T extends ApiListener> ApiCaller(T apiListener, int key, String data, String dialogMessage) {
        // The listener must itself be an Activity, or this cast throws ClassCastException; it
        // serves as both the dialog's context and the callback.
        this.activity = (Activity) apiListener;
        this.key = key;
        this.method = data == null ? GET : POST;
        this.data = data;
        this.dialogMessage = dialogMessage;
        this.apiListener = apiListener;
        init();
    }

    public ApiCaller(Activity activity, ApiListener apiListener, int key, Method method, String data, String dialogMessage) {
        this.activity = activity;
        this.apiListener = apiListener;
        this.key = key;
        this.data = data;
        this.dialogMessage = dialogMessage;
        this.method = method;
        init();
    }

    public <T extends ApiListener> ApiCaller(T apiListener, int key, Method method, String data, String dialogMessage) {
        this.activity = (Activity) apiListener;
        this.key = key;
        this.data = data;
        this.dialogMessage = dialogMessage;
        this.method = method;
        this.apiListener = apiListener;
        init();
    }

    /**
     * Shows the non-cancellable progress dialog as soon as the object is built, not when start()
     * runs; it is dismissed only when the result is delivered.
     */
    private void init() {
        if (dialogMessage == null) {
            dialog = null;
            textView = null;
        } else {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.dialog_api_call);
            ((AppCompatTextView) dialog.findViewById(R.id.textView)).setText(dialogMessage);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }

    public void start(String path) {
        // A relative path such as "login" becomes API.URL followed by "login"; any path starting
        // with "http" is used unchanged.
        if (!path.startsWith("http")) path = String.format("%s%s", API.URL, path);
        String finalPath = path;
        // Each call gets its own single-thread executor, so the requests of separate ApiCaller
        // objects run independently.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The handler must be set here, before the task runs, because postData() posts progress
        // updates through it.
        handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            String result = postData(finalPath);
            handler.post(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // The check ignores case. On a match the stored session is cleared and the user is
                // sent to the first screen, and onResponse is not called.
                if (result.toLowerCase().contains("session expire")) {
                    SqLite.instance(activity).logout();
                    Utility.goFirst(activity, true);
                } else {
                    apiListener.onResponse(result, key);
                }
            });
        });
    }

    /**
     * Runs on the main thread through the handler and passes the percentage and this call's key to
     * the listener's webProgress.
     */
    private void showPercentage(int percentage) {
        if (dialog != null && dialog.isShowing()) {
            if (textView != null) textView.setText("");
        }
        apiListener.webProgress(percentage, key);

    }

    private String postData(String urlString) {
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // Only connecting is limited to 5000 ms; no read timeout is set.
            urlConnection.setConnectTimeout(5000);
            if (!urlString.equals(API.DAMINI)) {
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.setRequestProperty("DID", Utility.getDeviceID(activity));
                urlConnection.setRequestProperty("user-agent", Utility.getUA());
                urlConnection.setRequestProperty("TOKEN", SqLite.instance(activity).getToken());
            }
            if (data != null) {
                // Any '{' in the body marks it as JSON, for example Data.toString() output;
                // anything else is sent as form-encoded text.
                if (data.contains("{")) {
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("X-HTTP-Method-Override", method.method);
                urlConnection.connect();
                // connect() is called before the body is written; the body goes out in the
                // platform's default charset.
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(data.getBytes());
                dataOutputStream.flush();
            } else {
                if (!urlString.equals(API.DAMINI)) {
                    urlConnection.setRequestProperty("X-HTTP-Method-Override", method.method);
                }
                urlConnection.connect();
            }
            InputStream inputStream = urlConnection.getInputStream();
            // Is -1 when the server sends no length, and 0 for an empty body; progress is then
            // not reported.
            int totalSize = urlConnection.getContentLength();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // A one-element array lets the posted lambda read the running count. With a length of
            // 4096, the first 1024-byte chunk reports 25, and the last chunk reports 100.
            int[] total = new int[1];
            while ((read = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
                total[0] += read;
                if (totalSize > 0) handler.post(() -> showPercentage((total[0] * 100 / totalSize)));
            }
            inputStream.close();
            return baos.toString("UTF-8");
        } catch (UnknownHostException | FileNotFoundException e) {
            // An unknown host or a missing resource becomes a fixed JSON error with "internet" set
            // to true.
            return "{\"success\":false,\"message\":\"Turn On Internet Connection\",\"internet\":true}";
        } catch (Exception e) {
            // Any other failure reports the exception message, quoted as a JSON string; a null
            // message becomes the JSON text null.
            return "{\"success\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
    }

    /**
     * Wraps the HTTP verb name sent in the method-override header.
     */
    public static class Method {
        private final String method;

        public Method(String method) {
            this.method = method;
        }
    }
}
