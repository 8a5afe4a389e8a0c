/*
 * Supplies the media notification by extending Media3's default provider with a fixed notification
 * id and channel. It replaces the content text with a caption built from favourite mode and the
 * player's shuffle flag, and uses the repeat mode's icon as the small icon. InitializeNotification
 * must run before any notification is built, because the caption reads the player it stores. The
 * mode setters store state, then ask the service to refresh the notification.
 */
package com.obritec.exoplayerplugin.MediaSession;

import android.content.Context;

import androidx.media3.session.MediaSession;
import androidx.media3.session.DefaultMediaNotificationProvider;

import com.obritec.exoplayerplugin.Common.RepeatMode;
import com.obritec.exoplayerplugin.R;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.MediaItem;

public class ExoPlayerNotificationManager extends DefaultMediaNotificationProvider {

    public final static String CHANNEL_ID = "Lullaby Stories player channel";

    private final Context context;
    private final ExoPlayerService exoPlayerService;
    private MainTrackPlayerDecorator player;
    private ExoPlayerService.Callback stopForegroundService;
    private boolean favouriteMode = false;
    private MediaSession mediaSession;
    private RepeatMode repeatMode;

    public ExoPlayerNotificationManager(ExoPlayerService exoPlayerService) {
            // The id lambda ignores the session, so every notification posted through this
            // provider shares id 1001 and replaces the previous one.
            super(exoPlayerService, session -> 1001, CHANNEL_ID, R.string.notification_channel_name);

            this.exoPlayerService = exoPlayerService;
            context = exoPlayerService;
    }
    
    @Override
    protected CharSequence getNotificationContentText(MediaMetadata mediaMetadata) {
        return GetFavouriteShuffleNotificationCaption();
    }

    public String GetFavouriteShuffleNotificationCaption() {
        // Both modes on yields the combined string and neither yields the off string; otherwise
        // whichever mode is on picks its own string.
        boolean shuffleOn = player.getShuffleModeEnabled();
        if (favouriteMode && shuffleOn)
            return context.getString(R.string.FavoriteOrShuffleModeOnInNotification);
        if (favouriteMode)
            return context.getString(R.string.FavoriteModeOnInNotification);
        if (shuffleOn)
            return context.getString(R.string.ShuffleModeOnInNotification);
        //...Mode.off
        return context.getString(R.string.FavoriteAndShuffleModeOffInNotification);
    }

    public void InitializeNotification(
            MainTrackPlayerDecorator mainTrackPlayerDecorator,
            MediaSession mediaSession,
            ExoPlayerService.Callback stopForegroundService
    ) {
        player = mainTrackPlayerDecorator;
        this.mediaSession = mediaSession;
        this.stopForegroundService = stopForegroundService;
    }

    public void Invalidate() {
        // Always passes true; the service's override then keeps the foreground state only while
        // the player is not idle.
        exoPlayerService.onUpdateNotification(mediaSession, true);
    }

    public void InvalidateByReplacingMediaItem() {
        MediaItem currentMediaItem = player.getCurrentMediaItem();
        if (currentMediaItem != null) {
            // Copies the current item with its metadata description set to a random integer from 0
            // to 4999 (Math.random() is below 1.0, times 5000, truncated). The replacement then
            // carries changed metadata; if the same number recurs by chance, it carries the same
            // description as before.
            MediaItem copyMediaItem = currentMediaItem.buildUpon()
                    .setMediaMetadata(player.getMediaMetadata()
                            .buildUpon()
                            .setDescription(String.valueOf((int)(Math.random() * 5000)))
                            .build()
                    ).build();

            player.replaceMediaItem(player.getCurrentMediaItemIndex(), copyMediaItem);
        }
    }

    public void PreparePlayback(
                boolean favouriteMode,
                RepeatMode repeatMode) {
        SetFavouriteMode(favouriteMode);
        SetRepeatMode(repeatMode);
    }

    public void ReleaseNotificationManager() {
        // Invokes the service's callback, which leaves the foreground state and removes the
        // notification.
        stopForegroundService.Invoke();
    }

    public void SetFavouriteMode(boolean value) {
        favouriteMode = value;
        Invalidate();
    }

    public void SetNotificationSmallIcon() {
        // repeatMode stays null until SetRepeatMode first runs, so this must not be called before
        // then.
        setSmallIcon(repeatMode.GetNotificationIcon());
    }

    public void SetRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        // The icon is set before invalidating so the refreshed notification shows the new one.
        SetNotificationSmallIcon();
        Invalidate();
    }
}
