/*
 * Stand-in for Media3's DefaultMediaNotificationProvider (no registry here serves
 * androidx.media3). It creates its channel once, named from a string resource, and builds the
 * media notification: the current item's title, getNotificationContentText as the text, the
 * small icon given to setSmallIcon and the session activity as the content intent, under the id
 * that the id provider gives.
 */
package androidx.media3.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.media3.common.MediaMetadata;

public class DefaultMediaNotificationProvider implements MediaNotification.Provider {
    public interface NotificationIdProvider {
        int getNotificationId(MediaSession mediaSession);
    }

    private final Context context;
    private final NotificationIdProvider notificationIdProvider;
    private final String channelId;
    private final int channelNameResourceId;
    private int smallIconResourceId = android.R.drawable.ic_media_play;

    public DefaultMediaNotificationProvider(Context context, NotificationIdProvider notificationIdProvider,
                                            String channelId, int channelNameResourceId) {
        this.context = context;
        this.notificationIdProvider = notificationIdProvider;
        this.channelId = channelId;
        this.channelNameResourceId = channelNameResourceId;
    }

    public final void setSmallIcon(int iconResourceId) {
        smallIconResourceId = iconResourceId;
    }

    protected CharSequence getNotificationContentText(MediaMetadata metadata) {
        return metadata.description;
    }

    @Override
    public MediaNotification createNotification(MediaSession mediaSession) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager.getNotificationChannel(channelId) == null)
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(channelNameResourceId), NotificationManager.IMPORTANCE_LOW));
        MediaMetadata metadata = mediaSession.getPlayer().getMediaMetadata();
        Notification notification = new Notification.Builder(context, channelId)
                .setContentTitle(metadata.title)
                .setContentText(getNotificationContentText(metadata))
                .setSmallIcon(smallIconResourceId)
                .setContentIntent(mediaSession.sessionActivity)
                .build();
        return new MediaNotification(notificationIdProvider.getNotificationId(mediaSession), notification);
    }
}
