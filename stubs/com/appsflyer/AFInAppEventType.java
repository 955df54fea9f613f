// Stand-in for com.appsflyer.AFInAppEventType (AppsFlyer SDK 5.x event names).
package com.appsflyer;

public class AFInAppEventType {
    public static final String ADD_PAYMENT_INFO = "af_add_payment_info";
}
