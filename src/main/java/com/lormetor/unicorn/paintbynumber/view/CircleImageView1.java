/*
 * An AppCompatImageView with no behaviour of its own: its one constructor passes the context and
 * XML attributes straight to the superclass.
 */
package com.lormetor.unicorn.paintbynumber.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The drawer header's user photo.
 */
public class CircleImageView1 extends AppCompatImageView {

    public CircleImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
