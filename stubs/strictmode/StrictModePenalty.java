// Stand-in for the fragment library's strict-mode penalty flags.
package strictmode;

public enum StrictModePenalty {
    DEATH
}
