/*
 * Checks for an update on a background thread by fetching a JSON document and, on success, posting
 * an UpdateDialogPresenter to the handler. The check time is saved only after the response body
 * has parsed. The dialog is shown only when "available" is true, a download or page URL is
 * present, and the version is newer. Every failure ends silently.
 */
package app.web;

import android.content.SharedPreferences;
import android.os.Handler;

import com.pelrira.fenipaurashava.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Background update check. When a newer version is available, the result is posted to
 * {@link #handler}.
 */
public final class UpdateChecker implements Runnable {

    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final long lastUpdateCheck;
    public final Handler handler;

    public UpdateChecker(MainActivity activity, SharedPreferences prefs, long lastUpdateCheck, Handler handler) {
        this.activity = activity;
        this.prefs = prefs;
        this.lastUpdateCheck = lastUpdateCheck;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            // The 8-second connect and read timeouts limit how long the thread blocks. A timeout
            // is caught as an exception below.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://updates.example/app/latest.json").openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", "FPIDMSApp/1.0.1");
            // Any status other than 200 ends the check without recording the check time.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return;
            }
            JSONObject info;
            try (InputStream stream = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // The body is read in 8 KB chunks until end of stream and then decoded as UTF-8
                // all at once.
                for (int count; (count = stream.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, count);
                }
                info = new JSONObject(buffer.toString(StandardCharsets.UTF_8.name()));
            }
            // The value stored is lastUpdateCheck as passed to the constructor, not the current
            // time.
            prefs.edit().putLong("last_update_check", lastUpdateCheck).apply();

            String version = info.optString("version", "");
            // "download" is preferred, then "page", otherwise "". For example, {"page": P} with no
            // "download" gives P.
            String downloadUrl = info.optString("download", info.optString("page", ""));
            // optBoolean returns false when "available" is missing, so an empty object posts
            // nothing.
            if (info.optBoolean("available") && !downloadUrl.isEmpty() && MainActivity.isVersionNewer(version)) {
                handler.post(new UpdateDialogPresenter(activity, version, downloadUrl));
            }
        } catch (Exception ignored) {
            // Offline or malformed response: skip silently.
        }
    }
}
