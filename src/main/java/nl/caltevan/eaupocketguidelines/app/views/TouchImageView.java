/*
 * Zooms the image by pinch. Every touch goes to a ScaleGestureDetector, whose listener scales
 * mMatrix around the fingers' focus and keeps mScale, the total zoom, within 1 to MAX_SCALE.
 */
package nl.caltevan.eaupocketguidelines.app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image zooms with two fingers, between its fitted size and MAX_SCALE times that.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private ScaleGestureDetector mScaleDetector;
    private Matrix mMatrix = new Matrix();
    private float mScale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getScaleType() != ScaleType.MATRIX) {
                // start from the fitted image as it is shown now
                mMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
            }
            // Clamp, then apply only the step that remains. At mScale 3.5 a factor of 1.5 gives
            // 5.25, clamped to 4, so the matrix scales by 4 / 3.5, about 1.14. Pinching in at 1
            // gives a factor of 1, so nothing changes.
            float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
            float factor = newScale / mScale;
            mScale = newScale;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(mMatrix);
            return true;
        }
    }
}
