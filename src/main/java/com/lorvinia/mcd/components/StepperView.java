/*
 * Lays out a horizontal row of step indicators from drawables named in XML. readAttributes scans
 * attributes whose names start with "pikes", maps each to a step kind by its name suffix and
 * stores the referenced resource. setSteps then rebuilds the row with one icon per step and a
 * stretched divisor between neighbours. Every kind that setSteps uses must have been supplied this
 * way before it is called.
 */
package com.lorvinia.mcd.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.HashMap;

public class StepperView extends LinearLayout {

    /* Enum definition with all the types of steps */
    private enum StepResource {
        ACTIVE_STEP_RES,
        FINAL_STEP_RES,
        IDLE_STEP_RES,
        DIVISOR_STEP_RES
    }

    /**
     * Keyed by step kind. It stays empty when the view is built without attributes or in edit
     * mode, and a missing kind makes the int unboxing in createStepView throw.
     */
    private HashMap<StepResource, Integer> resourceMap = new HashMap<StepResource, Integer>();

    public StepperView(Context context) {
        super(context);
    }

    public StepperView(Context context, AttributeSet aSet) {
        super(context, aSet);
        readAttributes(aSet);
    }

    public StepperView(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
        readAttributes(aSet);
    }

    private View createStepView(StepResource resource) {

        Resources resources = getContext().getResources();

        int res = resourceMap.get(resource);

        ImageView imageView = null;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(getContext());

        params.gravity = Gravity.CENTER;

        // Divisors are 75 dp wide, converted to pixels and rounded, so density 2.0 gives 150.5,
        // truncated to 150. They use the drawable as a stretched background, while step icons are
        // drawn centered at their own size.
        if (resource.equals(StepResource.DIVISOR_STEP_RES)) {
            int width = 75;
            float density = resources.getDisplayMetrics().density;
            params.width = (int)((width * density) + 0.5f);
            imageView.setBackgroundResource(res);
            imageView.setScaleType(ScaleType.FIT_XY);
        } else {
            imageView.setImageResource(res);
            imageView.setScaleType(ScaleType.CENTER);
        }

        imageView.setLayoutParams(params);

        return imageView;
    }

    /**
     * Matches on the name suffix only; any other name yields null, which readAttributes then
     * stores as a null key.
     */
    private StepResource stepTypeFromName(String attrName) {
        if (attrName.endsWith("active_drawable")) {
            return StepResource.ACTIVE_STEP_RES;
        } else if (attrName.endsWith("final_drawable")) {
            return StepResource.FINAL_STEP_RES;
        } else if (attrName.endsWith("idle_drawable")) {
            return StepResource.IDLE_STEP_RES;
        } else if (attrName.endsWith("divisor_drawable")) {
            return StepResource.DIVISOR_STEP_RES;
        }

        return null;
    }

    private void readAttributes(AttributeSet aSet) {

        if (this.isInEditMode()) {
            return;
        }

        for (int i = 0; i < aSet.getAttributeCount(); i++) {
            String attrName = aSet.getAttributeName(i);
            if (attrName.startsWith("pikes")) {
                StepResource resourceType = stepTypeFromName(aSet.getAttributeName(i));
                // An attribute that holds no resource reference is read as 0.
                int resource = aSet.getAttributeResourceValue(i, 0);
                resourceMap.put(resourceType, resource);
            }
        }
    }

    /**
     * Clears and rebuilds the row. With current 2 and total 3 the children are idle, divisor,
     * active, divisor, idle; with current 3 the last step becomes final. A current outside
     * 1..total makes every step idle, and total 0 leaves the view empty.
     */
    public void setSteps(int current, int total) {

        this.removeAllViews();

        for (int i = 1; i <= total; i++) {

            StepResource resource = null;

            if (current == i) {
                if (current == total) {
                    resource = StepResource.FINAL_STEP_RES;
                } else {
                    resource = StepResource.ACTIVE_STEP_RES;
                }
            } else {
                resource = StepResource.IDLE_STEP_RES;
            }

            addView(createStepView(resource));

            if (i < total) {
                addView(createStepView(StepResource.DIVISOR_STEP_RES));
            }
        }
    }
}
