/*
 * Answers a pending web file-chooser request when the chooser activity returns, and separately
 * decides whether the splash screen stays up. A chosen file is taken from clip data first
 * (multiple picks), then from the single data URI, and finally from the camera output URI prepared
 * by MainWebChromeClient. After the callback is answered it is cleared together with pendingUri,
 * so each request is answered once.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;

import com.pelrira.fenipaurashava.MainActivity;

import java.util.ArrayList;

/** Handles the file chooser result started through {@link MainActivity#activityLauncher}. */
public final class FileChooserResultHandler implements ActivityResultCallback<ActivityResult>, SplashScreen.KeepOnScreenCondition {

    public final MainActivity activity;

    public FileChooserResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // No stored callback means there is no request left to answer.
        if (activity.fileCallback == null) {
            return;
        }
        Intent data = result.getData();
        Uri[] results = null;
        // A cancelled result leaves results null, which tells the web view that no file was
        // chosen.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (data != null && data.getClipData() != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (int idx = 0; idx < data.getClipData().getItemCount(); idx++) {
                    uris.add(data.getClipData().getItemAt(idx).getUri());
                }
                results = uris.toArray(new Uri[0]);
            } else if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (activity.pendingUri != null) {
                results = new Uri[]{activity.pendingUri};
            }
        }
        activity.fileCallback.onReceiveValue(results);
        activity.fileCallback = null;
        activity.pendingUri = null;
    }

    // True while the first page has not finished loading, for at most 2.5 seconds after createdAtMillis.
    @Override
    public boolean shouldKeepOnScreen() {
        // With createdAtMillis 1000, the splash stays at uptime 3000 (2000 < 2500) but is released
        // at 3600, even if the page is still loading.
        return !activity.firstLoadDone
                && SystemClock.uptimeMillis() - activity.createdAtMillis < 2500L;
    }
}
