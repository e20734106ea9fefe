/*
 * Handles MediaPlayer errors for the same two owners as the completion callback, selected by kind.
 * The service path reports the error, releases the player, clears the service's reference and
 * claims the error as handled. The wrapped-player path turns the numeric codes into readable names
 * and pushes them to the player's Flutter event sink. It uses a source-failure message only for a
 * system error on a player that was never prepared.
 */
package app.bridge;

import android.media.MediaPlayer;

import java.util.Objects;

import com.zenberio.viipractice.AsrForegroundService;

import audio.PlayerEventHandler;
import io.flutter.plugin.common.EventChannel.EventSink;
import kotlin.jvm.internal.Intrinsics;
import player.WrappedPlayer;
import plugin.PlayerHost;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * MediaPlayer error callback.
 *  - kind 0: reports tts_error to Flutter and releases the service's player.
 *  - other kinds: translates the error codes of a wrapped player and reports them
 *    as AndroidAudioError.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Object target;

    public ErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        switch (this.kind) {
            case 0:
                AsrForegroundService service = (AsrForegroundService) this.target;
                Intrinsics.checkNotNullParameter(service, "this$0");
                EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "tts_error"), new Pair("message", "player_error what=" + what + " extra=" + extra)));
                try {
                    player.release();
                } catch (Exception unused) {
                }
                service.mediaPlayer = null;
                // Returning true tells MediaPlayer the error is handled, so the completion
                // listener is not called afterwards.
                return true;
            default:
                WrappedPlayer audioPlayer = (WrappedPlayer) this.target;
                Intrinsics.checkNotNullParameter(audioPlayer, "$wrappedPlayer");
                // Only MEDIA_ERROR_SERVER_DIED gets its own name for what; other codes keep their
                // number, so what=1 becomes "MEDIA_ERROR_UNKNOWN {what:1}", and extra is matched
                // against five named codes the same way.
                String whatName = what != MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "MEDIA_ERROR_UNKNOWN {what:" + what + "}" : "MEDIA_ERROR_SERVER_DIED";
                String extraName = extra != MediaPlayer.MEDIA_ERROR_SYSTEM ? extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? extra != MediaPlayer.MEDIA_ERROR_MALFORMED ? extra != MediaPlayer.MEDIA_ERROR_IO ? extra != MediaPlayer.MEDIA_ERROR_TIMED_OUT ? "MEDIA_ERROR_UNKNOWN {extra:" + extra + "}" : "MEDIA_ERROR_TIMED_OUT" : "MEDIA_ERROR_IO" : "MEDIA_ERROR_MALFORMED" : "MEDIA_ERROR_UNSUPPORTED" : "MEDIA_ERROR_SYSTEM";
                PlayerEventHandler eventHandler = audioPlayer.eventHandler;
                PlayerHost host = audioPlayer.host;
                // A system error before preparation is reported as a failure to set the source,
                // with both names as details; every other error also marks the player unprepared.
                // Without a sink nothing is sent.
                if (!audioPlayer.prepared && Intrinsics.areEqual(extraName, "MEDIA_ERROR_SYSTEM")) {
                    String details = whatName + ", " + extraName;
                    Objects.requireNonNull(host);
                    EventSink sink = eventHandler.eventSink;
                    if (sink != null) {
                        sink.error("AndroidAudioError", "Failed to set source. For troubleshooting, see: https://github.com/bluefireteam/audioplayers/blob/main/troubleshooting.md", details);
                    }
                } else {
                    audioPlayer.setPrepared(false);
                    Objects.requireNonNull(host);
                    EventSink sink = eventHandler.eventSink;
                    if (sink != null) {
                        sink.error("AndroidAudioError", whatName, extraName);
                    }
                }
                // Returning false lets MediaPlayer go on to call the completion listener.
                return false;
        }
    }
}
