/*
 * Stand-in for the Umeng push SDK's UMessage: a push message parsed from its JSON. title and text
 * are read from the nested "body" object of Umeng's wire format ({"body":{"title","text"},"extra"}),
 * or from the top level when the message is the flat {title, text, extra}.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String title;
	public String text;

	public UMessage(JSONObject json) {
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			body = json;
		}
		title = body.optString("title");
		text = body.optString("text");
	}
}
