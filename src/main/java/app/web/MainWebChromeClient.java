/*
 * Sends page load progress to the indicator and answers file inputs by launching a system chooser,
 * sometimes with an added camera entry. onShowFileChooser cancels any earlier request with null,
 * stores the new callback and, for image-like accept types, creates a temporary photo file whose
 * content URI goes into pendingUri. The chooser goes through activityLauncher, and
 * FileChooserResultHandler later consumes fileCallback and pendingUri.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.pelrira.fenipaurashava.MainActivity;
import com.pelrira.fenipaurashava.R;

import java.io.File;
import java.io.IOException;

/**
 * Drives the progress indicator and the web view's {@code <input type=file>} picker.
 * {@link MainActivity#fileCallback} and {@link MainActivity#pendingUri} are written during
 * {@link #onShowFileChooser} and then consumed by {@link FileChooserResultHandler} when the result
 * comes back.
 */
public final class MainWebChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Progress runs from 0 to 100 and is animated. The bar is hidden at 100, and onPageStarted
        // shows it again for the next load.
        activity.progressIndicator.setProgressCompat(progress, true);
        if (progress >= 100) {
            activity.progressIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        // Only one callback is kept at a time. The older one is answered with null so its request
        // does not hang before it is replaced.
        if (activity.fileCallback != null) {
            activity.fileCallback.onReceiveValue(null);
        }
        activity.fileCallback = filePathCallback;
        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams.
        // MODE_OPEN_MULTIPLE adds EXTRA_ALLOW_MULTIPLE so several files can be picked.
        Intent intent = params.createIntent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.choose_file));

        // Offer a camera shortcut when the first matching accept type is missing, empty or an image type.
        Intent cameraIntent = null;
        for (String type : params.getAcceptTypes()) {
            if (type == null || type.isEmpty() || type.startsWith("image")
                    || type.contains(".jpg") || type.contains(".jpeg") || type.contains(".png")) {
                try {
                    File dir = new File(activity.getCacheDir(), "camera");
                    // The photo is created under cache/camera. getUriForFile throws
                    // IllegalArgumentException when the authority or path is not covered by the
                    // file provider, and that case clears pendingUri so no camera entry is added.
                    if (dir.exists() || dir.mkdirs()) {
                        File photo = File.createTempFile("photo_", ".jpg", dir);
                        activity.pendingUri = FileProvider.getUriForFile(
                                activity, activity.getPackageName() + ".fileprovider", photo);
                        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.pendingUri);
                        // These grants let the camera app write the capture into the content URI.
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                } catch (IOException | IllegalArgumentException exception) {
                    activity.pendingUri = null;
                }
                break;
            }
        }
        if (cameraIntent != null) {
            // EXTRA_INITIAL_INTENTS shows the camera entry alongside the chooser's own targets.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }

        try {
            // Returning true means the callback will be answered later by
            // FileChooserResultHandler. If no activity can handle the chooser, the callback is
            // answered with null and cleared right away.
            activity.activityLauncher.launch(chooser);
            return true;
        } catch (ActivityNotFoundException exception) {
            activity.fileCallback.onReceiveValue(null);
            activity.fileCallback = null;
            return false;
        }
    }
}
