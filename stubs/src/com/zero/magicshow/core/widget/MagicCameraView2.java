// Stand-in for MagicShow's MagicCameraView2 (com.zero.magicshow, a camera library not served by a
// registry): a camera is a device, so the preview is a drawn test scene (a face on a gradient,
// mirrored for the front camera, brighter with the flash on). takePhoto renders it at the view's
// size and hands the Bitmap to the TakePhotoListener.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zero.magicshow.common.base.MagicBaseView;
import com.zero.magicshow.core.camera.CameraEngine2;

public class MagicCameraView2 extends MagicBaseView {
    /** The camera frame, portrait 3:4. */
    private static final float FRAME_W = 720f, FRAME_H = 960f;

    public interface TakePhotoListener {
        void onTakePhoto(Bitmap bitmap);
    }

    private final CameraEngine2 cameraEngine2 = new CameraEngine2(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TakePhotoListener takePhotoListener;
    private boolean backCamera = true;

    public MagicCameraView2(Context context) {
        super(context);
    }

    public CameraEngine2 getCameraEngine2() {
        return cameraEngine2;
    }

    public void setIsBackCamera(boolean backCamera) {
        this.backCamera = backCamera;
        cameraEngine2.setFlashlight(false);
        invalidate();
    }

    public boolean isBackCamera() {
        return backCamera;
    }

    /** Switches between the front and back camera; true when the front one is now in use. */
    public boolean switchCamera() {
        setIsBackCamera(!backCamera);
        return !backCamera;
    }

    public void setTakePhotoListener(TakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    /** Called by the engine: the current preview as a photo, or null before the view has a size. */
    public void deliverPhoto() {
        Bitmap photo = null;
        if (getWidth() > 0 && getHeight() > 0) {
            photo = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawPreview(new Canvas(photo));
        }
        if (takePhotoListener != null) {
            takePhotoListener.onTakePhoto(photo);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cameraEngine2.startPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        cameraEngine2.stopPreview();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraEngine2.isPreviewing()) {
            drawPreview(canvas);
        }
    }

    private void drawPreview(Canvas canvas) {
        RectF frame = frameRect(FRAME_W, FRAME_H);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(frame.left, frame.top);
        canvas.scale(frame.width() / FRAME_W, frame.height() / FRAME_H);
        if (!backCamera) {
            canvas.scale(-1f, 1f, FRAME_W / 2, 0f);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, FRAME_W, FRAME_H, Color.rgb(70, 110, 170), Color.rgb(200, 215, 235), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, FRAME_W, FRAME_H, paint);
        paint.setShader(null);
        // Shoulders, face, hair, eyes and mouth; the left eye winks so the mirror shows.
        paint.setColor(Color.rgb(40, 50, 70));
        canvas.drawOval(new RectF(110, 700, 610, 1200), paint);
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawOval(new RectF(230, 260, 490, 620), paint);
        paint.setColor(Color.rgb(50, 35, 30));
        canvas.drawArc(new RectF(220, 230, 500, 480), 180, 180, true, paint);
        canvas.drawRect(285, 405, 335, 415, paint);
        canvas.drawCircle(410, 410, 16, paint);
        paint.setColor(Color.rgb(190, 80, 80));
        canvas.drawArc(new RectF(310, 500, 410, 560), 0, 180, false, paint);
        if (cameraEngine2.isFlashOn()) {
            canvas.drawColor(Color.argb(70, 255, 255, 255));
        }
        canvas.restore();
    }
}
