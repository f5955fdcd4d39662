/*
 * Fragment base with the same two recursive typeface walks that BaseActivity offers, for fragments
 * that restyle their own view tree. Both change only views whose class equals childWidget exactly.
 * Neither enters the subtree with id googlemapFragment, and each requests a new layout of every
 * group it visits.
 */
package com.lorvinia.mcd.activities.base;

import android.app.Fragment;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

public abstract class BaseFragment extends Fragment {

    /**
     * Every ViewGroup child other than the map is searched at any depth; a view of the target
     * class is restyled and not searched further.
     */
    protected void applyTypefaceByClass(ViewGroup viewGroup, Typeface typeFace, Class<? extends TextView> childWidget) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getClass().equals(childWidget)) {
                try {
                    childWidget.cast(viewGroup.getChildAt(i)).setTypeface(typeFace);
                } catch (Exception ex) {
                    Log.w(AppConfig.TAG.getValue(), childWidget.toString() + " dont support setTypeface.");
                }
            } else if (viewGroup.getChildAt(i) instanceof ViewGroup && viewGroup.getChildAt(i).getId() != R.id.googlemapFragment) {
                applyTypefaceByClass((ViewGroup) viewGroup.getChildAt(i), typeFace, childWidget);
            }
        }
        viewGroup.requestLayout();
    }

    /**
     * A matching view must also have a non-null tag whose string equals tag; for example, tag
     * "title" skips an untagged TextView.
     */
    protected void applyTypefaceByTag(ViewGroup viewGroup, Typeface typeFace, Class<? extends TextView> childWidget, String tag) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getClass().equals(childWidget)) {
                if (viewGroup.getChildAt(i).getTag() != null && viewGroup.getChildAt(i).getTag().toString().equals(tag)) {
                    try {
                        childWidget.cast(viewGroup.getChildAt(i)).setTypeface(typeFace);
                    } catch (Exception ex) {
                        Log.w(AppConfig.TAG.getValue(), childWidget.toString() + " dont support setTypeface.");
                    }
                }
            } else if (viewGroup.getChildAt(i) instanceof ViewGroup && viewGroup.getChildAt(i).getId() != R.id.googlemapFragment) {
                applyTypefaceByTag((ViewGroup) viewGroup.getChildAt(i), typeFace, childWidget, tag);
            }
        }
        viewGroup.requestLayout();
    }
}
