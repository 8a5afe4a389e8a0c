package com.obritec.exoplayerplugin.MediaSession;

import android.content.Context;

import androidx.media3.session.f8;
import androidx.media3.session.p_2;

import com.obritec.exoplayerplugin.Common.RepeatMode;
import com.obritec.exoplayerplugin.R;

import i0.f0_2;
import i0.z_2;

public class ExoPlayerNotificationManager extends p_2 {

    public final static String CHANNEL_ID = "Lullaby Stories player channel";

    private final Context context;
    private final ExoPlayerService exoPlayerService;
    private MainTrackPlayerDecorator player;
    private ExoPlayerService.Callback stopForegroundService;
    private boolean favouriteMode = false;
    private f8 mediaSession;
    private RepeatMode repeatMode;

    public ExoPlayerNotificationManager(ExoPlayerService exoPlayerService) {
            super(exoPlayerService, session -> 1001, CHANNEL_ID, R.string.notification_channel_name);

            this.exoPlayerService = exoPlayerService;
            context = exoPlayerService;
    }
    
    @Override
    protected CharSequence getNotificationContentText(f0_2 mediaMetadata) {
        return GetFavouriteShuffleNotificationCaption();
    }

    public String GetFavouriteShuffleNotificationCaption() {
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
            f8 mediaSession,
            ExoPlayerService.Callback stopForegroundService
    ) {
        player = mainTrackPlayerDecorator;
        this.mediaSession = mediaSession;
        this.stopForegroundService = stopForegroundService;
    }

    public void Invalidate() {
        exoPlayerService.onUpdateNotification(mediaSession, true);
    }

    public void InvalidateByReplacingMediaItem() {
        z_2 currentMediaItem = player.getCurrentMediaItem();
        if (currentMediaItem != null) {
            z_2 copyMediaItem = currentMediaItem.a()
                    .d(player.getMediaMetadata()
                            .a()
                            .V(String.valueOf((int)(Math.random() * 5000)))
                            .I()
                    ).a();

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
        stopForegroundService.Invoke();
    }

    public void SetFavouriteMode(boolean value) {
        favouriteMode = value;
        Invalidate();
    }

    public void SetNotificationSmallIcon() {
        setSmallIcon(repeatMode.GetNotificationIcon());
    }

    public void SetRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        SetNotificationSmallIcon();
        Invalidate();
    }
}
