/*
 * Prints a URL by loading it in a fresh off-screen WebView with JavaScript on. When that load
 * finishes, the view's print document adapter goes to the system PrintManager, with the app name
 * as the job name. The static field is cleared only in that finish callback.
 */
package app.web;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrira.fenipaurashava.MainActivity;
import com.pelrira.fenipaurashava.R;

/**
 * Posted to the UI thread by {@link JavaScriptBridge#print}: loads the page in an off-screen web
 * view and, once it has finished, hands it to Android's print service.
 */
public final class PagePrinter implements Runnable {

    // Holds the off-screen web view until its page is handed to the print service.
    public static WebView printing;

    public final JavaScriptBridge bridge;
    public final String url;

    public PagePrinter(JavaScriptBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public final void run() {
        final MainActivity activity = bridge.activity;
        // A new view each run, built on the bridge's activity, so the page shown on screen is left
        // alone.
        WebView view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String loadedUrl) {
                String jobName = activity.getString(R.string.app_name);
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                // Default PrintAttributes, so paper, colour and the like are left to the system
                // print dialog.
                printManager.print(jobName, page.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
                printing = null;
            }
        });
        // Set before loadUrl so the view is held from the start of the load; a second run before
        // the first page finishes replaces this reference.
        printing = view;
        view.loadUrl(url);
    }
}
