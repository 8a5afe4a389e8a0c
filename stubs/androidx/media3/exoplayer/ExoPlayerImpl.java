/*
 * Stand-in for Media3's ExoPlayer implementation (no registry here serves androidx.media3). It
 * keeps a player's real state without decoding sound: the playlist and the current item, each
 * item's length read from its WAV (the URI's last path segment is the raw resource id), and a
 * position that moves with SystemClock.uptimeMillis() while it plays. The end of an item is
 * handled on the main looper: pause at the end, repeat the item, move on in play order (shuffled
 * while shuffle is on), wrap with repeat all, or end. Listeners hear onMediaItemTransition,
 * onMediaMetadataChanged, onPlaybackStateChanged and onPlayWhenReadyChanged; as in Media3, events
 * raised while listeners are being told are queued and told after them.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

final class ExoPlayerImpl implements ExoPlayer {
    /** Lengths in milliseconds by raw resource id. */
    private static final Map<Integer, Long> durations = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfItem = this::onEndOfItem;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Consumer<Listener>> pendingEvents = new ArrayDeque<>();
    private boolean sendingEvents;

    private final List<MediaItem> items = new ArrayList<>();
    /** Play order while shuffle is on: a permutation of the playlist's indexes. */
    private final List<Integer> shuffleOrder = new ArrayList<>();
    private int index;
    /** The position at positionTime (uptime milliseconds). */
    private long positionMs, positionTime;
    private int state = STATE_IDLE;
    private boolean playWhenReady, shuffleModeEnabled, pauseAtEndOfMediaItems;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;

    ExoPlayerImpl(Context context) {
        this.context = context;
    }

    // Playlist

    @Override
    public void addMediaItem(MediaItem mediaItem) {
        addMediaItem(items.size(), mediaItem);
    }

    @Override
    public void addMediaItem(int index, MediaItem mediaItem) {
        boolean wasEmpty = items.isEmpty();
        freezePosition();
        items.add(index, mediaItem);
        reshuffle();
        if (wasEmpty) {
            this.index = 0;
            positionMs = 0;
            send(l -> l.onMediaItemTransition(mediaItem, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED));
            // An ended player with an empty playlist is ready once it has something to play
            if (state == STATE_ENDED)
                setState(STATE_READY);
        } else if (index <= this.index) {
            this.index++;
        }
        scheduleEndOfItem();
    }

    @Override
    public void removeMediaItem(int index) {
        freezePosition();
        // When this empties the playlist, the playback state stays as it was, whereas ExoPlayer
        // moves to STATE_ENDED once its playlist is empty.
        items.remove(index);
        reshuffle();
        if (index < this.index) {
            this.index--;
        } else if (index == this.index) {
            // The item that takes the removed one's place becomes current
            this.index = Math.max(0, Math.min(index, items.size() - 1));
            positionMs = 0;
            MediaItem current = getCurrentMediaItem();
            send(l -> l.onMediaItemTransition(current, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED));
        }
        scheduleEndOfItem();
    }

    @Override
    public void replaceMediaItem(int index, MediaItem mediaItem) {
        items.set(index, mediaItem);
        if (index == this.index)
            send(l -> l.onMediaMetadataChanged(mediaItem.mediaMetadata));
    }

    @Override
    public int getMediaItemCount() {
        return items.size();
    }

    @Override
    public MediaItem getMediaItemAt(int index) {
        return items.get(index);
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return items.isEmpty() ? null : items.get(index);
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return index;
    }

    @Override
    public MediaMetadata getMediaMetadata() {
        MediaItem current = getCurrentMediaItem();
        return current == null ? MediaMetadata.EMPTY : current.mediaMetadata;
    }

    // State

    @Override
    public void prepare() {
        if (state == STATE_IDLE) {
            setState(items.isEmpty() ? STATE_ENDED : STATE_READY);
            scheduleEndOfItem();
        }
    }

    @Override
    public void stop() {
        freezePosition();
        handler.removeCallbacks(endOfItem);
        if (state != STATE_IDLE)
            setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // No onRepeatModeChanged is sent here, unlike ExoPlayer.
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        // No onShuffleModeEnabledChanged is sent, unlike ExoPlayer, and the play order is redrawn
        // even when the flag does not change.
        this.shuffleModeEnabled = shuffleModeEnabled;
        reshuffle();
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return shuffleModeEnabled;
    }

    @Override
    public boolean getPauseAtEndOfMediaItems() {
        return pauseAtEndOfMediaItems;
    }

    @Override
    public void setPauseAtEndOfMediaItems(boolean pauseAtEndOfMediaItems) {
        this.pauseAtEndOfMediaItems = pauseAtEndOfMediaItems;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    // Position and seeking

    @Override
    public long getDuration() {
        MediaItem current = getCurrentMediaItem();
        if (current == null || current.localConfiguration == null)
            return C.TIME_UNSET;
        // The length comes from the WAV even before prepare, whereas ExoPlayer gives C.TIME_UNSET
        // until its media is prepared. A URI whose last path segment is not a number makes
        // parseInt throw here, while ExoPlayer accepts any URI.
        int resourceId = Integer.parseInt(current.localConfiguration.uri.getLastPathSegment());
        return durations.computeIfAbsent(resourceId, this::readDuration);
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (isPlaying() ? SystemClock.uptimeMillis() - positionTime : 0);
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(index, positionMs);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        if (mediaItemIndex < 0 || mediaItemIndex >= items.size())
            return;
        boolean itemChanged = mediaItemIndex != index;
        index = mediaItemIndex;
        this.positionMs = Math.max(0, positionMs);
        positionTime = SystemClock.uptimeMillis();
        if (itemChanged) {
            MediaItem current = getCurrentMediaItem();
            send(l -> l.onMediaItemTransition(current, MEDIA_ITEM_TRANSITION_REASON_SEEK));
        }
        if (state == STATE_ENDED)
            setState(STATE_READY);
        scheduleEndOfItem();
    }

    @Override
    public void seekToNext() {
        seekToNextMediaItem();
    }

    /**
     * This always moves to the previous item. ExoPlayer's seekToPrevious first seeks back to the
     * start of the current item once playback is past its max seek-to-previous position.
     */
    @Override
    public void seekToPrevious() {
        seekToPreviousMediaItem();
    }

    @Override
    public void seekToNextMediaItem() {
        int next = neighbourIndex(1, navigationRepeatMode());
        if (next >= 0)
            seekTo(next, 0);
    }

    @Override
    public void seekToPreviousMediaItem() {
        int previous = neighbourIndex(-1, navigationRepeatMode());
        if (previous >= 0)
            seekTo(previous, 0);
    }

    // Commands and listeners

    @Override
    public Commands getAvailableCommands() {
        // The stand-in offers no player commands of its own
        return new Commands.Builder().build();
    }

    @Override
    public boolean isCommandAvailable(int command) {
        return getAvailableCommands().contains(command);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // Inner workings

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private void setPlayWhenReady(boolean playWhenReady, int reason) {
        if (this.playWhenReady == playWhenReady)
            return;
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEndOfItem();
        send(l -> l.onPlayWhenReadyChanged(playWhenReady, reason));
    }

    private void setState(int state) {
        this.state = state;
        send(l -> l.onPlaybackStateChanged(state));
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    private void scheduleEndOfItem() {
        handler.removeCallbacks(endOfItem);
        long duration = getDuration();
        if (isPlaying() && duration != C.TIME_UNSET)
            handler.postDelayed(endOfItem, Math.max(0, duration - positionMs));
    }

    private void onEndOfItem() {
        freezePosition();
        if (pauseAtEndOfMediaItems) {
            setPlayWhenReady(false, PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM);
            return;
        }
        int next = neighbourIndex(1, repeatMode);
        if (next < 0) {
            setState(STATE_ENDED);
            return;
        }
        int reason = next == index ? MEDIA_ITEM_TRANSITION_REASON_REPEAT : MEDIA_ITEM_TRANSITION_REASON_AUTO;
        index = next;
        positionMs = 0;
        scheduleEndOfItem();
        MediaItem current = getCurrentMediaItem();
        send(l -> l.onMediaItemTransition(current, reason));
    }

    /** Navigation treats repeat one as repeat off. */
    private int navigationRepeatMode() {
        return repeatMode == REPEAT_MODE_ONE ? REPEAT_MODE_OFF : repeatMode;
    }

    /** The item after (step 1) or before (step -1) the current one in play order, or -1. */
    private int neighbourIndex(int step, int repeatMode) {
        if (items.isEmpty())
            return -1;
        if (repeatMode == REPEAT_MODE_ONE)
            return index;
        int size = items.size();
        int place = (shuffleModeEnabled ? shuffleOrder.indexOf(index) : index) + step;
        if (place < 0 || place >= size) {
            if (repeatMode != REPEAT_MODE_ALL)
                return -1;
            place = (place + size) % size;
        }
        return shuffleModeEnabled ? shuffleOrder.get(place) : place;
    }

    /**
     * The whole order is redrawn on every add, remove or shuffle switch. ExoPlayer's default
     * shuffle order keeps the existing items' relative order and inserts new ones at random
     * places.
     */
    private void reshuffle() {
        shuffleOrder.clear();
        for (int i = 0; i < items.size(); i++)
            shuffleOrder.add(i);
        Collections.shuffle(shuffleOrder);
    }

    private long readDuration(int resourceId) {
        try (InputStream stream = new BufferedInputStream(context.getResources().openRawResource(resourceId))) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(stream);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the length of raw resource " + resourceId, e);
        }
    }

    private void send(Consumer<Listener> event) {
        pendingEvents.add(event);
        if (sendingEvents)
            return;
        sendingEvents = true;
        try {
            for (Consumer<Listener> next; (next = pendingEvents.poll()) != null; )
                for (Listener listener : listeners)
                    next.accept(listener);
        } finally {
            sendingEvents = false;
        }
    }
}
