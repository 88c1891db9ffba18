// Stand-in for the TakePhoto library's TakePhotoImpl: picks a picture with Android's gallery
// (ACTION_PICK) or camera (ACTION_IMAGE_CAPTURE) intent, copies it to the cache directory and
// compresses it as configured.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_PICK = 0x7A01;
    private static final int REQUEST_CAPTURE = 0x7A02;

    private static final String KEY_OUTPUT_URI = "takephoto.outPutUri";
    private static final String KEY_MAX_WIDTH = "takephoto.maxWidth";
    private static final String KEY_MAX_HEIGHT = "takephoto.maxHeight";
    private static final String KEY_MAX_SIZE = "takephoto.maxSize";
    private static final String KEY_RESERVE_RAW = "takephoto.reserveRaw";
    private static final String KEY_CORRECT_IMAGE = "takephoto.correctImage";

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    /** Restores the pending camera uri and the settings saved by onSaveInstanceState. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
        if (savedInstanceState.containsKey(KEY_MAX_SIZE)) {
            LubanOptions options = new LubanOptions.Builder()
                    .setMaxWidth(savedInstanceState.getInt(KEY_MAX_WIDTH))
                    .setMaxHeight(savedInstanceState.getInt(KEY_MAX_HEIGHT))
                    .setMaxSize(savedInstanceState.getInt(KEY_MAX_SIZE))
                    .create();
            compressConfig = CompressConfig.ofLuban(options);
            compressConfig.enableReserveRaw(savedInstanceState.getBoolean(KEY_RESERVE_RAW, true));
        }
        if (savedInstanceState.containsKey(KEY_CORRECT_IMAGE)) {
            takePhotoOptions = new TakePhotoOptions.Builder()
                    .setCorrectImage(savedInstanceState.getBoolean(KEY_CORRECT_IMAGE))
                    .create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outPutUri != null) {
            outState.putParcelable(KEY_OUTPUT_URI, outPutUri);
        }
        if (compressConfig != null) {
            LubanOptions options = compressConfig.getLubanOptions();
            outState.putInt(KEY_MAX_WIDTH, options.getMaxWidth());
            outState.putInt(KEY_MAX_HEIGHT, options.getMaxHeight());
            outState.putInt(KEY_MAX_SIZE, options.getMaxSize());
            outState.putBoolean(KEY_RESERVE_RAW, compressConfig.isReserveRaw());
        }
        if (takePhotoOptions != null) {
            outState.putBoolean(KEY_CORRECT_IMAGE, takePhotoOptions.isCorrectImage());
        }
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_PICK);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        start(intent, REQUEST_CAPTURE);
    }

    /** Compression runs before takeSuccess on the calling thread; no progress dialog is shown. */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    /** Handles this class's own request codes only. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        File raw;
        try {
            if (requestCode == REQUEST_PICK) {
                // The picked picture is copied into the cache directory, so rawPath names that
                // copy; TakePhoto reports the picked file's own path instead.
                raw = copyToCache(data == null ? null : data.getData());
            } else {
                raw = capturedFile();
            }
        } catch (IOException | SecurityException e) {
            listener.takeFail(TResult.of(null), "无法读取图片: " + e.getMessage());
            return;
        }
        String rawPath = raw.getAbsolutePath();
        if (compressConfig == null) {
            listener.takeSuccess(TResult.of(new TImage(rawPath, rawPath)));
            return;
        }
        File compressed;
        try {
            // Runs on the thread that called onActivityResult, normally the main one; TakePhoto
            // compresses on a background thread and can show a progress dialog meanwhile.
            compressed = compress(raw, compressConfig.getLubanOptions());
        } catch (IOException e) {
            listener.takeFail(TResult.of(new TImage(rawPath, rawPath)), "图片压缩失败: " + e.getMessage());
            return;
        }
        if (!compressConfig.isReserveRaw()) {
            raw.delete();
        }
        listener.takeSuccess(TResult.of(new TImage(rawPath, compressed.getAbsolutePath())));
    }

    private void start(Intent intent, int requestCode) {
        try {
            Fragment fragment = contextWrap.getFragment();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                contextWrap.getActivity().startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有可用的应用: " + intent.getAction());
        }
    }

    private File capturedFile() throws IOException {
        if (outPutUri == null) {
            throw new IOException("no output uri");
        }
        if (!"file".equals(outPutUri.getScheme())) {
            return copyToCache(outPutUri);
        }
        File file = new File(outPutUri.getPath());
        if (!file.isFile() || file.length() == 0) {
            throw new IOException("the camera wrote no picture to " + file);
        }
        return file;
    }

    private File copyToCache(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no picture was picked");
        }
        Activity activity = contextWrap.getActivity();
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = File.createTempFile("takephoto_", "." + (extension == null ? "jpg" : extension),
                activity.getCacheDir());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    /**
     * Scales the picture down to fit the maximum width and height, then writes it as JPEG,
     * lowering the quality until it fits the maximum size or the quality reaches 10.
     */
    private File compress(File raw, LubanOptions options) throws IOException {
        String path = raw.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int degrees = takePhotoOptions != null && takePhotoOptions.isCorrectImage() ? exifDegrees(path) : 0;
        boolean turned = degrees == 90 || degrees == 270;
        float targetScale = fitScale(turned ? bounds.outHeight : bounds.outWidth,
                turned ? bounds.outWidth : bounds.outHeight, options);

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (decode.inSampleSize * 2 * targetScale <= 1f) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        float scale = fitScale(bitmap.getWidth(), bitmap.getHeight(), options);
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }

        int quality = 90;
        byte[] bytes;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            if (options.getMaxSize() <= 0 || bytes.length <= options.getMaxSize() || quality <= 10) {
                break;
            }
            quality -= 10;
        }
        File file = File.createTempFile("takephoto_compress_", ".jpg", contextWrap.getActivity().getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }

    private static float fitScale(int width, int height, LubanOptions options) {
        float scale = 1f;
        if (options.getMaxWidth() > 0) {
            scale = Math.min(scale, options.getMaxWidth() / (float) width);
        }
        if (options.getMaxHeight() > 0) {
            scale = Math.min(scale, options.getMaxHeight() / (float) height);
        }
        return scale;
    }

    private static int exifDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
