package variant;

/** Base of classes whose behaviour is picked by a kind number. */
public class VariantBase {
    public final int kind;

    public VariantBase(int kind) {
        this.kind = kind;
    }
}
