/*
 * Draws text as a sticker whose box is measured from the text itself: the widest line plus padding
 * by the summed line heights plus padding. setText and the measuring setters recompute that box
 * through initSize. resizeText then shrinks the text size from 12sp toward 6sp until the wrapped
 * text fits the box, trims to an ellipsis if it still overflows, and builds the StaticLayout that
 * draw renders through the sticker matrix. Text must be set before any measuring setter runs, and
 * resizeText must run before draw, because only it creates mStaticLayout.
 */
package com.talratia.inzboiehjo.zihghtz.view.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

@Deprecated
public class TextSticker extends Sticker {
    /**
     * Markers for setText(String, String): the dot and diamond are put literally in front of each
     * line, while "x" and "y" only choose Arabic or Chinese numbering.
     */
    public static final String TEXT_BULLETS_DOT = "•";//点列表  •
    public static final String TEXT_BULLETS_DIAMOND = "⬪";//菱形列表⬪
    public static final String TEXT_BULLETS_NUM = "x";//数字排序
    public static final String TEXT_BULLETS_NUM_TXT = "y";//数字中文排序
    private static final String mEllipsis = "\u2026";
    private final Context mContext;
    /**
     * 文字左右预留间距
     */
    private final int padding;
    /**
     * 文字默认高度
     */
    private int mHeight;

    /**
     * 文字默认宽度
     */
    private int mWidth;

    /**
     * Fixed at 0 by the constructor and used only by the layout that measures the ellipsis case.
     */
    private final float mLineSpacingExtra;
    private float mLineSpacingMultiplier = 1.0f;

    /**
     * Used only for the drawn layout; every measuring layout uses ALIGN_NORMAL.
     */
    private Alignment mAlignment;

    private int mAlpha = 255;

    /**
     * Holds the size in sp as passed to setTextSize; the paint holds the pixel value.
     */
    private float mTextSize;

    private int mTextColor = Color.BLACK;

    /**
     * Bounds for resizeText in pixels, 12sp and 6sp converted in the constructor.
     */
    private final float mMaxTextSizePixels;
    // Final instance variable initialized in constructors.
    private final float mMinTextSizePixels;
    // 间距
    private float mLetterSpacing = 0F;

    private boolean isUnderline = false;

    private boolean isStrikeThru = false;

    /**
     * mTextNoBullets is the raw text, mTextBullets the chosen marker, and mText the text with
     * markers that is measured and drawn.
     */
    private String mTextBullets = "", mTextNoBullets = "";

    private StaticLayout mStaticLayout;


    /**
     * scaledDensity includes the user's font scale, e.g. at 3.0 a size of 12sp becomes 36px.
     */
    private float convertSpToPx(float sp) {
        return sp * mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    private String mText;

    /**
     * Shared by measuring and drawing; getTextHeightPixels changes its text size, so resizeText
     * sets the final size again at the end.
     */
    private final TextPaint mTextPaint;


    /**
     * Wraps the text at the given width and returns the layout's total height at the given pixel
     * size.
     */
    private int getTextHeightPixels(CharSequence source, int availableWidthPixels,
                                    float textSizePixels) {
        mTextPaint.setTextSize(textSizePixels);
        StaticLayout layout = new StaticLayout(source, mTextPaint, availableWidthPixels,
                Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, 0f, true);
        // Return the text height.
        return layout.getHeight();
    }

    /**
     * Padding is 10dp; the matrix is created here because every mapping method in Sticker uses it,
     * and the paint starts at the maximum size.
     */
    public TextSticker(@NonNull Context context) {
        mLineSpacingExtra = 0;
        this.mContext = context;
        this.padding = QMUIDisplayHelper.dp2px(context, 10);

        matrix = new Matrix();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mMinTextSizePixels = convertSpToPx(6);
        mMaxTextSizePixels = convertSpToPx(12);
        mAlignment = Alignment.ALIGN_CENTER;
        mTextPaint.setTextSize(mMaxTextSizePixels);
    }


    public String getText() {
        return mText;
    }

    private void initSize() {
        String[] lines = mText.split("\n");
        mWidth = 0;
        mHeight = 0;
        for (String line : lines) {
            Rect bounds = new Rect();
            mTextPaint.getTextBounds(line, 0, line.length(), bounds);
            if (mWidth < bounds.width()) {
                mWidth = bounds.width();
            }
            mHeight += bounds.height();
        }
        // Padding is added once to each dimension, not once per side.
        mWidth += padding;
        mHeight += padding;
    }

    /**
     * Remeasures the box because letter spacing changes line widths.
     */
    public void setLetterSpacing(float mLetterSpacing) {
        this.mLetterSpacing = mLetterSpacing;
        mTextPaint.setLetterSpacing(mLetterSpacing);
        initSize();
    }

    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    /**
     * Only a paint flag, so the box is not remeasured.
     */
    public void setStrikeThruLine(boolean isStrikeThru) {
        this.isStrikeThru = isStrikeThru;
        mTextPaint.setStrikeThruText(isStrikeThru);
    }

    public boolean isStrikeThru() {
        return isStrikeThru;
    }

    public void setUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
        mTextPaint.setUnderlineText(isUnderline);
    }

