// Stand-in for the fragment library's strict-mode violation, an unchecked exception.
package strictmode;

public class StrictModeViolation extends RuntimeException {
    public StrictModeViolation(String message) {
        super(message);
    }
}
