// Stand-in for the WeChat SDK (not the real SDK): the shared message (title, description, page).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	// The stand-in sends no thumbnail anywhere.
	public void setThumbImage(Bitmap thumb) {
	}
}
