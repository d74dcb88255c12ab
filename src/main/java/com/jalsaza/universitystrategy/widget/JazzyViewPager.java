/*
 * Applies one of three page-turn effects through a PageTransformer installed by the constructor,
 * and can fade pages as they move away. Pages may be registered by position with
 * setObjectForPosition. findViewFromObject then looks up that object and asks the adapter which
 * current child belongs to it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换特效的 ViewPager: pages turn with the chosen {@link TransitionEffect} and can fade as
 * they leave. The adapter registers each page with setObjectForPosition so that destroyItem can
 * find it again through findViewFromObject.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, ZoomIn
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled;
    /**
     * Maps a position to its page object. A new registration for a position replaces the old one,
     * and nothing here removes entries.
     */
    private final HashMap<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(page, position);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    public View findViewFromObject(int position) {
        // Returns null when no object is registered for the position, no adapter is set, or no
        // current child matches.
        Object o = objects.get(position);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (o != null && getAdapter() != null && getAdapter().isViewFromObject(child, o)) {
                return child;
            }
        }
        return null;
    }

    /** position: -1 (page off to the left) .. 0 (shown) .. 1 (off to the right). */
    private void transform(View page, float position) {
        // Pages more than one page away get the same transform as a page at the edge, so an offset
        // of 1.7 is treated as 1.
        float offset = Math.max(-1f, Math.min(1f, position));
        // All effect properties are reset first, so switching effects leaves no rotation or scale
        // from the previous one.
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        switch (effect) {
            case Tablet:
                // Pages left of centre pivot on their right edge and pages right of centre on
                // their left edge. The rotation reaches 30 degrees at an offset of ±1.
                page.setPivotX(offset < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() / 2f);
                page.setRotationY(30 * offset);
                break;
            case ZoomIn:
                // An offset of 0.5 gives a scale of 0.75, and a page one page away is drawn at
                // half size.
                float scale = 1 - Math.abs(offset) * 0.5f;
                page.setPivotX(page.getWidth() / 2f);
                page.setPivotY(page.getHeight() / 2f);
                page.setScaleX(scale);
                page.setScaleY(scale);
                break;
            default:
                break;
        }
        // With fading on, alpha is 1 at the centre, 0.5 halfway and 0 one page away.
        page.setAlpha(fadeEnabled ? 1 - Math.abs(offset) : 1);
    }
}
