package app.enums;

public final class EnumUtils {

    /**
     * Storage types are held as ints; two types are the same when their values are equal.
     */
    public static boolean isEqual(int a, int b) {
        return a == b;
    }
}
