// Stand-in for the WeChat SDK (not the real SDK): the shared message (title, description, page).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;

	// The stand-in sends the page nowhere.
	public WXMediaMessage(IMediaObject object) {
	}

	public void setThumbImage(Bitmap thumb) {
	}
}
