/*
 * onCreate decodes and shows the picture, and the done button calls crop. crop cuts the square,
 * writes it as a JPEG, sets the result and finishes in every case.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.lanvezo.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "path" to its centred square and returns the new file in extra "result",
 * as a path relative to external storage.
 */
public class ImageCropActivity extends Activity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jz_activity_image_crop);
		// decodeFile returns null for a missing or undecodable file; crop then returns
		// RESULT_CANCELED.
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.ivCropImage)).setImageBitmap(bitmap);
		findViewById(R.id.btnCropDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop();
			}
		});
	}

	private void crop() {
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Cuts from the middle: a 400x300 picture gives size 300, x offset 50 and y offset 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		// The timestamp in the name keeps each crop from overwriting an earlier one.
		String relative = "/JZSQ/crop_" + System.currentTimeMillis() + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory() + relative);
		// Creates the JZSQ folder on first use, otherwise opening the stream would fail.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Only the path relative to external storage is returned, so the caller must prepend
			// the storage directory.
			setResult(RESULT_OK, new Intent().putExtra("result", relative));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
