/*
 * A 48 dp floating ball in the activity's window. It is placed at the top-left corner origin and
 * moved by changing layoutParams. The constructor restores the saved height, sticks the ball to
 * the side OrientationHelper reports and starts a three-second collapse timer. Collapsing moves it
 * half off that edge. Touches either drag it or count as a click. Releasing after a drag sticks it
 * to the nearer half of the screen and restarts the timer. Every stick writes x and y to prefs,
 * and OrientationHelper reads that x back to decide the side. release must be called before
 * removing the view so the timer stops.
 */
package com.beltaren.gp.floats;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beltaren.gp.utils.MResource;
import com.beltaren.gp.utils.PrefsUtil;

/**
 * 浮球：可拖动，松手后贴到最近的屏幕边；闲置几秒后收缩，一半藏到屏幕外
 */
public class FloatView extends ImageView {

    private static final long COLLAPSE_DELAY = 3000;
    private static final String KEY_Y = "floatY";

    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private OrientationHelper helper;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int size;
    private int touchSlop;
    private boolean expanded = true;
    private boolean moved;
    private float downX, downY;
    private int startX, startY;

    private Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            collapse();
        }
    };

    public FloatView(Activity activity, WindowManager.LayoutParams layoutParams, WindowManager windowManager) {
        super(activity);
        this.activity = activity;
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.helper = new OrientationHelper(activity);
        setImageResource(MResource.getIdByName(activity, "drawable", "float_ball"));
        // At density 2 the ball is 96 px, and a collapsed ball then shows 48 px.
        size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys stay with the activity and touches outside
        // the ball reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = size;
        layoutParams.height = size;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The saved y, with a third of the screen height as the default, is clamped to
        // 0..height-size. With a 1920 px screen and a 96 px ball, y stays within 0..1824, so the
        // whole ball stays on screen.
        layoutParams.y = Math.max(0, Math.min((Integer) PrefsUtil.get(activity, KEY_Y, height / 3), height - size));
        // This runs before the view is attached, so it only sets x and saves it; the window picks
        // up the params when the view is added.
        stickToSide(helper.isOnRightSide());
        handler.postDelayed(collapseTask, COLLAPSE_DELAY);
    }

    public void setNoDuplicateClickListener(DebouncedClickListener listener) {
        setOnClickListener(listener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 展开浮球：整颗贴回屏幕边，闲置后再收缩
     */
    public void restore() {
        expanded = true;
        // The side is read back from the x that stickToSide saved last.
        stickToSide(helper.isOnRightSide());
        update();
        // Removing first keeps a single pending collapse, however often restore is called.
        handler.removeCallbacks(collapseTask);
        handler.postDelayed(collapseTask, COLLAPSE_DELAY);
    }

    /**
     * 移除浮球前调用，停掉收缩计时
     */
    public void release() {
        handler.removeCallbacks(collapseTask);
    }

    private void collapse() {
        expanded = false;
        // On a 1080 px wide screen with a 96 px ball, the right side gives x = 1032 and the left
        // gives -48, so half the ball is off screen.
        layoutParams.x = helper.isOnRightSide() ? activity.getResources().getDisplayMetrics().widthPixels - size / 2 : -size / 2;
        update();
    }

    private void stickToSide(boolean right) {
        layoutParams.x = right ? activity.getResources().getDisplayMetrics().widthPixels - size : 0;
        // Both coordinates are saved on every stick. The saved x is what
        // OrientationHelper.isOnRightSide reads, so it must be written before any later side
        // check.
        PrefsUtil.put(activity, OrientationHelper.KEY_X, layoutParams.x);
        PrefsUtil.put(activity, KEY_Y, layoutParams.y);
    }

    private void update() {
        // Layout updates are skipped while the view is not in a window; the collapse timer can
        // fire before the view is added.
        if (isAttachedToWindow()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching cancels the pending collapse, so the ball does not shrink while it is
                // held or dragged.
                handler.removeCallbacks(collapseTask);
                moved = false;
                downX = event.getRawX();
                downY = event.getRawY();
                // The drag is measured from these raw screen positions; raw coordinates stay fixed
                // while the view itself moves under the finger.
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Once the finger has moved past the touch slop, moved stays true for the rest of
                // the gesture, so the drag does not stop if the finger comes back near its start.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    layoutParams.x = startX + dx;
                    layoutParams.y = startY + dy;
                    update();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop counts as a click, which reaches the
                // debounced listener set on the view.
                if (!moved) {
                    performClick();
                    break;
                }
                // 拖动结束：贴到离得近的一边
                stickToSide(event.getRawX() > activity.getResources().getDisplayMetrics().widthPixels / 2);
                // stickToSide saves the new x first, so restore's own side check reads the side
                // chosen here and keeps the ball there.
                restore();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back to the saved side and restarts the collapse
                // timer.
                restore();
                break;
        }
        // Every event is consumed, so the view sees the whole gesture from down to up.
        return true;
    }
}
