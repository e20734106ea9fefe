/*
 * Builds the notification channels for the speech recognition and practice session foreground
 * services, both at low importance so their notifications make no sound.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The notification channels of the two foreground services. */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static NotificationChannel asrChannel() {
        return new NotificationChannel("asr_foreground_channel", "Speech recognition", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel flutterChannel() {
        return new NotificationChannel("flutter_runtime_asr_channel", "Practice session", NotificationManager.IMPORTANCE_LOW);
    }
}
