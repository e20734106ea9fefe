package app.view;

import android.view.View;
import android.view.Window;

/** API 26 to 29: the navigation bar gets light icons through its system UI flag too. */
public class WindowInsetsControllerApi26 extends LegacyWindowInsetsController {
    public WindowInsetsControllerApi26(Window window) {
        super(window);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
