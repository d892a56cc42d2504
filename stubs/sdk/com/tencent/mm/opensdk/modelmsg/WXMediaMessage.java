/*
 * Stand-in for the WeChat open SDK's WXMediaMessage: the title, description, thumbnail and media
 * object of a message shared through SendMessageToWX.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	/** The content of a message: a web page, an image, ... */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** JPEG bytes of the thumbnail. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** Copies the bitmap into thumbData as JPEG, so the caller may recycle it afterwards. */
	public final void setThumbImage(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
