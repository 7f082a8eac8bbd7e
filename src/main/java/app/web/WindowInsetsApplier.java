package app.web;

import android.view.View;
import android.view.ViewGroup;

import com.pelrira.fenipaurashava.MainActivity;

import i0.p_2;
import i0.q1_2;
import i0.s1_2;

/**
 * Sizes the top bar to the top system inset and the bottom bar to the larger of the bottom
 * system inset and the keyboard inset, and pads the left/right edges of {@link #contentView}
 * so content never sits under the system bars or a display cutout.
 */
public final class WindowInsetsApplier implements p_2 {

    public final View topBar;
    public final View bottomBar;
    public final View contentView;

    public WindowInsetsApplier(View topBar, View bottomBar, View contentView) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.contentView = contentView;
    }

    @Override
    public final s1_2 m(View view, s1_2 windowInsets) {
        q1_2 insets = windowInsets.a;
        z.c_2 system = insets.f(135);
        z.c_2 ime = insets.f(8);
        ViewGroup.LayoutParams topParams = topBar.getLayoutParams();
        // Layout params are reassigned only on change, because each setLayoutParams call requests
        // a new layout.
        if (topParams.height != system.b_2) {
            topParams.height = system.b_2;
            topBar.setLayoutParams(topParams);
        }
        // With the keyboard hidden the system inset applies; while it is shown the bar grows to
        // keep content above it.
        int bottomHeight = Math.max(system.d, ime.d);
        ViewGroup.LayoutParams bottomParams = bottomBar.getLayoutParams();
        if (bottomParams.height != bottomHeight) {
            bottomParams.height = bottomHeight;
            bottomBar.setLayoutParams(bottomParams);
        }
        // Top and bottom padding stay zero because the two bars already take up that space.
        contentView.setPadding(system.a, 0, system.c, 0);
        return s1_2.b;
    }
}
