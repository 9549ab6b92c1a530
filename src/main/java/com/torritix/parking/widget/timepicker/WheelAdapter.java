/*
 * Supplies a wheel's item strings by index, its item count and its maximum length.
 */
package com.torritix.parking.widget.timepicker;

public interface WheelAdapter
{
  public abstract String getItem(int index);

  public abstract int getItemsCount();

  public abstract int getMaximumLength();
}
