/*
 * Stand-in for Media3's C (no registry here serves androidx.media3): the one constant the project
 * names, with Media3's value.
 */
package androidx.media3.common;

public final class C {
    /** An unknown or unset time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
