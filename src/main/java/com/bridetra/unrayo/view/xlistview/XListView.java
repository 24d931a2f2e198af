/*
 * Touch moves drive two small state machines. Pulling down at the top grows the header row's
 * height, and a release past the content's height starts a refresh. Pulling up at the last row
 * adds to bottomPull, and a release past 50 dp starts loading more. Each start calls the listener
 * once and blocks further starts until the matching stop call. Header and footer layouts and their
 * ids are found by name through ResourceUtil.
 */
package com.bridetra.unrayo.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.unrayo.util.ResourceUtil;

/**
 * A ListView that refreshes when pulled down from its top and loads more when its footer is tapped
 * or the list is pulled up past its end. The header (yx_xlistview_header) shows how far to pull
 * and when the list was last refreshed; the footer (yx_xlistview_footer) shows only while loading
 * more is enabled.
 */
public class XListView extends ListView {

	/**
	 * Told when the user asks for a refresh or for more items. Each request ends with stopRefresh
	 * or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The three looks shared by header and footer: idle, ready to start on release, and working.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** A pull moves the header by this fraction of the finger's travel. */
	private static final float PULL_RATIO = 1.8f;

	/** How far, in dp, the list must be pulled up past its end to load more. */
	private static final int PULL_LOAD_MORE_DP = 50;

	private IXListViewListener listener;
	/**
	 * -1 means no pointer is being tracked; it is set on down and cleared on up or cancel.
	 */
	private float lastY = -1;

	private LinearLayout header;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * True from startRefresh until stopRefresh; while it is set, pulls do not move the header.
	 */
	private boolean refreshing;

	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean pullLoadEnabled;
	private boolean loadingMore;
	/**
	 * Upward finger travel in pixels, added up while the last row is visible and reset on each
	 * release.
	 */
	private float bottomPull;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The list row wraps the container whose height is pulled: a ListView measures a row of no
		// height at its full size, a LinearLayout a child of no height at none.
		View headerRow = inflater.inflate(ResourceUtil.getLayoutId(context, "yx_xlistview_header"), null);
		header = (LinearLayout) headerRow.findViewById(ResourceUtil.getId(context, "yx_xlistview_header_container"));
		// Height 0 hides the header until a pull, and that height is the whole state of the pull.
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(ResourceUtil.getId(context, "yx_xlistview_header_content"));
		headerArrow = (ImageView) header.findViewById(ResourceUtil.getId(context, "yx_xlistview_header_arrow"));
		headerProgress = (ProgressBar) header.findViewById(ResourceUtil.getId(context, "yx_xlistview_header_progressbar"));
		headerHint = (TextView) header.findViewById(ResourceUtil.getId(context, "yx_xlistview_header_hint_textview"));
		headerTime = (TextView) header.findViewById(ResourceUtil.getId(context, "yx_xlistview_header_time"));
		// Added as not selectable, so taps on the header row are not item clicks.
		addHeaderView(headerRow, null, false);

		View footer = inflater.inflate(ResourceUtil.getLayoutId(context, "yx_xlistview_footer"), null);
		footerContent = footer.findViewById(ResourceUtil.getId(context, "yx_xlistview_footer_content"));
		footerProgress = (ProgressBar) footer.findViewById(ResourceUtil.getId(context, "yx_xlistview_footer_progressbar"));
		footerHint = (TextView) footer.findViewById(ResourceUtil.getId(context, "yx_xlistview_footer_hint_textview"));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true); only the content is hidden, so the footer row
		// itself stays in the list.
		footerContent.setVisibility(GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows or hides the footer that loads more.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		// Drops a load in progress, so a later stopLoadMore for it changes nothing.
		loadingMore = false;
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * Ends a refresh: the header folds away.
	 */
	public void stopRefresh() {
		// With no refresh under way nothing changes, so a second call does nothing.
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/**
	 * Ends loading more: the footer offers more again.
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * The header's "last refreshed" time, as text.
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move after an up or cancel, with no new down, starts tracking here with a zero
				// step.
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header moves while the list is at its top and either already shows some
				// header or the finger goes down, so a finger going up shrinks a shown header
				// back.
				if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
					// A 90 px downward move adds 50 px of header.
					setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
					setHeaderState(getHeaderHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
					// Keeps the list at its top, so the growing header is seen instead of the rows
					// scrolling.
					setSelection(0);
				} else if (pullLoadEnabled && !loadingMore && getLastVisiblePosition() == getCount() - 1) {
					// deltaY is negative when the finger goes up, so upward travel adds to
					// bottomPull; going down subtracts, never below 0.
					bottomPull = Math.max(0, bottomPull - deltaY);
					setFooterState(bottomPull > pullLoadMoreDistance() ? STATE_READY : STATE_NORMAL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				// A release past the content's height refreshes; otherwise the header snaps shut.
				if (!refreshing && getHeaderHeight() > 0) {
					if (getHeaderHeight() > getHeaderContentHeight()) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				if (bottomPull > pullLoadMoreDistance() && pullLoadEnabled && !loadingMore) {
					startLoadMore();
				} else if (!loadingMore) {
					setFooterState(STATE_NORMAL);
				}
				// Reset on every release, so each load needs a fresh pull.
				bottomPull = 0;
				break;
		}
		// Always passed on to ListView, so ordinary scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderState(STATE_LOADING);
		// The header is held at exactly the content's height while the refresh runs.
		setHeaderHeight(getHeaderContentHeight());
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards both footer taps and pulls, so a tap during a load starts no second one.
		if (!pullLoadEnabled || loadingMore) {
			return;
		}
		loadingMore = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderContentHeight() {
		// The content's height as declared in its layout params, not as measured; it works as a
		// pixel threshold only when the layout fixes that height.
		return headerContent.getLayoutParams().height;
	}

	private int getHeaderHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Never negative: an upward pull folds the header to 0 and stops there.
		params.height = Math.max(0, height);
		header.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		String hint = state == STATE_LOADING ? "yx_xlistview_header_hint_loading"
				: state == STATE_READY ? "yx_xlistview_header_hint_ready" : "yx_xlistview_header_hint_normal";
		headerHint.setText(ResourceUtil.getStringId(getContext(), hint));
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		footerHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		footerHint.setText(ResourceUtil.getStringId(getContext(),
				state == STATE_READY ? "yx_xlistview_footer_hint_ready" : "yx_xlistview_footer_hint_normal"));
	}

	private float pullLoadMoreDistance() {
		// At density 2 this is 100 px.
		return PULL_LOAD_MORE_DP * getResources().getDisplayMetrics().density;
	}
}
