/*
 * Shows one remote picture full screen. onCreate drops the title and status bar, binds the four
 * views by resource name and starts loading the URL into the WebImageView. onClick routes by view
 * identity: back finishes, save copies the image view's current bitmap into the media store and
 * toasts the outcome, and praise only disables its own button.
 */
package com.bridetra.unrayo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.WebImageView;

/**
 * Full-screen viewer for the picture at intent_key_screenshot_url, with back, save (to the
 * device's pictures) and praise buttons. The praise button is off once intent_key_have_praised is
 * true or it has been tapped. The caller's intent_key_view_type and intent_key_viewid are not
 * used: the extras carry nothing a praise request could name.
 */
public class ScreenShotActivity extends Activity implements View.OnClickListener {
	private WebImageView imageView;
	private Button backButton;
	private Button saveButton;
	private Button praiseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtil.getLayoutId(this, "yx_screen_shot"));

		// The views are looked up by name, so the layout must define all four ids for the listener
		// calls below to work.
		imageView = findViewById(ResourceUtil.getId(this, "yx_screenshot_image"));
		backButton = findViewById(ResourceUtil.getId(this, "yx_screenshot_back"));
		saveButton = findViewById(ResourceUtil.getId(this, "yx_screenshot_save"));
		praiseButton = findViewById(ResourceUtil.getId(this, "yx_screenshot_smail"));
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		// The button starts disabled when the caller reports the picture as already praised.
		praiseButton.setEnabled(!getIntent().getBooleanExtra("intent_key_have_praised", false));

		String url = getIntent().getStringExtra("intent_key_screenshot_url");
		// A missing or empty URL leaves the image view empty, and save then reports a failure.
		if (url != null && !url.equals("")) {
			imageView.setImageUrl(url, ImageLoadOptions.defaultOptions);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == saveButton) {
			// Only a loaded picture can be saved; until then this reports a failure.
			Drawable drawable = imageView.getDrawable();
			String saved = null;
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// insertImage returns the new item's URI as a string, or null when the insert
				// fails.
				saved = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "screenshot", null);
			}
			ToastUtil.showRes(saved != null ? "yx_screenshot_saved" : "yx_screenshot_save_failed");
		} else if (v == praiseButton) {
			// Disabling blocks further taps; the state is not kept after the Activity finishes.
			praiseButton.setEnabled(false);
		}
	}
}
