/*
 * A handle that grows to the full screen width or shrinks back to its icon's width, broadcasting
 * TAB_OPEN or TAB_CLOSE through ListenerRegistry. It takes every touch from its children and picks
 * the direction on release from the finger's vertical position. animateOpen starts a width tween
 * on this view's own TweenManager, then posts tweenTick to the Handler. open records the state
 * last requested.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.events.ListenerRegistry;
import app.ui.RelativeLayoutAccessor;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.lorvinia.android.mcdonalds.R;

public class DragHandler extends RelativeLayout {

    /**
     * Boxed Boolean that onTouchEvent unboxes through getOpen for the toggle, so it must stay
     * non-null.
     */
    private Boolean open = false;
    private ImageView iconView;
    TweenManager tweenManager = new TweenManager();
    Handler handler = new Handler();
    Runnable tweenTick = new DragHandlerRunnable(this);

    public DragHandler(Context context)
    {
        super(context);
        initView(context);
    }

    public DragHandler(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    public DragHandler(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        setGravity(Gravity.LEFT);
        setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        // Accessor registration is global to the tween engine and must happen before the WIDTH
        // tweens in animateOpen.
        Tween.registerAccessor(RelativeLayout.class, new RelativeLayoutAccessor());
        iconView = new ImageView(context);
        float density = context.getResources().getDisplayMetrics().density;

        iconView.setImageResource(R.drawable.icon_list);

        // 25 dp sideways and 15 dp vertically, e.g. 50 and 30 px at density 2.0. This padding is
        // part of the icon's measured width, which the close animation targets.
        iconView.setPadding(Math.round(25 * density), Math.round(15 * density), Math.round(25 * density), Math.round(15 * density));

        addView(this.iconView, getLayoutParams());
    }

    public Boolean getOpen() {
        return open;
    }

    /**
     * Closing targets the icon's measured width, which stays 0 until the icon has been measured.
     * Opening targets the full display width in pixels. Both tweens last 0.5 in the manager's time
     * units, and the event is dispatched when the tween starts, not when it ends. openMode must
     * not be null.
     */
    public void animateOpen(Boolean openMode)
    {
        if (!openMode) {
            setBackgroundResource(R.drawable.list_button_background);
            Tween animation = Tween.to(this, RelativeLayoutAccessor.WIDTH, 0.5f);
            animation.target(iconView.getMeasuredWidth());
            animation.start(tweenManager);
            ListenerRegistry.dispatch("TAB_CLOSE", null);
            openMode = false;
        }
        else
        {
            setBackgroundResource(R.drawable.list_button_background_noborder);
            Tween animation = Tween.to(this, RelativeLayoutAccessor.WIDTH, 0.5f);
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            animation.target(metrics.widthPixels);
            animation.start(tweenManager);
            ListenerRegistry.dispatch("TAB_OPEN", null);
            openMode = true;
        }
        setOpen(openMode);
        // Removing before posting keeps at most one tweenTick queued, even after rapid taps.
        handler.removeCallbacks(tweenTick);
        handler.post(tweenTick);
    }

    /**
     * Returning true routes every gesture to this view's onTouchEvent, so the icon child never
     * handles touches itself.
     */
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return true;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // On ACTION_UP, Y is relative to this view: releasing more than 100 px above its
        // top opens, releasing below y = 100 closes, and anything in between toggles.
        if (event.getAction() == MotionEvent.ACTION_UP)
            animateOpen(
                    ((event.getY() < -100.0F) ? Boolean.valueOf(true)
                            : ((event.getY() > 100.0F) ? Boolean.valueOf(false)
                            : Boolean.valueOf(!getOpen()))));
        // Consuming every event keeps ACTION_UP coming even when the layout is not clickable.
        super.onTouchEvent(event);
        return true;
    }

    public void setOpen(Boolean newOpen) {
        open = newOpen;
    }
}
