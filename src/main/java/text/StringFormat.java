package text;

/** String concatenations of log and event messages. */
public final class StringFormat {
    private StringFormat() {
    }

    public static String concat(String first, int second, String third, int fourth) {
        return first + second + third + fourth;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String format(String first, int second, String third) {
        return first + second + third;
    }
}
