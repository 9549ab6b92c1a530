/*
 * Draws a vertical wheel of adapter items and turns it by touch. The GestureDetector passes drags
 * straight to doScroll and starts flings on a Scroller, whose positions animationStep replays on
 * the main-thread Handler. doScroll keeps currentItem plus a scrollingOffset of less than one row,
 * and stops at the first and last items. When a drag or fling ends, settle animates the rest of
 * the way to the nearest item, and finishScrolling zeroes the offset and ends the turn. The
 * settling and isScrolling flags are shared by these paths and change only in stopAnimation,
 * startScrolling and finishScrolling.
 */
package com.torritix.parking.widget.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件: shows the adapter's items in a vertical wheel with the current item in the middle.
 * Dragging or flinging turns it; when it stops it settles on the nearest item. Every change of
 * the current item goes to the OnWheelChangedListeners, and the start and end of each turn go to
 * the OnWheelScrollListeners.
 */
public class WheelView extends View
{
  /** Items shown at once; the current one is in the middle. */
  static final int VISIBLE_ITEMS = 5;
  /**
   * Length of the settle animation, in milliseconds.
   */
  private static final int SETTLE_DURATION = 200;
  /**
   * Pause between animation frames in milliseconds, roughly 60 frames a second.
   */
  private static final int FRAME_DELAY = 16;

  private WheelAdapter adapter;
  private int currentItem;
  /** Pixels the items are moved down from their resting place, within one item height. */
  private int scrollingOffset;
  /**
   * True from the first drag or fling until finishScrolling, so scrolling listeners hear one start
   * and one finish for each turn.
   */
  private boolean isScrolling;
  /**
   * True while settle's animation runs; doScroll then lets the scroller run on at an end, and
   * animationStep finishes instead of settling again.
   */
  private boolean settling;
  /**
   * Scroller y already applied. Each frame applies only the difference, and it is set back to 0
   * before each fling or settle starts its scroller at 0.
   */
  private int lastScrollY;

  private final int itemHeight;
  private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint linePaint = new Paint();
  private final GestureDetector gestureDetector;
  private final Scroller scroller;
  private final Handler animationHandler = new Handler(Looper.getMainLooper());

  private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
  private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

