package app.ui;

import android.view.View;
import android.view.Window;

/**
 * Edge-to-edge styling base: styleSystemBars sets the system bars up, adjustCutoutMode the cutout
 * mode; both do nothing here.
 */
public class EdgeToEdgeBase {
    public void styleSystemBars(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
    }

    public void adjustCutoutMode(Window window) {
    }
}
