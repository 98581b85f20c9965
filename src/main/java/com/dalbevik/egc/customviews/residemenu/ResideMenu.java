package com.dalbevik.egc.customviews.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A side menu that lies under the activity's content: attachToActivity wraps the content in this
 * view, and openMenu shrinks the content aside to show one side's items over the background.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /**
     * Indexed by DIRECTION_LEFT (0) and DIRECTION_RIGHT (1); any other direction throws.
     */
    private final LinearLayout[] menus = new LinearLayout[2];
    private View viewActivity;
    private OnMenuListener menuListener;
    private boolean use3D;
    private boolean opened;
    /**
     * The share of full size the content keeps while the menu is open: 0.5 halves both width and
     * height.
     */
    private float scaleValue = 0.5f;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public ResideMenu(Context context) {
        super(context);
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            LinearLayout menu = new LinearLayout(context);
            menu.setOrientation(LinearLayout.VERTICAL);
            menu.setGravity(Gravity.CENTER_VERTICAL);
            menu.setVisibility(GONE);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
            menus[direction] = menu;
        }
    }

    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    /**
     * The drawable or colour that shows around the shrunken content.
     */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Moves the activity's content into this view, below the menus, and puts this view in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child holds the activity's whole content. Call this after
        // setContentView and before openMenu, which scales that view.
        viewActivity = decor.getChildAt(0);
        decor.removeView(viewActivity);
        // Index 0 draws the content under both menus.
        addView(viewActivity, 0);
        decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menus[direction].addView(item);
    }

    /**
     * Swipes never open this menu, so there is nothing to turn off.
     */
    public void setSwipeDirectionDisable(int direction) {
    }

    /**
     * No view is kept from the menu's touches, so there is no list to clear.
     */
    public void clearIgnoredViewList() {
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Shows the items of that side and shrinks the content towards the other side.
     */
    public void openMenu(int direction) {
        opened = true;
        menus[direction].setVisibility(VISIBLE);
        // 1 - direction is the other side, which relies on the two directions being 0 and 1.
        menus[1 - direction].setVisibility(GONE);
        // The pivot is on the far edge. Opening right shrinks toward x 0, so at 0.5 a 1080 px wide
        // content covers 0–540 and frees the right half.
        viewActivity.setPivotX(direction == DIRECTION_RIGHT ? 0 : viewActivity.getWidth());
        viewActivity.setPivotY(viewActivity.getHeight() / 2f);
        viewActivity.setScaleX(scaleValue);
        viewActivity.setScaleY(scaleValue);
        if (use3D) {
            viewActivity.setRotationY(direction == DIRECTION_RIGHT ? 10 : -10);
        }
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        opened = false;
        menus[DIRECTION_LEFT].setVisibility(GONE);
        menus[DIRECTION_RIGHT].setVisibility(GONE);
        viewActivity.setScaleX(1);
        viewActivity.setScaleY(1);
        viewActivity.setRotationY(0);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /**
     * The activity hands every touch here. While the menu is open, the shrunken content takes no
     * touch and a tap on it closes the menu; every other touch goes on to the views as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (opened) {
            Rect content = new Rect();
            viewActivity.getHitRect(content);
            if (content.contains((int) ev.getX(), (int) ev.getY())) {
                // getHitRect gives the shrunken bounds, so only touches on the small content land
                // here. Down and move are swallowed; only the lift closes the menu.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    closeMenu();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
