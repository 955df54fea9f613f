// Stand-in for com.facebook.FacebookException (Facebook SDK, not available here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
