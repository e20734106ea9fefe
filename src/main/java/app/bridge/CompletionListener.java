/*
 * Handles a MediaPlayer finishing playback for one of two owners picked by kind: an
 * AsrForegroundService that plays speech, or a WrappedPlayer. For the service it posts a
 * completion event through EventBridge and then frees the player. For the wrapped player it stops
 * the player when needed and sends an empty completion event through the player's event handler.
 */
package app.bridge;

import android.media.MediaPlayer;

import com.zenberio.viipractice.AsrForegroundService;

import java.util.HashMap;
import java.util.Objects;

import audio.PlayerEventHandler;
import kotlin.jvm.internal.Intrinsics;
import player.WrappedPlayer;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * MediaPlayer completion callback. Kind 0 reports tts_complete for the service's
 * player; any other kind reports audio.onComplete for a wrapped player.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public CompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        switch (this.kind) {
            case 0:
                AsrForegroundService service = (AsrForegroundService) this.target;
                Intrinsics.checkNotNullParameter(service, "this$0");
                // Acts only when the finished player is still the service's current one, so a late
                // callback from a replaced player neither reports completion nor clears the newer
                // player.
                if (service.mediaPlayer == player) {
                    EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "tts_complete")));
                    try {
                        player.release();
                    } catch (Exception unused) {
                    }
                    service.mediaPlayer = null;
                }
                return;
            default:
                WrappedPlayer audioPlayer = (WrappedPlayer) this.target;
                Intrinsics.checkNotNullParameter(audioPlayer, "$wrappedPlayer");
                // Players whose mode is 2 are left as they are; every other mode is stopped before
                // the event is sent.
                if (audioPlayer.mode != 2) {
                    audioPlayer.stop();
                }
                Objects.requireNonNull(audioPlayer.host);
                HashMap<String, Object> values = new HashMap<>();
                PlayerEventHandler eventHandler = audioPlayer.eventHandler;
                eventHandler.sendEvent("audio.onComplete", values);
                return;
        }
    }
}
