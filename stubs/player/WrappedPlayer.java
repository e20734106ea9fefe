// Stand-in for the audio-player plugin's player wrapper: a MediaPlayer with its release mode
// (2 keeps it running when it completes), its prepared flag, host and event handler.
package player;

import android.media.MediaPlayer;
import audio.PlayerEventHandler;
import plugin.PlayerHost;

public final class WrappedPlayer {
    public final MediaPlayer player;
    public final PlayerHost host;
    public final PlayerEventHandler eventHandler;
    public int mode;
    public boolean prepared;
    public boolean playing;

    public WrappedPlayer(MediaPlayer player, PlayerHost host, PlayerEventHandler eventHandler, int mode) {
        this.player = player;
        this.host = host;
        this.eventHandler = eventHandler;
        this.mode = mode;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void stop() {
        if (playing) {
            player.stop();
            playing = false;
        }
    }
}
