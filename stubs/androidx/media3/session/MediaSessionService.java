/*
 * Stand-in for Media3's MediaSessionService (no registry here serves androidx.media3). Its binder
 * hands a connecting controller the session that onGetSession returns, in-process. From then on
 * the service updates the media notification whenever the session's player changes item,
 * metadata or play state, as Media3 does, through onUpdateNotification and the notification
 * provider.
 */
package androidx.media3.session;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import java.util.HashSet;
import java.util.Set;

public abstract class MediaSessionService extends Service {
    public static final String SERVICE_INTERFACE = "androidx.media3.session.MediaSessionService";

    private final Set<MediaSession> sessions = new HashSet<>();
    private MediaNotification.Provider mediaNotificationProvider;

    @Override
    public IBinder onBind(Intent intent) {
        return new SessionBinder();
    }

    public abstract MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo);

    public final void setMediaNotificationProvider(MediaNotification.Provider mediaNotificationProvider) {
        this.mediaNotificationProvider = mediaNotificationProvider;
    }

    /**
     * Makes the notification through the provider. When foreground is required the service starts
     * the foreground with it; otherwise it posts it and leaves the foreground.
     */
    public void onUpdateNotification(MediaSession session, boolean startInForegroundRequired) {
        MediaNotification mediaNotification = mediaNotificationProvider.createNotification(session);
        if (startInForegroundRequired) {
            startForeground(mediaNotification.notificationId, mediaNotification.notification);
        } else {
            getSystemService(NotificationManager.class)
                    .notify(mediaNotification.notificationId, mediaNotification.notification);
            stopForeground(STOP_FOREGROUND_DETACH);
        }
    }

    final class SessionBinder extends Binder {
        MediaSession connect(MediaSession.ControllerInfo controllerInfo) {
            MediaSession session = onGetSession(controllerInfo);
            if (session != null && sessions.add(session))
                session.getPlayer().addListener(new Player.Listener() {
                    @Override
                    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                        update();
                    }

                    @Override
                    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                        update();
                    }

                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                        update();
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        update();
                    }

                    private void update() {
                        Player player = session.getPlayer();
                        onUpdateNotification(session, player.getPlayWhenReady()
                                && player.getPlaybackState() != Player.STATE_IDLE
                                && player.getPlaybackState() != Player.STATE_ENDED);
                    }
                });
            return session;
        }
    }
}