    public boolean getUnderline() {
        return isUnderline;
    }

    /**
     * Leaves mTextBullets unchanged and remeasures the box.
     */
    public void setText(String text) {
        mTextNoBullets = text;
        mText = text;
        initSize();
    }

    public String getTextNoBullets() {
        return mTextNoBullets;
    }


    public String getTextBullets() {
        return mTextBullets;
    }

    /**
     * With TEXT_BULLETS_NUM, numbering starts at 1, so "a\nb" becomes "1.a\n2.b". Empty bullets
     * keep the plain text.
     */
    public void setText(String textNoBullets, String textBullets) {
        mTextNoBullets = textNoBullets;
        mTextBullets = textBullets;
        if (TextUtils.isEmpty(textBullets)) {
            mText = textNoBullets;
        } else {
            StringBuilder builder = new StringBuilder();
            String[] lines = mTextNoBullets.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Numbering counts from 1 by line index.
                if (TextUtils.equals(textBullets, TEXT_BULLETS_NUM)) {
                    builder.append(i + 1);
                    builder.append(".");
                } else if (TextUtils.equals(textBullets, TEXT_BULLETS_NUM_TXT)) {
                    // Only the first 20 lines get Chinese numerals; the 21st line and later get
                    // "**." instead.
                    if (i < numTxtArr.length) {
                        builder.append(numTxtArr[i]);
                    } else {
                        builder.append("**.");
                    }

                } else {
                    // Any other marker is put in front as is, e.g. "•" turns "a" into "•a".
                    builder.append(textBullets);
                }
                builder.append(lines[i]);
                // The separator goes only between lines, so no trailing newline is added.
                if (i < lines.length - 1) {
                    builder.append("\n");
                }
            }
            mText = builder.toString();
        }

