/*
 * Holds one order as a flat record of public fields. Several defaults are read at construction
 * from AppInfo and DeviceInfo, and order_id gets a timestamp-based value. initOrderId and
 * initImagePath both build a 20-digit string from the current local time and a random number;
 * initImagePath adds an "ANDR" prefix and the stored hostId and returns the result without storing
 * it. A shared current order is managed by getInstance, resetInstance and newInstance, and each
 * new object gets a fresh order_id.
 */
package com.velnetia.printage.models;

import com.velnetia.printage.Main;

import java.util.Calendar;
import java.util.Date;

public class OrderModel {
    /**
     * Field initialisers run in declaration order, so initOrderId runs before the later fields are
     * set; that is safe only because it writes nothing but order_id.
     */
    public String order_id = initOrderId();
    public String app_index = AppInfo.appIndex;
    public int product = 0;
    public int product_num = 0;
    public String uname = "";
    public String uname_l = "";
    public String utel = "";
    public String umail = "";
    public String rec_name = ""; // Address Name
    public String rec_name_l = ""; // Address Last Name
    public String rec_address = "";
    public String rec_address2 = "";
    public String rec_city = "";
    public String rec_phone = "";
    public String rec_country = "";
    public String rec_company = ""; // Address Company
    public String rec_county= "";
    public String rec_zip = "";
    public int ship_way = 0;
    public String tel_country = "";
    public int image_number = 0;
    public String image_filename = "";
    public String image_path = "";
    public String duplicate_num = "";
    public String image_ISO = "";
    public String model_name = "";
    public String original_width = "";
    public String original_height = "";
    public String date_time = "";
    public String style_id = "";
    public String caption = "";
    public int tx_status = 0;
    public int tx_type = 0;
    public int print_datetime = 0;
    public float amount = 0f;
    /**
     * Built once per object from AppInfo.appVersion, so a later change to appVersion affects only
     * orders created afterwards.
     */
    public String ver_no = "DROID_1707311035_" + AppInfo.appVersion;
    public String device = DeviceInfo.model;
    public String os_ver = DeviceInfo.systemVersion;
    public String bank_id = "";
    public String item_number = "";
    public String onemore = "";
    public int style_ver = AppInfo.style_ver;
    public String merge_order_id = "";
    public String deliver_fee = "";
    public String amount_msg = "";
    public int mode = 0;
    public String receipt_no = "";
    public String cpid = "";
    public String coin_used = "";
    public String coin_add = "";
    public int prime_join = 0;
    public int prime_cnt = 0;
    public String prime_cnt_add = "";
    public String calendar1_stmonth = "";
    public String product_model = "";

    public float cost = 0f;
    public int count = 0;
    public String showStr="";
    public String app = "0";
    public String locale = "US";

    // Builds an id from the current timestamp plus a five-digit random suffix
    public String initOrderId() {
        // Ranges from 0 to 99999 and is zero-padded to five digits, so 42 becomes "00042".
        int randValue = (int)Math.floor(Math.random()*100000);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1. The digit groups are a two-digit year offset
        // from 2000, then month, day, hour, minute and second, a three-digit millisecond and the
        // five-digit random value, for 20 characters in all. Assigning order_id here and returning
        // it lets the field initialiser and later explicit calls share one path.
        order_id = String.format("%02d%02d%02d%02d%02d%02d%03d%05d", calendar.get(Calendar.YEAR)-2000, calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND), randValue);

        return order_id;
    }

    /**
     * Uses the same digit layout as initOrderId, with a prefix of "ANDR" plus the stored hostId,
     * or nothing when hostId is absent. Unlike initOrderId it changes no field.
     */
    public String initImagePath() {
        int randValue = (int)Math.floor(Math.random()*100000);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String strPath = String.format("ANDR%s%02d%02d%02d%02d%02d%02d%03d%05d", Main.localStorage.getString("hostId", ""), calendar.get(Calendar.YEAR)-2000, calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND), randValue);

        return strPath;
    }

    public static OrderModel curOrder = null;

    /**
     * Lazily creates the shared order on first use, then returns the same object every time.
     */
    public static OrderModel getInstance() {
        if (curOrder == null) {
            curOrder = new OrderModel();
        }
        return curOrder;
    }

    /**
     * Always installs a fresh OrderModel, with a new order_id and re-read defaults, whether or not
     * one existed. Holders of the old object keep it unchanged.
     */
    public static OrderModel resetInstance() {
        if (curOrder != null) {
            curOrder = null;
        }
        curOrder = new OrderModel();
        return curOrder;
    }

    /**
     * Replaces the shared order the same way resetInstance does, returning the new object.
     */
    public static OrderModel newInstance() {
        curOrder = null;
        curOrder = new OrderModel();
        return curOrder;
    }

}
