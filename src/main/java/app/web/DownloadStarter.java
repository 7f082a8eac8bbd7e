/*
 * Turns a web view download into a system DownloadManager request and reports the outcome through
 * the activity's snackbar. Only http and https URLs are accepted. The page's cookies and user
 * agent are copied onto the request, and the destination folder depends on the API level. An
 * enqueue failure is reported with the same message as an unsupported URL.
 */
package app.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.pelrira.fenipaurashava.MainActivity;
import com.pelrira.fenipaurashava.R;

/** Hands web downloads to the system {@link DownloadManager}. */
public final class DownloadStarter implements DownloadListener {

    public final MainActivity activity;

    public DownloadStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
            activity.showSnackbar(activity.getString(R.string.download_unsupported));
            return;
        }
        // guessFileName builds a name from Content-Disposition or the URL path and the MIME type.
        // The same name is used both as the notification title and as the file name on disk.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Carry the web view's cookies for this URL over to the download request.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        request.setDescription(activity.getString(R.string.download_description));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Android 10 (Q) and later save to the shared public Downloads folder. Older versions save
        // to the app-specific external Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        } else {
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Any RuntimeException from enqueue, such as a SecurityException, shows the unsupported
        // message instead of crashing.
        try {
            manager.enqueue(request);
            activity.showSnackbar(activity.getString(R.string.download_started, fileName));
        } catch (RuntimeException exception) {
            activity.showSnackbar(activity.getString(R.string.download_unsupported));
        }
    }
}
