// Stand-in for the TakePhoto library's TakePhotoOptions: how a picture is picked.
package com.jph.takephoto.model;

public class TakePhotoOptions {

    /**
     * Only stored here; in the library, true makes picking use its own gallery.
     */
    private boolean withOwnGallery;
    private boolean correctImage;

    private TakePhotoOptions() {
    }

    /** True turns the picture upright as its EXIF orientation says, when it is compressed. */
    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {

        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
