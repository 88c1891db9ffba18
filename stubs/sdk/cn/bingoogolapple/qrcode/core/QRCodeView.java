// Stand-in for the bingoogolapple QR code library's QRCodeView: a camera scanner view over
// android.hardware.Camera that hands preview frames to a decoder while spotting is on.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Opens the back camera, receives its preview frames and, while spotting, decodes each frame
 * with {@link #processData}. The first decoded text stops spotting and goes to the delegate.
 */
public abstract class QRCodeView extends FrameLayout {

    /** Receives the scanner's results. */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    protected Camera mCamera;

    private Delegate mDelegate;
    private boolean mSpotting;
    private boolean mShowRect;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mSpotRunnable = new Runnable() {
        @Override
        public void run() {
            mSpotting = true;
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            handleFrame(data);
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes one NV21 preview frame.
     *
     * @return the decoded text, or null when the frame holds no code
     */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the back camera and starts its preview; does nothing when it is already open. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }

    /** Stops the preview and releases the camera. */
    public void stopCamera() {
        if (mCamera == null) {
            return;
        }
        Camera camera = mCamera;
        mCamera = null;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    public void startSpot() {
        mHandler.removeCallbacks(mSpotRunnable);
        mSpotting = true;
    }

    /** Turns spotting on after the given delay, on the main looper. */
    public void startSpotDelay(int ms) {
        mHandler.removeCallbacks(mSpotRunnable);
        mHandler.postDelayed(mSpotRunnable, ms);
    }

    public void stopSpot() {
        mHandler.removeCallbacks(mSpotRunnable);
        mSpotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void showScanRect() {
        mShowRect = true;
        invalidate();
    }

    /** Frames the square scan area used for QR codes. */
    public void changeToScanQRCodeStyle() {
        showScanRect();
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** Releases the camera and forgets the delegate. */
    public void onDestroy() {
        stopSpot();
        stopCamera();
        mDelegate = null;
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
    }

    private void handleFrame(byte[] data) {
        if (!mSpotting || mCamera == null || data == null) {
            return;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        String result = processData(data, size.width, size.height);
        if (result == null) {
            return;
        }
        mSpotting = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mShowRect) {
            return;
        }
        // This stub draws a plain green square three fifths of the shorter side. The library draws
        // its configurable scan box in a separate ScanBoxView instead.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, mRectPaint);
    }
}
