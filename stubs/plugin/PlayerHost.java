// Stand-in for the audio-player plugin's host object, which owns its players. The callbacks only
// require that a player has one.
package plugin;

public final class PlayerHost {
}
