/*
 * Adds pull-to-refresh to a ListView using a header view whose top padding moves it into view.
 * onTouchEvent tracks a drag that starts, or arrives, while item 0 is visible and turns the drag
 * distance into a state. setState keeps the arrow, spinner, tip text and padding in step with that
 * state. The listener is called once per release in RELEASE_TO_REFRESH, and the header stays open
 * until onRefreshComplete, which must run on the UI thread because it changes views.
 */
package com.torritix.entranceguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新ListView: a ListView with a hidden header (pull_refresh_head) at position 0. Pulling the
 * list down from its top shows the header; released once the header is wholly out, the list asks
 * its OnRefreshListener to refresh and keeps the header shown until onRefreshComplete.
 */
public class ListViewPullDown extends ListView {

	/**
	 * Called on the UI thread from the touch handler when a refresh starts.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * States: DONE hides the header, PULL_TO_REFRESH shows it partly, RELEASE_TO_REFRESH shows it
	 * fully, and REFRESHING keeps it open while the listener works.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private View headView;
	private ImageView lvHeaderArrowIv;
	private ProgressBar lvHeaderProgressBar;
	private TextView lvHeaderTipsTv;
	private TextView lvHeaderLastUpdatedTv;
	/**
	 * The header's natural height, which is also the pull distance needed before a release
	 * refreshes.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while the current gesture counts as a pull, which can begin only with item 0 visible.
	 */
	private boolean recording;
	/**
	 * Finger y where the pull began, reset whenever recording starts.
	 */
	private int startY;
	private OnRefreshListener refreshListener;

	public ListViewPullDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_head, this, false);
		lvHeaderArrowIv = (ImageView) headView.findViewById(R.id.lvHeaderArrowIv);
		lvHeaderProgressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		lvHeaderTipsTv = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lvHeaderLastUpdatedTv = (TextView) headView.findViewById(R.id.lvHeaderLastUpdatedTv);
		// Measured with unspecified specs so its height is known before any layout pass.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Starts hidden: DONE sets the top padding to minus the header height.
		setState(DONE);
		// A null data object and false make the header unselectable as a list item.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Hides the header again once the refresh is done. */
	public void onRefreshComplete() {
		// Stamps the time of the finished refresh in minute precision.
		lvHeaderLastUpdatedTv.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag that begins below the top is not recorded at first.
			recording = getFirstVisiblePosition() == 0;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once scrolling reaches the top mid-gesture, the pull is measured from that point
			// instead of from the original touch.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			// Moves during a refresh are ignored, so the header stays fully open.
			if (recording && state != REFRESHING) {
				// Example with a header height of 60: a finger moved 150 px gives a pull of 75,
				// which is at least 60, so the state is RELEASE_TO_REFRESH with top padding 15; a
				// finger moved 80 px gives 40, so the state is PULL_TO_REFRESH with padding -20.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only a release with the header wholly out starts a refresh; a partial pull just
			// collapses.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		// The event is still passed on, so the list keeps its normal scrolling.
		return super.onTouchEvent(ev);
	}

	/**
	 * Padding changes only for REFRESHING, which shows the full header, and DONE, which hides it;
	 * in PULL_TO_REFRESH and RELEASE_TO_REFRESH the caller sets the padding.
	 */
	private void setState(int state) {
		this.state = state;
		lvHeaderProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		lvHeaderArrowIv.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns 180 degrees only while a release would refresh.
		lvHeaderArrowIv.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		if (state == REFRESHING) {
			lvHeaderTipsTv.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
		} else if (state == RELEASE_TO_REFRESH) {
			lvHeaderTipsTv.setText("松开刷新");
		} else {
			lvHeaderTipsTv.setText("下拉刷新");
			if (state == DONE) {
				headView.setPadding(0, -headHeight, 0, 0);
			}
		}
	}
}
