/*
 * Presents the consecutive integers from minValue to maxValue to a wheel as decimal strings, so
 * index 0 is minValue: with 0 and 59 there are 60 items and index 5 is "5". An index outside that
 * range gets null.
 */
package com.torritix.parking.widget.timepicker;

/**
 * Wheel adapter over the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter
{
  private int minValue;
  private int maxValue;

  public NumericWheelAdapter(int minValue, int maxValue)
  {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public String getItem(int index)
  {
    if (index < 0 || index >= getItemsCount())
      return null;
    return Integer.toString(minValue + index);
  }

  public int getItemsCount()
  {
    return maxValue - minValue + 1;
  }

  public int getMaximumLength()
  {
    // Width in characters of the longer end; for -5 to 10 that is 2, because the minus sign
    // counts.
    return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
  }
}
