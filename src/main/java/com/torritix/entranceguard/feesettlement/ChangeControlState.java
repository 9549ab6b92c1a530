/*
 * Keeps six month image views, their six captions and three radio-style image views in step, using
 * each view's selected flag as the record of state. changeImageBtn marks one month view as
 * selected and gives it the btn_img_month_n image, while the other five get btn_img_month.
 * changeImageBtnTextColor then reads those flags to paint the matching caption white and the rest
 * font_left, so it has to run after changeImageBtn to show the new choice. changeRadioBtn toggles
 * iv_radiobtn together with either iv_radiobtn2 or iv_radiobtn3. The context supplies only the
 * resources for the colours.
 */
package com.torritix.entranceguard.feesettlement;

import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

/**
 * Holds view references only and creates no views. It needs all fifteen views and the activity
 * through the long constructor before any method can do its work.
 */
public class ChangeControlState {

	/**
	 * Month views 1 to 6 map to positions 0 to 5 of changeImageBtn, and each is paired by number
	 * with tv_month_n1 to tv_month_n6.
	 */
	private ImageView iv_month_n1;

	private ImageView iv_month_n2;

	private ImageView iv_month_n3;

	private ImageView iv_month_n4;

	private ImageView iv_month_n5;

	private ImageView iv_month_n6;

	/**
	 * Captions whose colour changeImageBtnTextColor sets from the selected flag of the month view
	 * with the same number.
	 */
	private TextView tv_month_n1;

	private TextView tv_month_n2;

	private TextView tv_month_n3;

	private TextView tv_month_n4;

	private TextView tv_month_n5;

	private TextView tv_month_n6;

	/**
	 * iv_radiobtn changes in every case of changeRadioBtn. iv_radiobtn2 changes only at position
	 * 1, and iv_radiobtn3 at positions 0 and 2.
	 */
	private ImageView iv_radiobtn;

	private ImageView iv_radiobtn2;

	private ImageView iv_radiobtn3;

	/**
	 * Used only to look up colour resources in changeImageBtnTextColor.
	 */
	private TelChargeActivity context;

	/**
	 * Leaves every field null, so any method that reaches a view on an instance built this way
	 * throws NullPointerException.
	 */
	public ChangeControlState() {
	}

	public ChangeControlState(ImageView iv_month_n1, ImageView iv_month_n2,
			ImageView iv_month_n3, ImageView iv_month_n4,
			ImageView iv_month_n5, ImageView iv_month_n6,
			TextView tv_month_n1, TextView tv_month_n2,
			TextView tv_month_n3, TextView tv_month_n4, TextView tv_month_n5,
			TextView tv_month_n6, ImageView iv_radiobtn, ImageView iv_radiobtn2,
			ImageView iv_radiobtn3, TelChargeActivity context) {
		super();
		// Stores the references as given with no null check, so a missing view only shows up when
		// a method touches it.
		this.iv_month_n1 = iv_month_n1;
		this.iv_month_n2 = iv_month_n2;
		this.iv_month_n3 = iv_month_n3;
		this.iv_month_n4 = iv_month_n4;
		this.iv_month_n5 = iv_month_n5;
		this.iv_month_n6 = iv_month_n6;
		this.tv_month_n1 = tv_month_n1;
		this.tv_month_n2 = tv_month_n2;
		this.tv_month_n3 = tv_month_n3;
		this.tv_month_n4 = tv_month_n4;
		this.tv_month_n5 = tv_month_n5;
		this.tv_month_n6 = tv_month_n6;
		this.iv_radiobtn = iv_radiobtn;
		this.iv_radiobtn2 = iv_radiobtn2;
		this.iv_radiobtn3 = iv_radiobtn3;
		this.context = context;
	}

