package com.talratia.inzboiehjo.zihghtz.view.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Sticker interface. The class that implements this interface can be added to
 * {@link StickerView#addSticker(Sticker)}
 */
@Deprecated
public abstract class  Sticker {

    protected boolean isFlippedHorizontally;
    protected boolean isFlippedVertically;

    /**
     * Not created here. A subclass must assign it in its constructor, because the mapping, reset,
     * set and contains methods dereference it.
     */
    protected Matrix matrix;

    /**
     * Scratch buffer reused by getMatrixValue so that reading a value does not allocate.
     */
    private final float[] matrixValues = new float[9];

    /**
     * The angle in degrees, sign flipped so a positive Matrix.setRotate angle comes back positive.
     * For a 90° rotation MSKEW_X is -1 and MSCALE_X is 0, so atan2 gives -90 and the result is 90.
     */
    private float getMatrixAngle(@NonNull Matrix matrix) {
        return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)) *
                (180 / Math.PI));
    }

    /**
     * Gives the length of the first column, which is the uniform scale for rotate-and-scale
     * matrices. For scale 2 rotated 90°, MSCALE_X is 0 and MSKEW_Y is 2, so the result is 2. Only
     * the x axis is measured, so a non-uniform y scale is ignored.
     */
    private float getMatrixScale(@NonNull Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * Each call refills the shared matrixValues buffer and reads one entry from it.
     */
    private float getMatrixValue(@NonNull Matrix matrix, @IntRange(from = 0, to = 9) int valueIndex) {
        matrix.getValues(matrixValues);

        return matrixValues[valueIndex];
    }

    private float minWidth;
    private float minHeight;

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Draw the sticker image to the given canvas.
     *
     * @param canvas the canvas to draw.
     */
    public abstract void draw(@NonNull Canvas canvas);

    /**
     * Set drawing alpha for the sticker.
     *
     * @param alpha the alpha int the range of [0, 255]
     */
    public abstract
    @NonNull
    void setAlpha(@IntRange(from = 0, to = 255) int alpha);

    /**
     * Get the width of sticker image, without any transformation.
     *
     * @return the width of the sticker.
     */
    public abstract int getWidth();

    /**
     * Get the height of sticker image, without any matrix transformation.
     *
     * @return the height of the sticker.
     */
    public abstract int getHeight();


    /**
     * 释放资源
     */
    public void release(){

    }

    public Sticker(){ }

    /**
     * Get the width of sticker image, with any matrix transformation.
     *
     * @param matrix used to transform sticker image.
     * @return the width of the sticker.
     */
    public float getWidth(@NonNull Matrix matrix) {
        // The untransformed width times the matrix scale, independent of rotation. A width of 100
        // at scale 1.5 gives 150.
        return getMatrixScale(matrix) * getWidth();
    }

    /**
     * Get the height of sticker image, with any matrix transformation.
     *
     * @param matrix used to transform sticker image.
     * @return the height of the sticker.
     */
    public float getHeight(@NonNull Matrix matrix) {
        return getMatrixScale(matrix) * getHeight();
    }

    /**
     * Get the center point of the sticker image.
     *
     * @return the center point of the sticker.
     */
    public @NonNull
    PointF getCenterPoint() {
        // In untransformed coordinates. A width of 100 and height of 40 give (50, 20).
        return new PointF(getWidth() / 2F, getHeight() / 2F);
    }

    /**
     * Get the center point of the sticker image, transformed by the {@link #matrix}
     *
     * @return the center point of the sticker.
     */
    public @NonNull
    PointF getMappedCenterPoint() {
        PointF point = getCenterPoint();
        float[] tmp = getMappedPoints(new float[] {point.x, point.y});

        return new PointF(tmp[0], tmp[1]);
    }

    /**
     * Get the 4 edge points of the original sticker image.
     *
     * The points are in the order: left-top, right-top, left-bottom, right-bottom.
     *
     * @return 4 edge points of the original drawable.
     */
    public @NonNull
    float[] getBoundPoints() {
        float arr[];
        // A flip swaps the corners, so after mapping, index 0 is still the corner that appears at
        // the left-top. A horizontal flip swaps the x values; a vertical flip swaps the rows.
        if (!isFlippedHorizontally) {
            if (!isFlippedVertically) {
                arr = new float[] {
                        0, 0,
                        getWidth(), 0,
                        0, getHeight(),
                        getWidth(), getHeight(),
                };
            } else {
                arr = new float[] {
                        0, getHeight(),
                        getWidth(), getHeight(),
                        0, 0,
                        getWidth(), 0,
                };
            }
        } else {
            if (!isFlippedVertically) {
                arr = new float[] {
                        getWidth(), 0,
                        0, 0,
                        getWidth(), getHeight(),
                        0, getHeight(),
                };
            } else {
                arr = new float[] {
                        getWidth(), getHeight(),
                        0, getHeight(),
                        getWidth(), 0,
                        0, 0
                };
            }
        }

        return arr;
    }

    /**
     * Map the src points by the matrix, and return the mapped points.
     *
     * @param src the source points which will apply the matrix.
     * @return the transformed points which have been transformed by the matrix.
     */
    public @NonNull
    float[] getMappedPoints(@NonNull float[] src) {
        // src holds x,y pairs, and the result has the same length.
        float[] dst = new float[src.length];
        matrix.mapPoints(dst, src);

        return dst;
    }

    /**
     * Get the 4 edge point of sticker image, transformed by the {@link #matrix}.
     *
     * The points are in the order: left-top, right-top, left-bottom, right-bottom.
     *
     * @return 4 edge point of the sticker image.
     */
    public @NonNull
    float[] getMappedBoundPoints() {
        // 4 corners times 2 coordinates.
        float[] dst = new float[8];
        matrix.mapPoints(dst, getBoundPoints());

        return dst;
    }

    /**
     * Reset the {@link #matrix} to initial state.
     */
    public void resetMatrix() {
        matrix.reset();
    }

    /**
     * Set the sticker matrix with a given matrix.
     *
     * @param matrix the matrix which will be used to set to {@link #matrix}
     */
    public void setMatrix(@NonNull Matrix matrix) {
        // Copies the values into the existing instance, so a Matrix obtained earlier from
        // getMatrix keeps tracking the sticker.
        this.matrix.set(matrix);
    }

    /**
     * Get the {@link #matrix}
     *
     * @return the matrix for the sticker.
     */
    public @NonNull
    Matrix getMatrix() {
        // Returns the live instance. Changing it moves the sticker.
        return matrix;
    }

    /**
     * Get the current angle of this sticker.
     *
     * @return the current angle of this sticker.
     */
    public float getCurrentAngle() {
        return getMatrixAngle(matrix);
    }

    /**
     * Return true if sticker touched the point(x, y), otherwise return false.
     *
     * @param x the test point to check.
     * @param y the test point to check.
     * @return true if sticker touched the point(x, y), otherwise return false.
     */
    public boolean contains(float x, float y) {
        // Rotates both the corners and the touch point back by the current angle. The sticker then
        // lies axis-aligned, and a plain rectangle test works even when it is rotated.
        Matrix tempMatrix = new Matrix();
        tempMatrix.setRotate(-getCurrentAngle());

        float[] mappedBounds = new float[8];
        float[] tempPoint = new float[2];
        tempMatrix.mapPoints(mappedBounds, getMappedBoundPoints());
        tempMatrix.mapPoints(tempPoint, new float[] {x, y});

        RectF area = StickerUtils.trapToRect(mappedBounds);

        return area.contains(tempPoint[0], tempPoint[1]);
    }

    /**
     * Determine if the sticker is flipped horizontally.
     *
     * @return true if the sticker is flipped horizontally.
     */
    public boolean isFlippedHorizontally() {
        return isFlippedHorizontally;
    }

    /**
     * Set the sticker flip horizontal with a given boolean value.
     *
     * @param flipHorizontally flip horizontally or not.
     */
    public void setFlippedHorizontally(boolean flipHorizontally) {
        isFlippedHorizontally = flipHorizontally;
    }

    /**
     * Determine if the sticker is flipped vertically.
     *
     * @return true if the sticker is flipped vertically.
     */
    public boolean isFlippedVertically() {
        return isFlippedVertically;
    }

    /**
     * Set the sticker flip vertical with a given boolean value.
     *
     * @param flippedVertically flip vertical or not.
     */
    public void setFlippedVertically(boolean flippedVertically) {
        isFlippedVertically = flippedVertically;
    }

}
