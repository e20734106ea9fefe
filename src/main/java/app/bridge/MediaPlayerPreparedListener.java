/*
 * Starts a prepared MediaPlayer only if it is still the service's current player, so a player
 * replaced while it was preparing stays silent. A tts_start event is sent just before playback
 * begins.
 */
package app.bridge;

import android.media.MediaPlayer;

import com.zenberio.viipractice.AsrForegroundService;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AsrForegroundService service;
    public final MediaPlayer player;

    public MediaPlayerPreparedListener(AsrForegroundService service, MediaPlayer player) {
        this.service = service;
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer it) {
        if (service.mediaPlayer == player) {
            EventBridge.sendEvent(MapsKt.mapOf(
                    new Pair("type", "tts_start")
            ));
            it.start();
        }
    }
}
