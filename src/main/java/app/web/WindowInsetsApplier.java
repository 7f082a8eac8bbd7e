package app.web;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Sizes the top bar to the top system inset and the bottom bar to the larger of the bottom
 * system inset and the keyboard inset, and pads the left/right edges of {@link #contentView}
 * so content never sits under the system bars or a display cutout.
 */
public final class WindowInsetsApplier implements OnApplyWindowInsetsListener {

    public final View topBar;
    public final View bottomBar;
    public final View contentView;

    public WindowInsetsApplier(View topBar, View bottomBar, View contentView) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.contentView = contentView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets system = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        ViewGroup.LayoutParams topParams = topBar.getLayoutParams();
        // Layout params are reassigned only on change, because each setLayoutParams call requests
        // a new layout.
        if (topParams.height != system.top) {
            topParams.height = system.top;
            topBar.setLayoutParams(topParams);
        }
        // With the keyboard hidden the system inset applies; while it is shown the bar grows to
        // keep content above it.
        int bottomHeight = Math.max(system.bottom, ime.bottom);
        ViewGroup.LayoutParams bottomParams = bottomBar.getLayoutParams();
        if (bottomParams.height != bottomHeight) {
            bottomParams.height = bottomHeight;
            bottomBar.setLayoutParams(bottomParams);
        }
        // Top and bottom padding stay zero because the two bars already take up that space.
        contentView.setPadding(system.left, 0, system.right, 0);
        return WindowInsetsCompat.CONSUMED;
    }
}
