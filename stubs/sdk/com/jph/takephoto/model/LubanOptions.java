// Stand-in for the TakePhoto library's LubanOptions: limits for a compressed picture.
package com.jph.takephoto.model;

/** Maximum width and height in pixels and maximum size in bytes; 0 means no limit. */
public class LubanOptions {

    /**
     * Stored but never read here; in Luban the gear picks the compression scheme.
     */
    private int gear;
    private int maxWidth;
    private int maxHeight;
    private int maxSize;

    private LubanOptions() {
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {

        private final LubanOptions options = new LubanOptions();

        public Builder setGear(int gear) {
            options.gear = gear;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
