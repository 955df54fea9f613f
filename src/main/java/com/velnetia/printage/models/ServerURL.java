/*
 * Defines each server endpoint as a constant made by appending a fixed path to one base string, so
 * every request target shares that base. SERVER comes from System.getProperty and is not a
 * compile-time constant, so none of these strings is inlined into other classes. They are all
 * computed once when ServerURL initialises, which means the property has to be set before the
 * class is first used.
 */
package com.velnetia.printage.models;

/**
 * Server addresses. The base is read once from the system property "printage.server", so a run
 * can point the app at another server, e.g. -Dprintage.server=http://127.0.0.1:8080.
 */
public class ServerURL {
    /**
     * getProperty falls back to the second argument only when the property is absent; the base is
     * used exactly as given, because each path below starts with its own slash.
     */
    private static final String SERVER = System.getProperty("printage.server", "https://printage.example");

    public static final String GET_APP_CAPS = SERVER + "/api/get_app_caps";
    public static final String FRAME_CONFIG = SERVER + "/api/frame_config";
    public static final String GET_SERVER_STATUS = SERVER + "/api/get_server_status";
    public static final String GET_BADGE = SERVER + "/api/get_badge";
    public static final String GET_COUNTRY = SERVER + "/api/get_country";
    public static final String CHECK_POSTCODE = SERVER + "/api/check_postcode";
    public static final String GET_REWARD = SERVER + "/api/get_reward";
    public static final String SET_INSTALL_REWARD = SERVER + "/api/set_install_reward";
    public static final String GET_MAGNET_ITEM = SERVER + "/api/get_magnet_item";
    public static final String GET_PUBLIC_ALBUM = SERVER + "/api/get_public_album";
    public static final String GET_PUBLIC_PHOTO = SERVER + "/api/get_public_photo";
    public static final String SEND_LOG = SERVER + "/api/send_log";
    public static final String SEND_LOG_NEW = SERVER + "/api/send_log_new";
    public static final String STRIPE_LOG = SERVER + "/api/stripe_log";
    public static final String UPLOAD_IMAGE_SERVER = SERVER + "/api/upload_image";
    public static final String SET_ORDER_INFO_SERVER = SERVER + "/api/set_order_info";
    public static final String GET_COUPON_STATUS = SERVER + "/api/get_coupon_status";
    public static final String SET_COUNPON_USED = SERVER + "/api/set_coupon_used";
    public static final String CREATE_STRIPE_CUSTOMER = SERVER + "/api/create_stripe_customer";
    public static final String STRIPE_CHECKOUT = SERVER + "/api/stripe_checkout";
    public static final String SET_TX_STATUS = SERVER + "/api/set_tx_status";
    public static final String SET_TX_COUNT = SERVER + "/api/set_tx_count";
    public static final String SEND_ORDER_MAIL = SERVER + "/api/send_order_mail";
    public static final String CHECK_DELIVER_FEE_V2 = SERVER + "/api/check_deliver_fee_v2";
    public static final String GET_MEMBER_STATUS = SERVER + "/api/get_member_status";
    public static final String QUERY_ORDER_V2 = SERVER + "/api/query_order_v2";
    /**
     * The one path outside /api, built from the same base as the rest.
     */
    public static final String SHOP_CART = SERVER + "/shop/cart";
}
