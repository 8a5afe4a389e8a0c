/*
 * Stand-in for Media3's MediaNotification (no registry here serves androidx.media3): a
 * notification with its id, and the provider that a MediaSessionService makes it with.
 */
package androidx.media3.session;

import android.app.Notification;

public final class MediaNotification {
    public final int notificationId;
    public final Notification notification;

    public MediaNotification(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public interface Provider {
        MediaNotification createNotification(MediaSession mediaSession);
    }
}
