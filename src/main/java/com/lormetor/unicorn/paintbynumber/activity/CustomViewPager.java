/*
 * A plain ViewPager subclass whose one constructor passes the layout's context and attributes
 * straight to ViewPager.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's category pager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
