/*
 * Callbacks for when a WheelView starts and stops scrolling.
 */
package com.torritix.parking.widget.timepicker;

public interface OnWheelScrollListener
{
  public abstract void onScrollingFinished(WheelView wheel);

  public abstract void onScrollingStarted(WheelView wheel);
}
