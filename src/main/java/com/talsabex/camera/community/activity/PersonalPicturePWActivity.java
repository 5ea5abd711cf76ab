/*
 * Small chooser screen that lets the user take a photo with the camera or pick an image from the
 * gallery, then passes the picked result back to its caller and closes. The camera writes its
 * image to a file in imageDir under name. On success the request code (1001 or 2001) is returned
 * as the result code, so the caller can tell which source was used.
 */
package com.talsabex.camera.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talsabex.camera.filterstore.imageloade.ImageFileUtils;
import com.ygy.mini.two.photo.R;

import java.io.File;

/**
 * A pop window when picking an image from album or camera.
 */
public class PersonalPicturePWActivity extends AppCompatActivity implements View.OnClickListener {


	public static final int CAMERA_TAKE = 1001;
	public static final int ALBUM_SELECT = 2001;

	/**
	 * Chosen once when the instance is created, so every capture started from this instance
	 * targets the same file name.
	 */
	public String name = ImageFileUtils.getImageName();
	/**
	 * Static, so the directory is resolved once when the class loads and shared by all instances.
	 */
	private static final String imageDir = ImageFileUtils.getImageDir();


	private Button takePhotoButton, pickPhotoButton, cancelButton;
	private Context activityContext;
	private LinearLayout dialogLayout;
	private Intent launchIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.by);
		activityContext = this;
		launchIntent = getIntent();
		takePhotoButton = (Button) findViewById(R.id.ov);
		pickPhotoButton = (Button) findViewById(R.id.ow);
		cancelButton = (Button) findViewById(R.id.ox);
		dialogLayout = (LinearLayout) findViewById(R.id.ou);
		// Consume clicks on the dialog so they don't reach the outside touch handler
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		cancelButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumes reach here, which is why the dialog layout swallows
		// its own clicks; any other touch closes the chooser with no result.
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the chooser open; on success the request code itself
		// becomes the result code handed back to the caller.
		if (resultCode == RESULT_OK) {
			setResult(requestCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ov) {

			 Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	            // The camera app is asked to write the full image to imageDir/name instead of
	            // returning it in the result.
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir,name)));
	            startActivityForResult(intent,CAMERA_TAKE);
		
		} else if (id == R.id.ow) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Accepts any image MIME type from whichever app handles the content request.
			intent.setType("image/*");
			startActivityForResult(intent,ALBUM_SELECT);
		} else if (id == R.id.ox) {
			finish();
		}
	}
}
