// Stand-in for the fragment library's strict-mode policy: the penalty that ends the thread.
package strictmode;

public final class StrictModePolicy {
    public static final StrictModePenalty penaltyDeath = StrictModePenalty.DEATH;

    private StrictModePolicy() {
    }
}
