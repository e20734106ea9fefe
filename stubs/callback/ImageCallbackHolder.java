// Stand-in for a holder of an image callback: onImage hands the image to the target when it is a
// consumer.
package callback;

import java.util.function.Consumer;

public final class ImageCallbackHolder {
    public final Object target;

    public ImageCallbackHolder(Object target) {
        this.target = target;
    }

    public void onImage(Object image) {
        if (target instanceof Consumer) {
            ((Consumer) target).accept(image);
        }
    }
}
