/*
 * Opens the back camera while the screen is in the foreground, shows its preview on svPreview and
 * tries to read a code from each preview frame. The preview needs both an open camera and a ready
 * surface; openCamera and surfaceCreated each check for the other through camera and hasSurface,
 * so the preview starts whichever comes second. onPreviewFrame tries the frame as delivered, then
 * turned 90 degrees, through decode and rotate. The decoded flag stops further frames and keeps
 * onResume from reopening the camera once a result is sent, and onPause releases the camera.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码/条码。
 * 相机（android.hardware.Camera）的预览帧逐帧交给 zxing 解码，第一次解出内容即以
 * extra "bar_code" 返回，结果码为 0（调用方 PayParkFeeByTemporaryCardActivity 和首页按 0 读取）。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 调用方读取的结果码 */
	private static final int RESULT_CODE_SCAN = 0;
	private ImageButton btnback;
	private TextView txttitle;
	private SurfaceView svPreview;
	private Camera camera;
	/**
	 * Preview frame size in pixels, read each time the camera opens; frame bytes carry no size, so
	 * decode and rotate are given it.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * True between surfaceCreated and surfaceDestroyed; openCamera starts the preview only while
	 * it holds.
	 */
	private boolean hasSurface = false;
	/**
	 * Set once a code is read; from then on frames are ignored and onResume no longer opens the
	 * camera.
	 */
	private boolean decoded = false;
	/**
	 * One reader is reused for every frame; its hints are set once in setUpViewAndData and kept by
	 * decodeWithState.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_capture);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("扫一扫");
		svPreview = (SurfaceView) findViewById(R.id.svCapturePreview);
		svPreview.getHolder().addCallback(this);

		// CHARACTER_SET makes byte content decode as UTF-8; TRY_HARDER spends more time on each
		// frame to find codes that are harder to read.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The views exist only when setUpViewAndData ran.
		if (svPreview != null && !decoded) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// Thrown when the camera is in use or the permission is missing.
			e.printStackTrace();
			camera = null;
		}
		// null covers both a device with no back-facing camera, where Camera.open returns null,
		// and the exception above; the screen then closes without setting a result.
		if (camera == null) {
			ToastUtil.toastShort(this, "无法打开相机，请检查相机权限");
			finish();
			return;
		}
		// Frame bytes follow the camera's preview size, not the view or screen size, so the size
		// is read here after each open.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// 竖屏显示
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview instead.
		if (hasSurface) {
			startPreview(svPreview.getHolder());
		}
	}

	/**
	 * setPreviewDisplay must come before startPreview; if it throws, the preview is not started
	 * and no frames arrive.
	 */
	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback first keeps frames from reaching onPreviewFrame while the
			// camera is stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling the field makes surfaceCreated and a later closeCamera skip the released
			// camera.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// camera is null before openCamera runs or after it is closed; openCamera then starts the
		// preview itself.
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview keeps the camera's own size, so a size change needs no restart.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames can still arrive between a success and onPause, so decoded filters them out.
		if (decoded || data == null) {
			return;
		}
		// For the turned frame width and height swap: a 640x480 frame is decoded as 480 wide by
		// 640 high.
		String text = decode(data, previewWidth, previewHeight);
		if (text == null) {
			// Frames are landscape while the screen is portrait, so a bar code held level on
			// screen runs vertically in the frame; the turned frame lets 1D codes read too.
			text = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
		}
		if (text != null) {
			decoded = true;
			Intent intent = new Intent();
			intent.putExtra("bar_code", text);
			setResult(RESULT_CODE_SCAN, intent);
			finish();
		}
	}

	/**
	 * 解码一帧的亮度数据（NV21 的前 width*height 字节），解不出返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame from (0,0), and false leaves the image unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		try {
			// decodeWithState keeps the hints set earlier, whereas
			// MultiFormatReader.decode(BinaryBitmap) would clear them.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers no code found as well as checksum and format errors; any of
			// them means this frame gave nothing.
			return null;
		} finally {
			// reset runs on success and failure alike, so each frame starts from a fresh reader
			// state.
			reader.reset();
		}
	}

	/**
	 * 亮度数据顺时针旋转 90 度，结果宽 height、高 width
	 */
	private byte[] rotate(byte[] data, int width, int height) {
		// Output row x, column height-1-y takes input row y, column x. With width 3 and height 2,
		// input (x=0,y=0) goes to index 0*2+2-1-0=1, the right end of output row 0, so the input's
		// top row becomes the right column.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		return rotated;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener.
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
