/*
 * Stand-in for Media3's MediaMetadata (no registry here serves androidx.media3): the title,
 * description and artwork of a media item, built with a Builder.
 */
package androidx.media3.common;

import android.net.Uri;

/**
 * Only title, description and artwork are kept, and equals is not overridden. Media3's
 * MediaMetadata has many more fields and compares by content.
 */
public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new Builder().build();

    public final CharSequence title;
    public final CharSequence description;
    public final Uri artworkUri;

    private MediaMetadata(Builder builder) {
        title = builder.title;
        description = builder.description;
        artworkUri = builder.artworkUri;
    }

    public Builder buildUpon() {
        return new Builder().setTitle(title).setDescription(description).setArtworkUri(artworkUri);
    }

    public static final class Builder {
        private CharSequence title;
        private CharSequence description;
        private Uri artworkUri;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setArtworkUri(Uri artworkUri) {
            this.artworkUri = artworkUri;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
