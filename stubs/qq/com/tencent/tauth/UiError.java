// Stand-in for the QQ SDK (not the real SDK): an error for IUiListener.onError (the stand-in never sends one).
package com.tencent.tauth;

/**
 * Unlike the SDK's, holds no error code or message.
 */
public class UiError {
}
