/*
 * Sets Luban compression on the given TakePhoto before starting a gallery pick or a camera
 * capture, so whichever image comes back is already compressed.
 */
package com.sybevex.usersinglebike.utils;

import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.LubanOptions;

import java.io.File;

public class ImageUtils {

    /**
     * Picks a picture for the avatar: num 0 from the album, 1 from the camera into file; compressed to 100 KB at most.
     */
    public static void catImage(TakePhoto takePhoto, int num, File file) {
        // The camera writes into file, so its directory has to exist first; file must have a
        // parent path, or getParentFile returns null and this line throws.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        takePhoto.onEnableCompress(CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxSize(102400).setMaxWidth(800).setMaxHeight(800).create()), false);
        if (num == 0) {
            takePhoto.onPickFromGallery();
        } else if (num == 1) {
            takePhoto.onPickFromCapture(Uri.fromFile(file));
        }
    }
}
