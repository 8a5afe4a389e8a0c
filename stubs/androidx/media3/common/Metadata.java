/*
 * Stand-in for Media3's Metadata (no registry here serves androidx.media3): a bare type for timed metadata,
 * named only in Player.Listener's signatures. The stand-in player never reports one.
 */
package androidx.media3.common;

public final class Metadata {
}