	/**
	 * Derives caption colours from the month views' selected flags, so it reflects whatever
	 * changeImageBtn last set. Each block repaints all six captions, so when several flags are set
	 * the last one checked wins. If n2 and n5 were both selected, n5's block runs last and only
	 * tv_month_n5 ends up white. If no view is selected, nothing is repainted and the captions
	 * keep their previous colours.
	 */
	public void changeImageBtnTextColor() {
		// Colours are looked up through the activity's resources on every call. The block for a
		// selected view whitens its own caption and resets the other five to font_left.
		if (iv_month_n1.isSelected()) {
			tv_month_n1.setTextColor(context.getResources().getColor(
					R.color.white));
			tv_month_n2.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n3.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n4.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n5.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n6.setTextColor(context.getResources().getColor(
					R.color.font_left));
		}
		if (iv_month_n2.isSelected()) {
			tv_month_n1.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n2.setTextColor(context.getResources().getColor(
					R.color.white));
			tv_month_n3.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n4.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n5.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n6.setTextColor(context.getResources().getColor(
					R.color.font_left));
		}
		if (iv_month_n3.isSelected()) {
			tv_month_n1.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n2.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n3.setTextColor(context.getResources().getColor(
					R.color.white));
			tv_month_n4.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n5.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n6.setTextColor(context.getResources().getColor(
					R.color.font_left));
		}
		if (iv_month_n4.isSelected()) {
			tv_month_n1.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n2.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n3.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n4.setTextColor(context.getResources().getColor(
					R.color.white));
			tv_month_n5.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n6.setTextColor(context.getResources().getColor(
					R.color.font_left));
		}
		if (iv_month_n5.isSelected()) {
			tv_month_n1.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n2.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n3.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n4.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n5.setTextColor(context.getResources().getColor(
					R.color.white));
			tv_month_n6.setTextColor(context.getResources().getColor(
					R.color.font_left));
		}
		if (iv_month_n6.isSelected()) {
			tv_month_n1.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n2.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n3.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n4.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n5.setTextColor(context.getResources().getColor(
					R.color.font_left));
			tv_month_n6.setTextColor(context.getResources().getColor(
					R.color.white));
		}
	}

	/**
	 * @param position
	 *            选中的按钮位置
	 * @ 描述 ： 修改选中ImageView时，对应按钮ImageView图片背景和selected的状态
	 */
	public void changeImageBtn(int position) {
		// Positions outside 0 to 5 match no case and leave images and flags unchanged. For
		// position 2, iv_month_n3 gets btn_img_month_n and selected true, and the other five get
		// btn_img_month and selected false. After any valid position, exactly one month view is
		// selected.
		switch (position) {
		case 0:
			iv_month_n1.setImageResource(R.drawable.btn_img_month_n);
			iv_month_n2.setImageResource(R.drawable.btn_img_month);
			iv_month_n3.setImageResource(R.drawable.btn_img_month);
			iv_month_n4.setImageResource(R.drawable.btn_img_month);
			iv_month_n5.setImageResource(R.drawable.btn_img_month);
			iv_month_n6.setImageResource(R.drawable.btn_img_month);
			// The selected flags set here are the state changeImageBtnTextColor reads later.
			// Changing only the images would leave the caption colours stale.
			iv_month_n1.setSelected(true);
			iv_month_n2.setSelected(false);
			iv_month_n3.setSelected(false);
			iv_month_n4.setSelected(false);
			iv_month_n5.setSelected(false);
			iv_month_n6.setSelected(false);
			break;

		case 1:
			iv_month_n1.setImageResource(R.drawable.btn_img_month);
			iv_month_n2.setImageResource(R.drawable.btn_img_month_n);
			iv_month_n3.setImageResource(R.drawable.btn_img_month);
			iv_month_n4.setImageResource(R.drawable.btn_img_month);
			iv_month_n5.setImageResource(R.drawable.btn_img_month);
			iv_month_n6.setImageResource(R.drawable.btn_img_month);
			iv_month_n1.setSelected(false);
			iv_month_n2.setSelected(true);
			iv_month_n3.setSelected(false);
			iv_month_n4.setSelected(false);
			iv_month_n5.setSelected(false);
			iv_month_n6.setSelected(false);
			break;
		case 2:
			iv_month_n1.setImageResource(R.drawable.btn_img_month);
			iv_month_n2.setImageResource(R.drawable.btn_img_month);
			iv_month_n3.setImageResource(R.drawable.btn_img_month_n);
			iv_month_n4.setImageResource(R.drawable.btn_img_month);
			iv_month_n5.setImageResource(R.drawable.btn_img_month);
			iv_month_n6.setImageResource(R.drawable.btn_img_month);
			iv_month_n1.setSelected(false);
			iv_month_n2.setSelected(false);
			iv_month_n3.setSelected(true);
			iv_month_n4.setSelected(false);
			iv_month_n5.setSelected(false);
			iv_month_n6.setSelected(false);
			break;
		case 3:
			iv_month_n1.setImageResource(R.drawable.btn_img_month);
			iv_month_n2.setImageResource(R.drawable.btn_img_month);
			iv_month_n3.setImageResource(R.drawable.btn_img_month);
			iv_month_n4.setImageResource(R.drawable.btn_img_month_n);
			iv_month_n5.setImageResource(R.drawable.btn_img_month);
			iv_month_n6.setImageResource(R.drawable.btn_img_month);
			iv_month_n1.setSelected(false);
			iv_month_n2.setSelected(false);
			iv_month_n3.setSelected(false);
			iv_month_n4.setSelected(true);
			iv_month_n5.setSelected(false);
			iv_month_n6.setSelected(false);
			break;
		case 4:
			iv_month_n1.setImageResource(R.drawable.btn_img_month);
			iv_month_n2.setImageResource(R.drawable.btn_img_month);
			iv_month_n3.setImageResource(R.drawable.btn_img_month);
			iv_month_n4.setImageResource(R.drawable.btn_img_month);
			iv_month_n5.setImageResource(R.drawable.btn_img_month_n);
			iv_month_n6.setImageResource(R.drawable.btn_img_month);
			iv_month_n1.setSelected(false);
			iv_month_n2.setSelected(false);
			iv_month_n3.setSelected(false);
			iv_month_n4.setSelected(false);
			iv_month_n5.setSelected(true);
			iv_month_n6.setSelected(false);
			break;

		case 5:
			iv_month_n1.setImageResource(R.drawable.btn_img_month);
			iv_month_n2.setImageResource(R.drawable.btn_img_month);
			iv_month_n3.setImageResource(R.drawable.btn_img_month);
			iv_month_n4.setImageResource(R.drawable.btn_img_month);
			iv_month_n5.setImageResource(R.drawable.btn_img_month);
			iv_month_n6.setImageResource(R.drawable.btn_img_month_n);
			iv_month_n1.setSelected(false);
			iv_month_n2.setSelected(false);
			iv_month_n3.setSelected(false);
			iv_month_n4.setSelected(false);
			iv_month_n5.setSelected(false);
			iv_month_n6.setSelected(true);
			break;
		}
	}

