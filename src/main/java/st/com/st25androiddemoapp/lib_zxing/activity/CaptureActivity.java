/*
 * onCreate opens the camera, registers this activity for preview frames and waits for the preview
 * surface. surfaceCreated attaches the surface and starts the preview. Each frame's luminance is
 * decoded in onPreviewFrame, and the first successful read ends the activity. Every exit goes
 * through finishWith with RESULT_OK, so callers must check result_type. onDestroy releases the
 * camera.
 */
package st.com.st25androiddemoapp.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import st.com.st25androiddemoapp.R;

/**
 * Shows the camera's preview and decodes its frames until a QR code is read. Finishes with
 * result_type 1 and result_string, or with result_type 2 when the camera cannot be opened or the
 * user backs out.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        try {
            // open returns null when there is no back-facing camera and throws when the camera
            // cannot be opened; both cases end with type 2.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finishWith(2, null);
            // Returning here stops a callback being set on a null camera.
            return;
        }
        camera.setPreviewCallback(this);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finishWith(2, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after finish and before onDestroy; without this check a later
        // decoded frame would call finishWith again.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Treats the whole frame as the crop, without mirroring. This relies on the default NV21
        // preview format, whose first width*height bytes are luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            finishWith(1, reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(2, null);
    }

    private void finishWith(int type, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", type);
        bundle.putString("result_string", text);
        // RESULT_OK is set on failure too; only result_type tells success (1) from failure (2).
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // The callback is cleared first, so no frame reaches onPreviewFrame after the camera
            // is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
