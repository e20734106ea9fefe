/*
 * Subclass of VariantBase that passes the fixed value 14.
 */
package app.view;

import variant.VariantBase;

public class ViewBehavior extends VariantBase {
    public ViewBehavior() {
        super(14);
    }
}
