/*
 * Shows an adapter's items as fixed-height rows in a vertical ScrollView and lets a row host a
 * horizontally scrolling strip of square tiles built from a second adapter. Row and tile sizes are
 * dp values scaled by the screen density read at construction. Row height animations run on this
 * view's TweenManager, which onDraw advances by a fixed step on each draw. While pendingScroll is
 * set, the same draw also pins the scroll position.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.LinearLayoutAccessor;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class DoubleScrollViewProduct extends ScrollView {

    /**
     * Set only through setAdapter, which also registers dataSetObserver on it; populateViews reads
     * it on every rebuild.
     */
    private BindingAdapter adapter;

    TweenManager tweenManager = new TweenManager();
    Context context;
    ViewGroup content;
    ImageView imageView;
    private LinearLayout container;
    float density;

    /**
     * One observer instance per view, so unregistering it from the old adapter in setAdapter
     * matches the earlier registration.
     */
    private final DataSetObserver dataSetObserver = new DoubleScrollViewProductObserver(this);

    /**
     * Only null versus non-null matters to onDraw. Either Boolean value turns on the
     * scroll-to-bottom while tweens are running.
     */
    protected Boolean pendingScroll;

    public DoubleScrollViewProduct(Context context)
    {
        super(context);
        initLayout(context);
    }

    public DoubleScrollViewProduct(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);
    }

    public DoubleScrollViewProduct(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Rebuilds every row from scratch with no recycled views. Each row is tagged with its adapter
     * item and fixed at 61 dp, which is 122 px at density 2.0. The adapter must be set, and each
     * getView result must be a ViewGroup.
     */
    final void populateViews() {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            ViewGroup view = (ViewGroup) adapter.getView(i, null, null);
            view.setTag(adapter.getItem(i));
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * 61)));
            view.setOnClickListener(new DoubleScrollViewProductClickListener(this));
            container.addView(view, container.getChildCount());
        }
    }

    private void initLayout(Context context)
    {
        this.context = context;

        density = this.context.getResources().getDisplayMetrics().density;


        // Registration is global to the tween engine. HEIGHT tweens on any LinearLayout need it
        // before animateGroup runs.
        Tween.registerAccessor(LinearLayout.class, new LinearLayoutAccessor());

        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setVerticalScrollBarEnabled(false);

        this.addView(container);
    }

    /**
     * The sequence runs in order. First the row's height tweens back to 61 dp over a duration of
     * 500. Only after that does the callback tween fire the recycler, with expandedView as its
     * user data. With onDraw stepping by 33, the shrink ends on the 16th draw, since 15 × 33 = 495
     * is still short of 500.
     */
    void animateGroup(ViewGroup expandedView, ViewGroup row) {
        Timeline timeline = Timeline.createSequence();

        Tween shrink = Tween.to(row, LinearLayoutAccessor.HEIGHT, 500.0F);
        shrink.target(density * 61);
        timeline.push(shrink);

        DoubleScrollViewProductRecycler recycler = new DoubleScrollViewProductRecycler(this);
        Tween removal = Tween.call(recycler);
        removal.setUserData(expandedView);

        timeline.push(removal);
        timeline.start(this.tweenManager);
        invalidate();
    }

    /**
     * Adds one 137 dp square tile per item, which is 274 px at density 2.0, and tags it with its
     * item. Only the last tile hides its descendant tagged "bdright"; with 3 items that is index
     * 2. Every tile layout must contain that tag.
     */
    private void addItemViews(BindingAdapter itemAdapter, ViewGroup strip) {
        int count = itemAdapter.getCount();

        for (int i = 0; i < itemAdapter.getCount(); i++) {
            ViewGroup view = (ViewGroup) itemAdapter.getView(i, null, null);
            if (i == (count - 1)) view.findViewWithTag("bdright").setVisibility(GONE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (density * 137), (int) (density * 137));
            view.setTag(itemAdapter.getItem(i));
            view.setLayoutParams(params);

            strip.addView(view);
            view.setOnClickListener(new DoubleScrollViewRouteClickListener(this));
        }

    }

    /**
     * Builds a horizontally scrolling strip of item tiles, adds it to row and returns
     * it. The "itemExpandedScroll" tag lets callers find it later with findViewWithTag.
     */
    final ViewGroup createExpandedView(BindingAdapter prodCatAdapter, ViewGroup row) {
        HorizontalScrollView scroller = new HorizontalScrollView(this.context);
        LinearLayout linearLayout = new LinearLayout(this.context);

        scroller.setTag("itemExpandedScroll");

        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setBackgroundResource(R.color.gray_product_bg);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.BOTTOM);

        addItemViews(prodCatAdapter, linearLayout);

        scroller.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        row.addView(scroller);
        scroller.addView(linearLayout);

        return scroller;

    }

    public BindingAdapter getAdapter() {
        return adapter;
    }

    /**
     * The container's parent is this view, so the scroll applies here. On each draw where a
     * pending scroll is set and a tween is still running, scrollY is set to this view's getBottom
     * value.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        this.tweenManager.update(33.0F);
        if (
                (this.pendingScroll != null)
                        &&
                        (this.tweenManager.getRunningTweensCount() > 0)
        )
            ( ( ScrollView )this.container.getParent() ).setScrollY(( ( ScrollView )this.container.getParent() ).getBottom());
        canvas.restore();
    }

    /**
     * adapter must not be null. Rows are built at once here rather than on the next data-change
     * notification.
     */
    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
        populateViews();
    }
}
