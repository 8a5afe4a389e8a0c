/*
 * Stand-in for Media3's SessionError (no registry here serves androidx.media3): a bare type,
 * named only in MediaController.Listener's signatures. The stand-in session never reports one.
 */
package androidx.media3.session;

public final class SessionError {
}
