/*
 * Click listener built for one item string. A click removes that captured item from the owning
 * view's item collection through the app configuration helper.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.util.AppConfig;

class SpaceListView$ActionHandler$1
    implements android.view.View.OnClickListener
{
    final SpaceListView.ActionHandler handler;
    private final String item;

    SpaceListView$ActionHandler$1(SpaceListView.ActionHandler actionhandler, String value)
    {
    	super();
        handler = actionhandler;
        item = value;
        
    }

    @Override
    public void onClick(View view)
    {
        AppConfig.removeItem(handler.view.items, item);
    }
}
