// Stand-in for the TakePhoto library's TImage: the files of one picked picture.
package com.jph.takephoto.model;

public class TImage {

    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /** The uncompressed file. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** The compressed file, or the original one when compression is off. */
    public String getCompressPath() {
        return compressPath;
    }
}
