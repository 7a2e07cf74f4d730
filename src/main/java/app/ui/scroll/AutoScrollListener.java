/*
 * Scrolls a ListView automatically while a touch stays near its top or bottom edge, with speed
 * ramping up and down smoothly. onTouch turns each DOWN or MOVE position into per-axis velocities
 * through computeVelocity and getEdgeValue, stores them in the shared ScrollState, and starts a
 * ScrollRunnable, waiting one tap timeout for the first start in a gesture. The runnable reposts
 * itself every animation frame until canScroll reports no room or the ramp-down that updateScroll
 * begins on UP or CANCEL has ended. Only the vertical velocity moves the list, which is read
 * through a cast to ListViewAutoScrollListener.
 */
package app.ui.scroll;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.AutoScrollHelper;
import androidx.core.widget.ListViewCompat;

/**
 * AutoScrollListener クラス
 */
public abstract class AutoScrollListener implements View.OnTouchListener {

    /**
     * Timing of one scroll run: startTime and lastTime are set by the runnable's first frame,
     * stopTime and the ramp-down fields by updateScroll; stopTime -1 means no stop is pending.
     */
    public static final class ScrollState {
        public int maxTime;
        public int rampUpDuration;
        public int rampDownDuration;
        public float stopScale;
        public long startTime;
        public long stopTime;
        public long lastTime;
        public float velocityX;
        public float velocityY;

        /**
         * lastTime 0 marks a run whose first frame has not reset the state; the runnable throws if
         * it reaches the delta step in that state.
         */
        public ScrollState() {
            this.startTime = Long.MIN_VALUE;
            this.stopTime = -1L;
            this.lastTime = 0L;
        }

        /**
         * スクロールの値を計算します。
         */
        public final float computeValue(long currentTime) {
            // Returns a ramp position: during ramp-up it climbs linearly to 0.5 over
            // rampUpDuration, and after a stop it moves from 1 - stopScale to 1 over
            // rampDownDuration. With rampUpDuration 500, a call 250 ms after start gives 0.25.
            float value;
            long stopTime = this.stopTime;

            if (currentTime < this.startTime) {
                value = 0;
            } else {
                if (stopTime < 0 || currentTime < stopTime) {
                    value = clamp((float) (currentTime - this.startTime) / this.rampUpDuration, 0, 1) * 0.5f;
                } else {
                    // Stopping at 0.25 sets stopScale 0.25, so the ramp-down begins at 0.75; the
                    // runnable's speed factor 4v - 4v² is 0.75 at both points, so the speed does
                    // not jump.
                    value = clamp((float) (currentTime - stopTime) / this.rampDownDuration, 0, 1)
                            * this.stopScale + (1 - this.stopScale);
                }
            }
            return value;
        }
    }

    /**
     * One animation frame of scrolling; it reposts itself while scrolling continues and clears
     * active when it ends, which lets onTouch start a new run.
     */
    public final class ScrollRunnable implements Runnable {
        @Override
        public final void run() {
            boolean isActive;
            isActive = AutoScrollListener.this.active;

            if (isActive == false) {
                // updateScroll clears active when a gesture ends before the delayed first frame,
                // so that late post does nothing.
                return;
            }

            /*
             * スクロールの状態を初期化します。
             */
            boolean animating = AutoScrollListener.this.animating;
            ScrollState scrollState = AutoScrollListener.this.scrollState;
            long now;

            if (animating == true) {
                // The first frame after onTouch set animating resets the ramp: start and last time
                // become now, no stop is pending, and stopScale returns to 0.5.
                AutoScrollListener.this.animating = false;
                now = AnimationUtils.currentAnimationTimeMillis();
                scrollState.startTime = now;
                scrollState.stopTime = -1L;
                scrollState.lastTime = now;
                scrollState.stopScale = 0.5f;
            }

            /*
             * スクロールが停止したか確認します。
             */
            boolean stop;
            long stopTime = scrollState.stopTime;

            // The run counts as finished only when a stop was requested and its whole ramp-down
            // time has passed.
            if (stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= stopTime + scrollState.rampDownDuration) {
                stop = false;
            } else {
                stop = true;
            }

            /*
             * リストをスクロールします。
             */
            if (stop == false) {
                boolean scroll = AutoScrollListener.this.canScroll();
                View target = AutoScrollListener.this.target;

                if (scroll == true) {
                    boolean needsCancel = AutoScrollListener.this.needsCancel;

                    if (needsCancel == true) {
                        AutoScrollListener.this.needsCancel = false;
                        now = SystemClock.uptimeMillis();
                        // ACTION_CANCEL is sent once per gesture so the
                        // target ends its own handling of the current touch while the list moves.
                        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        target.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    /*
                     * スクロールの状態からスクロール量を計算します。
                     */
                    if (scrollState.lastTime != 0L) {
                        now = AnimationUtils.currentAnimationTimeMillis();
                        float value = scrollState.computeValue(now);
                        long time = now - scrollState.lastTime;
                        scrollState.lastTime = now;
                        // Speed factor 4v - 4v² is 0 at v 0, 1 at the ramp peak v 0.5, and 0 again
                        // at v 1 when ramp-down ends. Example: 16 ms since the last frame, v 0.5
                        // and velocityY 0.63 px per ms give (int) 10.08 = 10 px.
                        int delta = (int) (time * (value * 4 + -4 * value * value) * scrollState.velocityY);

                        /*
                         * リストビューを取得します。
                         */
                        ListView absListView = ((ListViewAutoScrollListener) AutoScrollListener.this).listView;
                        ListViewCompat.scrollListBy(absListView, delta);
                        ViewCompat.postOnAnimation(target, this);
                        return;
                    }

                    RuntimeException runtimeException
                            = new RuntimeException("Cannot compute scroll delta before calling start()");
                    throw runtimeException;
                }
            }
            // Reached when the ramp-down has ended or the list has no room in that direction; the
            // next DOWN or MOVE may start a new run.
            AutoScrollListener.this.active = false;
        }
    }

