package com.torritix.parking.widget.timepicker;

/**
 * 监听滚轮变化的接口类
 */
public interface OnWheelChangedListener {
	/**
	 * 回调方法
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
