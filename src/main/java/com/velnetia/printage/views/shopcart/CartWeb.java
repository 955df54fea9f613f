/*
 * Loads a web shopping cart into a WebView by posting a form built from stored login, country and
 * order data, then watches each loaded page. After every page load it injects a script that
 * reports back through a JavaScript bridge, either a login (account and password, saved once to
 * local storage) or the id of a merged order. A merged order id starts a server query whose JSON
 * reply fills a freshly reset OrderModel and then navigates to the Shipping page; failures show
 * alerts. The constructor must build the post body and the script before onCreateView calls
 * initWebView, which uses both; a failure in either step restarts the app.
 */
package com.velnetia.printage.views.shopcart;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DeviceInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartWeb extends nuPhotoPage {
    /**
     * Set by queryOrderDone to the OrderModel instance returned by resetInstance, then filled from
     * the server reply.
     */
    OrderModel order;
    /**
     * Order id from the latest merge message, kept so that queryOrderDone can copy it into the
     * order once the asynchronous reply arrives.
     */
    String curOrderId;

    /**
     * Script run by onPageFinished after every page load; it reaches the app through the bridge
     * object registered as "JSInterface".
     */
    String jsCode;
    /**
     * Form body made by Util.genPostBody in the constructor and posted as UTF-8 bytes by
     * initWebView.
     */
    String body;
    View mView;

    /**
     * Stops credentials from being stored more than once per page instance, because the injected
     * script runs again after every load.
     */
    boolean saveLoginDone;

    public CartWeb() {
        try {
            mPageLayoutId = R.layout.cart;
            mContentLayoutId = R.id.cart_content;

            withHeader = false;
            withFooter = false;
            showNaviBar = true;

            // Injected after each page load: reports a finished order merge or a successful login back to the app
            jsCode = "";
            // The "javascript:" prefix makes loadUrl run the rest as script in the current page
            // instead of navigating.
            jsCode += "javascript: ";
            jsCode += "var uri = location.href;";
            // On a merge-done URL the script posts only when the v2 marker element exists, sending
            // "merge," plus the order id text; otherwise it takes the login branch.
            jsCode += "if (uri.indexOf('app_mergeorder_done') >= 0) {";
            jsCode += "\tvar element = document.getElementById('app_mergeorder_done_v2');";
            jsCode += "\tif (element !== null) ";
            jsCode += "\t\twindow.JSInterface.postMessage('merge,' + document.getElementById('order_id').innerHTML);";
            jsCode += "} else {";
            jsCode += "\tvar element = document.getElementById('nuphoto_login_success');";
            jsCode += "\tif (element.innerHTML == '1')";
            // The message is "login,account,password", which onPostMessage splits on commas into
            // three parts.
            jsCode += "\t\twindow.JSInterface.postMessage('login,' + document.getElementById('nuphoto_login_account').innerHTML + ',' + document.getElementById('nuphoto_login_passwd').innerHTML);";
            jsCode += "};";

            // Each item below is an anonymous subclass whose instance initializer sets key and
            // value.
            class PostItem {
                String key, value;
            }

            // Post body
            ArrayList<PostItem> tmpPostItems = new ArrayList<PostItem>();
            tmpPostItems.add(new PostItem() {
                {
                    key = "ver";
                    value = "8";
                }
            });
            tmpPostItems.add(new PostItem() {
                {
                    key = "app_index";
                    value = AppInfo.appIndex;
                }
            });
            tmpPostItems.add(new PostItem() {
                {
                    key = "app";
                    value = "1";
                }
            });

            // Country falls back from receiverCountry to geoCountry to "US"; for example, with no
            // receiverCountry and geoCountry "DE" the value is "DE".
            String countryCode = Main.localStorage.getString("receiverCountry", Main.localStorage.getString("geoCountry", "US"));
            tmpPostItems.add(new PostItem() {
                {
                    key = "country_code";
                    value = countryCode;
                }
            });

            // The stored order list is sent only when it is non-empty.
            String localOrderId = Main.localStorage.getString("orderList", "");
            if (localOrderId.length() > 0) {
                tmpPostItems.add(new PostItem() {
                    {
                        key = "local_order_id";
                        value = localOrderId;
                    }
                });
            }

            // A logged-in user sends the saved email (trimmed) and password; otherwise the shared
            // order's email and order id are sent, but only if its amount_msg is non-empty.
            if (Main.localStorage.getBoolean("userLogin", false)) {
                tmpPostItems.add(new PostItem() {
                    {
                        key = "umail";
                        value = Main.localStorage.getString("userEmail", "").trim();
                    }
                });
                tmpPostItems.add(new PostItem() {
                    {
                        key = "passwd";
                        value = Main.localStorage.getString("userPassword", "");
                    }
                });
            } else {
                OrderModel instance = OrderModel.getInstance();
                if (instance.amount_msg.length() > 0) {
                    tmpPostItems.add(new PostItem() {
                        {
                            key = "umail";
                            value = instance.umail;
                        }
                    });
                    tmpPostItems.add(new PostItem() {
                        {
                            key = "order_id";
                            value = instance.order_id;
                        }
                    });
                }
            }

            // A HashMap keeps no insertion order, so the list order above does not fix the field
            // order in the body; all keys are distinct because only one umail branch runs.
            HashMap<String, String> dataMap = new HashMap<String, String>();
            for (PostItem item : tmpPostItems) {
                dataMap.put(item.key, item.value);
            }

            body = Util.genPostBody(dataMap);

            saveLoginDone = false;

            Util.updateBadge();
        } catch (Exception e) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
            initFailed = true;
        }
    }

    /**
     * Shows a network error alert whose OK button returns to the ChooseProduct page.
     */
    void networkError() {
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.alert_networkErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                    public void onClick() {
                        goPrev();
                    }
                }).show();
    }

    /**
     * Messages are "kind,value,..." split on commas: "login" stores the credentials,
     * "continueShop" is ignored, and any other kind treats the second part as an order id, so
     * "merge, 123 " queries "123".
     */
    void onPostMessage(String s) {
        String[] s1 = s.split(",");
        if (s1[0].equals("login")) {
            if (!saveLoginDone) {
                saveLoginDone = true;
                Main.localStorageW.putBoolean("userLogin", true);
                Main.localStorageW.putString("userEmail", s1[1]);
                Main.localStorageW.putString("userPassword", s1[2]);
                Main.localStorageW.apply();
                Util.updateBadge();
            }
        } else {
            if (s1[0].equals("continueShop")) {
            } else {
                queryOrder(s1[1].trim());
            }
        }
    }

    /**
     * Called from the JavaScript bridge, which runs off the UI thread, so spinner changes are
     * posted with runOnUiThread.
     */
    void queryOrder(String orderId) {
        curOrderId = orderId;

        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.mSpinner.start();
            }
        });

        // Capacity 3 matches the three query fields: app_index, order_id and country_code.
        Map<String, String> map = new HashMap<String, String>(3);
        map.put("app_index", AppInfo.appIndex);
        map.put("order_id", orderId);
        // Uses the same country fallback as the cart post body.
        String countryCode = Main.localStorage.getString("receiverCountry", Main.localStorage.getString("geoCountry", "US"));
        map.put("country_code", countryCode);
        Util.ajaxArgs myAjaxArgs = new Util.ajaxArgs(ServerURL.QUERY_ORDER_V2, map, null, 0);
        Util.ajaxCallback myAjaxCallback = new Util.ajaxCallback() {
            public void onProgress(int progress) {
            }

            // A reply that is not valid JSON shows the parse error alert (type 1) instead of
            // filling the order.
            public void success(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    queryOrderDone(obj);
                } catch (JSONException e) {
                    mergeOrderError(1);
                }
            }

            // Timeouts map to alert type 2 and other request errors to type 3; each is also
            // written to the log.
            public void timeout(int retry) {
                Util.updateLog("Timeout during merge order");
                mergeOrderError(2);
            }

            public void error(int errorCode) {
                Util.updateLog("Error during merge order");
                mergeOrderError(3);
            }

            // Stops the spinner started at the beginning of the query.
            public void complete() {
                Main.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Main.mSpinner.stop();
                    }
                });
            }
        };
        Util.ajax(myAjaxArgs, myAjaxCallback);
    }

    /**
     * Alert types: 0 server reported failure, 1 unparsable reply, 2 timeout, 3 network error; any
     * other value shows nothing.
     */
    void mergeOrderError(int errorType) {
        switch (errorType) {
            case 0:
                Alert alert0 = new Alert("alert");
                alert0.setMsg(WordingModels.wordingCurrent.cart_mergeOrderErrorMsg)
                        .show();
                break;
            case 1:
                Alert alert1 = new Alert("alert");
                alert1.setMsg(WordingModels.wordingCurrent.cart_mergeOrderParseErrorMsg)
                        .show();
                break;
            case 2:
                Alert alert2 = new Alert("alert");
                alert2.setMsg(WordingModels.wordingCurrent.cart_mergeOrderTimoutMsg)
                        .show();
                break;
            case 3:
                Alert alert3 = new Alert("alert");
                alert3.setMsg(WordingModels.wordingCurrent.cart_networkErrorMsg)
                        .show();
                break;
        }
    }

    void queryOrderDone(JSONObject obj) {
        // The shared order is reset before the fail check, so even a failed reply leaves it empty.
        order = OrderModel.resetInstance();

        if (obj.has("fail")) {
            mergeOrderError(0);
            return;
        }

        String imagePath = order.initImagePath();
        // Each Util.getJSON call is given a fallback value; the other fields are set to fixed
        // values for a merged order in mode 1.
        order.product = Util.getJSONInt(obj, "product", 0);
        order.product_num = 1;
        order.image_number = -1;
        order.image_filename = "";
        order.image_path = imagePath;
        order.duplicate_num = Util.getJSONString(obj, "duplicate_num", "");
        order.image_ISO = "";
        order.model_name = "";
        order.original_width = "";
        // The reply's image_path goes into original_height and product_arr into style_id, as the
        // code assigns them.
        order.original_height = Util.getJSONString(obj, "image_path", "");
        order.date_time = "";
        order.style_id = Util.getJSONString(obj, "product_arr", "");
        order.caption = "";
        order.print_datetime = 0;
        order.device = DeviceInfo.model;
        order.os_ver = DeviceInfo.systemVersion;
        order.calendar1_stmonth = "";
        order.product_model = "";
        order.cost = Util.getJSONFloat(obj, "merge_amount", 0);
        order.count = 0;
        order.mode = 1;
        // curOrderId was stored by queryOrder before the request was sent.
        order.order_id = curOrderId;
        order.merge_order_id = Util.getJSONString(obj, "merge_order_id", "");
        // Semicolons in showstr become line breaks, so "A;B" is shown as two lines.
        order.showStr = Util.getJSONString(obj, "showstr", "").replace(";", "\n");
        AppInfo.productOrder = Util.getJSONString(obj, "product_order", "");

        order.initOrderId();

        // Navigation is posted to the UI thread from the network callback.
        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.navigate("Shipping", 1);
            }
        });
    }

    void goPrev() {
        Main.navigate("ChooseProduct", -1);
    }

    /**
     * Restarts the app if the constructor failed or WebView setup throws; the inflated view is
     * returned in every case.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (initFailed) throw new IllegalStateException();
            initWebView();
        } catch (Exception e) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
        }
        return mView;
    }

    void initWebView() {
        WebView wv = (WebView) (mView.findViewById(R.id.cart_content));

        try {
            // The cart page is requested with POST carrying the body; UTF-8 is always available,
            // so the catch is not expected to run.
            wv.postUrl(ServerURL.SHOP_CART, body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Its postMessage is exposed to page script as window.JSInterface.postMessage and forwards
        // each string to onPostMessage.
        final class JSInterface {
            @JavascriptInterface
            public void postMessage(String name) {
                onPostMessage(name);
            }
        }

        // JavaScript must be enabled both for the injected script and for the bridge calls.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.addJavascriptInterface(new JSInterface(), "JSInterface");
        WebViewClient webViewClient = new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Main.mSpinner.start();
            }

            // Runs the injected script after each page finishes, which is how merge and login
            // results reach the app.
            public void onPageFinished(WebView view, String url) {
                Main.mSpinner.stop();
                Util.updateBadge();
                view.loadUrl(jsCode);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources are ignored; only a main page failure stops the spinner
                // and shows the alert.
                if (!request.isForMainFrame()) {
                    return;
                }
                Main.mSpinner.stop();
                networkError();
            }

            // Returning true keeps the WebView from loading the URL, and false lets it load
            // normally, including after an intent URL fails to parse.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://")) {
                    try {
                        Intent i;
                        i = new Intent();
                        // Clearing the component and selector and adding BROWSABLE limits the
                        // parsed intent to browsable activities instead of a component named in
                        // the URL.
                        i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setComponent(null);
                        i.setSelector(null);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (i != null) {
                            view.stopLoading();
                            PackageManager packageManager = Main.mContext.getPackageManager();
                            ResolveInfo info = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                            // If no activity resolves the intent, the store page for a fixed
                            // messenger package is opened instead.
                            if (info != null) {
                                Main.mContext.startActivity(i);
                            } else {
                                final String fbPackage = "com.facebook.orca";
                                Util.openLink("market://details?id=" + fbPackage);
                            }
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (url.indexOf("continue_shop") != -1) {
                    view.stopLoading();
                    goPrev();
                    return true;
                } else if (url.startsWith("market://") || (url.contains(".zip"))) {
                    view.stopLoading();
                    Util.openLink(url);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    view.stopLoading();
                    Util.openLink(url);
                    return true;
                }

                return false;
            }
        };
        wv.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            // Page alert() calls are shown as app alerts; the page stays blocked until OK confirms
            // the result, and returning true tells the WebView the dialog is handled.
            public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
                Alert alert = new Alert("alert");
                alert.setMsg(message)
                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            public void onClick() {
                                result.confirm();
                            }
                        }).show();
                return true;
            }

            // Page confirm() calls map Cancel to result.cancel() and OK to result.confirm(), so
            // the page's confirm returns false or true.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Alert alert = new Alert("confirm");
                alert.setMsg(message)
                        .setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                            public void onClick() {
                                result.cancel();
                            }
                        })
                        .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            public void onClick() {
                                result.confirm();
                            }
                        }).show();
                return true;
            }

        };
        wv.setWebChromeClient(webChromeClient);
    }
}
