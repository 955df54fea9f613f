/*
 * Gives the first child of a LinearLayout pinch-zoom, one- and two-finger dragging, flinging and
 * double-tap zoom by setting that child's scale and translation properties. A touch listener sends
 * each event to a VelocityTracker, a ScaleGestureDetector and a GestureDetector. Drags add to dx
 * and dy, pinches multiply scale, and applyScaleAndTranslation pushes these values onto the child.
 * When the gesture ends, fling animations carry the motion on and hand over to springs once the
 * child reaches its edge limit; their end listeners copy the child's final translation back into
 * dx and dy. A double tap animates between minimum and maximum zoom, and the zooming flag keeps
 * touch updates and flings off the child while it runs.
 */
package com.velnetia.printage.components;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.velnetia.printage.models.DimensionInfo;

import static java.lang.Math.abs;
import static java.lang.Math.signum;

public class ZoomLayout extends LinearLayout implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Set to ZOOM when a second finger goes down, to DRAG on every move or finger lift, and to
     * NONE when the gesture ends. Because each move resets it to DRAG, a pinch that starts at
     * scale 1 reaches the child only once scale rises above MIN_ZOOM.
     */
    private Mode mode = Mode.NONE;

    /**
     * Bounds for scale, enforced in onScale. MIN_ZOOM is also the double-tap target when the view
     * is already zoomed in, and any scale above it counts as zoomed in.
     */
    private static float MIN_ZOOM = 1f;
    private static float MAX_ZOOM = 3f;
    /**
     * Captured when the class loads, so it stays 3 and is passed to setSuperSample.
     */
    private static final float ZOOM_RATIO = MAX_ZOOM;
    /**
     * Read once when the class loads. Later changes to the page size do not affect these
     * thresholds, though ACTION_POINTER_UP reads the live size.
     */
    private static final float DELTAX = DimensionInfo.layout.pageWidth;
    private static final float DELTAY = DimensionInfo.layout.pageHeight;

    /**
     * Scale wanted for the child. Pinch, double-tap end and reset all write it.
     */
    private float scale = 1f;
    /**
     * Zero means no factor has been recorded since the last sign reset in onScale.
     */
    private float lastScaleFactor = 0f;

    /**
     * Accumulated child translation in pixels. After each animation it is overwritten from the
     * child's real translation, so later drags continue from where the animation stopped.
     */
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Anchor position of the previous event, used to compute single-finger deltas.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;

    private VelocityTracker velocityTracker;
    private FlingAnimation flingAnimationX;
    private FlingAnimation flingAnimationY;
    private SpringAnimation springAnimationX;
    private SpringAnimation springAnimationY;
    /**
     * Last fling velocity, passed to the spring as its start velocity so the handover keeps the
     * same speed.
     */
    private float currentVx = 0f;
    private float currentVy = 0f;

    /**
     * Divisor for the unscaled size in the edge limits. At 1, each limit is half the extra size
     * that zoom adds.
     */
    private float imageRatio = 1f;
    /**
     * True only while the double-tap animation runs.
     */
    private boolean zooming = false;
    /**
     * Set once the supersample request has been made, so it is sent only once. Only
     * initScaleAndTranslation clears it.
     */
    private boolean updateImage = false;


    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init(Context context) {
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, this);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Recording happens before the switch, so the event that ends a gesture is
                // included in the final velocity.
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionEvent);
                }

                // Masking removes the pointer-index bits, so a second or third finger still
                // matches POINTER_DOWN and POINTER_UP.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // The tracker is reused if it exists and is obtained otherwise; it is
                        // recycled when the gesture ends.
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        } else {
                            velocityTracker.clear();
                        }
                        prevDx = motionEvent.getX();
                        prevDy = motionEvent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        mode = Mode.ZOOM;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        mode = Mode.DRAG;
                        // Units of 1000 give pixels per second. The gesture-ending branch reads
                        // these values for the fling.
                        velocityTracker.computeCurrentVelocity(1000);
                        int pointerCount = motionEvent.getPointerCount();
                        if (pointerCount > 0) {

                            if (pointerCount == 1) { /*single finger movement*/
                                float deltaX = motionEvent.getX() - prevDx;
                                float deltaY = motionEvent.getY() - prevDy;
                                // Deltas as large as a page are dropped. Together with the far-off
                                // anchor set on POINTER_UP, this discards the jump after a finger
                                // lifts.
                                if (abs(deltaX) < DELTAX && abs(deltaY) < DELTAY) {
                                    dx = dx + deltaX;
                                    dy = dy + deltaY;
                                }

                            } else { /*multiple finger movement*/
                                // The move is summed from the first batched history sample up to
                                // the current position, per finger.
                                int historySize = motionEvent.getHistorySize();
                                if (historySize > 0) {
                                    float deltaX = 0f;
                                    float deltaY = 0f;

                                    for (int i = 0; i < pointerCount; i++) {
                                        // Adds each finger's step from its newest history sample
                                        // to its current position.
                                        deltaX = deltaX + (motionEvent.getX(i) - motionEvent.getHistoricalX(i, historySize - 1));
                                        deltaY = deltaY + (motionEvent.getY(i) - motionEvent.getHistoricalY(i, historySize - 1));
                                    }

                                    if (historySize > 1) {
                                        for (int j = 0; j < pointerCount; j++) {
                                            // Adds each step between older samples. Example: a
                                            // finger with history 0 then 4 and current 10
                                            // contributes 6 plus 4, which is 10.
                                            for (int k = historySize - 1; k > 0; k--) {
                                                deltaX = deltaX + (motionEvent.getHistoricalX(j, k) - motionEvent.getHistoricalX(j, k - 1));
                                                deltaY = deltaY + (motionEvent.getHistoricalY(j, k) - motionEvent.getHistoricalY(j, k - 1));
                                            }
                                        }
                                    }

                                    // Dividing by the pointer count averages the movement. Two
                                    // fingers that each move 10 px sum to 20, which gives 10.
                                    dx = dx + (deltaX / ((float) pointerCount));
                                    dy = dy + (deltaY / ((float) pointerCount));
                                }
                            }
                        }

                        // Re-anchoring on every move means the next single-finger delta covers
                        // only this event's step.
                        prevDx = motionEvent.getX();
                        prevDy = motionEvent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {

                        // Pushes the anchor about five pages away, so the first single-finger
                        // delta after a finger lifts fails the page-size check and is dropped.
                        // Without this, the view would jump when the remaining finger is not at
                        // the old anchor. With a page width of 100, the anchor is 500, and any
                        // on-page x gives a delta of at least 400. The end of ACTION_MOVE then
                        // re-anchors to the real position.
                        prevDx = DimensionInfo.layout.pageWidth * 5;
                        prevDy = DimensionInfo.layout.pageHeight * 5;
                        mode = Mode.DRAG;
                        break;
                    }
                    default: {
                        // ACTION_UP and any other action end the gesture
                        applyTranslationDamping(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                        releaseVelocityTracker();
                        mode = Mode.NONE;

                        // The next ACTION_DOWN overwrites these before they are used as a drag
                        // anchor.
                        prevDx = dx;
                        prevDy = dy;
                        break;
                    }
                }

                // The detectors run after the switch, so onScale updates scale before the apply
                // below during the same event.
                scaleGestureDetector.onTouchEvent(motionEvent);
                gestureDetector.onTouchEvent(motionEvent);
                if ((mode == Mode.DRAG && scale > MIN_ZOOM) || mode == Mode.ZOOM) {
                    // Stops an enclosing scroll container from taking over the gesture while this
                    // view pans or zooms.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applyScaleAndTranslation();
                }

                return true;
            }
        });
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

        float newScaleFactor = scaleGestureDetector.getScaleFactor();
        // A factor whose sign differs from the previous one is skipped, and the history is
        // cleared, instead of being applied.
        if (lastScaleFactor != 0.0f && signum(newScaleFactor) != signum(lastScaleFactor)) {
            lastScaleFactor = 0f;
        } else {
            scale *= newScaleFactor;
            // Example: scale 2.8 times factor 1.2 gives 3.36, which is clamped to 3.
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = newScaleFactor;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) { }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Toggles zoom in or out with an animation instead of an immediate change.
            applyScaleAndTranslationAnimation();
            return true;
        }
    }

    private void applyScaleAndTranslation() {
        // While the double-tap animator owns the child, touch updates leave it alone and running
        // flings are not cancelled.
        if (!zooming) {
            if (flingAnimationX != null) {
                flingAnimationX.cancel();
                flingAnimationX = null;
            }
            if (flingAnimationY != null) {
                flingAnimationY.cancel();
                flingAnimationY = null;
            }
            if (springAnimationX != null) {
                springAnimationX.cancel();
                springAnimationX = null;
            }
            if (springAnimationY != null) {
                springAnimationY.cancel();
                springAnimationY = null;
            }

            // Supersampling is requested the first time the child leaves the minimum zoom.
            if (scale != MIN_ZOOM && !updateImage) {
                updateImageSize();
            }

            child().setScaleX(scale);
            child().setScaleY(scale);
            child().setTranslationX(dx);
            child().setTranslationY(dy);
        }
    }


    private void applyScaleAndTranslationAnimation() {
        zooming = true;

        if (flingAnimationX != null) {
            flingAnimationX.cancel();
            flingAnimationX = null;
        }
        if (flingAnimationY != null) {
            flingAnimationY.cancel();
            flingAnimationY = null;
        }
        if (springAnimationX != null) {
            springAnimationX.cancel();
            springAnimationX = null;
        }
        if (springAnimationY != null) {
            springAnimationY.cancel();
            springAnimationY = null;
        }

        if (!updateImage) {
            updateImageSize();
        }

        // Zooms out to 1 when zoomed in, and otherwise zooms to 3. Translation always animates
        // back to 0.
        float scale2 = (scale > MIN_ZOOM) ? MIN_ZOOM : MAX_ZOOM;

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, scale2);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale2);
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f);
        PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
        // Animates the child directly, so scale, dx and dy keep their old values until the
        // listener syncs them.
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(child(), pvhScaleX, pvhScaleY, pvhTranslateX, pvhTranslateY);
        animation.setDuration((long) 300);
        animation.start();
        animation.removeAllListeners();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Averages the two axis scales and reads the translation back from the child, so
                // fields match what is on screen for the next gesture.
                scale = (child().getScaleX()+child().getScaleY())/2;
                dx = child().getTranslationX();
                dy = child().getTranslationY();
                zooming = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                scale = (child().getScaleX()+child().getScaleY())/2;
                dx = child().getTranslationX();
                dy = child().getTranslationY();
                zooming = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }


    /**
     * Syncs dx with where the fling stopped. Without this, the next touch update would snap the
     * child back to the old dx.
     */
    private DynamicAnimation.OnAnimationEndListener flingAnimationEndX = new DynamicAnimation.OnAnimationEndListener() {
        @Override
        public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
            dx = child().getTranslationX();
        }
    };

    private DynamicAnimation.OnAnimationEndListener flingAnimationEndY = new DynamicAnimation.OnAnimationEndListener() {
        @Override
        public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
            dy = child().getTranslationY();
        }
    };

    private DynamicAnimation.OnAnimationEndListener springAnimationEndX = new DynamicAnimation.OnAnimationEndListener() {
        @Override
        public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
            dx = child().getTranslationX();
        }
    };

    private DynamicAnimation.OnAnimationEndListener springAnimationEndY = new DynamicAnimation.OnAnimationEndListener() {
        @Override
        public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
            dy = child().getTranslationY();
        }
    };

    private DynamicAnimation.OnAnimationUpdateListener flingAnimationUpdateX = new DynamicAnimation.OnAnimationUpdateListener() {
        @Override
        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            currentVx = velocity;

            float maxDx = getMaxDx();

            // Once the child reaches the edge limit, the fling is stopped and a spring takes over
            // toward that edge.
            if (abs(child().getTranslationX()) >= maxDx && !zooming) {
                if (flingAnimationX != null) {
                    flingAnimationX.cancel();
                    flingAnimationX = null;
                }

                // The spring target is the positive or negative limit, chosen by the side the
                // child went past.
                springAnimationX = new SpringAnimation(child(), DynamicAnimation.TRANSLATION_X, (child().getTranslationX() >= maxDx) ? maxDx : -maxDx);
                // A damping ratio of 1 is critical damping, so the child settles at the edge
                // without bouncing past it. Stiffness 50 makes the return slow.
                springAnimationX.getSpring().setStiffness(50f).setDampingRatio(1f);
                springAnimationX.setStartVelocity(currentVx);
                springAnimationX.removeEndListener(springAnimationEndX);
                springAnimationX.addEndListener(springAnimationEndX);
                springAnimationX.start();
            }
        }
    };

    private DynamicAnimation.OnAnimationUpdateListener flingAnimationUpdateY = new DynamicAnimation.OnAnimationUpdateListener() {
        @Override
        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            currentVy = velocity;

            float maxDy = getMaxDy();

            if (abs(child().getTranslationY()) >= maxDy && !zooming) {
                if (flingAnimationY != null) {
                    flingAnimationY.cancel();
                    flingAnimationY = null;
                }

                springAnimationY = new SpringAnimation(child(), DynamicAnimation.TRANSLATION_Y, (child().getTranslationY() >= maxDy) ? maxDy : -maxDy);
                springAnimationY.getSpring().setStiffness(50f).setDampingRatio(1f);
                springAnimationY.setStartVelocity(currentVy);
                springAnimationY.removeEndListener(springAnimationEndY);
                springAnimationY.addEndListener(springAnimationEndY);
                springAnimationY.start();
            }
        }
    };


    private void applyTranslationDamping(float vx, float vy) {
        // Example: at scale 1 both limits are 0, so any leftover translation counts as out of
        // bounds and still starts a fling.
        boolean outOfBounds = abs(child().getTranslationX()) > getMaxDx() || abs(child().getTranslationY()) > getMaxDy();

        // Flings start only when zoomed in or past a limit. The update listeners then turn any
        // overrun into a spring.
        if (!zooming && (scale > MIN_ZOOM || outOfBounds)) {
            if (flingAnimationX != null) {
                flingAnimationX.cancel();
                flingAnimationX = null;
            }
            if (flingAnimationY != null) {
                flingAnimationY.cancel();
                flingAnimationY = null;
            }

            // Starts from the lift-off velocity in pixels per second. Friction 1.1 sets how
            // quickly the fling slows down.
            flingAnimationX = new FlingAnimation(child(), DynamicAnimation.TRANSLATION_X).setStartVelocity(vx).setFriction(1.1f);
            flingAnimationX.removeEndListener(flingAnimationEndX);
            flingAnimationX.removeUpdateListener(flingAnimationUpdateX);
            flingAnimationX.addEndListener(flingAnimationEndX);
            flingAnimationX.addUpdateListener(flingAnimationUpdateX);
            flingAnimationX.start();

            flingAnimationY = new FlingAnimation(child(), DynamicAnimation.TRANSLATION_Y).setStartVelocity(vy).setFriction(1.1f);
            flingAnimationY.removeEndListener(flingAnimationEndY);
            flingAnimationY.removeUpdateListener(flingAnimationUpdateY);
            flingAnimationY.addEndListener(flingAnimationEndY);
            flingAnimationY.addUpdateListener(flingAnimationUpdateY);
            flingAnimationY.start();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    /**
     * Every transform targets the child at index 0.
     */
    private View child() {
        return getChildAt(0);
    }

    private float getMaxDx() {
        int imageWidth = child().getWidth();
        // The scaled width minus the unscaled width, halved, because scaling happens around the
        // child's center. Example: width 400 at scale 3 gives (1200 − 400) / 2 = 400.
        return (scale * imageWidth - imageWidth / imageRatio) / 2f;
    }

    private float getMaxDy() {
        int imageHeight = child().getHeight();
        return (scale * imageHeight - imageHeight / imageRatio) / 2f;
    }

    private void updateImageSize() {
        View view = child();
        updateImage = true;

        // Only a PicassoView receives the supersample factor; other children only have their flag
        // set.
        if (view instanceof PicassoView) {
            ((PicassoView) view).setSuperSample(ZOOM_RATIO);
        }
    }

    public void initScaleAndTranslation() {
        // Returns the view to scale 1 with no translation and allows supersampling to be requested
        // again. applyScaleAndTranslation also cancels any running fling or spring, unless a
        // double-tap animation is running.
        scale = 1f;
        dx = 0f;
        dy = 0f;
        updateImage = false;
        applyScaleAndTranslation();
    }
}