        initSize();
    }

    private String[] numTxtArr = {
            "一.", "二.", "三.", "四.", "五.", "六.", "七.", "八.", "九.", "十.", "十一.",
            "十二.", "十三.", "十四.", "十五.", "十六.", "十七.", "十八.", "十九.", "二十."
    };

    /**
     * Unscaled size from initSize; Sticker.getWidth(Matrix) multiplies it by the matrix scale.
     */
    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // After concat, the translate is in the sticker's own space and centers the layout
        // vertically, e.g. box 72 and layout 60 shift it down by 6.
        canvas.translate(0f, (getHeight() / 2) - (mStaticLayout.getHeight() / 2));
        mStaticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // mAlpha mirrors the paint alpha. A later setTextColor replaces the paint's alpha but does
        // not change mAlpha.
        mAlpha = alpha;
        mTextPaint.setAlpha(alpha);
    }

    public int getAlpha() {
        return mAlpha;
    }

    /**
     * The size remeasures the box through initSize, but resizeText later sets its own drawing size
     * between the two bounds.
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(convertSpToPx(textSize));
        initSize();
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        mTextPaint.setColor(textColor);
    }

    public int getTextColor() {
        return mTextColor;
    }



    public Alignment getAlignment() {
        return mAlignment;
    }
    /**
     * Rebuilds the layout so the new alignment is used.
     */
    public void setTextAlign(Alignment alignment) {
        mAlignment = alignment;
        resizeText();
    }

    /**
     * Only changes the paint, so the box is not remeasured here.
     */
    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return mTextPaint.getTypeface();
    }


    /**
     * Fits the current text into the box set by initSize and rebuilds the drawn layout.
     */
    public void resizeText() {
        final int availableHeightPixels = getHeight();

        final int availableWidthPixels = getWidth();

        CharSequence text = getText();

        // Safety check
        // (Do not resize if the view does not have dimensions or if there is no text)
        if (text == null || text.length() <= 0 || availableHeightPixels <= 0
                || availableWidthPixels <= 0 || mMaxTextSizePixels <= 0) {
            // Returns without building a layout when there is no text or no box.
            return;
        }

        // Steps down 2px at a time from the maximum, e.g. 36, 34 and so on to 18 at a
        // scaledDensity of 3. Math.max clamps the last step, so the equality test below can match
        // the minimum exactly.
        float targetTextSizePixels = mMaxTextSizePixels;
        int targetTextHeightPixels =
                getTextHeightPixels(text, availableWidthPixels, targetTextSizePixels);

        // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
        while (((targetTextHeightPixels > availableHeightPixels)
                && (targetTextSizePixels > mMinTextSizePixels))) {

            // 减少缩放
            targetTextSizePixels = Math.max(targetTextSizePixels - 2, mMinTextSizePixels);

            targetTextHeightPixels =
                    getTextHeightPixels(text, availableWidthPixels, targetTextSizePixels);
        }
        // If we had reached our minimum text size and still don't fit, append an ellipsis
        if (targetTextSizePixels == mMinTextSizePixels
                && targetTextHeightPixels > availableHeightPixels) {
            // Make a copy of the original TextPaint object for measuring
            TextPaint textPaintCopy = new TextPaint(mTextPaint);
            textPaintCopy.setTextSize(targetTextSizePixels);
            // Measure using a StaticLayout instance.
            StaticLayout staticLayout = new StaticLayout(text, textPaintCopy, availableWidthPixels,
                    Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineSpacingExtra, false);
            if (staticLayout.getLineCount() > 0) {
                // getLineForVertical gives the line at the box's bottom edge, so the line before
                // it is the last one kept; if the first line already crosses the bottom, it gives
                // -1 and nothing is trimmed.
                int lastLine = staticLayout.getLineForVertical(availableHeightPixels) - 1;
                if (lastLine >= 0) {
                    int startOffset = staticLayout.getLineStart(lastLine);
                    int endOffset = staticLayout.getLineEnd(lastLine);
                    float lineWidthPixels = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = textPaintCopy.measureText(mEllipsis);

                    // Trim characters off until we have enough room to draw the ellipsis
                    while (availableWidthPixels < lineWidthPixels + ellipseWidth) {
                        // Removes one character from the end of that line per pass and measures
                        // again from the line's start.
                        lineWidthPixels = textPaintCopy.measureText(
                                text.subSequence(startOffset, --endOffset + 1).toString());
                    }
                    // setText replaces both mText and mTextNoBullets with the trimmed text plus
                    // the ellipsis, and remeasures the box.
                    setText(text.subSequence(0, endOffset) + mEllipsis);
                }
            }
        }

        // Restores the chosen size, because the measuring calls above changed the shared paint.
        mTextPaint.setTextSize(targetTextSizePixels);
        // The layout wraps at the box width, uses the current alignment and is what draw renders.
        mStaticLayout = new StaticLayout(getText(), mTextPaint, getWidth(), mAlignment, mLineSpacingMultiplier, 0.0f, true);
    }

    /**
     * 设置文字行间距
     */
    public void setLineSpacingMultiplier(float mLineSpacingMultiplier) {
        // Rebuilds the layout so the new spacing takes effect.
        this.mLineSpacingMultiplier = mLineSpacingMultiplier;
        resizeText();
    }

    /**
     * 获取行间距
     */
    public float getLineSpacingMultiplier() {
        return mLineSpacingMultiplier;
    }
}