	/**
	 * 描述：修改radioImageBtn 背景*
	 */
	protected void changeRadioBtn(int position) {
		// Each valid case is a toggle that is keyed on one view's flag and applied to a pair, so
		// repeated calls with the same position alternate the pair between radiobtn_sel and
		// radiobtn_no. Positions other than 0, 1 and 2 do nothing.
		switch (position) {
		case 0:
			// Only iv_radiobtn's flag decides here, even though iv_radiobtn3 changes too. If
			// iv_radiobtn is unselected and iv_radiobtn3 is selected, both become selected.
			if (iv_radiobtn.isSelected() == true) {
				// The background and the selected flag are changed together, so the flag keeps
				// matching what is drawn.
				iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_no);
				iv_radiobtn3.setBackgroundResource(R.drawable.radiobtn_no);
				iv_radiobtn.setSelected(false);
				iv_radiobtn3.setSelected(false);
			} else {
				iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_sel);
				iv_radiobtn3.setBackgroundResource(R.drawable.radiobtn_sel);
				iv_radiobtn.setSelected(true);
				iv_radiobtn3.setSelected(true);
			}
			break;

		case 1:
			// iv_radiobtn follows iv_radiobtn2 in both image and selected flag, as it follows
			// iv_radiobtn3 at position 2.
			if (iv_radiobtn2.isSelected() == true) {
				iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_no);
				iv_radiobtn2.setBackgroundResource(R.drawable.radiobtn_no);
				iv_radiobtn.setSelected(false);
				iv_radiobtn2.setSelected(false);
			} else {
				iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_sel);
				iv_radiobtn2.setBackgroundResource(R.drawable.radiobtn_sel);
				iv_radiobtn.setSelected(true);
				iv_radiobtn2.setSelected(true);
			}
			break;
		case 2:
			// Same pair as position 0 but keyed on iv_radiobtn3's flag. With iv_radiobtn selected
			// and iv_radiobtn3 not, position 2 selects both, whereas position 0 would clear both.
			if (iv_radiobtn3.isSelected() == true) {
				iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_no);
				iv_radiobtn3.setBackgroundResource(R.drawable.radiobtn_no);
				iv_radiobtn.setSelected(false);
				iv_radiobtn3.setSelected(false);
			} else {
				iv_radiobtn.setBackgroundResource(R.drawable.radiobtn_sel);
				iv_radiobtn3.setBackgroundResource(R.drawable.radiobtn_sel);
				iv_radiobtn.setSelected(true);
				iv_radiobtn3.setSelected(true);
			}
			break;
		}
	}

}
