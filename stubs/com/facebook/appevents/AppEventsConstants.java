// Stand-in for com.facebook.appevents.AppEventsConstants (Facebook SDK event names).
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_ADDED_PAYMENT_INFO = "fb_mobile_add_payment_info";
}
