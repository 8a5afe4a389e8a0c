/*
 * Stand-in for Media3's SessionError (no registry here serves androidx.media3): the error codes
 * that the project names, and a type named in MediaController.Listener's signatures. The stand-in
 * session never reports one.
 */
package androidx.media3.session;

public final class SessionError {
    public static final int ERROR_BAD_VALUE = -3;
    public static final int ERROR_PERMISSION_DENIED = -4;
    public static final int ERROR_NOT_SUPPORTED = -6;
}
