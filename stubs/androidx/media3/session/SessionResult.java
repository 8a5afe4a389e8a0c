/*
 * Stand-in for Media3's SessionResult (no registry here serves androidx.media3): the result code
 * of a custom command, 0 for success or a negative error code.
 */
package androidx.media3.session;

public final class SessionResult {
    public final int resultCode;

    public SessionResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
