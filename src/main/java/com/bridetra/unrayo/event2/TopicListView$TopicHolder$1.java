package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.AdGame;
import com.bridetra.unrayo.util.AppConfig;

/**
 * Click handler for an ad entry in the topic list.
 */
class TopicListView$TopicHolder$1 implements View.OnClickListener {
     final TopicListView.TopicHolder holder;
     private final AdGame adGame;
    TopicListView$TopicHolder$1(TopicListView.TopicHolder holder, AdGame adGame) {
        this.holder = holder;
        this.adGame = adGame;
    }

    @Override
    public void onClick(View view) {
        // get id
        adGame.getId();

        // Passes the ad's id and name to AppConfig.handleAdClick, using the list view's context.
        AppConfig.handleAdClick(this.holder.topicListView.context, adGame.getId(), adGame.getName());
    }
}
