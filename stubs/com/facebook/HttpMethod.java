// Stand-in for com.facebook.HttpMethod (Facebook SDK, not available here).
package com.facebook;

public enum HttpMethod {
    GET
}
