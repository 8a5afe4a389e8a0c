/*
 * Stand-in for Media3's ExoPlayer (no registry here serves androidx.media3): a Player that can
 * pause at the end of each media item. Its Builder gives the stand-in player of ExoPlayerImpl.
 */
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.Player;

public interface ExoPlayer extends Player {
    boolean getPauseAtEndOfMediaItems();

    void setPauseAtEndOfMediaItems(boolean pauseAtEndOfMediaItems);

    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExoPlayer build() {
            return new ExoPlayerImpl(context);
        }
    }
}
