package com.bridetra.unrayo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.bridetra.unrayo.util.AppConfig;

/**
 * The child views are the tabs, and a child's index is its tab position. At most one child is in
 * the selected state.
 */
public class UnrayoTabIndicator extends RelativeLayout {

    private int selectedIndex = -1;
    private OnTabSelectedListener listener;

    public UnrayoTabIndicator(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initFocusable();
    }

    public int getTabCount() {
        return this.getChildCount();
    }

    public View getTabView(int index) {
        return this.getChildAt(index);
    }

    private void initFocusable() {
        this.setFocusable(true);
    }

    @Override
    protected void onFinishInflate() {
        // Positions are fixed from child order at inflation, so a tab hidden with GONE keeps its
        // index.
        int count = this.getTabCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnClickListener(new TabClickListener(i));
        }
        super.onFinishInflate();
    }

    private class TabClickListener implements OnClickListener {
        private final int position;
        private TabClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Clicks are dropped while switching is blocked. Otherwise a listener must already
            // have been set.
            if (!AppConfig.isTabSwitchBlocked()) {
                listener.onTabSelected(position, true);
            }
        }
    }

    public void selectTab(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < getTabCount()) {
            if (position != selectedIndex) {
                // The old tab is cleared first so that only one child stays selected.
                if (selectedIndex != -1) {
                    getTabView(selectedIndex).setSelected(false);
                }

                selectedIndex = position;
                getTabView(selectedIndex).setSelected(true);

                if (this.isShown()) {
                    this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                }
            }
        }
    }

    @Override
    public void childDrawableStateChanged(View paramView) {
        // While selectedIndex is -1, getChildAt returns null, so no redraw is triggered.
        if ((getTabCount() > 0) && (paramView == getTabView(this.selectedIndex))) {
            invalidate();
        }
        super.childDrawableStateChanged(paramView);
    }

    public void selectAndFocusTab(int index) {
        // The old index is copied before selectTab changes it, so focus is requested only when the
        // selection actually moved.
        final int selectedIndex = this.selectedIndex;
        selectTab(index);
        if (selectedIndex != index) {
            getTabView(index).requestFocus();
        }
    }

    @Override
    public void setEnabled(boolean paramBoolean) {
        super.setEnabled(paramBoolean);
        // The enabled state is pushed to every tab, since disabled children do not fire their
        // click listeners.
        for (int i = 0, count = getTabCount(); i < count; i++) {
            getTabView(i).setEnabled(paramBoolean);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener paramOnTabSelectedListener) {
        this.listener = paramOnTabSelectedListener;
    }

    // Defines a listener interface for tab indicator
    public interface OnTabSelectedListener {
        public abstract void onTabSelected(int paramInt, boolean paramBoolean);
    }

}
