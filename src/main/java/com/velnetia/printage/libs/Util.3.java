package com.velnetia.printage.libs;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of frequent utilities
 */

public class Util {
    /**
     * Ajax callbacks
     */
    public interface ajaxCallback {
        void onProgress(int progress);
        void success(String response);
        void timeout(int code);
        void error(int code);
        void complete();
    }

    /**
     * Ajax function parameters
     */
    public static class ajaxArgs {
        String url;
        Map<String, String> params;
        Map<String, String> file;
        int type;

        public ajaxArgs(String url, Map<String, String> params, Map<String, String> file, int type) {
            this.url = url;
            this.params = params;
            this.file = file;
            this.type = type;
        }
    }

    /**
     * Ajax response to ajaxCallback
     */
    public static class ajaxResponse {
        public String response = "";
        public int state, code;

        public ajaxResponse(String response, int state, int code) {
            this.response = response;
            this.state = state;
            this.code = code;
        }
    }

    /**
     * Copy file
     * @param src : src file path
     * @param dst : dst file path
     */
    public static void copyFile(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);

        try {
            InputStream is = new FileInputStream(srcFile);
            OutputStream os = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide softkeyboard
     */
    public static void dismissKeyboard() {
        View view = Main.mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) Main.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Check network connection
     * @return connecting(true) or not(false)
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Main.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    /**
     * Delete local image
     * @param name : image name
     */
    public static void deleteImage(String name) {
        String baseDir = Main.mContext.getApplicationInfo().dataDir;
        deleteRecursive(new File(baseDir + "/" + name + "-imageDB"));
        deleteRecursive(new File(baseDir + "/upload"));
    }

    /**
     * Delete directory
     * @param file : directory
     */
    static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                deleteRecursive(child);
        }

