/*
 * Shows a title view and a body view taken from a BaseCard inside two containers, above or beside
 * a row of tabs, and reports tab changes to registered listeners. The container and tab fields are
 * bound in onFinishInflate, so setPageModel, updateTabVisibility and setSelectedIndex need
 * inflation to have finished. A tab click on the indicator comes back through the selection
 * listener into setSelectedIndex. That method records the previous and new index, moves the
 * indicator's selection and focus, and passes both indexes through TabUtil.getTabState to every
 * switch listener. updateTabVisibility hides tabs by child position and writes the result into
 * AppConfig flags.
 */
package com.bridetra.unrayo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridetra.unrayo.event2.BaseCard;
import com.bridetra.unrayo.event2.login.TabVisibility;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Main region with a title area, a content area and tabs.
 */
public class UnrayoMainRegion extends LinearLayout {

    private FrameLayout titleContainer;
    private FrameLayout contentContainer;
    private UnrayoTabIndicator tabIndicator;

    // currently selected index
    protected int selectedIndex = -1;
    // previously selected index
    private int previousIndex = -1;

    /**
     * Listeners are kept in the order they were added, and addSwitchListener skips one that is
     * already present.
     */
    private ArrayList<OnSwitchListener> listeners = new ArrayList<OnSwitchListener>();

    public UnrayoMainRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the title and body shown before; each new view is detached from any earlier parent
     * before it is added.
     */
    public void setPageModel(BaseCard card) {
        setTitleView(card.getTitleView());
        setContentView(card.getBodyView());
    }

    /**
     * Tabs are addressed by child position: 1 is the second tab, 2 the third and 3 the fourth, so
     * the indicator needs at least four children. Nothing here makes a hidden tab visible again,
     * except the last rule for child 1.
     */
    public void updateTabVisibility(TabVisibility config) {
        if (!config.isThirdTabEnabled()) {
            tabIndicator.getChildAt(2).setVisibility(GONE);
            AppConfig.thirdTabEnabled = false;
        }
        if (!config.isFourthTabEnabled()) {
            tabIndicator.getChildAt(3).setVisibility(GONE);
            AppConfig.fourthTabEnabled = false;
        }
        if (!config.isSecondTabEnabled()) {
            tabIndicator.getChildAt(1).setVisibility(GONE);
            AppConfig.secondTabEnabled = false;
        }
        // 两者都关闭时，仍强制显示索引为1的标签
        if (!config.isSecondTabEnabled() && !config.isFourthTabEnabled()) {
            // This check runs after the second-tab branch and overrides it. With the second and
            // fourth tabs both disabled, child 1 ends up VISIBLE and AppConfig.secondTabEnabled
            // ends up true.
            tabIndicator.getChildAt(1).setVisibility(VISIBLE);
            AppConfig.secondTabEnabled = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children are only present once inflation finishes, so the fields can't be bound in the
        // constructor.
        bindViews();
        super.onFinishInflate();
    }

    private void bindViews() {
        titleContainer = (FrameLayout) findViewById(ResourceUtil.getId(getContext(), "yx_main_title"));
        contentContainer = (FrameLayout) findViewById(ResourceUtil.getId(getContext(), "yx_main_content"));
        tabIndicator = (UnrayoTabIndicator) findViewById(ResourceUtil.getId(getContext(), "yx_main_tabs"));

        // selectedIndex starts at -1, so the first bind selects tab 0. That dispatches a switch
        // from tab 0 to tab 0 to the listeners registered at that moment.
        if (selectedIndex == -1) {
            setSelectedIndex(0);
        }
        // Every click goes through setSelectedIndex; the fromUser flag is not used.
        tabIndicator.setOnTabSelectedListener(new UnrayoTabIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index, boolean fromUser) {
                setSelectedIndex(index);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Selecting the current index again does nothing, so a repeated click on the active tab
        // dispatches no event.
        if (index != selectedIndex) {
            previousIndex = selectedIndex;
            selectedIndex = index;
            tabIndicator.selectAndFocusTab(selectedIndex);

            // -1 means nothing was selected before; it is mapped to 0 so that TabUtil gets a tab
            // index. Example: the first setSelectedIndex(2) reports a switch from 0 to 2.
            if (previousIndex == -1) previousIndex = 0;

            // 反馈外部切换事件
            dispatchSwitch(TabUtil.getTabState(previousIndex), TabUtil.getTabState(selectedIndex));

            // hasFocus is true if the indicator or any of its tabs holds focus. The indicator
            // itself is asked for focus only when the focus request on the tab left none inside
            // it.
            if (!tabIndicator.hasFocus()) {
                tabIndicator.requestFocus();
            }
        }
    }

    /**
     * The cast assumes the old parent is a ViewGroup. Clearing that parent removes all of its
     * children, not only this view.
     */
    private void setTitleView(View view) {
        if (titleContainer.getChildCount() > 0) {
            titleContainer.removeAllViews();
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        titleContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Uses the same detach-then-add steps as setTitleView, applied to the content container.
     */
    private void setContentView(View view) {
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        contentContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addSwitchListener(OnSwitchListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void dispatchSwitch(TabUtil. TabState previousTab, TabUtil. TabState currentTab) {
        // The size is read once, so a listener added during dispatch is not called in that round.
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            listeners.get(i).onSwitch(previousTab, currentTab);
        }
    }


    /**
     * The tab-switch event listener.
     */
    public interface OnSwitchListener {
        /**
         * Callback for switching tab event.
         *
         * @param previousTab previous tab
         * @param currentTab current tab
         */
        public void onSwitch(TabUtil. TabState previousTab, TabUtil. TabState currentTab);
    }
}
