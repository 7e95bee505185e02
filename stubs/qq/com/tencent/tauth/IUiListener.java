// Stand-in for the QQ SDK (not the real SDK): the app's receiver of a QQ answer.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
