package com.torritix.entranceguard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torritix.ca_entranceguard.R;

/**
 * 侧滑菜单: holds a content view and up to two menus, each child's place given by its layout_role
 * attribute. The primary menu lies under the content's left edge, the secondary menu under its
 * right edge; opening slides the content aside to show one of them, closing slides it back.
 */
public class SlideMenu extends ViewGroup {

	private static final int ROLE_CONTENT = 0;
	private static final int ROLE_PRIMARY_MENU = 1;
	private static final int ROLE_SECONDARY_MENU = 2;
	private static final int ANIMATION_DURATION = 250;
	/** Share of the width a menu may take. */
	private static final float MENU_WIDTH_RATIO = 0.8f;

	private View content;
	private View primaryMenu;
	private View secondaryMenu;
	/** How far the content is moved right (negative: left). */
	private int contentOffset;
	/** Where the content is going: 0 when closed. */
	private int targetOffset;
	private ValueAnimator animator;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpen() {
		// Reports the target, so it is true as soon as opening starts, before the animation ends.
		return targetOffset != 0;
	}

	/**
	 * Opens a menu: with slideLeft the content moves left and shows the secondary menu, otherwise
	 * it moves right and shows the primary menu. Nothing happens when that menu is missing.
	 */
	public void open(boolean slideLeft, boolean animate) {
		View menu = slideLeft ? secondaryMenu : primaryMenu;
		if (menu == null) {
			return;
		}
		// The measured width: before the first measure it is 0, so the content does not move and
		// isOpen stays false.
		int width = menu.getMeasuredWidth();
		slideTo(slideLeft ? -width : width, animate);
	}

	public void close(boolean animate) {
		slideTo(0, animate);
	}

	private void slideTo(int offset, boolean animate) {
		targetOffset = offset;
		if (animator != null) {
			// Stops the old run where it is. The new run starts from that offset, so reversing
			// midway has no jump.
			animator.cancel();
		}
		if (!animate) {
			setContentOffset(offset);
			return;
		}
		animator = ValueAnimator.ofInt(contentOffset, offset);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setContentOffset((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setContentOffset(int offset) {
		contentOffset = offset;
		// The offset takes effect only in onLayout, hence requestLayout.
		requestLayout();
		invalidate();
	}

	/** Menus go under the content, so the content is drawn last and gets touches first. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children with no role, or with other params, become the content. With several of them
		// the last one wins.
		int role = params instanceof LayoutParams ? ((LayoutParams) params).role : ROLE_CONTENT;
		if (role == ROLE_PRIMARY_MENU) {
			primaryMenu = child;
		} else if (role == ROLE_SECONDARY_MENU) {
			secondaryMenu = child;
		} else {
			content = child;
		}
		// Index 0 puts the menus first, so they are drawn under the content. -1 appends the
		// content last.
		super.addView(child, role == ROLE_CONTENT ? -1 : 0, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidthSpec;
			if (child == content) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			} else {
				int lpWidth = child.getLayoutParams().width;
				// E.g. width 1080 gives 864. An exact width of 1000 is cut to 864, match_parent
				// takes exactly 864, and wrap_content takes up to 864.
				int menuWidth = (int) (width * MENU_WIDTH_RATIO);
				if (lpWidth >= 0) {
					childWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(lpWidth, menuWidth), MeasureSpec.EXACTLY);
				} else {
					childWidthSpec = MeasureSpec.makeMeasureSpec(menuWidth,
							lpWidth == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
				}
			}
			child.measure(childWidthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (content != null) {
			content.layout(contentOffset, 0, contentOffset + width, height);
		}
		if (primaryMenu != null) {
			primaryMenu.layout(0, 0, primaryMenu.getMeasuredWidth(), height);
			// A menu shows only while the content is moved its way, so a hidden menu gets no
			// touches.
			primaryMenu.setVisibility(contentOffset > 0 ? VISIBLE : INVISIBLE);
		}
		if (secondaryMenu != null) {
			// Anchored to the right edge whatever its width.
			secondaryMenu.layout(width - secondaryMenu.getMeasuredWidth(), 0, width, height);
			secondaryMenu.setVisibility(contentOffset < 0 ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Converted params carry no role, so the child becomes content.
		return new LayoutParams(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** A child's layout parameters with its role: content, primaryMenu or secondaryMenu. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int role = ROLE_CONTENT;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
			// A missing attribute makes the child the content.
			role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, ROLE_CONTENT);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
