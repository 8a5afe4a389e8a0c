/*
 * Stand-in for Media3's MediaItem (no registry here serves androidx.media3): a media id, the
 * local configuration (the URI to play and an app tag) and the metadata, built with a Builder.
 */
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public final String mediaId;
    /** Null when the item was built without a URI. */
    public final LocalConfiguration localConfiguration;
    public final MediaMetadata mediaMetadata;

    private MediaItem(Builder builder) {
        mediaId = builder.mediaId;
        localConfiguration = builder.uri == null ? null : new LocalConfiguration(builder.uri, builder.tag);
        mediaMetadata = builder.mediaMetadata;
    }

    public Builder buildUpon() {
        Builder builder = new Builder().setMediaId(mediaId).setMediaMetadata(mediaMetadata);
        if (localConfiguration != null)
            builder.setUri(localConfiguration.uri).setTag(localConfiguration.tag);
        return builder;
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final Object tag;

        private LocalConfiguration(Uri uri, Object tag) {
            this.uri = uri;
            this.tag = tag;
        }
    }

    public static final class Builder {
        private String mediaId = "";
        private Uri uri;
        private Object tag;
        private MediaMetadata mediaMetadata = MediaMetadata.EMPTY;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }
}
