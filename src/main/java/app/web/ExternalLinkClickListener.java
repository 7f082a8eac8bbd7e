package app.web;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrira.fenipaurashava.MainActivity;

/** Dismisses the dialog, then opens the link in the web view if it is allowed, otherwise externally. */
public final class ExternalLinkClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String url;

    public ExternalLinkClickListener(MainActivity activity, AlertDialog dialog, String url) {
        this.activity = activity;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // The dialog closes whichever way the link ends up opening.
        dialog.dismiss();
        Uri uri = Uri.parse(url);
        // Same allow check as MainWebViewClient.shouldOverrideUrlLoading, so the link lands where
        // a tap in the page would.
        if (MainActivity.isAllowedUrl(uri)) {
            activity.webView.loadUrl(url);
        } else {
            activity.openExternalUri(uri);
        }
    }
}
