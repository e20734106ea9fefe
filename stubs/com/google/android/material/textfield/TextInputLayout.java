// Stand-in for Material's TextInputLayout as the end icon delegates use it: the EditText among its
// children, the end icon view, its tint, and applyIconTint, which re-tints the icon for its state.
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public ImageButton endIconView;
    public ColorStateList endIconTintList;

    public TextInputLayout(Context context) {
        super(context);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        return null;
    }

    public void applyIconTint(ImageButton icon, ColorStateList tint) {
        if (icon != null) {
            icon.setImageTintList(tint);
            icon.refreshDrawableState();
        }
    }
}
