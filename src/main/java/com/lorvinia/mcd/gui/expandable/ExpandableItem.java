/*
 * A RelativeLayout holding a header and a content FrameLayout, whose content stays hidden until it
 * is opened or closed by animating its height. expand and toggleCollapse start an ExpandAnimation
 * or CollapseAnimation, swap the arrow icon, set the animating flag and post a reset task after
 * the animation duration; while the flag is set further requests are ignored. initViews, normally
 * called from onFinishInflate, must run first because both requests use the views and duration it
 * caches.
 */
package com.lorvinia.mcd.gui.expandable;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvinia.android.mcdonalds.R;

/**
 * Represents expandable item
 */
public class ExpandableItem extends RelativeLayout {

    // Layouts
    private FrameLayout headerLayout;
    private FrameLayout contentLayout;

    // Expand/animation state
    Boolean expanded = false;
    Boolean animating = false;

    /**
     * Starts true and turns false on the first toggleCollapse call, even one ignored because an
     * animation is running.
     */
    private Boolean closeByUser = true;


    private ImageView arrowIcon;
    /**
     * Index 0 is shown when collapsed and index 1 when expanded.
     */
    private int[] arrowIcons = new int[]{
            R.drawable.icon_arrow_down,
            R.drawable.icon_arrow_up
    };

    /** Animation duration shortcut */
    private Integer animationDuration;


    public ExpandableItem(Context context) {
        super(context);
        // The class-name tag lets ItemClickHandler find this view inside each row with
        // findViewWithTag.
        this.setTag(ExpandableItem.class.getName());
    }

    public ExpandableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTag(ExpandableItem.class.getName());
    }

    public ExpandableItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTag(ExpandableItem.class.getName());
    }


    /* ---------------------------------- ANIMATIONS ---------------------------------- */

    private void collapseContent(final View v) {
        this.expanded = false;
        final int initialHeight = v.getMeasuredHeight();

        Animation mAnimation = new CollapseAnimation(this, v, initialHeight);

        // Set icon
        arrowIcon.setImageResource(arrowIcons[0]);

        mAnimation.setDuration(this.animationDuration);
        v.startAnimation(mAnimation);
    }


    private void expandContent(final View v) {
        this.expanded = true;

        // Content is measured no wider than the header and with unbounded height, so mOpenHeight
        // is its natural height; a header not yet laid out has width 0.
        int widthSpec = MeasureSpec.makeMeasureSpec(this.headerLayout.getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.UNSPECIFIED;

        v.measure(widthSpec, heightSpec);
        int mOpenHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view becomes visible so the first frame does not show the
        // content at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation mAnimation = new ExpandAnimation(this, v, mOpenHeight);

        // Set icon
        arrowIcon.setImageResource(arrowIcons[1]);

        mAnimation.setDuration(this.animationDuration);
        v.startAnimation(mAnimation);
    }


    /* ---------------------------------- OVERRIDES ---------------------------------- */

    /**
     * Called after inflating from XML
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Init views
        initViews(this.getContext());
    }

    /**
     * Init views
     */
    public void initViews(Context context) {
        this.headerLayout = (FrameLayout)this.findViewById(R.id.expandable_headerlayout);
        this.contentLayout = (FrameLayout)this.findViewById(R.id.expandable_contentLayout);

        // Cache animation duration
        this.animationDuration = this.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Cache the arrow
        this.arrowIcon = (ImageView)this.findViewWithTag("accordion_arrow");


        // Validate layout
        if (this.headerLayout.getChildCount() != 1 || this.contentLayout.getChildCount() != 1) {
            // Thrown when either FrameLayout holds zero or several children; each must hold
            // exactly one.
            throw new IllegalArgumentException("HeaderLayout and ContentLayout must have only one children");
        }

        // In a layout editor preview the content stays visible and the arrow is left as it is.
        if (!isInEditMode()) {
            this.contentLayout.setVisibility(View.GONE); // Hidden until expanded
            this.arrowIcon.setImageResource(this.arrowIcons[0]);
        }
    }


    /* Expand/get state/collapse helpers */
    public Boolean getExpanded() {
        // Because expandContent and collapseContent set the flag before animating, this returns
        // the target state while an animation is still running.
        return expanded;
    }

    public void expand() {
        // Only the animating flag gates this, not the expanded state; ItemClickHandler checks
        // getExpanded before calling.
        if (!this.animating) {
            this.expandContent(this.contentLayout);

            this.animating = true;

            // The Handler is bound to the calling thread's Looper, so this must run on a thread
            // with one, such as the UI thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new ExpandResetTask(this), this.animationDuration);
        }
    }

    /** Collapses the item */
    public void toggleCollapse() {
        // Collapses only; it never expands, whatever the current state.
        if (!this.animating) {
            this.collapseContent(this.contentLayout);

            this.animating = true;

            Handler mHandler = new Handler();
            mHandler.postDelayed(new CollapseResetTask(this), this.animationDuration);

        }
        this.closeByUser = false;
    }

    /* Returns close-by-user state */
    public Boolean getCloseByUser() {
        return closeByUser;
    }

    /* Public accessors */
    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }
}
