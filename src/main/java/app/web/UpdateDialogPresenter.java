/*
 * Shows an alert with the update title, a message naming the offered version in Bengali digits,
 * and download and later buttons. The download button's listener is attached after show(), because
 * getButton returns the button only once the dialog is shown. The listener gets the activity, the
 * dialog and the link.
 */
package app.web;

import androidx.appcompat.app.AlertDialog;

import com.pelrira.fenipaurashava.MainActivity;
import com.pelrira.fenipaurashava.R;

/**
 * Posted to the main thread by {@link UpdateChecker}: shows the update dialog for the
 * offered version.
 */
public final class UpdateDialogPresenter implements Runnable {

    public final MainActivity activity;
    public final String version;
    public final String downloadUrl;

    public UpdateDialogPresenter(MainActivity activity, String version, String downloadUrl) {
        this.activity = activity;
        this.version = version;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final void run() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, MainActivity.toBengaliDigits(version)))
                .setPositiveButton(R.string.update_download, null)
                .setNegativeButton(R.string.update_later, null)
                .show();
        // Set on the shown button so the click does not close the dialog by itself;
        // ExternalLinkClickListener dismisses it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new ExternalLinkClickListener(activity, dialog, downloadUrl));
    }
}
