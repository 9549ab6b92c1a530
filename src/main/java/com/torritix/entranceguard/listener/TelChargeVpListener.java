/*
 * Keeps a row of image buttons in step with a ViewPager. When a page is selected, it tells the
 * ChangeControlState which button to mark and has it refresh the button text colours.
 */
package com.torritix.entranceguard.listener;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.torritix.entranceguard.feesettlement.ChangeControlState;

public class TelChargeVpListener implements ViewPager.OnPageChangeListener{

	private ChangeControlState changeState;

	public TelChargeVpListener(ChangeControlState changeState) {
		this.changeState = changeState;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.d("", "-----onPageScrolled-------");
	}

	@Override
	public void onPageSelected(int position) {
		// Pages 0 to 5 each pass their own index, so selecting page 3 calls changeImageBtn(3) and
		// then changeImageBtnTextColor(). Any other position changes nothing.
		switch (position) {
		case 0:
			changeState.changeImageBtn(0);
			changeState.changeImageBtnTextColor();
			break;
		case 1:
			changeState.changeImageBtn(1);
			changeState.changeImageBtnTextColor();
			break;
		case 2:
			changeState.changeImageBtn(2);
			changeState.changeImageBtnTextColor();
			break;
		case 3:
			changeState.changeImageBtn(3);
			changeState.changeImageBtnTextColor();
			break;
		case 4:
			changeState.changeImageBtn(4);
			changeState.changeImageBtnTextColor();
			break;
		case 5:
			changeState.changeImageBtn(5);
			changeState.changeImageBtnTextColor();
			break;
		default:
			break;
		}
	}

}
