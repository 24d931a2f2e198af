/*
 * Shows items as rows of text, each with a remove button, in a vertical layout inside a scroll
 * view. init copies the strings from data into items and draws them through bindData, which
 * rebuilds every row from items each time it is called. All rows share one ActionHandler holding
 * this card, made fresh for each bindData, and each listener is bound to its row's string.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Card listing text rows, each with a remove button. A tap takes the row's string out of items
 * (SpaceListView$ActionHandler$1) without an event or a redraw; bindData draws the rows again
 * from items. No view type opens this card.
 */
public class SpaceListView extends BaseCard {
	/**
	 * The only source of rows: bindData draws these strings in order, and a duplicate string gives
	 * a duplicate row.
	 */
	List<String> items = new ArrayList<String>();
	private Context context;
	private LinearLayout rowsLayout;

	/**
	 * Builds the title and the row container, and takes the rows from data when it is a list of
	 * strings.
	 */
	@SuppressWarnings("unchecked")
	public void init(Object data) {
		context = UnrayoConfig.activity;
		if (data instanceof List) {
			// The elements are not checked here. A non-String element fails later, when bindData's
			// loop casts it.
			items.addAll((List<String>) data);
		}
		TextView title = new TextView(context);
		title.setText("列表");
		titleView = title;
		rowsLayout = new LinearLayout(context);
		rowsLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(rowsLayout);
		bodyView = scrollView;
		// Draws the first rows; bindData ignores its argument.
		bindData(null);
	}

	@Override
	public void bindData(Object data) {
		// The old rows are removed first so that repeated calls do not stack copies.
		rowsLayout.removeAllViews();
		ActionHandler actionHandler = new ActionHandler(this);
		for (String item : items) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView text = new TextView(context);
			text.setText(item);
			// Width 0 with weight 1 gives the text all the space the button leaves.
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button remove = new Button(context);
			remove.setText("删除");
			// The listener gets the row's string, not its index.
			remove.setOnClickListener(actionHandler.removeListener(item));
			row.addView(remove);
			rowsLayout.addView(row);
		}
	}

	@Override
	public void handleResult(EventType eventType, Object object) {
	}

	@Override
	public void onRemoved() {
	}

	/**
	 * Makes the rows' remove listeners. It must hold no anonymous class: its first one would be
	 * named like the existing SpaceListView$ActionHandler$1.
	 */
	class ActionHandler {
		final SpaceListView view;

		ActionHandler(SpaceListView view) {
			this.view = view;
		}

		View.OnClickListener removeListener(String value) {
			return new SpaceListView$ActionHandler$1(this, value);
		}
	}
}
