/*
 * Click listener bound to one AdGame from the topic list's adapter; a click hands that ad's id and
 * name to AppConfig.handleAdClick.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.AdGame;
import com.bridetra.unrayo.util.AppConfig;

/**
 * Click handler for an ad entry in the topic list.
 */
class TopicListView$TopicAdapter$1 implements View.OnClickListener {
     final TopicListView.TopicAdapter adapter;
     private final AdGame adGame;
    /**
     * The adapter is kept only to reach its topicListView's context at click time; the ad is fixed
     * for each listener.
     */
    TopicListView$TopicAdapter$1(TopicListView.TopicAdapter adapter, AdGame adGame) {
        this.adapter = adapter;
        this.adGame = adGame;
    }

    @Override
    public void onClick(View view) {
        // Passes the ad's id and name to AppConfig.handleAdClick, using the list view's context.
        AppConfig.handleAdClick(this.adapter.topicListView.context, adGame.getId(), adGame.getName());
    }
}
