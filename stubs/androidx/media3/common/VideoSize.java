/*
 * Stand-in for Media3's VideoSize (no registry here serves androidx.media3): a bare type for video dimensions,
 * named only in Player.Listener's signatures. The stand-in player never reports one.
 */
package androidx.media3.common;

public final class VideoSize {
}
