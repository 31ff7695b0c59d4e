package com.ixlero.ownsdk.views_customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, so that only code (the tab bar) changes the page. Its
 * pages are made as soon as it gets its adapter rather than at its first layout, so that the dashboard's
 * tab pages exist (and hear its events) while the dashboard is still being created.
 */
public class CustomViewPager extends ViewPager {
    private boolean scrollDisabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter == null) return;
        adapter.startUpdate(this);
        for (int i = 0; i < adapter.getCount() && i <= getOffscreenPageLimit(); i++) adapter.instantiateItem(this, i);
        adapter.finishUpdate(this);
    }

    public void disableScroll(boolean disabled) {
        scrollDisabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !scrollDisabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scrollDisabled && super.onTouchEvent(ev);
    }
}