    /*
     * コンストラクタ
     */
    public AutoScrollListener(View target) {
        // Index 0 of each per-axis array is horizontal and index 1 vertical, matching the first
        // argument of computeVelocity.
        this.scrollState = new ScrollState();
        this.interpolator = new AccelerateInterpolator();
        this.edgeRatios = new float[]{0, 0};
        this.maxEdges = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.rampFactors = new float[]{0, 0};
        this.minVelocities = new float[]{0, 0};
        this.maxVelocities = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        /*
         * プロパティを初期化します。
         */
        final float density = Resources.getSystem().getDisplayMetrics().density;

        this.target = target;
        // System display density converts the speed to pixels: at density 2, 1575 becomes (int)
        // 3150.5 = 3150 px per second, stored as 3.15 px per ms.
        int targetVelocity = (int) (1575 * density + 0.5f);

        float maxVelocityX = (float) targetVelocity / 1000;
        this.maxVelocities[0] = maxVelocityX;
        float maxVelocityY = (float) targetVelocity / 1000;
        this.maxVelocities[1] = maxVelocityY;

        // At density 2 the floor is 630 px per second, stored as 0.63 px per ms; any nonzero
        // computed speed is raised to at least this.
        int minVelocity = (int) (315 * density + 0.5f);
        float minVelocityX = (float) minVelocity / 1000;
        this.minVelocities[0] = minVelocityX;
        float minVelocityY = (float) minVelocity / 1000;
        this.minVelocities[1] = minVelocityY;

        this.edgeType = AutoScrollHelper.EDGE_TYPE_INSIDE_EXTEND;
        this.maxEdges[0] = Float.MAX_VALUE;
        this.maxEdges[1] = Float.MAX_VALUE;

        // The edge zone is 20% of the view's size on each side, and maxEdges at Float.MAX_VALUE
        // leaves it unbounded.
        float edgeX = 0.2f;
        this.edgeRatios[0] = edgeX;
        float edgeY = 0.2f;
        this.edgeRatios[1] = edgeY;

        // Before clamping, a speed is edge strength times 0.001 times the target's size, in px per
        // ms.
        float rampFactorX = 0.001f;
        this.rampFactors[0] = rampFactorX;
        float rampFactorY = 0.001f;
        this.rampFactors[1] = rampFactorY;

        // Because the first start waits one tap timeout, an UP arriving sooner reaches
        // updateScroll while animating is still true, and the pending run is dropped, so a quick
        // tap near the edge does not scroll.
        this.delay = tapTimeout;

        // Ramp-up lasts 500 ms, and maxTime caps the ramp-down at the same 500 ms in updateScroll.
        int rampDuration = 500;
        this.scrollState.rampUpDuration = rampDuration;
        this.scrollState.maxTime = rampDuration;
    }

