/*
 * Parses a JSON reply into error code, message and, on success, a list of trimmed id and name
 * pairs from "label_list". The list is built in a local and published only after every entry has
 * parsed, so getLabels never shows a half-filled list.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.data.model.LabelItem;

/**
 * 标签列表的响应
 */
public class TextLabelListResponse extends BaseResponse {
	/*
	 * 标签列表，每项含 label_id 和 label_name
	 */
	private ArrayList<LabelItem> labels;
	
	/**
	 * Null until a parse with code 0 completes; an error reply leaves any earlier list in place.
	 */
	public ArrayList<LabelItem> getLabels() {
		return labels;
	}

	public BaseResponse parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		int errorcode = json.getInt("errorcode");
		String errormsg = json.getString("errormsg");
		setErrorCode(errorcode);
		setErrorMessage(errormsg);
		// labels is assigned only when errorcode is 0. An empty label_list then gives an empty
		// list.
		ArrayList<LabelItem> items = null;
		if (errorcode == 0) {
			items = new ArrayList<LabelItem>();
			// On success "label_list" is required; a missing key or a non-array value throws.
			JSONArray json_array = json.getJSONArray("label_list");
            int length = json_array.length();
            for(int i=0; i<length;++i)
            {
                    JSONObject json_item = json_array.getJSONObject(i);

                    // An entry {"label_id":" 7 ","label_name":"x "} becomes id "7" and name "x".
                    LabelItem item = new LabelItem();
                    // Id and name are trimmed. A missing key or a non-object entry throws before
                    // the assignment below, so labels keeps its earlier value.
                    item.setLabelId(json_item.getString("label_id").trim());
                    item.setLabelName(json_item.getString("label_name").trim());
                    items.add(item);
            }
            labels = items;
		}
		return this;
	}
}
