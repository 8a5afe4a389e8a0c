/*
 * Stand-in for Media3's CueGroup (no registry here serves androidx.media3): a bare type for a
 * group of subtitle cues, named only in Player.Listener's signatures. The stand-in player never
 * reports one.
 */
package androidx.media3.common.text;

public final class CueGroup {
}