    public final float computeVelocity(int velicityIndex, float position, float size, float threshold) {
        float maxEdge = this.maxEdges[velicityIndex];
        float ratioEdge = this.edgeRatios[velicityIndex];
        float factor = this.rampFactors[velicityIndex];
        float minVelcity = this.minVelocities[velicityIndex];
        float maxVelocity = this.maxVelocities[velicityIndex];

        // Example, vertical axis with a 1000 px tall view and target at density 2: the edge is
        // 200, and a touch at y 50 gives lhs 1 - 50/200 = 0.75, rhs 0 and offset -0.75.
        float scaledEdge = ratioEdge * size;
        float edge = clamp(scaledEdge, 0, maxEdge);

        float lhs = this.getEdgeValue(position, edge);
        float rhs = this.getEdgeValue(size - position, edge);
        float offset = rhs - lhs;
        float scale;

        if (offset < 0) {
            AccelerateInterpolator interpolator = this.interpolator;
            // AccelerateInterpolator with its default factor squares its input, so -0.75 becomes
            // scale -0.5625 and values near the zone's inner border shrink further.
            float interpolation = interpolator.getInterpolation(-offset);
            float clamped = clamp(-interpolation, -1, 1);
            scale = clamped;
        } else if (offset > 0) {
            AccelerateInterpolator interpolator = this.interpolator;
            float interpolation = interpolator.getInterpolation(offset);
            float clamped = clamp(interpolation, -1, 1);
            scale = clamped;
        } else {
            scale = 0;
        }

        float direction;

        if (scale == 0) {
            direction = 0;
        } else {
            // Continuing the example: 0.5625 × 0.001 × 1000 = 0.5625, raised to the 0.63 floor and
            // negated to -0.63, a scroll toward the list's start.
            float product = factor * threshold;

            if (scale > 0) {
                float scaled = scale * product;
                float scalingClamped = clamp(scaled, minVelcity, maxVelocity);
                direction = scalingClamped;
            } else {
                float scaled = -scale * product;
                float scalingClamped = clamp(scaled, minVelcity, maxVelocity);
                float negated = -scalingClamped;
                direction = negated;
            }
        }
        return direction;
    }

    /**
     * リストがさらにスクロールできるか確認します。
     *
     * @return boolean スクロールできる場合は true
     */
    public final boolean canScroll() {
        ScrollState scrollState = this.scrollState;
        float velocityY = scrollState.velocityY;
        float absVelocityY = Math.abs(velocityY);

        // Dividing by the absolute value gives the sign as 1 or -1; a zero velocity gives 0/0 =
        // NaN, which casts to 0, so no scroll is allowed.
        int verticalDirection = (int) (velocityY / absVelocityY);

        float velocityX = scrollState.velocityX;
        float absVelocityX = Math.abs(velocityX);

        int horizontalDirection = (int) (velocityX / absVelocityX);

        boolean scroll = false;

        if (verticalDirection != 0) {
            /*
             * リストビューを取得します。
             */
            ListView absListView = ((ListViewAutoScrollListener) this).listView;
            int lastIndex = absListView.getCount();
            boolean can = false;

            if (lastIndex != 0) {
                int startIndex = absListView.getChildCount();
                int firstIndex = absListView.getFirstVisiblePosition();
                int top;
                int bottom;
                int listHeight;

                if (verticalDirection > 0) {
                    // Downward scrolling has room while items lie past the last visible child, or
                    // while the last child extends below the list's bottom.
                    if (firstIndex + startIndex < lastIndex) {
                        can = true;
                    } else {
                        bottom = absListView.getChildAt(startIndex - 1).getBottom();
                        listHeight = absListView.getHeight();

                        if (bottom > listHeight) {
                            can = true;
                        }
                    }
                } else if (verticalDirection < 0) {
                    // Upward scrolling has room when the first visible item is not position 0, or
                    // when item 0's top is above the list.
                    if (firstIndex <= 0) {
                        top = absListView.getChildAt(0).getTop();

                        if (top < 0) {
                            can = true;
                        }
                    } else {
                        can = true;
                    }
                }
            }
            if (can == true) {
                scroll = true;
            }
        }
        return scroll;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Every exit returns false, so the event still goes on to the view's own handling.
        if (this.enabled == false) {
            return false;
        }

        /*
         * 処理を選択します。
         */
        final int action = event.getActionMasked();
        Runnable scrollRunnable;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture: the first scroll frame will send the target one cancel event, and
                // the tap-timeout delay applies again.
                this.needsCancel = true;
                this.delayStarted = false;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            // UP and CANCEL start the ramp-down, or drop a run whose first frame has not run yet.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                /*
                 * スクロールを停止します。
                 */
                this.updateScroll();

                /*
                 * 戻ります。
                 */
                return false;
            }
            default: {
                /*
                 * 戻ります。
                 */
                return false;
            }
        }

        // The target's size is passed as the speed scale, while the edge zones follow the touched
        // view's size.
        float velicityX = this.computeVelocity(0, event.getX(), view.getWidth(), target.getWidth());
        float velicityY = this.computeVelocity(1, event.getY(), view.getHeight(), target.getHeight());
        ScrollState scrollState = this.scrollState;
        scrollState.velocityX = velicityX;
        scrollState.velocityY = velicityY;
        boolean active = this.active;