  public WheelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
    itemPaint.setTextSize(textSize);
    itemPaint.setTextAlign(Paint.Align.CENTER);
    linePaint.setColor(0xFF1E88E5);
    linePaint.setStrokeWidth(2);
    // A row is 2.2 times the text size; 40 px text gives 88 px rows.
    itemHeight = (int) (textSize * 2.2f);
    scroller = new Scroller(context);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onDown(MotionEvent e)
      {
        // A touch stops a running fling or settle where it is and keeps the offset, so the drag
        // that follows continues from there.
        stopAnimation();
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
      {
        startScrolling();
        // distanceY is positive when the finger moves up, so it is negated to make the items
        // follow the finger.
        doScroll((int) -distanceY);
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
      {
        startScrolling();
        lastScrollY = 0;
        // The fling starts at y 0 with no bounds; the wheel's ends are enforced in doScroll, which
        // stops this scroller there.
        scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        animationHandler.post(animationStep);
        return true;
      }
    });
    gestureDetector.setIsLongpressEnabled(false);
  }

  public void setAdapter(WheelAdapter adapter)
  {
    this.adapter = adapter;
    stopAnimation();
    scrollingOffset = 0;
    // Pulls currentItem back inside a shorter adapter; setCurrentItem tells the listeners of the
    // change.
    if (adapter != null && currentItem >= adapter.getItemsCount())
      setCurrentItem(adapter.getItemsCount() - 1);
    requestLayout();
    invalidate();
  }

  public int getCurrentItem()
  {
    return currentItem;
  }

  /**
   * Selects the item at index, kept within the adapter's items, and tells the changing listeners.
   */
  public void setCurrentItem(int index)
  {
    if (adapter == null || adapter.getItemsCount() == 0)
      return;
    // With 10 items, index 12 becomes 9 and -1 becomes 0; selecting the current item again
    // notifies no one.
    index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
    if (index == currentItem)
      return;
    int old = currentItem;
    currentItem = index;
    scrollingOffset = 0;
    // Iterating a copy lets a listener add listeners during its callback without a
    // ConcurrentModificationException.
    for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
      listener.onChanged(this, old, index);
    invalidate();
  }

  public void addChangingListener(OnWheelChangedListener listener)
  {
    changingListeners.add(listener);
  }

  public void addScrollingListener(OnWheelScrollListener listener)
  {
    scrollingListeners.add(listener);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Room for at least two characters plus two more, all measured with the width of "0".
    int length = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
    int width = (int) (itemPaint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
    int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int center = getHeight() / 2;
    canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
    canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    if (adapter == null)
      return;
    Paint.FontMetrics fm = itemPaint.getFontMetrics();
    // Moves the baseline so the text is centred vertically on the row's y.
    float baseline = -(fm.ascent + fm.descent) / 2;
    // One extra row above and one below the five visible ones cover rows that are partly scrolled
    // into view; rows for which getItem returns null are skipped.
    for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++)
    {
      String text = adapter.getItem(currentItem + i);
      if (text == null)
        continue;
      int y = center + i * itemHeight + scrollingOffset;
      // The offset can reach nearly a whole row, so past half a row the highlight moves to the
      // neighbour before currentItem does.
      boolean current = Math.abs(y - center) < itemHeight / 2;
      itemPaint.setColor(current ? 0xFF000000 : 0xFF888888);
      itemPaint.setFakeBoldText(current);
      canvas.drawText(text, getWidth() / 2f, y + baseline, itemPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (adapter == null)
      return true;
    int action = event.getAction();
    // Settles only when the detector does not take the up or cancel event; a fling makes onFling
    // return true, and its animation settles when it ends.
    if (!gestureDetector.onTouchEvent(event)
        && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
      settle();
    return true;
  }

  /**
   * Moves the items by delta pixels (down when positive); every whole item height passed makes
   * the previous or next item the current one. The wheel stops at its first and last items.
   */
  private void doScroll(int delta)
  {
    int count = adapter.getItemsCount();
    int offset = scrollingOffset + delta;
    // Division truncates toward zero: with 50 px rows, currentItem 3, offset 30 and delta 40,
    // offset is 70, items 1 and pos 2.
    int items = offset / itemHeight;
    int pos = currentItem - items;
    boolean atEnd = false;
    // Past the first item the wheel is held there; atEnd marks an offset that pushes further than
    // the first row's resting place.
    if (pos <= 0)
    {
      items = currentItem;
      pos = 0;
      atEnd = offset > items * itemHeight;
    }
    if (pos >= count - 1)
    {
      items = currentItem - count + 1;
      pos = count - 1;
      atEnd |= offset < items * itemHeight;
    }
    if (atEnd)
    {
      offset = items * itemHeight;
      // A fling is stopped at an end; a settle is left to run out, since its distance is already
      // limited to a neighbouring item.
      if (!settling)
        scroller.forceFinished(true);
    }
    setCurrentItem(pos);
    // setCurrentItem zeroes the offset when the item changes, so the offset is set after it; in
    // the example above it is 70 - 50 = 20.
    scrollingOffset = offset - items * itemHeight;
    invalidate();
  }

  private final Runnable animationStep = new Runnable()
  {
    public void run()
    {
      boolean more = scroller.computeScrollOffset();
      int y = scroller.getCurrY();
      int delta = y - lastScrollY;
      lastScrollY = y;
      if (delta != 0)
        doScroll(delta);
      // After the last frame, a settle ends the turn and a fling is followed by a settle.
      if (more && !scroller.isFinished())
        animationHandler.postDelayed(this, FRAME_DELAY);
      else if (settling)
        finishScrolling();
      else
        settle();
    }
  };

  /** Turns the wheel to the nearest item. */
  private void settle()
  {
    if (scrollingOffset == 0)
    {
      finishScrolling();
      return;
    }
    int delta = -scrollingOffset;
    // With 50 px rows and offset 30 on item 4, delta is 20; doScroll then reaches 50, item 3
    // becomes current and the offset is 0. With offset 20, delta -20 goes back to item 4.
    if (scrollingOffset > itemHeight / 2 && currentItem > 0)
      delta = itemHeight - scrollingOffset;
    else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1)
      delta = -itemHeight - scrollingOffset;
    settling = true;
    lastScrollY = 0;
    scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
    animationHandler.post(animationStep);
  }

  private void stopAnimation()
  {
    scroller.forceFinished(true);
    animationHandler.removeCallbacks(animationStep);
    settling = false;
  }

  private void startScrolling()
  {
    // A new drag takes over from a running settle.
    settling = false;
    if (isScrolling)
      return;
    isScrolling = true;
    for (OnWheelScrollListener listener : scrollingListeners)
      listener.onScrollingStarted(this);
  }

  private void finishScrolling()
  {
    settling = false;
    scrollingOffset = 0;
    invalidate();
    // Listeners heard no start, so they get no finish.
    if (!isScrolling)
      return;
    isScrolling = false;
    for (OnWheelScrollListener listener : scrollingListeners)
      listener.onScrollingFinished(this);
  }
}
