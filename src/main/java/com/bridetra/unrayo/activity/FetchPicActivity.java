/*
 * Runs a one-shot picture fetch as its own Activity. onCreate picks the camera or album path from
 * the mode extra, and the camera path first asks for the camera permission when needed. The result
 * comes back through onActivityResult, which saves the bitmap with BitmapSaver and sends its path
 * through ViewNavigator to the page named by the view-type and view-id extras. The Activity
 * finishes afterwards whether or not anything was sent.
 */
package com.bridetra.unrayo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewNavigator;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.tools.BitmapSaver;
import com.bridetra.unrayo.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo (intent_key_fetch_pic_mode 0) or picks one from the album (1), saves it and
 * hands its path to the page that started it: ET_CROP_PROFILE_SUCCESS with a CropProfileRequest,
 * sent to intent_key_view_type with intent_key_viewid. A cancelled pick sends nothing.
 */
public class FetchPicActivity extends Activity {
	private static final String KEY_MODE = "intent_key_fetch_pic_mode";
	private static final String KEY_VIEW_TYPE = "intent_key_view_type";
	private static final String KEY_VIEW_ID = "intent_key_viewid";

	/**
	 * Any mode other than 0 takes the album path, and a missing extra counts as camera.
	 */
	private static final int MODE_CAMERA = 0;
	/**
	 * Request codes that tell onActivityResult which launch is answering; 3 is used only for the
	 * permission request.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_CAMERA_PERMISSION = 3;
	/** Album pictures are decoded down to about this size on their longer side. */
	private static final int MAX_SIZE = 640;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set even though this Activity only waits for another screen's result.
		setContentView(ResourceUtil.getLayoutId(this, "yx_fetch_profile"));
		// A recreated activity is already waiting for the camera or album.
		if (savedInstanceState != null) {
			return;
		}
		if (getIntent().getIntExtra(KEY_MODE, MODE_CAMERA) == MODE_CAMERA) {
			// Declaring the camera permission makes the capture intent need it granted.
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// The answer arrives in onRequestPermissionsResult, which either opens the camera
				// or finishes.
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
			} else {
				openCamera();
			}
		} else {
			// GET_CONTENT with an image type lets the user pick from any app that offers images;
			// the result carries a content Uri that decode reads.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			start(intent, REQUEST_ALBUM);
		}
	}

	private void openCamera() {
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	/**
	 * Shared launcher: when no app handles the intent, the Activity finishes at once and the page
	 * hears nothing.
	 */
	private void start(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked because only the camera was requested; an empty array,
		// as when the request is interrupted, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		// A cancelled result or missing data leaves bitmap null, so nothing is sent.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_CAMERA) {
				// Without an output file the camera returns its picture in the "data" extra.
				bitmap = data.getParcelableExtra("data");
			} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
				bitmap = decode(data.getData());
			}
		}
		if (bitmap != null) {
			// A null path means saving failed, and the page is then not told.
			String path = BitmapSaver.save(this, "fetch_pic.jpg", bitmap);
			if (path != null) {
				CropProfileRequest request = new CropProfileRequest();
				request.setImagePath(path);
				// A missing view-type extra gives a null type and a missing id gives 0; both are
				// passed on as they are.
				ViewType viewType = (ViewType) getIntent().getSerializableExtra(KEY_VIEW_TYPE);
				int viewId = getIntent().getIntExtra(KEY_VIEW_ID, 0);
				ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_CROP_PROFILE_SUCCESS, request, viewId);
			}
		}
		// Reached on every path, so one fetch never leaves this Activity on screen.
		finish();
	}

	/**
	 * Reads the picture at uri, sampled down to about MAX_SIZE; null when it cannot be read.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size; that stream is then used up, so a second one is
			// opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The sample size comes from the read bounds and MAX_SIZE on both sides; the exact
			// rounding is done by BitmapSaver.
			options.inSampleSize = BitmapSaver.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, and onActivityResult treats
			// that like a cancel.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
