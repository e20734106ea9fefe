/*
 * Tests the completion and error listeners of a wrapped media player. Each test builds a
 * WrappedPlayer whose event handler records everything it sends into one shared list. It then
 * drives a listener directly and compares that list and the player's playing and prepared flags.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.media.MediaPlayer;
import audio.PlayerEventHandler;
import io.flutter.plugin.common.EventChannel.EventSink;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import player.WrappedPlayer;
import plugin.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class PlayerCallbacksTest {
    final List<Object> sent = new ArrayList<>();

    /**
     * Builds a playing player in the given mode. Successes land in sent, and errors are joined
     * into one code|message|details string, so a single assertEquals covers all three parts.
     */
    WrappedPlayer player(int mode, boolean prepared) {
        PlayerEventHandler handler = new PlayerEventHandler();
        handler.eventSink = new EventSink() {
            public void success(Object event) { sent.add(event); }
            public void error(String code, String message, Object details) { sent.add(code + "|" + message + "|" + details); }
            public void endOfStream() {}
        };
        WrappedPlayer player = new WrappedPlayer(new MediaPlayer(), new PlayerHost(), handler, mode);
        player.playing = true;
        player.prepared = prepared;
        return player;
    }

    @Test public void completionSendsOnCompleteAndStopsUnlessModeIs2() {
        WrappedPlayer stopped = player(0, true), looping = player(2, true);
        new CompletionListener(1, stopped).onCompletion(stopped.player);
        new CompletionListener(1, looping).onCompletion(looping.player);
        // Mode 0 stops on completion while mode 2 keeps playing. Both still send the completion
        // event, hence two equal maps.
        assertFalse(stopped.playing);
        assertTrue(looping.playing);
        assertEquals(Collections.nCopies(2, Map.of("event", "audio.onComplete")), sent);
    }

    @Test public void errorsSendAndroidAudioErrorWithTheNamedCodes() {
        WrappedPlayer prepared = player(0, true);
        int[] extras = {Integer.MIN_VALUE, -1004, -1007, -1010, -110, -5};
        // With what 100, each extra maps to a named code: Integer.MIN_VALUE to SYSTEM, -1004 to
        // IO, -1007 to MALFORMED, -1010 to UNSUPPORTED and -110 to TIMED_OUT. Any other value,
        // here -5, becomes UNKNOWN with the raw number, and onError returns false every time.
        for (int extra : extras) assertFalse(new ErrorListener(1, prepared).onError(prepared.player, 100, extra));
        assertFalse(prepared.prepared);
        // The player is now unprepared, and what 1 gives the source-failure message, with details
        // naming both the unknown what and the extra.
        new ErrorListener(1, prepared).onError(prepared.player, 1, Integer.MIN_VALUE);
        String error = "AndroidAudioError|MEDIA_ERROR_SERVER_DIED|MEDIA_ERROR_";
        assertEquals(Arrays.asList(error + "SYSTEM", error + "IO", error + "MALFORMED", error + "UNSUPPORTED", error + "TIMED_OUT",
                error + "UNKNOWN {extra:-5}", "AndroidAudioError|Failed to set source. For troubleshooting, see: https://github.com/bluefireteam/audioplayers/blob/main/troubleshooting.md|MEDIA_ERROR_UNKNOWN {what:1}, MEDIA_ERROR_SYSTEM"), sent);
    }
}
