/*
 * A ViewPager subclass that adds no behaviour of its own: both constructors hand their arguments
 * straight to ViewPager's.
 */
package com.zenbevia.holamobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that browser_activity inflates.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
