package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Strokes are drawn into an offscreen bitmap. Nothing is drawn or recorded until createCanvas
 * supplies one.
 */
public class DrawingView extends View implements View.OnTouchListener {

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint bitmapPaint, paint;
    private Path path;

    /**
     * Thicknesses of pen in pixels
     * Defines possible options thicknesses for the draw pen
     * Out of the suggested thicknesses you should pick one
     */
    private int strokeWidths[] = new int[]{10, 15, 40};

    public DrawingView(Context context) {
        this(context, null, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Creating empty drawing path
        path = new Path();

        // Create paint instance with specific configuration
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The default pen is the middle width, 15 px.
        paint.setStrokeWidth(strokeWidths[1]);

        // Paint instance for the bitmap
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    /**
     * Erases any user drawings on the canvas and return it to an empty state
     */
    public void clear() {
        if (canvas == null) {
            return;
        }
        // CLEAR makes every pixel transparent, so views beneath this one show through again.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    /**
     * Sets the paint color for the brush
     * Brush will paint any drawing that will be done from now on with
     * the new color provided.
     * @param color as ARGB color
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    void createCanvas(int w, int h) {
        // Replaces any previous bitmap and discards its strokes; w and h must be positive for
        // createBitmap.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Guardian
        if (bitmap == null) {
            return;
        }

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The in-progress path is drawn over the committed bitmap.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Guardian
        if (canvas == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // The whole path so far is redrawn into the bitmap on every move.
                canvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
                canvas.drawPath(path, paint);
                // The path is reset after committing, so onDraw stops drawing it separately and
                // the next stroke starts fresh.
                path.reset();
                break;
            default:
                // Other actions are not consumed and trigger no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
