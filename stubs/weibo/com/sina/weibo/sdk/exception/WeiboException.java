// Stand-in for the Weibo SDK (not the real SDK): a Weibo failure (the stand-in never raises one).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
