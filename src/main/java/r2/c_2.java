package r2;

/** A pair of values: d is the first, e the second. */
public final class c_2 {
    public final Object d;
    public final Object e;

    public c_2(Object d, Object e) {
        this.d = d;
        this.e = e;
    }
}
