/*
 * Draws its current drawable as a circle inside a colored ring, and onDraw does not call
 * ImageView's own drawing. onMeasure stores the inner size left after subtracting the border on
 * each side. On every pass onDraw converts the drawable to a bitmap, scales it to cover that inner
 * area, and wraps it in a shader offset by the border. It then paints the ring circle and the
 * image circle on top of it.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleBorderImageView extends ImageView {

    private Paint paint;
    private Paint paintBorder;
    private BitmapShader shader;
    private Bitmap image;

    private int viewWidth;
    private int viewHeight;

    private int borderWidth = 2;
    private int borderColor = Color.parseColor("#ccdb28");

    public CircleBorderImageView(Context context) {
        super(context);
        setup();
    }

    public CircleBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CircleBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);

        paintBorder = new Paint();
        setBorderColor(borderColor);
        paintBorder.setAntiAlias(true);

        // Replaces the default of 2 with 5dp converted to pixels, for example 15 px at a display
        // density of 3.0.
        this.borderWidth = dipToPixels(5);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (paintBorder != null)
            paintBorder.setColor(borderColor);

        this.invalidate();
    }

    /**
     * Bitmap drawables return their bitmap directly; any other drawable is rasterized at its
     * intrinsic size. Bitmap.createBitmap throws IllegalArgumentException when that size is zero
     * or negative, as for a plain color drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private boolean loadBitmap() {

        Drawable drawable = getDrawable();
        if (drawable == null)
            return false;

        try {
            // Catching that failure means a drawable with no intrinsic size simply draws nothing.
            image = drawableToBitmap(drawable);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        if (image != null)
            return true;

        return false;
    }

    /**
     * Center crop: for a 200x100 source into 80x80, xScale is 0.4 and yScale 0.8. The larger
     * scale, 0.8, gives 160x80 placed at left -40, which cuts equal slices from both sides.
     * Returns null if allocating the target bitmap runs out of memory.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = null;
        try {
            dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(source, null, targetRect, null);
        } catch (OutOfMemoryError e){
        }

        return dest;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The bitmap is rebuilt and rescaled on every draw, so a changed drawable shows with no
        // extra bookkeeping.
        if (!loadBitmap())
            return;

        // Skips drawing until onMeasure has left a positive inner size, for example when the view
        // is no wider than twice the border.
        if (viewWidth <= 0 || viewHeight <= 0)
            return;

        if (image != null) {

            Bitmap bitmap = scaleCenterCrop(image, viewWidth, viewHeight);//circular_image
            if (bitmap != null) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix shaderMatrix = new Matrix();
                // Shifting the shader by the border width lines the bitmap's origin up with the
                // top-left corner of the inner area.
                shaderMatrix.setTranslate(borderWidth, borderWidth);
                shader.setLocalMatrix(shaderMatrix);
                paint.setShader(shader);
            }

            // A 100 px tall view with a 10 px border gives viewHeight 80 and circleCenter 40. The
            // ring is then centred at 50 with radius 50, and the image circle at 50 with radius
            // 40, leaving a 10 px ring.
            int circleCenter = viewHeight / 2;
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter + borderWidth, paintBorder);

            // If cropping failed, only the ring is drawn.
            if (bitmap != null)
                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, circleCenter, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

        viewWidth = width - (borderWidth * 2);
        viewHeight = height - (borderWidth * 2);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // A spec that is not exact falls back to the inner size from the previous pass, which is 0
        // before any exact measure.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = viewWidth;
        }

        return result;
    }

    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {

        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = viewHeight;
        }

        return result;
    }

    private int dipToPixels(int dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

}
