/*
 * Stand-in for Media3's SessionResult (no registry here serves androidx.media3): the result code
 * of a custom command, RESULT_SUCCESS or a negative SessionError code.
 */
package androidx.media3.session;

public final class SessionResult {
    public static final int RESULT_SUCCESS = 0;

    public final int resultCode;

    public SessionResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
