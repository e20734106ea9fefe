package app.view;

import android.view.View;
import android.view.Window;

/** Light bar icons through the decor view's system UI flags; below API 26 only the status bar has them. */
public class LegacyWindowInsetsController extends WindowInsetsControllerBase {
    private final Window window;

    public LegacyWindowInsetsController(Window window) {
        this.window = window;
    }

    void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
    }
}