        file.delete();
    }

    /**
     * Generate basic POST body from Map data
     * @param data : Map data
     * @return generated post body
     */
    public static String genPostBody(Map<String, String> data) {
        Iterator<String> iterator = data.keySet().iterator();
        String result = "";

        while (iterator.hasNext()) {
            String key = iterator.next();
            result += key + "=" + data.get(key);
            if (iterator.hasNext()) {
                result += "&";
            }
        }

        return result;
    }

    /**
     * Generate MD5 string from normal string
     * @param str : input string
     * @return : MD5 string
     */
    public static String md5(String str) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(str.getBytes(), 0, str.length());
            String hash = new BigInteger(1, m.digest()).toString(16);
            return hash;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Convert DPI to PX unit
     * @param dpi : DPI value
     */
    public static int dpToPx(int dpi) {
        try {
            DisplayMetrics displayMetrics = Main.mContext.getResources().getDisplayMetrics();
            int px =  Math.round((float)dpi * ((float)displayMetrics.densityDpi / 160));
            return px;
        }
        catch (Exception e) {
            return dpi * 2;
        }
    }

    /**
     * Update navigation bar badge
     */
    public static void updateBadge() {
        if (Main.localStorage.getBoolean("userLogin", false)) {
            Map<String, String> postData = new HashMap<String, String>(4);
            postData.put("umail", Main.localStorage.getString("userEmail", "").trim());
            postData.put("upwd", Main.localStorage.getString("userPassword", ""));
            postData.put("app", "0");
            postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);

            Util.ajax(new Util.ajaxArgs(ServerURL.GET_BADGE, postData, null, 0), new Util.ajaxCallback() {
                @Override
                public void success(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.getInt("flag") == 0) {
                            AppInfo.badgeNum = jsonObj.getInt("num");
                            Main.mNaviBar.updateBadge();
                        }
                    }
                    catch (JSONException e) {
                    }
                }

                @Override
                public void onProgress(int progress) {}
                @Override
                public void complete() {}
                @Override
                public void error(int error) {}
                @Override
                public void timeout(int error) {}
            });
        }
        else {
            AppInfo.badgeNum = 0;
            Main.mNaviBar.updateBadge();
        }
    }

    /**
     * Check whether a string variable can be parsed as an integer
     * @param str : string variable
     * @return true - cast success, false - fail to cast
     */
    public static boolean isNum(String str) {
        try {
            int num = Integer.parseInt(str);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Get country selected index by abbr, falling back to the US index
     * @param abbr
     */
    public static int findCountryIndex(String abbr) {
        int result = 0;
        int usIndex = 0;
        boolean found = false;
        for (int i = 0; i < AppInfo.supportCountryInfo.country.size(); i++) {
            if (AppInfo.supportCountryInfo.country.get(i).abbr.equals(abbr)) {
                result = i;
                found = true;
                break;
            }
            else if (AppInfo.supportCountryInfo.country.get(i).abbr.equals("US")) {
                usIndex = i;
            }
        }

        return found ? result : usIndex;
    }

    /**
     * Get district selected index by name
     * @param strName
     */
    public static int findDistrictIndex(String strName) {
        int result = 0;
        for (int i = 0; i < AppInfo.supportCountryInfo.district.size(); i++) {
            if (AppInfo.supportCountryInfo.district.get(i).name.equals(strName)) {
                result = i;
                break;
            }
        }

        return result;
    }

    public static int findPostCodeIndex(String code) {
        int i;
        for (i = 0; i < AppInfo.supportPostCodeInfo.postCode.size(); i++) {
            if (AppInfo.supportPostCodeInfo.postCode.get(i).code.equals(code)) {
                return i;
            }
        }

        return -1;
    }

    public static AddressModels loadAddressList() {
        //load all address
        String jsonAddressList = Main.localStorage.getString("AddressList", "");
        AddressModels result;

        if (jsonAddressList.length() > 0) {
            int idxBegin = jsonAddressList.lastIndexOf("]") + 1;
            int activeId = Integer.parseInt(jsonAddressList.substring(idxBegin));
            String jsonAddressList2 = jsonAddressList.substring(0, idxBegin);

            Gson gson = new Gson();
            result = gson.fromJson(jsonAddressList2, new TypeToken<AddressModels>(){}.getType());

            AddressModels ADList = AddressModels.getInstance();
            if (result != null) {
                result.activeId = activeId;
                AddressModels.updateInstance(result);
            }
            else {
                result = ADList;
            }
        }
        else {
            result = AddressModels.resetInstance();
        }

        return result;
    }

    public static void saveAddressList(AddressModels address) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(address);
        Main.localStorageW.putString("AddressList", jsonText + address.activeId).apply();
    }

    public static PaymentModels loadPaymentList() {
        //load payment
        String jsonPaymentList = Main.localStorage.getString("PaymentList", "");
        PaymentModels result;

        if (jsonPaymentList.length() > 0) {
            int idxBegin = jsonPaymentList.lastIndexOf("]") + 1;
            int activeId = Integer.parseInt(jsonPaymentList.substring(idxBegin));
            String jsonPaymentList2 = jsonPaymentList.substring(0, idxBegin);

            Gson gson = new Gson();
            result = gson.fromJson(jsonPaymentList2, new TypeToken<PaymentModels>(){}.getType());

            PaymentModels ADList = PaymentModels.getInstance();
            if (result != null) {
                result.activeId = activeId;
                PaymentModels.updateInstance(result);
            }
            else {
                result = ADList;
            }
        }
        else {
            result = PaymentModels.resetInstance();
        }

        return result;
    }

    public static void savePaymentList(PaymentModels payment) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(payment);
        Main.localStorageW.putString("PaymentList", jsonText + payment.activeId).apply();
    }

    /**
     * Send a usage log to the server
     * @param page : information provided on page
     * @param action : the specific type of action occurred to the information
     */
    public static void NewLog(String page, String action) {
        NewLogCore(page, action, 0, 0);
    }

    public static void NewLogImg(String page, String action, int img) {
        NewLogCore(page, action, img, 0);
    }

    public static void NewLogFull(String page, String action, float amount) {
        NewLogCore(page, action, 0, amount);
    }

    public static void NewLogCore(String page, String action, int img, float amount) {
        if (AppInfo.sendNewLog) {
            Map<String, String> postData = new HashMap<String, String>();
            postData.put("userid", AppInfo.hostId);
            postData.put("page", page);
            postData.put("action", action);
            postData.put("uname", AppInfo.userName);
            postData.put("os", "1");
            postData.put("ver", AppInfo.appVersion.replace(".", ""));
            postData.put("first", (AppInfo.newUser) ? "1" : "0");
            postData.put("amount", Float.toString(amount));
            postData.put("app", "0");
            postData.put("img", Integer.toString(img));

            Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG_NEW, postData, null, 0), new Util.ajaxCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void success(String response) {
                }

                @Override
                public void timeout(int code) {
                }

                @Override
                public void error(int code) {
                }

                @Override
                public void complete() {
                }
            });
        }
    }

    public static void accessPicasa() {
        if (AppInfo.useGooglePhotoApi && AppInfo.useGoogleSignIn) {
            if (AppInfo.GoogleAuthToken.length() == 0) {
                Main.googleSignIn();
            }
            else {
                AppInfo.getAuthTokenInProcess = false;
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 25){
            Dexter.withActivity(Main.mActivity).withPermission(Manifest.permission.GET_ACCOUNTS)
                    .withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    accessPicasaCore();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    AppInfo.getAuthTokenInProcess = false;

                    if (response.isPermanentlyDenied()) {
                        new Alert("confirm")
                                .setMsg(WordingModels.wordingCurrent.util_get_account)
                                .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Uri uri = Uri.fromParts("package", Main.mContext.getPackageName(), null);
                                        intent.setData(uri);
                                        Main.mContext.startActivity(intent);
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }).check();
        }
        else {
            accessPicasaCore();
        }
    }

    public static void accessPicasaCore() {
        String scope = (AppInfo.useGooglePhotoApi) ? "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly" : "oauth2:http://picasaweb.google.com/data/";

        final Bundle bundle = new Bundle();
        final AccountManager accountManager = AccountManager.get(Main.mContext);
        accountManager.getAuthTokenByFeatures("com.google", scope, null, Main.mActivity, bundle, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                AppInfo.getAuthTokenInProcess = false;
                try {
                    Bundle test = future.getResult();
                    if (test.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                        AppInfo.GoogleAuthToken = test.getString(AccountManager.KEY_AUTHTOKEN);
                    }

                    if (test.containsKey("authAccount")) {
                        String email = test.getString("authAccount");

                        if (!Main.localStorage.getString("GOOGLE_EMAIL", "").equals(email) && email.length() > 0) {
                            Main.localStorageW.putString("GOOGLE_EMAIL", email).apply();

                            NewLog("Google Info", email);
                        }
                    }
                }
                catch (Exception e) {
                }
            }
        }, null);
    }

    /**
     * Ajax function : call server api for import photos from cloud disk
     * @param url : request url
     * @param postBody : post body
     * @param callback : result callback
     */
    public static void ajaxCloudAlbum(String url, String postBody, final ajaxCallback callback) {
        ajaxAsyncCloudAlbum task;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task = new ajaxAsyncCloudAlbum(new ajaxAsyncCloudAlbum.AsyncResponse(){
                @Override
                public void processFinish(ajaxResponse output) {
                    if (output.state == 0) {
                        callback.success(output.response);
                    }
                    else if (output.state == 1) {
                        callback.timeout(output.code);
                    }
                    else {
                        callback.error(output.code);
                    }

                    callback.complete();
                }

                @Override
                public void processOnProgress(int progress) {
                    callback.onProgress(progress);
                }
            });

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, postBody);
        }
        else {
            task = new ajaxAsyncCloudAlbum(new ajaxAsyncCloudAlbum.AsyncResponse(){
                @Override
                public void processFinish(ajaxResponse output) {
                    if (output.state == 0) {
                        callback.success(output.response);
                    }
                    else if (output.state == 1) {
                        callback.timeout(output.code);
                    }
                    else {
                        callback.error(output.code);
                    }

                    callback.complete();
                }

                @Override
                public void processOnProgress(int progress) {
                    callback.onProgress(progress);
                }
            });

            task.execute(url, postBody);
        }
    }

    /**
     * Restart app
     */
    public static void restartApp(Activity act) {
        act.finish();

        Intent mStartActivity = act.getBaseContext().getPackageManager().getLaunchIntentForPackage(act.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(mStartActivity);
    }

    public static void accessFB() {
        LoginManager.getInstance().registerCallback(Main.mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                        String name = "", firstname = "", email = "";

                        try {
                            email = (object.has("email")) ? object.getString("email") : "";
                            firstname = (object.has("first_name")) ? object.getString("first_name") : "";
                            name = (object.has("last_name")) ? object.getString("last_name") : "";
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!Main.localStorage.getString("FB_EMAIL", "").equals(email) && email.length() > 0) {
                            Main.localStorageW.putString("FB_EMAIL", email).apply();
                            NewLog("FB Info", firstname + " " + name + ", " + email);
                        }

                        AppInfo.getAuthTokenInProcess = false;
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email, first_name, last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                AppInfo.getAuthTokenInProcess = false;
            }

            @Override
            public void onError(FacebookException exception) {
                AppInfo.getAuthTokenInProcess = false;
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(Main.mActivity, Arrays.asList("public_profile", "user_photos", "email"));
    }

    public static void accessIG() {
        Main.mSpinner.start();

        AppInfo.InstagramError = false;
        AppInfo.InstagramLoad = false;
        AppInfo.InstagramGetCode = false;

        final AlertDialog alert = new AlertDialog.Builder(Main.mActivity).create();

        WebView webView = new WebView(Main.mActivity) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        if (!AppInfo.InstagramNewApi) {
            webView.loadUrl("https://api.instagram.com/oauth/authorize/?client_id=" + AppInfo.InstagramClientID + "&redirect_uri=" + AppInfo.InstagramRedirectURL + "&response_type=token");
        } else {
            webView.loadUrl("https://api.instagram.com/oauth/authorize/?client_id=" + AppInfo.InstagramClientIDNew + "&redirect_uri=" + AppInfo.InstagramRedirectURLNew + "&scope=user_profile,user_media&response_type=code");
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppInfo.InstagramLoad = true;

                if (!AppInfo.InstagramNewApi || !AppInfo.InstagramGetCode) {
                    Main.mSpinner.stop();
                }

                if (!alert.isShowing()) {
                    alert.show();
                }

                if ((url.indexOf(AppInfo.InstagramRedirectURL) == 0 || AppInfo.InstagramError ||
                        AppInfo.InstagramNewApi && AppInfo.InstagramGetCode) && alert.isShowing()) {
                    alert.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppInfo.InstagramLoad = true;
                AppInfo.getAuthTokenInProcess = false;
                AppInfo.InstagramError = true;

                if (alert.isShowing()) {
                    alert.dismiss();
                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppInfo.InstagramLoad = true;

                if (!AppInfo.InstagramNewApi && url.indexOf(AppInfo.InstagramRedirectURL) == 0 && alert.isShowing()) {
                    AppInfo.getAuthTokenInProcess = false;
                    AppInfo.InstagramAuthToken = url.substring(url.indexOf("=") + 1);
                } else if (AppInfo.InstagramNewApi && url.indexOf(AppInfo.InstagramRedirectURLNew) == 0 && alert.isShowing()) {
                    String code = url.substring(url.indexOf("=") + 1, url.length() - 2);
                    AppInfo.InstagramGetCode = true;
                    getInstagramToken(code);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        alert.setView(webView);

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppInfo.InstagramLoad = true;
                AppInfo.getAuthTokenInProcess = false;
                dialog.dismiss();
            }
        });
    }

}
