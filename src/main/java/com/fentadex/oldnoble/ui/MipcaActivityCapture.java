/*
 * Scans a QR code from the camera preview. Each frame arrives in onPreviewFrame, at most one frame
 * at a time is decoded on the shared pool, and a decoded text comes back to handleMessage, which
 * opens the registration screen with it. The camera is opened in onResume and released in onPause.
 * The preview is bound to the surface by whichever of the camera or the surface becomes ready
 * last. Once scanned is set, the camera is closed and is not reopened for this screen.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.RegistForFree;
import com.fentadex.oldnoble.util.HelpClass;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 扫描服务商二维码:相机预览帧在后台线程解码,解出后打开注册页并带上服务商号。
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    /**
     * The what value for a decoded text. The decoder thread sends it and handleMessage acts on it.
     */
    private static final int DECODE_SUCCEEDED = 1;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth, previewHeight;
    /**
     * Set in the frame callback and cleared on a pool thread, hence volatile. While it is true,
     * new frames are dropped.
     */
    private volatile boolean decoding = false;
    /**
     * Set only in handleMessage. It stops further frames and stops the camera from reopening after
     * a result.
     */
    private boolean scanned = false;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void initWidget() {
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MipcaActivityCapture");
        MobclickAgent.onResume(this);
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
        MobclickAgent.onPageEnd("MipcaActivityCapture");
        MobclickAgent.onPause(this);
    }

    private void openCamera() {
        // After a successful scan the activity is finishing, so a resume in between must not take
        // the camera again.
        if (scanned) {
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is busy or not permitted, and
            // returns null on a device without a back camera. Both cases end the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showShortToast("无法打开摄像头");
            finishActivity();
            return;
        }
        // The preview size is read once here and used to read every frame as width by height
        // luminance bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated binds it later.
        if (hasSurface) {
            setPreviewDisplay(surfaceHolder);
        }
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first, so no frame arrives for a camera that is about to be
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            setPreviewDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // 上一帧还在解码时丢弃此帧
        if (data == null || decoding || scanned) {
            return;
        }
        decoding = true;
        // Local copies are taken so the decoder task uses the size that was current for this
        // frame.
        final int frameWidth = previewWidth;
        final int frameHeight = previewHeight;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // NV21 预览帧的前 width*height 字节是亮度
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                            frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false);
                    Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    handler.obtainMessage(DECODE_SUCCEEDED, result.getText()).sendToTarget();
                } catch (Exception e) {
                    // 此帧没有二维码
                } finally {
                    // reset clears the reader between frames. Clearing decoding in finally lets
                    // the next frame through whether or not this one held a code.
                    reader.reset();
                    decoding = false;
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case DECODE_SUCCEEDED:
            // A second result can arrive if a later frame decodes before this message is handled.
            // The flag makes only the first one count.
            if (!scanned) {
                scanned = true;
                closeCamera();
                Intent intent = new Intent(this, RegistForFree.class);
                intent.putExtra("key", HelpClass.FromMipcaKey);
                intent.putExtra("result", (String) msg.obj);
                startActivity(intent);
                finishActivity();
            }
            break;
        default:
            break;
        }
        return super.handleMessage(msg);
    }
}
