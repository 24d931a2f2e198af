/*
 * Lays loading, network-error and empty-state views over the wrapped content. Each view is
 * inflated on its first show, kept in a field, and added as a full-size child only if it is not
 * already one. Hiding removes the view but keeps the instance for the next show. The states are
 * independent: showing one does not remove another, so callers hide the old state themselves.
 * Views added later are drawn above earlier children in the frame.
 */
package com.bridetra.unrayo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.unrayo.util.ResourceUtil;

/**
 * view包装器。可显示加载中、网络错误和无内容状态。
 */
public class UnrayoViewWrapper extends FrameLayout {

	private View loadingView;
	private View errorView;
	private View emptyView;

	public UnrayoViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showLoading() {
		if (loadingView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot false the view is not added yet; it is added below with its own
			// layout params.
			loadingView = layoutInflater.inflate(ResourceUtil.getLayoutId(getContext(), "yx_layout_loading"), this, false);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, 0, 0, 0);
		// This guard makes repeated calls do nothing and keeps the same view from being added
		// while it already has this parent.
		if (indexOfChild(loadingView) < 0) {
			addView(loadingView, layoutParams);
		}
	}

	public void hideLoading() {
		if (loadingView != null) {
			// removeView does nothing if the view is not currently a child, so hiding twice is
			// harmless.
			removeView(loadingView);
		}
	}

	public void showError() {
		if (errorView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			errorView = layoutInflater.inflate(ResourceUtil.getLayoutId(getContext(), "yx_layout_net_error"), this, false);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, 0, 0, 0);
		// Same guard as in showLoading, so showError is idempotent while the error view is
		// attached.
		if (indexOfChild(errorView) < 0) {
			addView(errorView, layoutParams);
		}
	}

	public void showEmpty() {
		if (emptyView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			emptyView = layoutInflater.inflate(ResourceUtil.getLayoutId(getContext(), "yx_layout_no_content"), this, false);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, 0, 0, 0);
		// The same emptyView instance serves both showEmpty and showEmptyMessage.
		if (indexOfChild(emptyView) < 0) {
			addView(emptyView, layoutParams);
		}
	}

	/**
	 * 显示为空提示
	 *
	 * @param resId string资源id
	 */
	public void showEmptyMessage(int resId) {
		// The view is inflated once, shared with showEmpty; the text is set on every call.
		if (emptyView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			emptyView = layoutInflater.inflate(ResourceUtil.getLayoutId(getContext(), "yx_layout_no_content"), this, false);
		}
		// The no-content layout must contain a TextView with this id, or the setText call fails.
		TextView textView = (TextView) emptyView.findViewById(ResourceUtil.getId(getContext(), "webview_loading_text"));
		textView.setText(resId);

		// These plain params carry no gravity, and FrameLayout converts them when the view is
		// added. If emptyView is already attached from showEmpty, its earlier params stay in
		// place.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		if (indexOfChild(emptyView) < 0) {
			addView(emptyView, layoutParams);
		}
	}

	public void hideError() {
		if (errorView != null) {
			removeView(errorView);
		}
	}

	public void hideEmpty() {
		if (emptyView != null) {
			// Because the empty view is shared, this hides the result of both showEmpty and
			// showEmptyMessage.
			removeView(emptyView);
		}
	}
}
