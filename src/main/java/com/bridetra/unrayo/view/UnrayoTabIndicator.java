/*
 * Treats each direct child as a tab by its position and tracks which one is in the selected state.
 * onFinishInflate gives every child a click listener that passes that child's index to a single
 * OnTabSelectedListener, unless AppConfig blocks switching. A listener therefore has to be set
 * before a click is handled. selectTab moves the selected state from the old child to the new one
 * and records the index. selectAndFocusTab also moves focus to the new tab. Children added after
 * inflation get no click listener.
 */
package com.bridetra.unrayo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.bridetra.unrayo.util.AppConfig;

public class UnrayoTabIndicator extends RelativeLayout {

    private int selectedIndex = -1;
    private OnTabSelectedListener listener;

    public UnrayoTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Making the indicator itself focusable lets a parent request focus on it as a whole.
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
        int count = this.getTabCount();
        for (int i = 0; i < count; i++) {
            // Each listener captures the child's index at inflation time, so reordering children
            // later would send stale indexes.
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
            if (!AppConfig.isTabSwitchBlocked()) {
                // Clicks always report fromUser as true.
                listener.onTabSelected(position, true);
            }
        }
    }

    public void selectTab(int position) {
        // An index outside the children is ignored, and selectedIndex stays unchanged.
        if (position >= 0 && position < getTabCount()) {
            if (position != selectedIndex) {
                // -1 means no tab has been selected yet, so there is no old child to deselect.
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
    public void childDrawableStateChanged(View child) {
        // Only a change in the selected tab's drawable state forces a redraw. With no selection,
        // getChildAt(-1) returns null and matches no child.
        if ((getTabCount() > 0) && (child == getTabView(this.selectedIndex))) {
            invalidate();
        }
        super.childDrawableStateChanged(child);
    }

    public void selectAndFocusTab(int index) {
        final int previousIndex = this.selectedIndex;
        selectTab(index);
        // Focus moves only when the index actually changed.
        if (previousIndex != index) {
            getTabView(index).requestFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each tab gets the same enabled state, so disabling the indicator also disables clicks on
        // every tab.
        for (int i = 0, count = getTabCount(); i < count; i++) {
            getTabView(i).setEnabled(enabled);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    // Defines a listener interface for tab indicator
    public interface OnTabSelectedListener {
        public abstract void onTabSelected(int index, boolean fromUser);
    }

}
