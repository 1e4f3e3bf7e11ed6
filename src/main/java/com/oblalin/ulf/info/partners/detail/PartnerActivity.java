/*
 * Hosts the partner detail screen: the title hook reads the partner name from the back-stack
 * intent, and that name becomes the argument of a new PartnerFragment. Scrolling fades in the
 * toolbar colour and moves the image by half the scroll distance; the down and up motion callbacks
 * do nothing.
 */
package com.oblalin.ulf.info.partners.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblalin.ulf.R;
import com.oblalin.ulf.coreactivities.NonTopNavDrawerActivity;
import com.oblalin.ulf.utils.BackStackItem;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

public class PartnerActivity extends NonTopNavDrawerActivity implements ObservableScrollViewCallbacks {
	private String m_partnerName;
	
	@Override
	protected Bundle getSwapFragmentArgs() {
		Bundle args = new Bundle();
		args.putString(getString(R.string.find_partner_with_name), m_partnerName);
		return args;
	}
	
	@Override
	protected Fragment getFragmentToSwap() {
		return new PartnerFragment();
	}
	
	@Override
	protected String getActivityTitle() {
		Intent intent = getBackStackItemArguments();
		// getSwapFragmentArgs reads the field set here, so it depends on this method having run
		// first; otherwise the name it passes is null.
		m_partnerName = intent.getStringExtra(getString(R.string.partner_name));
		return m_partnerName;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.orange);
		// Alpha rises from 0 at scrollY 0 to 1 once scrollY reaches the image height; for example,
		// height 200 and scroll 50 give 1 - 150/200 = 0.25.
		float alpha = 1 - (float) Math.max(0, m_parallaxImageHeight - scrollY) / m_parallaxImageHeight;
		m_toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		ViewHelper.setTranslationY(m_imageView, scrollY / 2);
		
	}
	
	@Override
	public void onDownMotionEvent() {
	}
	
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}
	
	@Override
	protected BackStackItem createBackStackItem() {
		return new BackStackItem(this, null, getBackStackItemArguments());
	}
}