        // A running scroll just picks up the new velocities; a new run starts only when none is
        // active and the list has room in the new direction.
        if (active == false) {
            boolean scroll = this.canScroll();

            if (scroll == true) {
                scrollRunnable = this.scrollRunnable;

                if (scrollRunnable == null) {
                    scrollRunnable = new ScrollRunnable();
                    this.scrollRunnable = (ScrollRunnable) scrollRunnable;
                }
                this.active = true;
                this.animating = true;
                boolean started = this.delayStarted;

                if (started == false) {
                    int delay = this.delay;

                    if (delay > 0) {
                        scrollRunnable = this.scrollRunnable;
                        ViewCompat.postOnAnimationDelayed(target, scrollRunnable, delay);
                    } else {
                        scrollRunnable = this.scrollRunnable;
                        scrollRunnable.run();
                    }
                } else {
                    this.scrollRunnable.run();
                }
                // Later starts within the same gesture run their first frame at once.
                this.delayStarted = true;
            }
        }
        /*
         * 戻ります。
         */
        return false;
    }

    public final void updateScroll() {
        boolean animating = this.animating;

        // animating still true means the first frame has not run, so clearing active makes that
        // pending frame do nothing.
        if (animating == true) {
            this.active = false;
        } else {
            ScrollState scrollState = this.scrollState;
            long now = AnimationUtils.currentAnimationTimeMillis();
            long startTime = scrollState.startTime;
            // Ramp-down lasts as long as the ramp-up ran, clamped to 0..maxTime: stopping 200 ms
            // in gives 200 ms, stopping after 900 ms gives 500.
            int elapsed = (int) (now - startTime);
            int maxTime = scrollState.maxTime;

            if (elapsed > maxTime) {
                elapsed = maxTime;
            } else if (elapsed < 0) {
                elapsed = 0;
            }
            scrollState.rampDownDuration = elapsed;
            // stopScale takes the ramp value at this moment, so computeValue continues from the
            // same speed factor.
            scrollState.stopScale = scrollState.computeValue(now);
            scrollState.stopTime = now;
        }
    }

    /**
     * 値を制限します。
     *
     * @return float 結果
     */
    public static float clamp(float n, float min, float max) {
        // Returns max for n above max, min for n below min, otherwise n; a NaN n fails both tests
        // and is returned as is.
        float result;
        if (n > max) {
            result = max;
        } else if (n < min) {
            result = min;
        } else {
            result = n;
        }
        return result;
    }

    /**
     * 値を返します。
     *
     * @return float 値
     */
    public final float getEdgeValue(float relativePosition, float scrollingSpace) {
        float value = 0;
        float result = 0;
        if (scrollingSpace != 0) {
            int edgeType = this.edgeType;

            switch (edgeType) {
                case AutoScrollHelper.EDGE_TYPE_INSIDE:
                case AutoScrollHelper.EDGE_TYPE_INSIDE_EXTEND: {
                    if (relativePosition < scrollingSpace) {
                        if (relativePosition >= 0) {
                            value = 1 - relativePosition / scrollingSpace;
                        } else if (this.active == true && edgeType == AutoScrollHelper.EDGE_TYPE_INSIDE_EXTEND) {
                            value = 1;
                        }
                    }
                    result = value;

                    break;
                }
                case AutoScrollHelper.EDGE_TYPE_OUTSIDE:
                    // This type reacts only outside the view; 100 px past a 200 px zone gives 0.5.
                    if (relativePosition < 0) {
                        result = relativePosition / -scrollingSpace;
                    }

                    break;
            }
        }
        return result;
    }

    /*
     * プロパティ
     */
    public final ScrollState scrollState;
    public final AccelerateInterpolator interpolator;
    public final View target;
    public final float[] edgeRatios; // 端の割合
    public final float[] maxEdges; // 最大位置
    public final float[] rampFactors; // 加速率
    public final float[] minVelocities; // 最小速度
    public final float[] maxVelocities; // 最大速度
    public ScrollRunnable scrollRunnable;
    /**
     * Starts false as a Java default, and onTouch ignores every event until something sets it
     * true.
     */
    public boolean enabled; // スクロールの有効フラグ
    // スクロールの状態フラグ
    public boolean needsCancel;
    public boolean delayStarted;
    public boolean active;
    // アニメーションの開始フラグ
    public boolean animating;
    public int delay;
    public int edgeType;

    // 定数
    public static final int tapTimeout = ViewConfiguration.getTapTimeout(); // タップのタイムアウト. ミリ秒
}
