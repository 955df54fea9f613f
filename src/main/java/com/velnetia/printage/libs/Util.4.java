package com.velnetia.printage.libs;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ServerURL;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static Target loadTarget;

    static void getInstagramToken(final String mCode) {
        Main.mSpinner.start();
        Map<String, String> params = new HashMap<String, String>(5);
        String url = "https://api.instagram.com/oauth/access_token";

        params.put("client_id", AppInfo.InstagramClientIDNew);
        params.put("client_secret", AppInfo.InstagramSecretNew);
        params.put("code", mCode);
        params.put("grant_type", "authorization_code");
        params.put("redirect_uri", AppInfo.InstagramRedirectURLNew);

        Util.ajax(new Util.ajaxArgs(url, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(final String ret) {
                try {
                    JSONObject obj = new JSONObject(ret);
                    if (obj.has("access_token")) {
                        Util.changeToLongLiveToken(obj.getString("access_token"));
                    } else {
                        Util.setInstagramToken("");
                    }
                } catch (JSONException e) {
                    Util.setInstagramToken("");
                }
            }

            @Override
            public void timeout(int i) {
                AppInfo.getAuthTokenInProcess = false;
                Main.mSpinner.stop();
            }

            @Override
            public void error(int i) {
                AppInfo.getAuthTokenInProcess = false;
                Main.mSpinner.stop();
            }

            @Override
            public void complete() {

            }

            @Override
            public void onProgress(int progress) {

            }

        });
    }

    static void changeToLongLiveToken(final String token) {

        Map<String, String> params = new HashMap<String, String>(0);
        String url = "https://graph.instagram.com/access_token" + "?grant_type=ig_exchange_token&client_secret=" + AppInfo.InstagramSecretNew + "&access_token=" + token;

        Util.ajax(new Util.ajaxArgs(url, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(final String ret) {
                try {
                    JSONObject obj = new JSONObject(ret);

                    if (obj.has("access_token")) {
                        Util.setInstagramToken(obj.getString("access_token"));
                    } else {
                        Util.setInstagramToken(token);
                    }
                } catch (JSONException e) {
                    Util.setInstagramToken(token);
                }
            }

            @Override
            public void timeout(int i) {
                Util.setInstagramToken(token);
            }

            @Override
            public void error(int i) {
                Util.setInstagramToken(token);
            }

            @Override
            public void complete() {
                Main.mSpinner.stop();
            }

            @Override
            public void onProgress(int progress) {

            }

        });
    }

    public static class ajaxArgs {
        String url;
        Map<String, String> params;
        Map<String, String> file;
        int type;

        public ajaxArgs(String u, Map<String, String> p, Map<String, String> f, int t) {
            url = u;
            params = p;
            file = f;
            type = t;
        }
    }

    static void setInstagramToken(final String token) {
        AppInfo.InstagramAuthToken = token;
        AppInfo.getAuthTokenInProcess = false;
    }

    public static void socialShare(final String type, final String subject, final String desc, final String shareLink, final String image, final shareCallback cb) {

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfos = Main.mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
        List<Object> list = new ArrayList<Object>();

        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo resInfo = resInfos.get(i);
            String packageName = resInfo.activityInfo.packageName;
            String AppName = resInfo.activityInfo.applicationInfo.loadLabel(Main.mActivity.getPackageManager()).toString();
            boolean addToList = true;

            for (int j = 0; j < list.size(); j++) {
                if (AppName.equals(((ResolveInfo) list.get(j)).activityInfo.applicationInfo.loadLabel(Main.mActivity.getPackageManager()).toString())) {
                    addToList = false;
                    break;
                }
            }
            if (addToList) {
                for (int j = 0; j < AppInfo.shareList.length; j++) {
                    if (packageName.contains(AppInfo.shareList[j])) {
                        list.add(resInfos.get(i));
                        break;
                    }
                }
            }
        }
        list.add("Copy");

        AlertDialog.Builder builder = new AlertDialog.Builder(Main.mActivity);
        builder.setTitle(Util.getJSONString(AppInfo.appCaps, "app_msg_share_header", "Share with"));
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(Main.mActivity, R.layout.share_item, list.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                if (item < adapter.items.length - 1 && adapter.items.length > 1) {
                    ResolveInfo info = (ResolveInfo) adapter.getItem(item);

                    final String packageName = info.activityInfo.packageName;
                    Util.NewLog("ChooseProduct", "Share " + type + " by " + info.activityInfo.applicationInfo.loadLabel(Main.mActivity.getPackageManager()).toString());

                    if (packageName.contains("facebook")) {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(shareLink))
                                .setQuote(desc)
                                .build();
                        ShareDialog.show(Main.mActivity, content);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, desc + "\n" + shareLink);
                        if (image.length() > 0) {
                            loadTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    if (!packageName.contains("line")) {
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                    } else {
                                        shareIntent.setType("text/plain");
                                    }
                                    shareIntent.setPackage(packageName);
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Main.mContext.startActivity(shareIntent);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    shareIntent.setType("text/plain");
                                    shareIntent.setPackage(packageName);
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Main.mContext.startActivity(shareIntent);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            };
                            Picasso.with(Main.mContext).load(image).into(loadTarget);
                        } else {
                            shareIntent.setType("text/plain");
                            shareIntent.setPackage(packageName);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Main.mContext.startActivity(shareIntent);
                        }
                    }
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) Main.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", subject + "\n" + desc + "\n" + shareLink);
                    clipboard.setPrimaryClip(clip);
                    Toast toast = Toast.makeText(Main.mContext, Util.getJSONString(AppInfo.appCaps, "app_msg_copy_done", "Copy done"), Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundDrawable(Main.mContext.getResources().getDrawable(R.drawable.toast_background));
                    TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
                    textView.setTextColor(Color.WHITE);
                    toast.show();
                }
                cb.complete();
            }
        });
        builder.create().show();
    }

    public static Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(Main.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "shareImg.jpg");
            FileOutputStream out = new FileOutputStream(file);
            LibJPEG.compressNoRecycle(bmp, 80, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    static public File getKeyPath() {
        // Base directory: external storage root, or its Documents folder when storage is mounted
        String path;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = Environment.getExternalStorageDirectory().toString();
        else if (Build.VERSION.SDK_INT >= 19) {
            if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).exists()) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdir();
            }
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString();
        } else {
            File keypath = new File(Environment.getExternalStorageDirectory() + "/Documents");
            boolean success = true;
            if (!keypath.exists())
                success = keypath.mkdir();
            path = success ? Environment.getExternalStorageDirectory() + "/Documents" : "";
        }
        File keypath = new File(path + "/sdk_key");
        boolean success = true;
        if (!keypath.exists())
            success = keypath.mkdirs();
        return success ? keypath : null;
    }

    static public String getPersistentKey() {
        String key = "";
        File filePath = getKeyPath();
        if (filePath != null) {
            filePath = new File(filePath, "sdk0.key");
            if (filePath.exists()) {
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(filePath));
                    key = reader.readLine();
                    reader.close();
                } catch (IOException e) {
                }
            }
        } else
            key = Main.localStorage.getString("uniqueId", "");

        return key;
    }

    static public void setPersistentKey(String key) {
        File filePath = getKeyPath();
        if (filePath != null) {
            filePath = new File(filePath, "sdk0.key");
            try {
                filePath.createNewFile();
                FileOutputStream stream = new FileOutputStream(filePath);
                OutputStreamWriter writer = new OutputStreamWriter(stream);
                writer.append(key);
                writer.close();
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Util.NewLog("Main", "Set Key Failed");
            Main.localStorageW.putString("uniqueId", key).apply();
        }
    }

    public static class ShareIntentListAdapter extends ArrayAdapter {
        Activity context;
        Object[] items;
        int layoutId;
        boolean[] arrows;

        public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
            super(context, layoutId, items);
            this.context = context;
            this.items = items;
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View row = inflater.inflate(layoutId, null);

            TextView name = (TextView) row.findViewById(R.id.share_item_name);
            ImageView img = (ImageView) row.findViewById(R.id.share_item_logo);

            if (position < items.length - 1 && items.length > 1) {
                name.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                img.setImageDrawable(
                        ((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
            } else {
                name.setText(Util.getJSONString(AppInfo.appCaps, "app_msg_copy", "Copy"));
                img.setImageResource(R.drawable.copy_icon);
            }

            return row;
        }
    }

    public static void genReferralLink() {
        if (AppInfo.branchShareLink.length() == 0) {
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("Test Referral")
                    .setCanonicalUrl("https://shop.example")
                    .setContentMetadata(new ContentMetadata()
                            .addCustomMetadata("sharerId", AppInfo.uniqueId)
                            .addCustomMetadata("locale", (!Main.localStorage.getString("localeCountry", "").equals("JP") ? "US" : "JP")));

            LinkProperties lp = new LinkProperties()
                    .setCampaign("Referral");

            buo.generateShortUrl(Main.mContext, lp, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error == null) {
                        AppInfo.branchShareLink = url;
                    } else {
                        Util.NewLog("ChooseProduct", "Referral Error: " + error.getMessage());
                    }
                }
            });

        }
    }

    public static void setInstallReward(final int retryNum) {
        if (retryNum >= 5) {
            return;
        }

        String rewardLocale = (!Main.localStorage.getString("localeCountry", "").equals("JP") ? "US" : "JP");
        String numOfUse = AppInfo.newUser && AppInfo.BranchParams.sharerId.length() > 0 && AppInfo.BranchParams.campaign.equals("Referral") && !AppInfo.uniqueId.equals(AppInfo.BranchParams.sharerId)
                && AppInfo.uniqueId.substring(0, 1).equals(AppInfo.BranchParams.sharerId.substring(0, 1)) ? "1" : "-1";
        String sharerId = AppInfo.newUser ? AppInfo.BranchParams.sharerId : "";
        Map<String, String> params = new HashMap<String, String>(7);

        String url = ServerURL.SET_INSTALL_REWARD;
        params.put("user_id", AppInfo.uniqueId);
        params.put("sharer_id", sharerId);
        params.put("num_use", numOfUse);
        params.put("os", "1");
        params.put("app", "0");
        params.put("reward_locale", rewardLocale);
        params.put("link_locale", AppInfo.BranchParams.locale);

        Util.ajax(new Util.ajaxArgs(url, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(final String ret) {
                AppInfo.BranchParams.userId = AppInfo.uniqueId;
            }

            @Override
            public void timeout(int i) {
                setInstallReward(retryNum + 1);
            }

            @Override
            public void error(int i) {
                setInstallReward(retryNum + 1);
            }

            @Override
            public void complete() {

            }

            @Override
            public void onProgress(int progress) {

            }

        });
    }

    static public void parseHTML(String s, TextView view) {
        //HTML CODE: color[#xxxxxx] = <font color='#xxxxxx'>, size = <size ratio='#x.xx'>, strikeThrough = <strike>
        String tempStr = "";
        int i;

        SpannableStringBuilder spannedString = new SpannableStringBuilder(s);

        i = s.indexOf("<fon");
        while (i >= 0) {
            tempStr = s.substring(i, i + 22);
            String colorStr = tempStr.substring(tempStr.indexOf("#"), tempStr.indexOf("#") + 7);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorStr));
            int end = s.indexOf("</font>", i + 22);
            spannedString.setSpan(colorSpan, i, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannedString.replace(end, end + 7, "");
            spannedString.replace(i, i + 22, "");
            s = spannedString.toString();
            i = s.indexOf("<fon");
        }

        i = s.indexOf("<siz");
        while (i >= 0) {
            tempStr = s.substring(i, i + 20);
            String sizeStr = tempStr.substring(tempStr.indexOf("#") + 1, tempStr.indexOf("#") + 5);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(Float.parseFloat(sizeStr));
            int end = s.indexOf("</size>", i + 20);
            spannedString.setSpan(sizeSpan, i, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannedString.replace(end, end + 7, "");
            spannedString.replace(i, i + 20, "");
            s = spannedString.toString();
            i = s.indexOf("<siz");
        }

        i = s.indexOf("<strike>");
        while (i >= 0) {
            int end = s.indexOf("</strike>", i + 8);
            spannedString.setSpan(new StrikethroughSpan(), i, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannedString.replace(end, end + 9, "");
            spannedString.replace(i, i + 8, "");
            s = spannedString.toString();
            i = s.indexOf("<strike>");
        }

        view.setText(spannedString);
    }

    static public String removeGooglePhotoTag(String url) {
        if (url != null) {
            if (url.contains(AppInfo.GooglePhotoTagS) && url.contains(AppInfo.GooglePhotoTagE)) {
                url = url.substring(0, url.lastIndexOf(AppInfo.GooglePhotoTagS));
            }
        }

        return url;
    }

    static public boolean hasNotch(final Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        int statusHeight = result;

        int dpi = context.getResources().getDisplayMetrics().densityDpi;

        int defaultHeight = Math.round(24 * dpi / 160f);

        return statusHeight > defaultHeight;
    }

    public interface shareCallback {
        void complete();
    }

    public static void stripeEventLog(String type, String user, String msg, String result) {
        Map<String, String> params = new HashMap<String, String>(5);

        String url = ServerURL.STRIPE_LOG;

        params.put("platform", "Sample App");
        params.put("type", type);
        params.put("user", user);
        params.put("msg", msg);
        params.put("result", result);

        Util.ajax(new Util.ajaxArgs(url, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(final String ret) {
            }

            @Override
            public void timeout(int i) {

            }

            @Override
            public void error(int i) {

            }

            @Override
            public void complete() {

            }

            @Override
            public void onProgress(int progress) {

            }

        });
    }

    public interface ajaxCallback {
        void success(String response);

        void onProgress(int progress);

        void timeout(int dialog);

        void error(int errorCode);

        void complete();
    }
}
