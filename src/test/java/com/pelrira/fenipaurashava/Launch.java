/*
 * Builds MainActivity from a plain main intent, or from a view intent when a link is given. It
 * reports the first page as finished and runs the rest of the lifecycle. Then it waits briefly for
 * a dialog and prints the loaded URL and any dialog's title and message. Last, it writes a PNG of
 * the window with the dialog drawn centred over it.
 */
package com.pelrira.fenipaurashava;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric playing Android's part; not part of the test
 * run. {@code mvn test -Dtest=Launch [-Dlink=https://portal.example/...]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        String link = System.getProperty("link");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // With -Dlink set, the activity gets the same VIEW intent a tapped link would deliver.
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        MainActivity activity = controller.get();
        // Only create has run at this point, so this is the URL that onCreate gave the web view.
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        // The web view loads nothing here: report the page finished as it would.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        controller.start().postCreate(null).resume().visible();
        // Up to 30 rounds of 100 ms, about three seconds, stopping as soon as any dialog exists.
        // Each round runs the work that has been posted to the main looper.
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Loaded: " + url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Reads the AppCompat alert title and the platform message view, so the dialog must be
            // an AppCompat alert for these casts to hold.
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogWindow = dialog.getWindow().getDecorView();
            // The dialog has its own view tree, so it is drawn onto the same canvas at a centring
            // offset; for a 1080x1920 window and a 900x600 dialog the offset is (90, 660).
            canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        // The path is relative to the working directory, and target must already exist there.
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/launch.png");
    }
}
