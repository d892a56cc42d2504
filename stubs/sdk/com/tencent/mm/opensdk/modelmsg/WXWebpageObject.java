/*
 * Stand-in for the WeChat open SDK's WXWebpageObject: a link shared in a WXMediaMessage.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}
}
