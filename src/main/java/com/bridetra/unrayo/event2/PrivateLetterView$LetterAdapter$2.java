/*
 * Handles a tap on a picture letter's image by starting ScreenShotActivity on
 * UnrayoConfig.activity. It passes the first image URL, VT_PrivateDetail as the view type and the
 * PrivateLetterView's hashCode as the view id. getView attaches this handler only to picture
 * letters with at least one URL.
 */
package com.bridetra.unrayo.event2;

import android.content.Intent;
import android.view.View;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.ScreenShotActivity;
import com.bridetra.unrayo.response.model.LetterItem;

class PrivateLetterView$LetterAdapter$2
    implements android.view.View.OnClickListener
{
   final PrivateLetterView.LetterAdapter adapter;
    private final LetterItem item;

    PrivateLetterView$LetterAdapter$2(PrivateLetterView.LetterAdapter letterAdapter, LetterItem letterItem)
    {
    	 super();
        adapter = letterAdapter;
        item = letterItem;
        
    }

    @Override
    public void onClick(View view)
    {
        // Opens the first attached image full screen; getImageUrls() must hold at least one entry
        // or indexing [0] throws.
        Intent intent = new Intent(UnrayoConfig.activity, ScreenShotActivity.class);
        intent.putExtra("intent_key_screenshot_url", item.getImageUrls()[0]);
        intent.putExtra("intent_key_view_type", ViewType.VT_PrivateDetail);
        // The id ties anything the viewer sends back to this particular PrivateLetterView card.
        intent.putExtra("intent_key_viewid", adapter.view.hashCode());
        // Opened from a private letter, the image always starts as not praised.
        intent.putExtra("intent_key_have_praised", false);
        UnrayoConfig.activity.startActivity(intent);
    }
}
