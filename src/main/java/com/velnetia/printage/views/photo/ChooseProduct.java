/*
 * Builds the start page where the user picks a product. It loads the server app settings, the
 * frame settings, the country data and the device photo albums, then renders the product rows, a
 * hidden product picker opened from the footer, a looping customer gallery, a muted demo video and
 * a looping review carousel. The network steps chain through callbacks: getAppCaps leads to
 * renderProducts and getFrameConfig, getFrameConfig's completion runs updateBadge, and that runs
 * getSupportCountry or checkAlbum. A product pick goes through setProduct, which needs storage
 * permission and loaded albums before navigateProduct and setNavigator leave the page. Most
 * results land in the shared static AppInfo, ProductInfo and AlbumModel state.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.NDPicker;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.components.ViewPagerCustomDuration;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.BorderColorInfo;
import com.velnetia.printage.models.CountryInfo;
import com.velnetia.printage.models.DeviceInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseProduct extends nuPhotoPage {
    int mainHeight;
    /**
     * Holds the last constructed instance. The static page fragments and their static update
     * helpers reach this page's view, pagers, adapters and review list through it, so it must
     * point at the page that is currently live.
     */
    static ChooseProduct currentContext;
    /**
     * Each carousel reports loopNum times its item count as pages, so it can be swiped far in
     * either direction before it reaches an end. Every page maps back to an item by its position
     * modulo the item count.
     */
    static int loopNum = 1000;
    /**
     * These pixel sizes are computed in the constructor from the page width. They are static so
     * the static gallery and review fragments can read them without a reference to the page.
     */
    static int imagePadding;
    static int imageWidth;
    static int imageHeight;
    static int imageHeightGallery;
    static int reviewHeight;

    View mView;
    ViewPagerCustomDuration mViewPager;
    ViewPagerAdapter vAdapter;
    /**
     * The player is handed over by the video view once it is prepared and stays null until then.
     * Volume changes made before that point only update the icon; the stored index takes effect at
     * the next change after preparation.
     */
    MediaPlayer mMediaPlayer;
    TextView mVolumenView;
    ViewPagerCustomDuration mReviewPager;
    ReviewPagerAdapter rAdapter;
    AddressModels addressList;
    PaymentModels paymentList;
    String nextPageName;
    NDPicker canvasPicker;
    /**
     * Video volume step from 0 to 10. The player volume is one tenth of it on both channels, so
     * step 5 plays at 0.5.
     */
    int mVolumeIndex;
    /**
     * Set when the server reports more reward tiles than the count stored from the previous run.
     * It makes the tile icons beside the reward number visible and starts the hint animation on
     * the reward bar.
     */
    boolean gainTiles;
    /**
     * Becomes true once the shared album list is found non-empty or a scan has finished.
     * setNavigator keeps polling until it is true before it leaves the page.
     */
    boolean albumReady;
    /**
     * Set after the first network-error toast. Later errors of types 1 and 2 skip the toast but
     * still fall back, later type 0 errors do nothing, and showInfo stops showing the server
     * message once it is set.
     */
    boolean warned;
    /**
     * appCapsReady must be true for showInfo to show a server message. Both flags are set at once
     * when the page renders from settings it already has.
     */
    boolean frameConfigReady;
    boolean appCapsReady;
    boolean videoStart;
    Handler mHandler;
    boolean stopGallery;
    /**
     * Guards against a second album scan starting while one is running. checkAlbum returns at once
     * while it is set.
     */
    boolean accessingAlbum;
    /**
     * Set when a permanent denial offers the app settings screen. onStart reads it on return to
     * retry the parked product choice, and the dialog's cancel button clears it.
     */
    boolean requestingAppSetting;
    /**
     * Product index waiting for storage permission, together with pendingGoIntro. The value -1
     * means nothing is waiting.
     */
    int pendingTag;
    boolean pendingGoIntro;

    /**
     * Holds one review card's content: quoted text, reviewer name and date, all shown exactly as
     * given.
     */
    class ReviewItem{
        String text;
        String name;
        String date;
        ReviewItem(String text, String name, String date){
            this.text = text;
            this.name = name;
            this.date = date;
        }
    }

    /**
     * Read by FadePageTransformer to choose between a plain crossfade that holds pages in place
     * and a variant that also scales them and shifts them sideways.
     */
    boolean userSwipe = false;

    /**
     * Built-in reviews for the review carousel. updateAppInfo replaces the whole array when the
     * server's review_items list is non-empty; otherwise this list is what the carousel loops
     * over.
     */
    ReviewItem[] reviewItems = new ReviewItem[]{
            new ReviewItem("I love my pictures!! Arrived on time and it great condition!! They look great too, not blurry at all.", "kmr", "7/14/2018"),
            new ReviewItem("I have used many picture printing companies but this is by far the most detailed, vibrant works of art yet !!! I can’t wait to put my next order through !!! The prices are unbeatable.!!! ", "happy prints", "6/11/2018"),
            new ReviewItem("I love these canvases so much!!! Super cute and fun/easy to hang.", "CanvasFan22", "3/19/2018"),
            new ReviewItem("I bought 5 if these for a surprise wedding gift and my friends were so happy!  So...I bought 48 more of them for my family and gifts for everyone I love!  I can’t wait to pass them out!  Wonderful customer service as well...", "JBerry", "12/5/2017"),
            new ReviewItem("Wonderful app.  Just made a book for my grandson's 1st Birthday going from the ultrasound pictures to his first year.  You can even write captions with each picture you submit.  Starting on the sequel for year 2.", "gardenmom", "10/11/2017")
    };

    /**
     * Sets the page layout ids, the header, footer and navigation bar options, and all carousel
     * sizes before any view exists. Every size derives from the page width. For example, with a
     * page width of 1080 px and an imagePadding of 18 px, imageWidth is 1062, imageHeightGallery
     * is (1080 - 54) / 2 = 513 and reviewHeight is 540.
     */
    public ChooseProduct(){
        currentContext = this;
        mPageLayoutId = R.layout.choose_product;
        mContentLayoutId = R.id.choose_product_content;
        withHeader = false;
        withFooter = true;
        if(AppInfo.forceNoCanvasPreview) {
            showNaviBar = true;
        }
        else {
            showNaviBar = false;
        }
        mainHeight = Math.round(DimensionInfo.layout.pageWidth * 0.5f);
        imagePadding = Util.dpToPx(6);
        imageWidth = DimensionInfo.layout.pageWidth - imagePadding;
        // Keeps the canvas aspect ratio from AppInfo.canvasSize. With canvasSize {8, 10} and
        // imageWidth 1062, the height is round(1062 * 10 / 8) = 1328.
        imageHeight = Math.round((float)imageWidth * AppInfo.canvasSize[1] / AppInfo.canvasSize[0]);
        // Two gallery squares fit the page width, with imagePadding at both outer edges and one
        // between them.
        imageHeightGallery = (DimensionInfo.layout.pageWidth - imagePadding * 3) / 2;
        reviewHeight = DimensionInfo.layout.pageWidth / 2;
        albumReady = false;
        warned = false;
        videoStart = false;
        mHandler = null;
        stopGallery = false;
        accessingAlbum = false;
        requestingAppSetting = false;
        // -1 marks that no product choice is waiting for permission.
        pendingTag = -1;
        pendingGoIntro = false;
    }

    /**
     * Starts the spinner and hides the content until rendering. When the settings must be
     * refreshed, rendering waits for getAppCaps and its chain. Otherwise the page renders at once
     * from the settings already in AppInfo, starts the album check and skips the frame config,
     * badge and country steps. Reward polling starts in both cases.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Main.mSpinner.initSpinner();
        Main.mSpinner.start();
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // renderProducts makes the content visible again, so the page stays blank behind the
        // spinner until the settings are in place.
        mView.findViewById(R.id.choose_product_content).setVisibility(View.INVISIBLE);
        gainTiles = false;
        AppInfo.productModel = "";

        if(AppInfo.renewAppCaps){
            // Marks the server message as not yet handled before the settings are fetched again.
            // showInfo or setNavigator set it back to true.
            AppInfo.infoShown = false;
            getAppCaps();
        }else {
            Main.mSpinner.stop();
            checkAlbum(-1, false);
            appCapsReady = true;
            frameConfigReady = true;
            // This path never runs updateAppInfo, so reviewItems keeps its built-in list on this
            // page instance even if a cached server list exists.
            renderProducts();
        }

        // The retry count starts at 0. getReward handles its own waiting for a user id and its own
        // retries.
        getReward(0);
        return mView;
    }

    /**
     * Runs when the page becomes visible again, including the return from the app settings screen
     * opened after a permanent permission denial. If the user granted storage access there, the
     * parked product choice is replayed through checkAlbum, which scans albums and then reopens
     * setProduct.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(requestingAppSetting){
            // Cleared first so that a later onStart does not retry a second time.
            requestingAppSetting = false;
            if(ActivityCompat.checkSelfPermission(Main.mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                checkAlbum(pendingTag, pendingGoIntro);
            }
        }
    }

    /**
     * Loads albums only when the shared list is empty and no scan is running; a non-empty list is
     * taken as ready at once. A tag of -1 means no product is waiting, so the scan only fills the
     * list. Any other tag makes the finished scan call setProduct with that tag and goIntro.
     */
    void checkAlbum(int tag, boolean goIntro){
        // A scan already running calls setProduct for the tag it was started with, so this second
        // request is dropped.
        if(accessingAlbum) return;
        if(AlbumModel.albumArray.size() == 0){
            AlbumModel.resetAlbum();
            updateAlbum(tag, goIntro);
        }else{
            albumReady = true;
        }
    }

    /**
     * Detaches both pager adapters and empties the product row container before the view goes
     * away. renderProducts adds all rows, the picker and the carousels again on the next
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        if(mViewPager != null){
            mViewPager.setAdapter(null);
            vAdapter = null;
        }
        if(mReviewPager != null){
            mReviewPager.setAdapter(null);
            rAdapter = null;
        }
        if(mView != null){
            LinearLayout mLayout = (LinearLayout)mView.findViewById(R.id.choose_product_content_item);
            if(mLayout != null)
                mLayout.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * Asks for storage write permission through Dexter. On a grant the album scan starts. On a
     * permanent denial a confirm dialog offers the app settings screen and sets
     * requestingAppSetting so onStart can resume. A denial that is not permanent does nothing
     * more, and the choice stays parked.
     */
    void updateAlbum(final int tag, final boolean goIntro){
        Dexter.withActivity(Main.mActivity)
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        updateAlbumPermit(tag, goIntro);
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        if(response.isPermanentlyDenied()){
                            // Set before the dialog so that returning from settings through
                            // onStart retries; the cancel button clears it again.
                            requestingAppSetting = true;
                            new Alert("confirm")
                                    .setMsg(WordingModels.wordingCurrent.choose_product_request_album)
                                    .setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() { @Override public void onClick() { requestingAppSetting = false; } })
                                    .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                        Intent mIntent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri mUri = Uri.fromParts("package", Main.mContext.getPackageName(), null);
                                        mIntent.setData(mUri);
                                        // Opens this app's detail page in the system settings,
                                        // built from a package URI of the app's own package name.
                                        startActivity(mIntent);
                                        }
                                    })
                                    .show();
                        }
                    }
                    // Lets the system prompt go ahead without showing a separate rationale first.
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) { token.continuePermissionRequest(); }}).check();
    }

    /**
     * Scans the device albums on a background task and appends the valid ones to
     * AlbumModel.albumArray. Albums whose thumbnail path contains system/media are held back and
     * appended after all others, in their original order. Both branches run the same callback.
     * From HONEYCOMB on, the task runs on the thread-pool executor; on older versions plain
     * execute is used.
     */
    void updateAlbumPermit(final int tag, final boolean goIntro){
        // Stays set for the whole scan, so checkAlbum returns at once while it runs.
        accessingAlbum = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new Util.getAlbum(new Util.getAlbum.AsyncResponse() {
                @Override
                public void processFinish(ArrayList<AlbumModel.Album> output) {
                    Util.updateLog("Album number " + output.size());
                    // System media albums are appended after the others
                    ArrayList<AlbumModel.Album> specialArray = new ArrayList<AlbumModel.Album>();
                    for(int i = 0; i < output.size(); ++i){
                        AlbumModel.Album tempAlbum = output.get(i);
                        // Invalid albums are dropped and are not counted in the valid total.
                        if(!tempAlbum.valid)
                            continue;
                        if(tempAlbum.albumThumbnail.contains("system/media")){
                            specialArray.add(tempAlbum);
                        }else{
                            AlbumModel.albumArray.add(tempAlbum);
                        }
                    }
                    for(int i = 0; i < specialArray.size(); ++i){
                        AlbumModel.albumArray.add(specialArray.get(i));
                    }
                    Util.updateLog("Valid album number " + AlbumModel.albumArray.size());
                    // Cleared and albumReady set before setProduct runs, so the checkAlbum call
                    // inside setProduct does not return early and setNavigator does not wait.
                    accessingAlbum = false;
                    albumReady = true;
                    // Only a parked product choice continues; a plain refill started with tag -1
                    // stops here.
                    if(tag != -1)
                        setProduct(tag, goIntro);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else{
            // Same handling as the branch above, run with the task's plain execute call.
            new Util.getAlbum(new Util.getAlbum.AsyncResponse() {
                @Override
                public void processFinish(ArrayList<AlbumModel.Album> output) {
                    Util.updateLog("Album number " + output.size());
                    ArrayList<AlbumModel.Album> specialArray = new ArrayList<AlbumModel.Album>();
                    for(int i = 0; i < output.size(); ++i){
                        AlbumModel.Album tempAlbum = output.get(i);
                        if(!tempAlbum.valid)
                            continue;
                        if(tempAlbum.albumThumbnail.contains("system/media")){
                            specialArray.add(tempAlbum);
                        }else{
                            AlbumModel.albumArray.add(tempAlbum);
                        }
                    }
                    for(int i = 0; i < specialArray.size(); ++i){
                        AlbumModel.albumArray.add(specialArray.get(i));
                    }
                    Util.updateLog("Valid album number " + AlbumModel.albumArray.size());
                    accessingAlbum = false;
                    albumReady = true;
                    if(tag != -1)
                        setProduct(tag, goIntro);
                }
            }).execute();
        }
    }

    /**
     * Fetches the reward tile count for the current user. While the user id is empty it checks
     * again every 250 ms without using up a retry. Once the id exists, a failed, timed-out or
     * malformed reply retries at once, up to five requests in all, for retryNum 0 to 4. A reply
     * without a num field counts as a failure too.
     */
    void getReward(int retryNum){
        if(AppInfo.BranchParams.userId.length() > 0){
            if(retryNum < 5){
                final int rn = retryNum;
                Map<String, String> postData = new HashMap<>(1);
                postData.put("user_id", AppInfo.BranchParams.userId);
                Util.ajax(new Util.ajaxArgs(ServerURL.GET_REWARD, postData, null, 0), new Util.ajaxCallback() {
                    @Override public void success(String data) {
                        try{
                            JSONObject mResultJSON = new JSONObject(data);
                            if(mResultJSON.has("num")){
                                // Compared before the field is overwritten, so the referral and
                                // reward views are redrawn only when the count really changed.
                                boolean changed = ( AppInfo.rewardNum != mResultJSON.getInt("num") );
                                AppInfo.rewardNum = mResultJSON.getInt("num");
                                // gainTiles marks a rise over the count stored on the previous
                                // run. For example, a stored 2 and a server count of 3 set it,
                                // while 3 and 3 do not. The new count is then stored, so the same
                                // rise is not flagged again on the next visit.
                                if(AppInfo.rewardNum > Main.localStorage.getInt("rewardNum", 0)){
                                    gainTiles = true;
                                }
                                Main.localStorageW.putInt("rewardNum", AppInfo.rewardNum).apply();
                                // Redrawn here because the reward bar may already be on screen
                                // with the old number. The redraw needs referral_enable on.
                                if(changed && AppInfo.referralEnable){
                                    renderReferralView(AppInfo.referralHeader, (AppInfo.rewardHeader && AppInfo.rewardNum > 0), R.id.choose_product_referral_wrapper_top, R.id.choose_product_reward_wrapper_top);
                                    renderReferralView(AppInfo.referralFooter, (AppInfo.rewardFooter && AppInfo.rewardNum > 0), R.id.choose_product_referral_wrapper_bottom, R.id.choose_product_reward_wrapper_bottom);
                                }
                            }
                            else{
                                getReward(rn+1);
                            }
                        } catch (JSONException e) {
                            getReward(rn+1);
                        }
                    }
                    @Override public void complete() {}
                    @Override public void timeout(int status) { getReward(rn+1); }
                    @Override public void error(int status) { getReward(rn+1); }
                    @Override public void onProgress(int status) {}
                });
            }
        }
        else{
            final int rn = retryNum;
            // Polls until another part of the app fills in the user id. This loop has no limit of
            // its own.
            Util.setTimeout(new Util.timeoutCallback() {
                @Override public void runCallback() {
                    getReward(rn);
                }
            }, 250);
        }
    }

    /**
     * Shows the server's server_info text in an alert when it is non-empty. It is called only when
     * the settings request fails, and every failure of its own is ignored.
     */
    void getServerStatus() {
        Map<String, String> postData = new HashMap<>(2);
        postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);

        Util.ajax(new Util.ajaxArgs(ServerURL.GET_SERVER_STATUS, postData, null, 0), new Util.ajaxCallback() {
            @Override public void success(String data) {
                try {
                    JSONObject mResultJSON = new JSONObject(data);
                    String sInfo = mResultJSON.getString("server_info");
                    if (sInfo.length() > 0) {
                        new Alert("alert")
                                .setMsg(sInfo)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void complete() {}
            @Override public void timeout(int rn) {}
            @Override public void error(int rn) {}
            @Override public void onProgress(int status) {}
        });
    }

    /**
     * Requests the app settings for this version and app index. On success the raw JSON is stored
     * under AppConfig, which the failure path reads back as a cached copy, and applied through
     * updateAppInfo. In complete, the page renders and the frame config request starts, but only
     * while the fragment is still attached to an activity.
     */
    void getAppCaps() {
        Map<String, String> postData = new HashMap<>(4);
        postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);
        postData.put("app_index", AppInfo.appIndex);

        Util.ajax(new Util.ajaxArgs(ServerURL.GET_APP_CAPS, postData, null, 0), new Util.ajaxCallback() {
            @Override public void success(String data) {
                try{
                    // Cleared before parsing, so it stays cleared even when the reply fails to
                    // parse.
                    AppInfo.renewAppCaps = false;
                    AppInfo.appCaps = new JSONObject(data);
                    Main.localStorageW.putString("AppConfig", data).apply();
                    updateAppInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void timeout(int rn) {
                // Type 0 tells showNetworkError to apply the cached or built-in settings and ask
                // for a server status notice.
                showNetworkError(WordingModels.wordingCurrent.network_timeout_msg, rn, 0);
            }
            @Override public void error(int rn) {
                showNetworkError(WordingModels.wordingCurrent.network_error_msg, rn, 0);
            }
            @Override public void complete() {
                // Marks the settings as usable so that showInfo may show the server message.
                appCapsReady = true;
                if(getActivity() != null){
                    renderProducts();
                    getFrameConfig();
                }
            }
            @Override public void onProgress(int status) {}
        });
    }

    /**
     * Copies each known key of AppInfo.appCaps into its AppInfo field. Unknown keys are ignored,
     * and absent keys leave their field as it was. Keys are visited in the object's own iteration
     * order. Any JSONException, such as a value of the wrong type, ends the loop, so the remaining
     * keys, the referral masking and the wording refresh are all skipped.
     */
    void updateAppInfo(){
        try{
            Iterator<String> mIt = AppInfo.appCaps.keys();
            while(mIt.hasNext()){
                String key = mIt.next();
                JSONArray values;
                String[] indexs;
                switch(key){
                    case "deliver_fee_tw":
                        AppInfo.deliver_fee_tw = AppInfo.appCaps.getInt(key);
                        break;
                    case "foreign_deliver_fee":
                        AppInfo.foreign_deliver_fee = AppInfo.appCaps.getInt(key);
                        break;
                    case "no_deliver_fee_off":
                        AppInfo.no_deliver_fee_off = AppInfo.appCaps.getInt(key);
                        break;
                    case "no_deliver_fee_price":
                        AppInfo.no_deliver_fee_price = AppInfo.appCaps.getInt(key);
                        break;
                    case "prime_member_fee":
                        AppInfo.prime_member_fee = AppInfo.appCaps.getInt(key);
                        break;
                    case "prime_member_off":
                        AppInfo.prime_member_off = AppInfo.appCaps.getString(key);
                        break;
                    case "prime_member_free_num":
                        AppInfo.prime_member_free_num = AppInfo.appCaps.getInt(key);
                        break;
                    case "no_famiport_pay_fee_off":
                        AppInfo.no_famiport_pay_fee_off = AppInfo.appCaps.getInt(key);
                        break;
                    case "no_famiport_pay_fee_price":
                        AppInfo.no_famiport_pay_fee_price = AppInfo.appCaps.getInt(key);
                        break;
                    case "init_book5_stmonth":
                        AppInfo.init_book5_stmonth = AppInfo.appCaps.getString(key);
                        break;
                    case "init_calendar1_stmonth":
                        AppInfo.init_calendar1_stmonth = AppInfo.appCaps.getString(key);
                        break;
                    case "book_support_21x21_off":
                        // Large books are enabled only when this _off value is exactly the string
                        // "0"; any other string disables them.
                        AppInfo.largeBookEnable = AppInfo.appCaps.getString(key).equals("0");
                        break;
                    case "pobox_list":
                        values = AppInfo.appCaps.getJSONArray(key);
                        // Array settings replace the built-in list only when they are non-empty;
                        // an empty array keeps the defaults.
                        if(values.length() > 0){
                            AppInfo.poboxList = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i)
                                AppInfo.poboxList[i] = values.getString(i);
                        }
                        break;
                    case "no_phone_code_country":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.noPhoneCodeCountry = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i)
                                AppInfo.noPhoneCodeCountry[i] = values.getString(i);
                        }
                        break;
                    case "comp_resp":
                        AppInfo.comp_resp = AppInfo.appCaps.getInt(key);
                        break;
                    case "twoday_day1":
                        AppInfo.twoday_day1 = AppInfo.appCaps.getInt(key);
                        break;
                    case "twoday_day2":
                        AppInfo.twoday_day2 = AppInfo.appCaps.getInt(key);
                        break;
                    case "tax_ratio":
                        // Numeric ratios arrive as doubles and are narrowed to float.
                        AppInfo.tax_ratio = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "currency_ratio":
                        AppInfo.currency_ratio = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "ratio_margin":
                        AppInfo.ratioLimitMargin = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "char_pattern":
                        AppInfo.pattern = AppInfo.appCaps.getString(key);
                        break;
                    case "char_pattern_warn":
                        AppInfo.patternWarn = AppInfo.appCaps.getString(key);
                        break;
                    case "albumFilter":
                        AppInfo.albumFilter = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "use_paypal_sdk":
                        AppInfo.usePayPalSDK = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "file_size_limit":
                        AppInfo.fileSizeLimit = AppInfo.appCaps.getInt(key);
                        break;
                    case "show_coupon":
                        AppInfo.showCoupon = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "subsample_more":
                        AppInfo.subsampleMore = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "send_new_log":
                        AppInfo.sendNewLog = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "show_google_auto_backup":
                        AppInfo.showGoogleAutoBackup = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "use_google_sign_in":
                        AppInfo.useGoogleSignIn = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "bypass_unchecked":
                        AppInfo.bypassUnchecked = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "filter_enabled_v12":
                        AppInfo.filterEnableAll = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "use_google_photo_api":
                        AppInfo.useGooglePhotoApi = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "filter_list":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.filterTypeDefault = new String[values.length()];
                            // The type and name arrays are filled in parallel, so index i of each
                            // describes the same filter.
                            AppInfo.filterNameDefault = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i){
                                JSONObject obj = values.getJSONObject(i);
                                AppInfo.filterTypeDefault[i] = obj.getString("type");
                                AppInfo.filterNameDefault[i] = obj.getString("name");
                            }
                        }
                        break;
                    case "filter_list_jp":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.filterTypeJP = new String[values.length()];
                            AppInfo.filterNameJP = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i){
                                JSONObject obj = values.getJSONObject(i);
                                AppInfo.filterTypeJP[i] = obj.getString("type");
                                AppInfo.filterNameJP[i] = obj.getString("name");
                            }
                        }
                        break;
                    case "cloud_album_enable":
                        AppInfo.cloudAlbumEnable = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "show_orders":
                        AppInfo.showOrders = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "show_shipping_choice":
                        AppInfo.showShippingChoice = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "ship_fast_price":
                        AppInfo.shippingFastPrice = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "canvas2_ratio_S":
                        AppInfo.canvas2_ratio_S = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "canvas2_ratio_L":
                        AppInfo.canvas2_ratio_L = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "canvas2_padd_num":
                        AppInfo.canvas_padd_num = AppInfo.appCaps.getInt(key);
                        break;
                    case "disable_upload_dialog":
                        AppInfo.disable_upload_dialog = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "us_ship_num":
                        AppInfo.usShipNum = AppInfo.appCaps.getInt(key);
                        break;
                    case "customer_gallery":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.canvasGallery = new String[values.length()];
                            // canvasGallery and canvasLink are parallel. Gallery page i opens link
                            // i, or shows the large version of image i when that link is empty.
                            AppInfo.canvasLink = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i){
                                JSONObject obj = values.getJSONObject(i);
                                AppInfo.canvasGallery[i] = obj.getString("url");
                                AppInfo.canvasLink[i] = obj.getString("link");
                            }
                        }
                        break;
                    case "show_same_id_warn":
                        AppInfo.showSameIdWarn = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "referral_enable":
                        AppInfo.referralEnable = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "referral_header":
                        AppInfo.referralHeader = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "referral_footer":
                        AppInfo.referralFooter = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "reward_header":
                        AppInfo.rewardHeader = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "reward_footer":
                        AppInfo.rewardFooter = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "referral_title":
                        AppInfo.referralTitle = AppInfo.appCaps.getString(key);
                        break;
                    case "referral_content":
                        AppInfo.referralContent = AppInfo.appCaps.getString(key);
                        break;
                    case "referral_button":
                        AppInfo.referralButton = AppInfo.appCaps.getString(key);
                        break;
                    case "reward_title":
                        AppInfo.rewardTitle = AppInfo.appCaps.getString(key);
                        break;
                    case "reward_content":
                        AppInfo.rewardContent = AppInfo.appCaps.getString(key);
                        break;
                    case "reward_plural":
                        AppInfo.rewardPlural = AppInfo.appCaps.getString(key);
                        break;
                    case "reward_unit":
                        AppInfo.rewardUnit = AppInfo.appCaps.getString(key);
                        break;
                    case "referral_title_size":
                        AppInfo.referralTitleSize = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "referral_content_size":
                        AppInfo.referralContentSize = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "referral_button_size":
                        AppInfo.referralButtonSize = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "reward_title_size":
                        AppInfo.rewardTitleSize = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "reward_content_size":
                        AppInfo.rewardContentSize = (float)AppInfo.appCaps.getDouble(key);
                        break;
                    case "ig_header":
                        AppInfo.InstagramHeader = AppInfo.appCaps.getString(key);
                        break;
                    case "ig_standard_header":
                        AppInfo.InstagramStandardHeader = AppInfo.appCaps.getString(key);
                        break;
                    case "ig_full_header":
                        AppInfo.InstagramFullHeader = AppInfo.appCaps.getString(key);
                        break;
                    case "ig_standard_header_pfx":
                        AppInfo.InstagramStandardHeaderPfx = AppInfo.appCaps.getString(key);
                        break;
                    case "ig_full_header_pfx":
                        AppInfo.InstagramFullHeaderPfx = AppInfo.appCaps.getString(key);
                        break;
                    case "ig_new_api":
                        AppInfo.InstagramNewApi = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "ig_client_id":
                        AppInfo.InstagramClientID = AppInfo.appCaps.getString(key);
                        break;
                    case "ig_size":
                        AppInfo.InstagramSize = AppInfo.appCaps.getInt(key);
                        break;
                    case "google_photo_expired_code":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.GooglePhotoExpiredCode = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i)
                                AppInfo.GooglePhotoExpiredCode[i] = values.getString(i);
                        }
                        break;
                    case "google_photo_domain":
                        AppInfo.GooglePhotoDomain = AppInfo.appCaps.getString(key);
                        break;
                    case "google_photo_preload_step":
                        AppInfo.googlePhotoPreLoadStep = AppInfo.appCaps.getInt(key);
                        break;
                    case "support_card":
                        AppInfo.support_card = AppInfo.appCaps.getString(key);
                        break;
                    case "log_server_response":
                        AppInfo.logServerResponse = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "show_canvas_trim":
                        AppInfo.showCanvasTrim = AppInfo.appCaps.getBoolean(key);
                        break;
                    case "public_thumb_name":
                        AppInfo.publicThumbName = AppInfo.appCaps.getString(key);
                        break;
                    case "nometa_model_list":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            for(int i = 0; i < values.length(); ++i){
                                String m = values.getString(i);
                                // Sets noMetaReader when this device's model matches any listed
                                // model, ignoring case. This code never sets it back to false.
                                if(DeviceInfo.model.equalsIgnoreCase(m)){
                                    AppInfo.noMetaReader = true;
                                }
                            }

                        }
                        break;
                    case "share_list":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.shareList = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i)
                                AppInfo.shareList[i] = values.getString(i);
                        }
                        break;
                    case "album_list":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            AppInfo.albumName = new String[values.length()];
                            AppInfo.albumType = new String[values.length()];
                            AppInfo.albumIcon = new String[values.length()];
                            for(int i = 0; i < values.length(); ++i){
                                JSONObject obj = values.getJSONObject(i);
                                AppInfo.albumName[i] = obj.getString("name");
                                AppInfo.albumType[i] = obj.getString("type");
                                AppInfo.albumIcon[i] = obj.getString("icon");
                            }
                        }
                        break;
                    case "review_items":
                        values = AppInfo.appCaps.getJSONArray(key);
                        if(values.length() > 0){
                            // Replaces the review carousel content for this page instance only,
                            // since reviewItems is an instance field and not shared.
                            reviewItems = new ReviewItem[values.length()];
                            for(int i = 0; i < values.length(); ++i){
                                JSONObject obj = values.getJSONObject(i);
                                reviewItems[i] = new ReviewItem(obj.getString("text"), obj.getString("name"), obj.getString("date"));
                            }
                        }
                        break;
                    case "product_list_order":
                        // Parses a comma-separated list of product codes and trims spaces around
                        // each one, so "3, 1,2" gives {3, 1, 2}. The value must be a JSON string,
                        // and every entry must be an integer.
                        indexs = ((String)AppInfo.appCaps.get(key)).split(",");
                        AppInfo.productListOrder = new int[indexs.length];
                        for(int i = 0; i < indexs.length; ++i)
                            AppInfo.productListOrder[i] = Integer.parseInt(indexs[i].trim());
                        break;
                }
            }

            // Applied after the loop, so referral_enable false turns all four panel flags off no
            // matter which order the keys came in.
            AppInfo.referralHeader = AppInfo.referralHeader && AppInfo.referralEnable;
            AppInfo.referralFooter = AppInfo.referralFooter && AppInfo.referralEnable;
            AppInfo.rewardHeader = AppInfo.rewardHeader && AppInfo.referralEnable;
            AppInfo.rewardFooter = AppInfo.rewardFooter && AppInfo.referralEnable;

            // Runs only when every key was read without a JSONException.
            WordingModels.updateWording();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the frame and border settings into AppInfo.borderInfo and, on success, shows any
     * server message through showInfo. Failures fall back to the built-in frame config through
     * showNetworkError type 1. Its complete step marks the config ready, stops the spinner and
     * continues the start-up chain with updateBadge.
     */
    void getFrameConfig(){
        Map<String, String> postData = new HashMap<>(2);
        postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);
        postData.put("app_index", AppInfo.appIndex);

        Util.ajax(new Util.ajaxArgs(ServerURL.FRAME_CONFIG, postData, null, 0), new Util.ajaxCallback() {
            @Override public void success(String data) {
                try{
                    AppInfo.borderInfo = new JSONObject(data);
                    showInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void timeout(int rn) {
                showNetworkError(WordingModels.wordingCurrent.network_timeout_msg, rn, 1);
            }
            @Override public void error(int rn) {
                showNetworkError(WordingModels.wordingCurrent.network_error_msg, rn, 1);
            }
            @Override public void complete() {
                frameConfigReady = true;
                Main.mSpinner.stop();
                updateBadge();
            }
            @Override public void onProgress(int status) {}
        });
    }

    /**
     * For a logged-in user, requests the badge count with the stored email and password and shows
     * it in the navigation bar; otherwise the badge is set to 0 at once. Both paths then run
     * getSupportCountry while the stored parseAddress flag is still true, or go straight to
     * checkAlbum once it is false.
     */
    void updateBadge(){
        if(Main.localStorage.getBoolean("userLogin", false)) {
            Map<String, String> postData = new HashMap<>(4);
            postData.put("umail", Main.localStorage.getString("userEmail", "").trim());
            postData.put("upwd", Main.localStorage.getString("userPassword", ""));
            postData.put("app", "0");
            postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);

            Util.ajax(new Util.ajaxArgs(ServerURL.GET_BADGE, postData, null, 0), new Util.ajaxCallback() {
                @Override
                public void success(String output) {
                    try {
                        JSONObject result = new JSONObject(output);
                        // Flag 0 marks a successful lookup; any other flag leaves the badge
                        // unchanged.
                        if (result.getInt("flag") == 0) {
                            AppInfo.badgeNum = result.getInt("num");
                            Main.mNaviBar.updateBadge();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void timeout(int rn) {
                }

                @Override
                public void error(int rn) {
                }

                @Override
                public void complete() {
                    if (Main.localStorage.getBoolean("parseAddress", true)) {
                        Main.mSpinner.start();
                        // Cleared before the request is sent, so the country and address parse
                        // runs only on the first start, even if the request then fails.
                        Main.localStorageW.putBoolean("parseAddress", false).apply();
                        getSupportCountry();
                    } else {
                        checkAlbum(-1, false);
                    }
                }

                @Override
                public void onProgress(int status) {
                }
            });
        }else{
            AppInfo.badgeNum = 0;
            Main.mNaviBar.updateBadge();
            if (Main.localStorage.getBoolean("parseAddress", true)) {
                Main.mSpinner.start();
                Main.localStorageW.putBoolean("parseAddress", false).apply();
                getSupportCountry();
            } else {
                checkAlbum(-1, false);
            }
        }
    }

    /**
     * Downloads the supported countries and their districts. On a timeout or error, the built-in
     * AppInfo.countryConfig is decoded instead, so saved addresses are still parsed. complete
     * stops the spinner that updateBadge started and moves on to checkAlbum.
     */
    void getSupportCountry() {
        Map<String, String> postData = new HashMap<>(2);
        postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);
        postData.put("app_index", AppInfo.appIndex);

        Util.ajax(new Util.ajaxArgs(ServerURL.GET_COUNTRY, postData, null, 0), new Util.ajaxCallback() {
            @Override public void success(String data) {
                decodeCountryInfo(data);
            }
            @Override public void timeout(int rn) {
                decodeCountryInfo(AppInfo.countryConfig);
            }
            @Override public void error(int rn) {
                decodeCountryInfo(AppInfo.countryConfig);
            }
            @Override public void complete() {
                Main.mSpinner.stop();
                checkAlbum(-1, false);
            }
            @Override public void onProgress(int status) {}
        });
    }

    /**
     * Rebuilds AppInfo.supportCountryInfo from the JSON: the city and state type labels, one
     * countryItem per country and one districtSet per district key. The saved receiver and payer
     * details are then parsed against it. A missing key or a wrong type jumps to the catch, which
     * skips both parse steps and leaves a partly filled country list.
     */
    void decodeCountryInfo(String sIn) {
        try {
            JSONObject mResultJSON = new JSONObject(sIn);

            AppInfo.supportCountryInfo = new CountryInfo();
            JSONArray mJSONArray = mResultJSON.getJSONArray("cityType");
            for (int i = 0; i < mJSONArray.length(); ++i) {
                AppInfo.supportCountryInfo.cityType.add(mJSONArray.getString(i));
            }

            mJSONArray = mResultJSON.getJSONArray("stateType");
            for (int i = 0; i < mJSONArray.length(); ++i) {
                AppInfo.supportCountryInfo.stateType.add(mJSONArray.getString(i));
            }

            mJSONArray = mResultJSON.getJSONArray("country");
            for (int i = 0; i < mJSONArray.length(); ++i) {
                JSONObject obj = (JSONObject) mJSONArray.get(i);
                AppInfo.supportCountryInfo.country.add(new CountryInfo.countryItem(
                        obj.getString("name"),
                        obj.getString("abbr"),
                        obj.getBoolean("postCode"),
                        obj.getInt("cityType"),
                        obj.getInt("stateType"),
                        obj.getBoolean("select"),
                        obj.getString("code"),
                        obj.getInt("telLen")));
            }

            JSONObject mJSONObject = mResultJSON.getJSONObject("district");
            Iterator iter = mJSONObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                JSONArray arr = mJSONObject.getJSONArray(key);
                ArrayList<CountryInfo.districtItem> districtItems = new ArrayList<CountryInfo.districtItem>();
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj.has("ename")) {
                        // A district without an English name reuses its local name for both
                        // fields.
                        districtItems.add(new CountryInfo.districtItem(obj.getString("name"), obj.getString("ename"), obj.getString("abbr")));
                    } else {
                        districtItems.add(new CountryInfo.districtItem(obj.getString("name"), obj.getString("name"), obj.getString("abbr")));
                    }
                }
                AppInfo.supportCountryInfo.district.add(new CountryInfo.districtSet(key, districtItems));
            }

            parseAddressList();
            parsePaymentList();

        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Builds address 0 from values saved in local storage. It becomes the active address only when
     * every field its country requires is filled. Receiver names fall back to the user's own
     * names. The country code falls back to the geolocated country, but a fallback country does
     * not count as filled, so such an address is never added.
     */
    void parseAddressList(){
        addressList = AddressModels.newInstance();

        AddressModels.AddressModel mAddress = new AddressModels.AddressModel();
        mAddress.id = 0;
        String temp = Main.localStorage.getString("receiverFirstName", "");
        mAddress.firstName = temp.length() == 0 ? Main.localStorage.getString("userFirstName", "") : temp;
        boolean firstNameLegal = (mAddress.firstName.trim().length() != 0);
        temp = Main.localStorage.getString("receiverLastName", "");
        mAddress.lastName = temp.length() == 0 ? Main.localStorage.getString("userLastName", "") : temp;
        boolean lastNameLegal = (mAddress.lastName.trim().length() != 0);
        temp = Main.localStorage.getString("receiverCountry", "");
        boolean countryLegal = (temp.length() != 0);
        if(temp.length() == 0){
            temp = Main.localStorage.getString("geoCountry", "");
        }
        mAddress.countryCode = temp;
        // The index into the supported country list for the code. Its country item decides which
        // of city, district, state and post code are required, and the phone length.
        int countryIndex = Util.findCountryIndex(temp);
        CountryInfo.countryItem cItem = AppInfo.supportCountryInfo.country.get(countryIndex);
        mAddress.country = cItem.name;
        mAddress.address1 = Main.localStorage.getString("receiverAddress1", "");
        boolean address1Legal = (mAddress.address1.trim().length() != 0);
        mAddress.address2 = Main.localStorage.getString("receiverAddress2", "");
        boolean cityLegal = true;
        // A cityType of -1 means the country has no city field, so city is left unset and counts
        // as filled.
        if(cItem.cityType != -1){
            mAddress.city = Main.localStorage.getString("receiverCity", "");
            cityLegal = (mAddress.city.trim().length() != 0);
        }
        boolean selectDistrict = true;
        if(cItem.select){
            ArrayList<CountryInfo.districtItem> dList = AppInfo.supportCountryInfo.district.get(Util.findDistrictIndex(temp)).districts;
            int temp2 = Main.localStorage.getInt("receiverStateSelect", -1);
            // With no saved choice, district 0 is used to fill the fields, but selectDistrict
            // becomes false, so the address is not added.
            if(temp2 == -1){
                selectDistrict = false;
                temp2 = 0;
            }
            mAddress.stateSelectFull = dList.get(temp2).name;
            // US addresses store the district abbreviation in all three short fields. Other
            // countries use the local name, the English name, and as code the abbreviation or,
            // when that is empty, the English name.
            if(mAddress.countryCode.equals("US")){
                mAddress.stateSelect = (dList.get(temp2).abbr);
                mAddress.stateSelectE = (mAddress.stateSelect);
                mAddress.stateSelectCode = (mAddress.stateSelect);
            }else{
                mAddress.stateSelect = (dList.get(temp2).name);
                mAddress.stateSelectE = dList.get(temp2).ename;
                mAddress.stateSelectCode = (dList.get(temp2).abbr.length() == 0 ? mAddress.stateSelectE : dList.get(temp2).abbr);
            }
        }
        else{
            mAddress.stateSelectFull = "";
            mAddress.stateSelect = "";
            mAddress.stateSelectE = "";
            mAddress.stateSelectCode = "";
        }

        boolean stateLegal = true;
        // A free-text state is needed only when the country has a state type and no district list
        // to pick from.
        if(cItem.stateType != -1 && !cItem.select){
            mAddress.stateInput = Main.localStorage.getString("receiverStateInput", "");
            stateLegal = (mAddress.stateInput.trim().length() != 0);
        }
        else mAddress.stateInput = "";
        boolean postCodeLegal = true;
        if(cItem.postCode){
            mAddress.zipCode = Main.localStorage.getString("receiverZIPCode", "");
            postCodeLegal = (mAddress.zipCode.trim().length() != 0);
        }
        else mAddress.zipCode = "";
        int telLen = AppInfo.supportCountryInfo.country.get(countryIndex).telLen;
        mAddress.phone = Main.localStorage.getString("receiverPhone", "");
        mAddress.phoneCode = (cItem.code);

        // A phone must be non-blank. When telLen is positive, it must also have exactly telLen
        // characters after trimming, so with telLen 9 an 8-character number fails, while telLen 0
        // accepts any length.
        boolean phoneLegal = (mAddress.phone.trim().length() != 0)
                && ( !(telLen > 0) || (mAddress.phone.trim().length() == telLen) );

        if(firstNameLegal && lastNameLegal && countryLegal && address1Legal && cityLegal
                && selectDistrict && stateLegal && postCodeLegal && phoneLegal){
            addressList.add(mAddress);
            addressList.activeId = 0;
            // The address is saved only later, after the post code check.
            checkPostCode();
        }
    }

    /**
     * Sends the country and post code of address 0 for checking. The reply's result field replaces
     * the stored post code whatever the flag, but the address list is saved only when the flag is
     * 0. A failed request leaves the list unsaved. The spinner is stopped in complete.
     */
    void checkPostCode(){
        Main.mSpinner.start();
        Map<String, String> postData = new HashMap<>(2);
        postData.put("country_code", addressList.getById(0).countryCode);
        postData.put("post_code", addressList.getById(0).zipCode);

        Util.ajax(new Util.ajaxArgs(ServerURL.CHECK_POSTCODE, postData, null, 0), new Util.ajaxCallback() {
            @Override public void success(String data) {
                try {
                    JSONObject mResultJSON = new JSONObject(data);
                    addressList.getById(0).zipCode = mResultJSON.getString("result");
                    if(mResultJSON.getInt("flag") == 0){
                        Util.saveAddressList(addressList);
                    }
                } catch (JSONException e) { }
            }
            @Override public void timeout(int rn) {}
            @Override public void error(int rn) {}
            @Override public void complete() { Main.mSpinner.stop(); }
            @Override public void onProgress(int status) {}
        });
    }

    /**
     * Builds payer 0 from the stored first name, last name and email of the user. It is saved as
     * the active payer only when all three are non-empty. Unlike the address fields, these are not
     * trimmed, so a value made only of spaces counts as filled.
     */
    void parsePaymentList(){
        paymentList = PaymentModels.newInstance();

        PaymentModels.PaymentModel mPayment = new PaymentModels.PaymentModel();

        mPayment.id = 0;
        String temp = Main.localStorage.getString("userFirstName", "");
        mPayment.firstName = temp.length() == 0 ? Main.localStorage.getString("userFirstName", "") : temp;
        boolean firstNameLegal = (mPayment.firstName.length() != 0);
        mPayment.lastName = Main.localStorage.getString("userLastName", "");
        boolean lastNameLegal = (mPayment.lastName.length() != 0);

        mPayment.email = Main.localStorage.getString("userEmail", "");
        boolean emailLegal = (mPayment.email.length() != 0);

        if(firstNameLegal && lastNameLegal && emailLegal){
            paymentList.add(mPayment);
            paymentList.activeId = 0;
            Util.savePaymentList(paymentList);
        }
    }

    /**
     * Handles a failed request by its type: 0 for the app settings, 1 for the frame config, 2 for
     * the magnet stock check. The first failure on an attached page shows a toast; for type 0 it
     * also asks for a server status notice and reapplies the cached settings. Types 1 and 2 always
     * fall back and continue: type 1 loads the built-in frame config and runs showInfo, and type 2
     * navigates without stock data. Once warned is set, a type 0 failure does nothing.
     */
    void showNetworkError(String errorMsg, int rn, int type){
        if(!warned && isAdded()){
            if(type == 0 ) {
                getServerStatus();
                try {
                    // The string stored under AppConfig by the last successful getAppCaps wins
                    // over the built-in AppInfo.appConfig.
                    AppInfo.appConfig = Main.localStorage.getString("AppConfig", AppInfo.appConfig);
                    AppInfo.appCaps = new JSONObject(AppInfo.appConfig);
                    updateAppInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast toastNet = Toast.makeText(Main.mContext, errorMsg, Toast.LENGTH_LONG);
            // Restyles the toast's own view with the app's toast background and white message
            // text.
            toastNet.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background));
            TextView msgv = (TextView) toastNet.getView().findViewById(android.R.id.message);
            msgv.setTextColor(Color.WHITE);
            toastNet.show();
            if(type == 1){
                try{
                    AppInfo.borderInfo = new JSONObject(AppInfo.frameConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInfo();
            }
            else if(type == 2){
                setNavigator();
            }
            // Set last, so the showInfo call above for type 1 still sees warned as false and can
            // show the message.
            warned = true;
        }
        else{
            if(type == 1 ){
                try{
                    AppInfo.borderInfo = new JSONObject(AppInfo.frameConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInfo();
            }
            else if(type == 2)
                setNavigator();
        }
    }

    /**
     * Shows the server's app_msg only when the settings are ready, the activity is not finishing
     * and no network error was warned about; otherwise it just marks the message as handled. The
     * dialog form depends on the keys present. With app_msg_btn, a confirm dialog appears whose
     * left button closes the app when app_ok is false. With app_msg_share, a share button appears.
     * Otherwise a plain alert is shown.
     */
    void showInfo(){
        String app_msg_title = Util.getJSONString(AppInfo.appCaps, "app_msg_title", WordingModels.wordingCurrent.choose_product_appMsgTitle);
        String app_msg = Util.getJSONString(AppInfo.appCaps, "app_msg", "");
        String app_msg_btn = Util.getJSONString(AppInfo.appCaps, "app_msg_btn", "");
        String app_msg_url = Util.getJSONString(AppInfo.appCaps, "app_msg_url", "");
        String app_msg_share = Util.getJSONString(AppInfo.appCaps, "app_msg_share", "");
        boolean app_ok = true;
        // Any failure while reading app_ok, such as a missing key or a non-boolean value, keeps
        // the default true.
        try {app_ok = AppInfo.appCaps.getBoolean("app_ok");}catch (Exception e){}
        if(appCapsReady && app_msg.length() > 0 && !Main.mActivity.isFinishing() && !warned){
            if(app_msg_btn.length() > 0){
                final boolean finalAppOk = app_ok;
                new Alert("confirm")
                        .setTitleText(app_msg_title)
                        .setMsg(app_msg)
                        .setLeftButton(app_ok ? WordingModels.wordingCurrent.alert_ok : WordingModels.wordingCurrent.alert_leave, new Alert.AlertJListener() {
                            @Override public void onClick() {
                                // With app_ok false, the message blocks the app: the log info is
                                // saved first, then the activity finishes and the process exits.
                                if (!finalAppOk) {
                                    Main.localStorageW.putString("logInfo", AppInfo.logInfo).apply();
                                    Main.mActivity.finish();
                                    System.exit(0);
                                } else {
                                    AppInfo.infoShown = true;
                                }
                            }
                        })
                        .setRightButton(app_msg_btn, new Alert.AlertJListener() {
                            @Override public void onClick() {
                                // With no URL configured, the button only marks the message as
                                // seen.
                                if (app_msg_url.length() > 0)
                                    Util.openLink(app_msg_url);
                                AppInfo.infoShown = true;
                            }
                        })
                        .setDismissible(0)
                        .show();
            }else if(app_msg_share.length() > 0){
                new Alert("confirm")
                        .setTitleText(app_msg_title)
                        .setMsg(app_msg)
                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override public void onClick() { AppInfo.infoShown = true; }
                        })
                        .setRightButton(app_msg_share, new Alert.AlertJListener() {
                            @Override public void onClick() {
                                Util.NewLog("ChooseProduct", "Share Msg");
                                Util.socialShare("",
                                        app_msg_title,
                                        Util.getJSONString(AppInfo.appCaps, "app_msg_share_text", app_msg_title + "\n" + app_msg),
                                        Util.getJSONString(AppInfo.appCaps, "app_msg_share_url", "https://shop.example/app"),
                                        Util.getJSONString(AppInfo.appCaps, "app_msg_share_img", ""),
                                        new Util.shareCallback(){
                                            @Override
                                            public void complete() {
                                                // With app_msg_share_hold true, the same dialog
                                                // comes back every time a share completes.
                                                if(Util.getJSONBoolean(AppInfo.appCaps, "app_msg_share_hold", false)){
                                                    showInfo();
                                                }
                                            }
                                        });
                                // Marked as seen as soon as the share starts, without waiting for
                                // it to finish.
                                AppInfo.infoShown = true;
                            }
                        })
                        .setDismissible(0)
                        .show();
            }else{
                new Alert("alert")
                        .setTitleText(app_msg_title)
                        .setMsg(app_msg)
                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override public void onClick() { AppInfo.infoShown = true; }
                        })
                        .show();
            }
        }
        else {
            AppInfo.infoShown = true;
        }
    }

    /**
     * Without storage permission, the choice is parked in pendingTag and pendingGoIntro, and
     * album loading asks for permission. This method is called again after the albums load or
     * after a return from settings.
     */
    void setProduct(final int tag, final boolean goIntro) {
        if(ActivityCompat.checkSelfPermission(Main.mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
            pendingTag = tag;
            pendingGoIntro = goIntro;
            // If the album list is already filled, checkAlbum does nothing, and the choice waits
            // only in pendingTag and pendingGoIntro for onStart.
            checkAlbum(tag, goIntro);
        }else {
            checkAlbum(-1, false);
            // Resets the shared order before the new product becomes current.
            OrderModel.resetInstance();

            Util.updateLog("User choose product " + ProductInfo.products.get(tag).nameL);
            ProductInfo.setCurProduct(tag);
            // Warns when this device's non-empty unique id equals the stored ReferralSharerId and
            // the server enables the warning. The user still goes on to the product after pressing
            // OK.
            if (AppInfo.uniqueId.equals(Main.localStorage.getString("ReferralSharerId", "")) && AppInfo.uniqueId.length() > 0 && AppInfo.showSameIdWarn) {
                new Alert("alert")
                        .setMsg(WordingModels.wordingCurrent.choose_product_same_id_warn)
                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() { @Override public void onClick() { navigateProduct(goIntro); } })
                        .show();
            } else if (ProductInfo.products.get(tag).infoType == 0 || goIntro) {
                navigateProduct(goIntro);
            } else {
                new Alert("alert")
                        .setMsg(ProductInfo.products.get(tag).info)
                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                if (ProductInfo.products.get(tag).infoType == 1)
                                    navigateProduct(goIntro);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Picks the next page: the introduction when one is asked for and the product has introduction
     * elements, and the album chooser in every other case. The magnet product first fetches its
     * stock and navigates from the reply; every other product navigates at once.
     */
    void navigateProduct(boolean isIntro){
        stopGallery = true;
        Util.clearTimeout(mHandler);
        if(ProductInfo.curProduct.productIntroduction.length != 0){
            if(isIntro) {
                Util.NewLog("ChooseProduct", "View Intro");
                nextPageName = "ProductIntroduction";
            }
            else {
                Util.NewLog("ChooseProduct", "Go Album");
                nextPageName = "ChooseAlbum";
            }
        }else{
            Util.NewLog("ChooseProduct", "Go Album");
            nextPageName = "ChooseAlbum";
        }

        // Only the product whose productName is magnet needs a live stock check before the page is
        // left.
        if(ProductInfo.curProduct.productName.equals("magnet")){
            Main.mSpinner.start();
            checkMagnet();
        }else{
            setNavigator();
        }
    }

    /**
     * Reads four stock counts from the reply into AppInfo.magnetStock by fixed keys, passing 0 as
     * the fallback to Util.getJSONInt, then navigates. A reply that is not JSON stops here without
     * navigating. A timeout or error still navigates through showNetworkError type 2.
     */
    void checkMagnet() {
        Map<String, String> postData = new HashMap<>(2);
        postData.put("ver_no", "DROID_#_" + AppInfo.appVersion);
        postData.put("app_index", AppInfo.appIndex);

        Util.ajax(new Util.ajaxArgs(ServerURL.GET_MAGNET_ITEM, postData, null, 0), new Util.ajaxCallback() {
            @Override public void success(String data) {
                try{
                    JSONObject mResultJSON = new JSONObject(data.trim());
                    AppInfo.magnetStock[0] = Util.getJSONInt(mResultJSON, "5000", 0);
                    AppInfo.magnetStock[1] = Util.getJSONInt(mResultJSON, "5002", 0);
                    AppInfo.magnetStock[2] = Util.getJSONInt(mResultJSON, "5004", 0);
                    AppInfo.magnetStock[3] = Util.getJSONInt(mResultJSON, "5005", 0);
                    setNavigator();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void timeout(int rn) {
                showNetworkError(WordingModels.wordingCurrent.network_timeout_msg, rn, 2);
            }
            @Override public void error(int rn) {
                showNetworkError(WordingModels.wordingCurrent.network_error_msg, rn, 2);
            }
            @Override public void complete() { Main.mSpinner.stop(); }
            @Override public void onProgress(int status) {}
        });
    }

    /**
     * Leaves for nextPageName once the albums are ready. Before leaving it logs a content-view
     * event with the product's short name and id to the Facebook and Firebase trackers, and to
     * AppsFlyer when it is enabled. Until albumReady is true it shows the spinner and tries again
     * every 100 ms, with no limit.
     */
    void setNavigator(){
        AppInfo.infoShown = true;
        if(albumReady) {
            if (getContext() != null) {
                String content_type = ProductInfo.curProduct.nameShort;
                String content_id = String.valueOf(ProductInfo.curProduct.productId);
                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                Bundle params = new Bundle();
                params.putString("fb_content", content_type);
                params.putString("fb_content_id", content_id);
                logger.logEvent("fb_mobile_content_view", params);

                if(AppInfo.useAppsFlyer){
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("af_content_type", content_type);
                    eventValues.put("af_content_id", content_id);
                    AppsFlyerLib.getInstance().trackEvent(getContext(), "af_content_view", eventValues);
                }

                Bundle mparams = new Bundle();
                mparams.putString("item_name", content_type);
                mparams.putString("item_id", content_id);
                Main.mFirebaseAnalytics.logEvent("view_item", mparams);
            }
            Main.navigate(nextPageName, 1);
        }else{
            Main.mSpinner.start();
            // The delayed retry runs on the calling thread's looper, through a new Handler.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() { setNavigator(); }
            }, 100);
        }
    }

    /**
     * Overrides one product's built-in settings with keys from AppInfo.appCaps, matched by its
     * nameL; each lookup defaults to the current value, so missing keys change nothing. Discounts
     * are stored as the amount taken off: with pic_price 0.50 and price_discount 0.35, discount is
     * 0.15, and with no discount key it is 0. Books take the discount off the base price instead.
     * Afterwards it loads the default border set, any extra introduction entries, the display
     * texts and the info alert settings.
     */
    void updateProductInfo(ProductInfo.Product product, int index){
        switch(product.nameL){
            case "photo4x6":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "photo4x6_pic_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "photo4x6_discount_mode", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "photo4x6_price_discount", product.price.addPrice);
                product.price.discountBase = Util.getJSONInt(AppInfo.appCaps, "photo4x6_discount_base", product.price.discountBase);
                product.limit.max = Util.getJSONInt(AppInfo.appCaps, "max_photo_num", product.limit.max);
                product.inputSize.shortSize = Util.getJSONInt(AppInfo.appCaps, "warn_shortsize", product.inputSize.shortSize);
                product.inputSize.longSize = Util.getJSONInt(AppInfo.appCaps, "warn_longsize", product.inputSize.longSize);
                // Filters stay off for photo sizes unless the key is exactly 1; the canvas
                // products below default to on.
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "photo4x6_filter_enable", 0) == 1 );
                break;

            case "photo4x4":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "photo4x4_pic_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "photo4x4_discount_mode", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "photo4x4_price_discount", product.price.addPrice);
                product.price.discountBase = Util.getJSONInt(AppInfo.appCaps, "photo4x4_discount_base", product.price.discountBase);
                product.limit.max = Util.getJSONInt(AppInfo.appCaps, "max_photo_num", product.limit.max);
                product.inputSize.shortSize = Util.getJSONInt(AppInfo.appCaps, "warn_shortsize", product.inputSize.shortSize);
                product.inputSize.longSize = Util.getJSONInt(AppInfo.appCaps, "warn_longsize", product.inputSize.longSize);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "photo4x4_filter_enable", 0) == 1 );
                break;

            case "photo5x5":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "photo5x5_pic_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "photo5x5_discount_mode", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "photo5x5_price_discount", product.price.addPrice);
                product.price.discountBase = Util.getJSONInt(AppInfo.appCaps, "photo5x5_discount_base", product.price.discountBase);
                product.limit.max = Util.getJSONInt(AppInfo.appCaps, "max_photo_num", product.limit.max);
                product.inputSize.shortSize = Util.getJSONInt(AppInfo.appCaps, "warn_shortsize", product.inputSize.shortSize);
                product.inputSize.longSize = Util.getJSONInt(AppInfo.appCaps, "warn_longsize", product.inputSize.longSize);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "photo5x5_filter_enable", 0) == 1 );
                break;

            case "photo5x7":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "photo5x7_pic_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "photo5x7_discount_mode", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "photo5x7_price_discount", product.price.addPrice);
                product.price.discountBase = Util.getJSONInt(AppInfo.appCaps, "photo5x7_discount_base", product.price.discountBase);
                product.limit.max = Util.getJSONInt(AppInfo.appCaps, "max_photo_num", product.limit.max);
                product.inputSize.shortSize = Util.getJSONInt(AppInfo.appCaps, "warn_shortsize", product.inputSize.shortSize);
                product.inputSize.longSize = Util.getJSONInt(AppInfo.appCaps, "warn_longsize", product.inputSize.longSize);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "photo5x7_filter_enable", 0) == 1 );
                break;

            case "book3":
                // The base_page key sets both the number of pages included in the base price and
                // the minimum page count.
                product.limit.max = Util.getJSONInt(AppInfo.appCaps, "book3_max_photonum", product.limit.max);
                product.price.baseNum = Util.getJSONInt(AppInfo.appCaps, "book3_base_page", product.price.baseNum);
                product.limit.min = Util.getJSONInt(AppInfo.appCaps, "book3_base_page", product.limit.min);
                product.price.basePrice = Util.getJSONFloat(AppInfo.appCaps, "book3_price", product.price.basePrice);
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "book3_page_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "book3_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.basePrice - Util.getJSONFloat(AppInfo.appCaps, "book3_onemore_price", product.price.basePrice);
                product.inputSize.shortSize = Util.getJSONInt(AppInfo.appCaps, "warn_shortsize_book1", product.inputSize.shortSize);
                product.inputSize.longSize = Util.getJSONInt(AppInfo.appCaps, "warn_longsize_book1", product.inputSize.longSize);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "book3_filter_enable", 0) == 1 );
                break;

            case "book6":
                product.limit.max = Util.getJSONInt(AppInfo.appCaps, "book6_max_photonum", product.limit.max);
                product.price.baseNum = Util.getJSONInt(AppInfo.appCaps, "book6_base_page", product.price.baseNum);
                product.limit.min = Util.getJSONInt(AppInfo.appCaps, "book6_base_page", product.limit.min);
                product.price.basePrice = Util.getJSONFloat(AppInfo.appCaps, "book6_price", product.price.basePrice);
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "book6_page_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "book6_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.basePrice - Util.getJSONFloat(AppInfo.appCaps, "book6_onemore_price", product.price.basePrice);
                product.inputSize.shortSize = Util.getJSONInt(AppInfo.appCaps, "warn_shortsize_book1", product.inputSize.shortSize);
                product.inputSize.longSize = Util.getJSONInt(AppInfo.appCaps, "warn_longsize_book1", product.inputSize.longSize);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "book6_filter_enable", 0) == 1 );
                break;

            case "canvas":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas_coupon_enable", 1) == 1 );
                break;

            case "canvas_US":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas_US_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas_US_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas_US_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas_US_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas_US_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas_US_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas_US_coupon_enable", 1) == 1 );
                break;

            case "canvas_USsp":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas_USsp_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas_USsp_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas_USsp_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas_USsp_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas_USsp_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas_USsp_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas_USsp_coupon_enable", 1) == 1 );
                break;

            case "canvas2":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas2_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas2_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas2_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas2_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas2_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas2_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas2_coupon_enable", 1) == 1 );
                break;

            case "canvas3":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas3_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas3_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas3_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas3_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas3_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas3_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas3_coupon_enable", 1) == 1 );
                break;

            case "canvas4":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas4_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas4_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas4_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas4_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas4_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas4_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas4_coupon_enable", 1) == 1 );
                break;

            case "canvas4_US":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas4_US_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas4_US_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas4_US_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas4_US_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas4_US_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas4_US_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas4_US_coupon_enable", 1) == 1 );
                break;

            case "canvas4_USsp":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas4_USsp_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas4_USsp_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas4_USsp_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas4_USsp_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas4_USsp_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas4_USsp_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas4_USsp_coupon_enable", 1) == 1 );
                break;

            case "canvas5":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas5_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas5_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas5_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas5_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas5_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas5_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas5_coupon_enable", 1) == 1 );
                break;

            case "canvas6":
                product.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, "canvas6_price", product.price.addPrice);
                product.price.discountMode = Util.getJSONInt(AppInfo.appCaps, "canvas6_onemore_discount_en", product.price.discountMode);
                product.price.discount = product.price.addPrice - Util.getJSONFloat(AppInfo.appCaps, "canvas6_onemore_price", product.price.addPrice);
                product.price.discountShow = Util.getJSONInt(AppInfo.appCaps, "canvas6_discount_show", product.price.discountShow);
                product.price.discountInfo = Util.getJSONString(AppInfo.appCaps, "canvas6_discount_info", product.price.discountInfo);
                product.filterEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas6_filter_enable", 1) == 1 );
                product.couponEnable = ( Util.getJSONInt(AppInfo.appCaps, "canvas6_coupon_enable", 1) == 1 );
                break;
        }

        if(AppInfo.appCaps != null){
            if(AppInfo.appCaps.has(product.nameL + "_default_border")){
                try{
                    JSONArray t = AppInfo.appCaps.getJSONArray(product.nameL + "_default_border");
                    if(t.length() > 0){
                        String[] set = new String[t.length()];
                        for(int i = 0; i < t.length(); ++i){
                            set[i] = t.getString(i);
                        }
                        // The configured colour set replaces the set of the first border option
                        // for this product index in BorderColorInfo.
                        BorderColorInfo.border.get(index).get(0).set = set;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(AppInfo.appCaps.has(product.nameL + "_intro")){
                try{
                    JSONArray t = AppInfo.appCaps.getJSONArray(product.nameL + "_intro");
                    if(t.length() > 0){
                        // Grow the introduction array so the highest configured id fits
                        int lastid = t.getJSONObject(t.length()-1).getInt("id");
                        // Relies on the last JSON entry having the highest id. For example, with 3
                        // built-in elements and a last id of 5, the array grows to 6, entries 3 to
                        // 5 start as blank placeholders, and the loop below fills them.
                        if(lastid >= product.productIntroduction.length){
                            ProductInfo.IntroElement[] mIntro = new ProductInfo.IntroElement[lastid+1];
                            System.arraycopy(product.productIntroduction,0,mIntro, 0, product.productIntroduction.length);
                            for(int i = product.productIntroduction.length; i <= lastid; ++i){
                                mIntro[i] = new ProductInfo.IntroElement("", 1, new float[]{0.0f, 0.0f}, 0.0f);
                            }
                            product.productIntroduction = new ProductInfo.IntroElement[lastid+1];
                            System.arraycopy(mIntro,0,product.productIntroduction, 0, product.productIntroduction.length);
                        }
                        for(int i = 0; i < t.length(); ++i){
                            JSONObject obj = t.getJSONObject(i);
                            int id = obj.getInt("id");
                            JSONArray t2 = obj.getJSONArray("paddingH");
                            // Each entry overwrites every field of the element at its id, built-in
                            // elements included, and its paddingH array must hold two numbers.
                            product.productIntroduction[id].content = obj.getString("content");
                            product.productIntroduction[id].type = obj.getInt("type");
                            product.productIntroduction[id].paddingH[0] = (float)t2.getDouble(0);
                            product.productIntroduction[id].paddingH[1] = (float)t2.getDouble(1);
                            product.productIntroduction[id].marginV = (float)obj.getDouble("marginV");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String temp2;
        String temp3;
        String temp4;
        String temp5;
        String temp6;
        String temp7;
        temp2 = Util.getJSONString(AppInfo.appCaps, product.nameL + "_product_text", product.productText);
        temp3 = Util.getJSONString(AppInfo.appCaps, product.nameL + "_product_subtext", product.productSubText);
        temp4 = Util.getJSONString(AppInfo.appCaps, product.nameL + "_product_picker_text", product.productPickerText);
        temp5 = Util.getJSONString(AppInfo.appCaps, product.nameL + "_product_textN", product.productTextN);
        temp6 = Util.getJSONString(AppInfo.appCaps, product.nameL + "_product_subtextN", product.productSubTextN);
        temp7 = Util.getJSONString(AppInfo.appCaps, product.nameL + "_price_text", product.priceText);
        // An empty configured text keeps the built-in text.
        product.productText = temp2.length() > 0 ? temp2 : product.productText;
        product.productSubText = temp3.length() > 0 ? temp3 : product.productSubText;
        // The picker text falls back to the built-in picker text, then to the product text.
        product.productPickerText = temp4.length() > 0 ? temp4 : (product.productPickerText.length() > 0 ? product.productPickerText : product.productText);
        product.productTextN = temp5.length() > 0 ? temp5 : product.productTextN;
        product.productSubTextN = temp6.length() > 0 ? temp6 : product.productSubTextN;
        product.priceText = temp7.length() > 0 ? temp7 : product.priceText;
        // infoType and info have no built-in value. Without keys they become 0 and empty, so
        // setProduct skips the info alert for the product.
        product.infoType = Util.getJSONInt(AppInfo.appCaps, product.nameL + "_info_type", 0);
        product.info = Util.getJSONString(AppInfo.appCaps, product.nameL + "_info", "");
    }

    /**
     * Reveals the content and fills it in page order: the referral and reward panels, one row per
     * product code in productListOrder, a hidden picker of the same products, then the gallery,
     * the order history button, the video, the reviews and the footer. Codes that
     * ProductInfo.getId maps to -1 are skipped in both the rows and the picker. It ends by logging
     * a list-view event to the analytics trackers.
     */
    void renderProducts(){
        mView.findViewById(R.id.choose_product_content).setVisibility(View.VISIBLE);
        TextView header = (TextView)mView.findViewById(R.id.choose_product_content_header);
        header.setVisibility(View.GONE);

        renderReferralView(AppInfo.referralHeader, (AppInfo.rewardHeader && AppInfo.rewardNum > 0), R.id.choose_product_referral_wrapper_top, R.id.choose_product_reward_wrapper_top);
        renderReferralView(AppInfo.referralFooter, (AppInfo.rewardFooter && AppInfo.rewardNum > 0), R.id.choose_product_referral_wrapper_bottom, R.id.choose_product_reward_wrapper_bottom);

        LinearLayout mItemContent = (LinearLayout)mView.findViewById(R.id.choose_product_content_item);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The order history button needs at least one saved order and show_orders enabled.
        boolean show_orderHistory = Main.localStorage.getString("orderList", "").length() > 0 && AppInfo.showOrders;

        // singleProduct is true only when the order lists exactly one code and that code is 50.
        AppInfo.singleProduct = AppInfo.productListOrder.length == 1 && AppInfo.productListOrder[0] == 50;
        // Row sizes scale with page width. At 1080 px, itemWidth is 994, the row height is 417,
        // the image is 368 and the text area is 547.
        int itemWidth = Math.round(DimensionInfo.layout.pageWidth * 0.92f);
        int itemHeader = Math.round(itemWidth * 0.42f);
        int itemImage = Math.round(itemWidth * 0.37f);
        int itemContent = Math.round(itemWidth * 0.55f);
        for(int i = 0; i < AppInfo.productListOrder.length; ++i){
            int id = ProductInfo.getId(AppInfo.productListOrder[i]);
            if(id == -1) continue;
            final ProductInfo.Product product = ProductInfo.products.get(id);
            // Applies the server overrides before the row reads prices and texts, so rows, picker
            // and later navigation all see the same values.
            updateProductInfo(product, id);
            final View itemView = inflater.inflate(R.layout.choose_product_item, null);

            LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) itemView.findViewById(R.id.choose_product_item_cell).getLayoutParams();
            mParam.width = DimensionInfo.layout.pageWidth;
            mParam.height = itemHeader;

            final View cp_button = itemView.findViewById(R.id.choose_product_item_click);

            FrameLayout.LayoutParams cp_param = (FrameLayout.LayoutParams) itemView.findViewById(R.id.choose_product_item_content).getLayoutParams();
            cp_param.width = itemWidth;
            cp_param.height = itemImage;

            // The product index rides on the view tag and is read back after the 150 ms delay that
            // lets the click animation play.
            cp_button.setTag(id);
            cp_button.setOnClickListener(new OnClickListener() {
                @Override public void onClick(final View v) {
                    v.startAnimation(AnimationModel.filterClick());
                    Util.setTimeout(new Util.timeoutCallback() {
                        @Override public void runCallback() {
                            int tag = (int)v.getTag();
                            setProduct(tag, false);
                        }
                    }, 150);
                }
            });

            PicassoView pic = (PicassoView) itemView.findViewById(R.id.choose_product_item_image);
            // Uses imageJ when one is set and the stored locale country is JP; every other case
            // uses the default image.
            String url = product.imageJ.length() > 0 && Main.localStorage.getString("localeCountry", "").equals("JP") ? product.imageJ : product.image;

            pic.setSize(itemImage, itemImage);
            pic.setSource(url);

            PicassoView question_circle = (PicassoView) itemView.findViewById(R.id.choose_product_item_link);
            question_circle.setSize(DimensionInfo.font.naviFont,DimensionInfo.font.naviFont);
            question_circle.setSource("/android_asset/product/question_circle_white.png");
            question_circle.setTag(product.link);
            question_circle.setOnClickListener(new OnClickListener() {
                // The help icon opens the same product with goIntro true, which skips the info
                // alert and goes to the introduction when the product has one.
                @Override public void onClick(View v) {
                    setProduct(id,true);
                }
            });

            //Item Content
            TextView textView = (TextView) itemView.findViewById(R.id.choose_product_item_text);
            FontManager.markAsDefaultFontContainer(textView);
            textView.setTextSize(0,DimensionInfo.font.chooseProductItemTitleFont);

            TextView textView1 = (TextView) itemView.findViewById(R.id.choose_product_item_subtext);
            FontManager.markAsDefaultFontContainer(textView1);
            textView1.setTextSize(0, DimensionInfo.font.chooseProductItemTextFont);

            TextView textView2 = (TextView) itemView.findViewById(R.id.choose_product_item_price);
            FontManager.markAsDefaultFontContainer(textView2);
            textView2.setTextSize(0, DimensionInfo.font.chooseProductItemPriceFont);

            parseText(product.productTextN, textView);
            parseText(product.productSubTextN, textView1);
            parseText(product.priceText, textView2);

            // The three texts overlay the row, and a left padding of image width plus footerFont
            // places them to the right of the image. The subtitle's top padding adds the title
            // font size so that it sits below the title.
            int itemContentPadding = DimensionInfo.font.footerFont + itemImage;

            textView.setWidth(itemContentPadding + itemContent);
            textView.setPadding(itemContentPadding, DimensionInfo.font.unitFont, 0, 0);
            textView1.setWidth(itemContentPadding + itemContent);
            textView1.setPadding(itemContentPadding, DimensionInfo.font.unitFont + DimensionInfo.font.chooseProductItemTitleFont + DimensionInfo.font.unitPadding, 0, 0);
            textView2.setWidth(itemContentPadding + itemContent);
            textView2.setPadding(itemContentPadding, 0, 0, DimensionInfo.font.unitPadding);

            mItemContent.addView(itemView);
        }

        ArrayList<String> pickerList = new ArrayList<>();
        final ArrayList<Integer> pickerIds = new ArrayList<>();

        for(int i = 0; i < AppInfo.productListOrder.length; ++i){
            int id = ProductInfo.getId(AppInfo.productListOrder[i]);
            if(id == -1)
                continue;
            pickerIds.add(id);
            // Picker labels use the same markup stripping without spans, since the picker takes
            // plain strings.
            pickerList.add(parseTextContent(ProductInfo.products.get(id).productPickerText, false).toString());
        }

        canvasPicker = new NDPicker(getContext(), pickerList, WordingModels.wordingCurrent.choose_product_type, 0);
        canvasPicker.setListener(new NDPicker.onItemSelectdListener(){
            @Override public void onItemSelected(int index) {
                // The picker index is a position in the picker's own list, which skips unknown codes.
                setProduct(pickerIds.get(index), false);
            }
        });
        mItemContent.addView(canvasPicker);
        // Zero size keeps the picker out of sight in the list; the footer button opens it instead.
        canvasPicker.setPickerSize(0, 0);

        renderCustomerGallery();
        renderButton(mView, -1, show_orderHistory);
        renderVideo(mView);
        renderReview();

        TextView footer_text = (TextView) mView.findViewById(R.id.choose_product_content_footer);

        if(WordingModels.wordingCurrent.choose_product_listFooter.length() > 0){
            footer_text.setTextSize(0, DimensionInfo.font.unitFont);
            footer_text.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
            footer_text.setText(WordingModels.wordingCurrent.choose_product_listFooter);
        }else {
            footer_text.setVisibility(View.GONE);
        }

        LinearLayout footer_wrapper = (LinearLayout) mView.findViewById(R.id.choose_product_footer_wrapper);
        TextView footer = (TextView) mView.findViewById(R.id.choose_product_footer);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footer.getLayoutParams();
        layoutParams.height = DimensionInfo.layout.footerHeight;

        // The footer colour comes from first_footer_background, and Color.parseColor throws on a
        // malformed value.
        footer_wrapper.setBackgroundColor(Color.parseColor(Util.getJSONString(AppInfo.appCaps, "first_footer_background", "#fc2a35")));

        footer.setLayoutParams(layoutParams);
        footer.setHeight(DimensionInfo.layout.footerHeight);
        footer.setTextSize(0, DimensionInfo.font.firstFooterFont);
        footer.setText(WordingModels.wordingCurrent.choose_product_next);
        footer.setTypeface(null, Typeface.BOLD);

        footer.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                v.clearAnimation();
                v.startAnimation(AnimationModel.filterClick());
                // The footer opens the product picker by clicking its inner control.
                canvasPicker.mPicker.performClick();
            }
        });
        footer.startAnimation(AnimationModel.ButtonShineQ());

        // A one-shot request: the flag is cleared, and the scroll is posted to run after layout,
        // so the full content height is known.
        if(AppInfo.scrollToOrderHistory && show_orderHistory){
            AppInfo.scrollToOrderHistory = false;
            final ScrollView sv = (ScrollView)mView.findViewById(R.id.choose_product_content);
            if(sv != null) {
                sv.post(new Runnable() {
                    public void run() {
                        if(sv != null)
                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }

        Util.NewLog("ChooseProduct", "App Ready");
        if(getContext() != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            Bundle params = new Bundle();
            params.putString("fb_content", "all");
            params.putString("fb_content_id", "0");
            logger.logEvent("ListView", params);

            if(AppInfo.useAppsFlyer){
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_content_type", "all");
                eventValues.put("af_content_id", "0");
                AppsFlyerLib.getInstance().trackEvent(getContext(), "af_list_view", eventValues);
            }

            Bundle mparams = new Bundle();
            mparams.putString("item_name", "all");
            mparams.putString("item_id", "0");
            Main.mFirebaseAnalytics.logEvent("view_item_list", mparams);
        }
    }

    /**
     * Shows or hides one referral panel and one reward panel. It is called for the top and bottom
     * pairs, and again from getReward when the count changes. It does nothing once the page is
     * detached. Children are found by position, so the referral panel must keep its five children
     * (padding, title, text, button, padding) and the reward panel its four (padding, a bar of
     * three, body, padding).
     */
    void renderReferralView(boolean enable, boolean reward, int normal_layout_id, int reward_layout_id){
        if(!isAdded()) return;
        LinearLayout.LayoutParams mParams;
        LinearLayout.LayoutParams mParams2;
        LinearLayout referral_layout = (LinearLayout)mView.findViewById(normal_layout_id);
        mParams = (LinearLayout.LayoutParams)referral_layout.getLayoutParams();
        // Both panels span the page width, less imagePadding at each side.
        mParams.width = DimensionInfo.layout.pageWidth - imagePadding * 2;
        mParams.setMargins(0, imagePadding, 0, 0);
        if(enable){
            referral_layout.setVisibility(View.VISIBLE);
            referral_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.referral_background));
            // Tapping anywhere on the panel shares the same as the button. The shared link is
            // branchShareLink with its referral_link part replaced by referral_domain.
            referral_layout.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    ((LinearLayout)v).getChildAt(3).clearAnimation();
                    v.startAnimation(AnimationModel.filterClick());
                    Util.NewLog("ChooseProduct", "Share Referral");
                    Util.socialShare("Referral",
                            "",
                            Util.getJSONString(AppInfo.appCaps, "referral_text", ""),
                            AppInfo.branchShareLink.replace(Util.getJSONString(AppInfo.appCaps, "referral_link", ""), Util.getJSONString(AppInfo.appCaps, "referral_domain", "")),
                            Util.getJSONString(AppInfo.appCaps, "referral_img", ""),
                            new Util.shareCallback() {
                                @Override public void complete() {
                                }
                            });
                }});

            TextView referral_top_padding = (TextView)referral_layout.getChildAt(0);
            TextView referral_title = (TextView) referral_layout.getChildAt(1);
            TextView referral_text = (TextView) referral_layout.getChildAt(2);
            TextView referral_button = (TextView) referral_layout.getChildAt(3);
            TextView referral_bottom_padding = (TextView)referral_layout.getChildAt(4);

            // Empty text views with zero text size act as vertical spacers of imagePadding.
            referral_top_padding.setTextSize(0, 0f);
            referral_top_padding.setPadding(0, 0, 0, imagePadding);

            referral_title.setTextSize(0, DimensionInfo.font.alertTitleFont * AppInfo.referralTitleSize);

            referral_text.setTextSize(0, DimensionInfo.font.unitFont * AppInfo.referralContentSize);
            referral_text.setPadding(imagePadding * 4, 0, imagePadding * 4, 0);

            // Referral text sizes are base font sizes multiplied by server scale factors, so a
            // factor of 1.2 makes the button text 20 percent larger than unitFont.
            referral_button.setTextSize(0, DimensionInfo.font.unitFont * AppInfo.referralButtonSize);
            referral_button.setPadding(imagePadding * 4, imagePadding, imagePadding * 4, imagePadding);
            referral_button.startAnimation(AnimationModel.ButtonShineQ());
            referral_button.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterClick());
                    Util.NewLog("ChooseProduct", "Share Referral");
                    Util.socialShare("Referral",
                            "",
                            Util.getJSONString(AppInfo.appCaps, "referral_text", ""),
                            AppInfo.branchShareLink.replace(Util.getJSONString(AppInfo.appCaps, "referral_link", ""), Util.getJSONString(AppInfo.appCaps, "referral_domain", "")),
                            Util.getJSONString(AppInfo.appCaps, "referral_img", ""),
                            new Util.shareCallback() {
                                @Override public void complete() {
                                }
                            });
                }
            });

            referral_bottom_padding.setTextSize(0, 0f);
            referral_bottom_padding.setPadding(0, 0, 0, imagePadding);

            parseText(AppInfo.referralTitle, referral_title);
            parseText(AppInfo.referralContent, referral_text);
            parseText(AppInfo.referralButton, referral_button);
        }
        else{
            referral_layout.setVisibility(View.GONE);
        }

        LinearLayout reward_layout = (LinearLayout)mView.findViewById(reward_layout_id);
        mParams2 = (LinearLayout.LayoutParams)reward_layout.getLayoutParams();
        mParams2.width = DimensionInfo.layout.pageWidth - imagePadding * 2;
        mParams2.setMargins(0, imagePadding, 0, imagePadding);
        if(reward){
            reward_layout.setVisibility(View.VISIBLE);

            TextView padding = (TextView)reward_layout.getChildAt(0);
            LinearLayout bar = (LinearLayout)reward_layout.getChildAt(1);
            TextView tile_left = (TextView)bar.getChildAt(0);
            TextView rewardTitleNum = (TextView)bar.getChildAt(1);
            TextView tile_right = (TextView)bar.getChildAt(2);
            TextView rewardBody = (TextView)reward_layout.getChildAt(2);
            TextView padding2 = (TextView)reward_layout.getChildAt(3);

            padding.setTextSize(0,0f);
            padding.setPadding(0, 0, 0, imagePadding);

            tile_left.setTextSize(0,DimensionInfo.font.headerFont*AppInfo.rewardTitleSize);
            FontManager.markAsIconContainer(tile_left);
            // The tile icons around the number show only after a rise in the reward count.
            // INVISIBLE keeps their space, so the layout does not shift between the two states.
            tile_left.setVisibility(gainTiles?View.VISIBLE:View.INVISIBLE);

            rewardTitleNum.setTextSize(0,DimensionInfo.font.headerFont*AppInfo.rewardTitleSize);

            tile_right.setTextSize(0,DimensionInfo.font.headerFont*AppInfo.rewardTitleSize);
            FontManager.markAsIconContainer(tile_right);
            tile_right.setVisibility(gainTiles?View.VISIBLE:View.INVISIBLE);

            if(gainTiles){
                bar.startAnimation(AnimationModel.rewardHint());
            }

            rewardBody.setTextSize(0,DimensionInfo.font.unitFont*AppInfo.rewardContentSize);
            rewardBody.setPadding(imagePadding*4,0,imagePadding*4,0);

            padding2.setTextSize(0,0f);
            padding2.setPadding(0, 0, 0, imagePadding);

            // For exactly one reward, the plural word is replaced by the singular unit. The title
            // is then used as a format string, and its integer slot receives rewardNum.
            String rewardTitle = AppInfo.rewardNum == 1 ? AppInfo.rewardTitle.replace(AppInfo.rewardPlural, AppInfo.rewardUnit) : AppInfo.rewardTitle;

            parseText(String.format(Locale.US, rewardTitle, AppInfo.rewardNum), rewardTitleNum);
            parseText(AppInfo.rewardContent, rewardBody);

            padding.setVisibility(View.VISIBLE);
            bar.setVisibility(View.VISIBLE);
            rewardBody.setVisibility(View.VISIBLE);
            padding2.setVisibility(View.VISIBLE);
        }
        else{
            reward_layout.setVisibility(View.GONE);
            // The children are hidden as well and shown again one by one in the branch above when
            // the panel returns.
            reward_layout.getChildAt(0).setVisibility(View.GONE);
            reward_layout.getChildAt(1).setVisibility(View.GONE);
            reward_layout.getChildAt(2).setVisibility(View.GONE);
            reward_layout.getChildAt(3).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the looping customer gallery when the gallery title wording is non-empty, and hides
     * the whole section otherwise. The pager shows one square page in the middle with its
     * neighbours peeking in. At page width 1080 and imagePadding 18, the pages are 513 px and the
     * side padding is (1080 - 513 - 54) / 2 = 256. At least one entry in AppInfo.canvasGallery is
     * needed, as the start position divides by its length.
     */
    void renderCustomerGallery(){
        if(WordingModels.wordingCurrent.choose_product_customer_gallery_title.length() > 0){
            TextView title = (TextView) mView.findViewById(R.id.choose_product_gallery_title);
            TextView text = (TextView) mView.findViewById(R.id.choose_product_gallery_text);
            title.setTextSize(0, DimensionInfo.font.footerFont);
            title.setTypeface(null, Typeface.BOLD);

            title.setText(WordingModels.wordingCurrent.choose_product_customer_gallery_title);
            title.setPadding(0, DimensionInfo.font.footerFont / 2, 0, 0);
            text.setTextSize(0, DimensionInfo.font.unitFont);

            text.setText(WordingModels.wordingCurrent.choose_product_customer_gallery_text);
            text.setPadding(DimensionInfo.layout.pageWidth / 10, 0, DimensionInfo.layout.pageWidth / 10, DimensionInfo.font.unitFont / 2);
            mViewPager = (ViewPagerCustomDuration) mView.findViewById(R.id.choose_product_item_gallery);

            mViewPager.setScrollDurationFactor(2);

            LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
            mParam.width = DimensionInfo.layout.pageWidth - imagePadding * 2;
            mParam.height = imageHeightGallery + imagePadding;
            mViewPager.setLayoutParams(mParam);

            int padd = (DimensionInfo.layout.pageWidth - imageHeightGallery - imagePadding * 3) / 2;

            mViewPager.setPadding(padd,0,padd,imagePadding);
            vAdapter = new ViewPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(vAdapter);
            // Start in the middle of the looped pages, aligned to the first item
            int cur = loopNum * AppInfo.canvasGallery.length / 2;
            // With loopNum 1000 this lands on page 500 times the item count, for example 3500 for
            // 7 images. That shows image 0 with about 500 loops of room on each side.
            cur = cur - cur % AppInfo.canvasGallery.length;
            mViewPager.setCurrentItem(cur, true);
        }
        else {
            View gallary_wrapper = mView.findViewById(R.id.choose_product_item_gallery_wrapper);
            gallary_wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes and wires the video section. Image heights come from the width and height written into
     * each image's file name, so a source without that pattern gets height 0. Tapping the preview
     * image plays the bundled canvas video under a fading overlay. Tapping the overlay or reaching
     * the end hides it again, and tapping the video toggles pause. Sound starts muted and follows
     * mVolumeIndex.
     */
    void renderVideo(View v){
        int size = 0;
        PicassoView mPicassoView = ((PicassoView)v.findViewById(R.id.choose_product_item_video_background));

        // Image size is encoded in the file name as "_<w>x<h>."
        String url = mPicassoView.getSource();
        int left = url.lastIndexOf("_"), right = url.lastIndexOf("."), w, h;
        // For a name ending in _1200x800.jpg and page width 1080, w is 1200, h is 800 and the
        // height is round(1080 * 800 / 1200) = 720.
        if(left != -1 && right != -1 && right > left){
            String sub = url.substring(left+1, right);
            String[] wh = sub.split("x");
            w = Integer.parseInt(wh[0]);
            h = Integer.parseInt(wh[1]);
            size = Math.round((float) DimensionInfo.layout.pageWidth * h / w);
        }
        mPicassoView.setSize(DimensionInfo.layout.pageWidth, size);

        PicassoView logo = (PicassoView) v.findViewById(R.id.choose_product_item_video_logo);
        // The logo sits in from the top-left corner by one and a half unitFont, and its width is
        // 2.778 times its height.
        size = DimensionInfo.font.unitFont*3/2;

        logo.setSize(Math.round(DimensionInfo.font.chooseProductTitleFont * 2.778f), DimensionInfo.font.chooseProductTitleFont);

        FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
        logoLayoutParams.setMargins(size,size,0,0);

        PicassoView video_qna = (PicassoView) v.findViewById(R.id.choose_product_item_video_qna);
        size = DimensionInfo.font.unitFont;
        video_qna.setSize(DimensionInfo.font.naviFont, DimensionInfo.font.naviFont);

        FrameLayout.LayoutParams qnaLayoutParams = (FrameLayout.LayoutParams) video_qna.getLayoutParams();
        qnaLayoutParams.setMargins(0, size, size, 0);

        video_qna.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Main.navigate("QnA", 1);
            }
        });

        TextView video_title = (TextView)v.findViewById(R.id.choose_product_item_video_title);
        video_title.setTextSize(0, DimensionInfo.font.chooseProductTitleFont);
        FontManager.markAsDefaultFontContainer(video_title);

        video_title.setText(WordingModels.wordingCurrent.choose_product_video_title);
        video_title.setPadding(0, DimensionInfo.font.chooseProductTitleFont*5/2, 0, 0);

        TextView video_text_icon = (TextView)v.findViewById(R.id.choose_product_item_video_text_icon);
        video_text_icon.setTextSize(0, DimensionInfo.font.chooseProductTextFont);
        FontManager.markAsIconContainer(video_text_icon);
        video_text_icon.setText(WordingModels.wordingCurrent.choose_product_video_text_icon);

        TextView video_text = (TextView)v.findViewById(R.id.choose_product_item_video_text);
        video_text.setTextSize(0, DimensionInfo.font.chooseProductTextFont);
        FontManager.markAsDefaultFontContainer(video_text);

        video_text.setText(WordingModels.wordingCurrent.choose_product_video_text);
        video_text.setPadding(0, DimensionInfo.font.chooseProductTitleFont*11/2, 0,0);

        // The preview is 82 percent of the page width, and its height follows the ratio in its own
        // file name in the same way as the background.
        size = Math.round(DimensionInfo.layout.pageWidth * 0.82f);
        PicassoView videoPreview = (PicassoView)v.findViewById(R.id.choose_product_item_videoPreview);

        url = videoPreview.getSource();
        left = url.lastIndexOf("_");
        right = url.lastIndexOf("."); w = 0; h = 0;
        int previewHeight = 0;
        if(left != -1 && right != -1 && right > left){
            String sub = url.substring(left+1, right);
            String[] wh = sub.split("x");
            w = Integer.parseInt(wh[0]);
            h = Integer.parseInt(wh[1]);
            previewHeight = Math.round((float) size * h / w);
        }
        videoPreview.setSize(size, previewHeight);

        final TextView videoPlay = (TextView)v.findViewById(R.id.choose_product_item_videoPreview_play);
        FontManager.markAsIconContainerN(videoPlay);
        videoPlay.setText(R.string.youtube);
        videoPlay.setTextSize(0, DimensionInfo.font.chooseProductPlayFont);

        final FrameLayout videoOverlay = (FrameLayout)v.findViewById(R.id.choose_product_video_overlay);

        final VideoView videoView = (VideoView)v.findViewById(R.id.choose_product_item_video);
        videoOverlay.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if(videoView.isPlaying()){
                    Util.NewLog("ChooseProduct", "Stop Video");
                    videoView.pause();
                }
                // Taps are turned off before the fade, so the hidden overlay ignores them. Alpha
                // is set to 0 after the 150 ms animation so the overlay stays invisible once the
                // animation ends.
                videoOverlay.setClickable(false);
                videoView.setClickable(false);
                videoOverlay.clearAnimation();
                videoOverlay.startAnimation(AnimationModel.ImageHide());
                Util.setTimeout(new Util.timeoutCallback() {
                    @Override public void runCallback() {
                        videoOverlay.setAlpha(0f);
                    }
                }, 150);
            }
        });
        videoPreview.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Util.NewLog("ChooseProduct", "Start Video");
                videoPlay.startAnimation(AnimationModel.filterClick());
                Util.setTimeout(new Util.timeoutCallback() {
                    @Override public void runCallback() {
                        videoStart = true;
                        videoOverlay.clearAnimation();
                        videoOverlay.setClickable(true);
                        videoView.setClickable(true);
                        // The overlay is made opaque and clickable again before its show
                        // animation, and playback starts at the same time.
                        videoOverlay.setAlpha(1f);
                        videoOverlay.startAnimation(AnimationModel.ImageShow());
                        videoView.start();
                    }
                }, 150);
            }
        });

        // The video view is a page-width square, placed below the title and text by a top margin
        // built from their font sizes.
        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams)videoView.getLayoutParams();
        videoParams.width = DimensionInfo.layout.pageWidth;
        videoParams.height = DimensionInfo.layout.pageWidth;
        videoView.setLayoutParams(videoParams);
        // Plays the raw resource named canvas from this app's own package.
        videoView.setVideoURI(Uri.parse("android.resource://" + Main.mContext.getPackageName() + "/raw/canvas"));

        FrameLayout.LayoutParams wrapperParams = (FrameLayout.LayoutParams)v.findViewById(R.id.choose_product_item_videoViewWrapper).getLayoutParams();
        int videoMarginTop = DimensionInfo.font.chooseProductTitleFont*13/2 + DimensionInfo.font.chooseProductTextFont;
        wrapperParams.setMargins(0, videoMarginTop, 0, 0);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                // The player is kept so that updateVolume can change it later. It starts muted
                // even if the index was raised before preparation; the next volume change applies
                // the index.
                mMediaPlayer.setVolume(0f, 0f);
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (videoView.isPlaying()) {
                    Util.NewLog("ChooseProduct", "Stop Video");
                    videoView.pause();
                } else {
                    Util.NewLog("ChooseProduct", "Resume Video");
                    videoView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                videoStart = false;
                videoOverlay.setClickable(false);
                videoView.setClickable(false);
                videoOverlay.clearAnimation();
                videoOverlay.startAnimation(AnimationModel.ImageHide());
                Util.setTimeout(new Util.timeoutCallback() {
                    @Override public void runCallback() { videoOverlay.setAlpha(0f); }
                }, 150);
            }
        });
        // Starting state: the overlay is invisible and neither view takes taps until the preview
        // is tapped.
        videoOverlay.setClickable(false);
        videoView.setClickable(false);
        videoOverlay.setAlpha(0f);

        mVolumenView = (TextView)v.findViewById(R.id.choose_product_item_videoPreview_volume);
        FontManager.markAsIconContainer(mVolumenView);
        mVolumenView.setText(R.string.volume_mute);
        mVolumenView.setTextSize(0,DimensionInfo.font.smallIcon);
        mVolumenView.setWidth(DimensionInfo.font.naviFont);
        mVolumeIndex = 0;
        mVolumenView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A tap steps 0, 5, 10 and back to 0. A value set by the volume keys other than
                // these three stays unchanged. The modulo keeps the index below 11.
                if(mVolumeIndex == 0){
                    mVolumeIndex = 5;
                }
                else if(mVolumeIndex == 5){
                    mVolumeIndex = 10;
                }
                else if(mVolumeIndex == 10){
                    mVolumeIndex = 0;
                }
                mVolumeIndex %= 11;
                updateVolume();
            }
        });
    }

    /**
     * Adds an order history button when there are past orders and orders are shown. Both the
     * button and its wrapper open OrderList, so a tap on the wrapper's margin works as well.
     */
    void renderButton(View v, int type, boolean order_history){
        if(order_history){
            final LinearLayout button_wrapper = (LinearLayout)v.findViewById(R.id.choose_product_button_wrapper2);
            Button button = new Button(getContext(), WordingModels.wordingCurrent.choose_product_order);
            button.setListener(new Button.onClickListener() {
                @Override
                public void onClick() {
                    Main.navigate("OrderList", 1);
                }
            });
            button_wrapper.setOnClickListener(new OnClickListener(){
                @Override public void onClick(View v) {
                    v.startAnimation(AnimationModel.filterClick());
                    Main.navigate("OrderList", 1);
                }
            });
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button_wrapper.getLayoutParams();
            params.width = DimensionInfo.layout.pageWidth;
            // The wrapper is one and a half option rows high, and the button inside is 65 percent
            // of the page width.
            params.height = DimensionInfo.layout.optionHeight*3/2;
            button_wrapper.addView(button);
            button.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
            button.setButtonBackground(1);
            button.setButtonSize(Math.round(DimensionInfo.layout.pageWidth * 0.65f), DimensionInfo.font.footerFont*2);
            button.setButtonPaddingAll(0);
        }
    }

    /**
     * Fills the review heading texts and the looping review carousel, plus one dot per review
     * whose colour follows the selected page. Cards are 5/3 as wide as reviewHeight: at page width
     * 1080, reviewHeight is 540, cards are 900 wide, and padding of (1080 - 900) / 2 = 90 on each
     * side centres one card. The carousel starts at page 500 times the review count, which shows
     * review 0 and matches the first dot being coloured.
     */
    void renderReview(){
        TextView review_title = (TextView) mView.findViewById(R.id.choose_product_review_title);
        TextView review_star = (TextView) mView.findViewById(R.id.choose_product_review_star);
        TextView review_text = (TextView) mView.findViewById(R.id.choose_product_review_text);
        review_title.setTextSize(0, DimensionInfo.font.reviewTitleFont);
        FontManager.markAsDefaultFontContainer(review_title);
        review_title.setText(WordingModels.wordingCurrent.choose_product_review_title);
        review_title.setWidth(DimensionInfo.layout.pageWidth*4/5);
        review_title.setPadding(0,DimensionInfo.font.chooseProductTitleFont,0,0);
        review_star.setTextSize(0,DimensionInfo.font.footerFont);
        FontManager.markAsIconContainer(review_star);
        review_star.setText(WordingModels.wordingCurrent.choose_product_review_fivestar);
        review_star.setWidth(DimensionInfo.layout.pageWidth);
        review_star.setPadding(0,DimensionInfo.font.chooseProductTitleFont*3/2,0,0);
        review_text.setTextSize(0,DimensionInfo.font.introFont);
        FontManager.markAsDefaultFontContainer(review_text);
        review_text.setText(WordingModels.wordingCurrent.choose_product_review_text);
        review_text.setWidth(DimensionInfo.layout.pageWidth);
        review_text.setPadding(0,DimensionInfo.font.footerFont,0,DimensionInfo.font.unitFont*3);

        mReviewPager = (ViewPagerCustomDuration) mView.findViewById(R.id.choose_product_review_cards);
        mReviewPager.setScrollDurationFactor(2);

        LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams)mReviewPager.getLayoutParams();
        mParam.width = DimensionInfo.layout.pageWidth;
        mParam.height = reviewHeight;
        mReviewPager.setLayoutParams(mParam);

        int padd = (DimensionInfo.layout.pageWidth-Math.round(reviewHeight*5/3))/2;

        mReviewPager.setPadding(padd,0,padd,0);
        rAdapter = new ReviewPagerAdapter(getChildFragmentManager());
        mReviewPager.setAdapter(rAdapter);
        int cur = loopNum * reviewItems.length / 2;
        cur = cur - cur % reviewItems.length;
        mReviewPager.setCurrentItem(cur, true);

        mReviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override public void onPageScrollStateChanged(int state) {}
            // Dots are found by their review-dot-i tags. The selected dot is the position modulo
            // the review count, so page 2503 with 5 reviews marks dot 3.
            @Override public void onPageSelected(int position) {
                for(int i = 0; i < reviewItems.length; ++i){
                    TextView t = (TextView)mView.findViewWithTag("review-dot-"+i);
                    if(position % reviewItems.length == i){
                        t.setTextColor(getResources().getColor(R.color.colorMainD));
                    }
                    else t.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        LinearLayout mLayout = (LinearLayout)mView.findViewById(R.id.choose_product_review_indicator);
        for(int i = 0; i < reviewItems.length; ++i){
            // One dot per review, created in order; only dot 0 starts in the highlight colour.
            TextView t = new TextView(Main.mContext);
            FontManager.markAsIconContainer(t);
            t.setTag("review-dot-"+i);
            t.setText(R.string.circle_r);
            t.setTextColor(i == 0 ? getResources().getColor(R.color.colorMainD):getResources().getColor(R.color.white));
            t.setTextSize(0,DimensionInfo.font.footerPadding);
            t.setWidth(DimensionInfo.font.footerFont);
            t.setHeight(DimensionInfo.font.smallIcon*2);
            t.setGravity(Gravity.CENTER);
            mLayout.addView(t);
        }
    }

    /**
     * Sets the icon to mute at 0, half from 1 to 5 and full above 5. Once the player exists, it
     * applies one tenth of the index to both channels, so index 5 gives volume 0.5.
     */
    void updateVolume(){
        mVolumenView.clearAnimation();
        mVolumenView.startAnimation(AnimationModel.filterClick());
        if(mVolumeIndex == 0){
            mVolumenView.setText(R.string.volume_mute);
        }
        else if(mVolumeIndex <= 5){
            mVolumenView.setText(R.string.volume_half);
        }
        else{
            mVolumenView.setText(R.string.volume_full);
        }
        if(mMediaPlayer != null){
            mMediaPlayer.setVolume(0.1f*mVolumeIndex, 0.1f*mVolumeIndex);
        }
    }

    /**
     * The hardware volume keys move the index by one and clamp it to 0 to 10, so pressing up at 10
     * keeps 10. Key presses are ignored until the video section is built.
     */
    @Override public void onVolumeAdjust(boolean isUp) {
        if(mVolumenView != null){
            if(isUp){
                mVolumeIndex++;
            }
            else{
                mVolumeIndex--;
            }
            mVolumeIndex = mVolumeIndex > 10 ? 10 : mVolumeIndex;
            mVolumeIndex = mVolumeIndex < 0 ? 0 : mVolumeIndex;
            updateVolume();
        }
    }

    /**
     * Sets the target view's text with the colour, size and strike spans applied.
     */
    void parseText(String in, TextView target){
        target.setText(parseTextContent(in, true));
    }

    // Strips the <font>, <size> and <strike> markup tags, optionally applying the matching spans
    SpannableStringBuilder parseTextContent(String in, boolean isSpanable){
        // Tags are handled one kind at a time: all font tags, then size, then strike. A font
        // opening tag is taken as exactly 22 characters, with the colour as the 7 characters from
        // its '#'. A size tag is exactly 20 characters, with the factor as the 4 characters after
        // its '#', such as 1.50. Every opening tag needs its closing tag later in the text.
        SpannableStringBuilder mStr = new SpannableStringBuilder(in);
        int pos = in.indexOf("<fon");
        while(pos >= 0){
            String tag = in.substring(pos, pos + 22);
            int color = Color.parseColor(tag.substring(tag.indexOf("#"), tag.indexOf("#")+7));
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            int pos2 = in.indexOf("</font>", pos + 22);
            // The span is set while the tags are still present. Removing the tag characters
            // afterwards shifts the span bounds, so it ends up covering just the inner text.
            if(isSpanable) mStr.setSpan(fcs, pos, pos2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The closing tag is removed before the opening one, so pos is still the right index
            // for the second removal.
            mStr.replace(pos2, pos2+7, "");
            mStr.replace(pos, pos + 22, "");
            in = mStr.toString();
            pos = in.indexOf("<fon");
        }
        pos = in.indexOf("<siz");
        while(pos >= 0){
            String tag = in.substring(pos, pos + 20);
            float factor = Float.parseFloat(tag.substring(tag.indexOf("#")+1, tag.indexOf("#")+5));
            RelativeSizeSpan rss = new RelativeSizeSpan(factor);
            int pos2 = in.indexOf("</size>", pos + 20);
            if(isSpanable) mStr.setSpan(rss, pos, pos2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mStr.replace(pos2, pos2+7, "");
            mStr.replace(pos, pos+20, "");
            in = mStr.toString();
            pos = in.indexOf("<siz");
        }
        pos = in.indexOf("<strike>");
        while(pos >= 0){
            StrikethroughSpan ss = new StrikethroughSpan();
            // Strike tags have fixed lengths of 8 and 9 characters, and no colour or factor is
            // parsed from them.
            int pos2 = in.indexOf("</strike>", pos + 8);
            if(isSpanable) mStr.setSpan(ss, pos, pos2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mStr.replace(pos2, pos2+9, "");
            mStr.replace(pos, pos+8, "");
            in = mStr.toString();
            pos = in.indexOf("<strike>");
        }
        return mStr;
    }

    /**
     * Shows one gallery page. It holds only its position argument; the image list, the sizes and
     * the page's full-screen overlay are read from static state and currentContext, so the pager
     * can recreate it from its arguments alone.
     */
    public static class PageFragment extends Fragment {
        public static PageFragment getInstance(int position) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mView = inflater.inflate(R.layout.canvas_gallery_item, container, false);
            return mView;
        }

        @Override public void onViewCreated(View view, Bundle savedInstanceState) {
            // Setup is skipped when the host activity or the page is gone, and the view then stays
            // empty.
            if(getActivity() == null || currentContext == null) return;
            super.onViewCreated(view, savedInstanceState);

            PicassoView img = (PicassoView)view.findViewById(R.id.gallery_image);
            img.setSize(imageHeightGallery, imageHeightGallery);
            // Positions are reduced modulo the gallery length, so any pager position maps to an
            // image.
            String source = AppInfo.canvasGallery[getArguments().getInt("position") % AppInfo.canvasGallery.length];
            img.setSource(source);
            final String url = AppInfo.canvasLink[getArguments().getInt("position") % AppInfo.canvasGallery.length];
            img.setOnClickListener(new OnClickListener() {
                @Override public void onClick(final View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.ButtonClick());
                    // A non-empty link opens outside the app; an empty one shows the large image
                    // in the page's full-screen overlay.
                    if(url.length() > 0){
                        Util.openLink(url);
                    }
                    else{
                        // Show the large version ("L" before the extension) in the overlay
                        String s = AppInfo.canvasGallery[getArguments().getInt("position") % AppInfo.canvasGallery.length];
                        // Inserts L before the last four characters, so pic.jpg becomes picL.jpg.
                        // Names therefore need a dot and a three-letter extension.
                        String origin = s.substring(0, s.length()-4) + "L" + s.substring(s.length()-4);
                        final LinearLayout overlay = (LinearLayout)currentContext.mView.findViewById(R.id.choose_product_overlay);
                        overlay.setAlpha(1f);
                        overlay.setClickable(true);
                        final PicassoView img = (PicassoView)currentContext.mView.findViewById(R.id.choose_product_overlay_img);
                        img.setSize(DimensionInfo.layout.pageWidth, DimensionInfo.layout.pageHeight);
                        img.setSource(origin);
                        overlay.startAnimation(AnimationModel.OverlayShow());
                        // Tapping the large image hides the overlay and removes its own listener,
                        // so the next gallery tap sets a fresh one.
                        img.setOnClickListener(new OnClickListener() {
                            @Override public void onClick(View v) {
                                overlay.setClickable(false);
                                overlay.startAnimation(AnimationModel.OverlayHide());
                                img.setOnClickListener(null);
                                img.setClickable(false);
                            }
                        });
                    }
                }
            });
        }

        @Override public void onDestroyView() {
            super.onDestroyView();
            PicassoView img = (PicassoView)getView().findViewById(R.id.gallery_image);
            if(img != null)
                img.setOnClickListener(null);
        }

        /**
         * Makes the gallery page on screen show the image for its position, found through the
         * adapter's registeredFragments map. It returns quietly when any link in that chain is
         * missing. getItem calls it whenever the pager creates a page.
         */
        public static void updateCurrentView(){
            if(currentContext == null || currentContext.mViewPager == null || currentContext.vAdapter == null) return;
            int cur = currentContext.mViewPager.getCurrentItem();
            Fragment target = (Fragment) currentContext.vAdapter.registeredFragments.get(cur);
            if(target == null) return;
            View view = target.getView();
            if(view == null) return;
            PicassoView img = (PicassoView)view.findViewById(R.id.gallery_image);
            if(img == null) return;

            String source = AppInfo.canvasGallery[cur % AppInfo.canvasGallery.length];
            if(!img.getSource().equals(source)){
                img.setSource(source);
            }
        }
    }

    /**
     * Supplies gallery fragments for loopNum times the image count positions and creates each page
     * with its position already reduced modulo the image count. It tracks the live fragments by
     * pager position for updateCurrentView.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override public void finishUpdate(ViewGroup container) {
            // The pending update is finished only while the gallery pager can still be found in
            // the activity's views.
            ViewGroup mGroup = (ViewGroup)Main.mActivity.findViewById(R.id.choose_product_item_gallery);
            if(mGroup != null)
                super.finishUpdate(container);
        }
        @Override public Fragment getItem(int position) {
            PageFragment.updateCurrentView();
            // Refreshes the visible page first, then returns a new fragment for the reduced index.
            return PageFragment.getInstance(position % AppInfo.canvasGallery.length);
        }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded under the pager position, not the image index, to match getCurrentItem in
            // updateCurrentView.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override public int getCount() {
            // For example, 7 images give 7000 positions.
            int mLen = loopNum*AppInfo.canvasGallery.length;
            return mLen;
        }

        public SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    }

    /**
     * Shows one review card. Its size comes from reviewHeight: at 540 the card is 900 by 530, the
     * margins are 6 percent of its width and 10 percent of its height, and the text box takes 86
     * percent of the width. The text starts two unitFont lines below the star row.
     */
    public static class ReviewPageFragment extends Fragment {
        public static ReviewPageFragment getInstance(int position) {
            ReviewPageFragment fragment = new ReviewPageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mView = inflater.inflate(R.layout.review_gallery_item, container, false);
            return mView;
        }

        @Override public void onViewCreated(View view, Bundle savedInstanceState) {
            if(getActivity() == null || currentContext == null) return;
            super.onViewCreated(view, savedInstanceState);

            // The position modulo the review count picks the review.
            ReviewItem mItem = currentContext.reviewItems[getArguments().getInt("position") % currentContext.reviewItems.length];

            FrameLayout mFrame = (FrameLayout)view.findViewById(R.id.review_wrapper);
            FrameLayout.LayoutParams mParam = (FrameLayout.LayoutParams)mFrame.getLayoutParams();
            mParam.width = Math.round(reviewHeight * 5/3);
            mParam.height = reviewHeight-10;

            TextView review_icon = (TextView)view.findViewById(R.id.review_icon);
            FontManager.markAsIconContainer(review_icon);
            review_icon.setTextSize(0,DimensionInfo.font.unitFont);
            review_icon.setText(WordingModels.wordingCurrent.choose_product_review_fivestar);
            review_icon.setHeight(DimensionInfo.font.unitFont);
            FrameLayout.LayoutParams mTemp = (FrameLayout.LayoutParams)review_icon.getLayoutParams();
            mTemp.setMargins(Math.round((float)mParam.width * 0.06f),Math.round((float)mParam.height * 0.1f),0,0);

            TextView review_date = (TextView)view.findViewById(R.id.review_date);
            FontManager.markAsDefaultFontContainer(review_date);
            review_date.setTextSize(0,DimensionInfo.font.unitFont);
            review_date.setText(mItem.date);
            review_date.setHeight(DimensionInfo.font.unitFont);
            mTemp = (FrameLayout.LayoutParams)review_date.getLayoutParams();
            mTemp.setMargins(0,Math.round((float)mParam.height * 0.1f),Math.round((float)mParam.width * 0.06f),0);

            TextView review_text = (TextView)view.findViewById(R.id.review_content);
            FontManager.markAsDefaultFontContainer(review_text);
            review_text.setTextSize(0,DimensionInfo.font.reviewFont);
            mTemp = (FrameLayout.LayoutParams)review_text.getLayoutParams();
            mTemp.width = Math.round((float) mParam.width * 0.86f);
            mTemp.setMargins(Math.round((float)mParam.width * 0.06f),Math.round((float)mParam.height * 0.1f) + DimensionInfo.font.unitFont * 2,0,0);
            review_text.setText("\"" + mItem.text +"\"");

            TextView review_name = (TextView)view.findViewById(R.id.review_name);
            FontManager.markAsDefaultFontContainer(review_name);
            review_name.setTextSize(0,DimensionInfo.font.unitFont);
            review_name.setHeight(Math.round((float)mParam.height * 0.2f));
            review_name.setPadding(Math.round((float)mParam.width * 0.06f), 0, 0, 0);
            review_name.setText(mItem.name);
        }

        @Override public void onDestroyView() { super.onDestroyView(); }

        /**
         * Refreshes the date, text and name of the review card on screen from reviewItems. getItem
         * calls it whenever the pager creates a page, and it returns quietly when the fragment or
         * its view is gone.
         */
        public static void updateCurrentView(){
            if(currentContext == null || currentContext.mReviewPager == null || currentContext.rAdapter == null) return;
            int cur = currentContext.mReviewPager.getCurrentItem();
            Fragment target = (Fragment) currentContext.rAdapter.registeredFragments.get(cur);
            if(target == null) return;
            View view = target.getView();
            if(view == null) return;
            TextView review_date = (TextView)view.findViewById(R.id.review_date);
            TextView review_text = (TextView)view.findViewById(R.id.review_content);
            TextView review_name = (TextView)view.findViewById(R.id.review_name);

            ReviewItem mItem = currentContext.reviewItems[cur % currentContext.reviewItems.length];
            review_date.setText(mItem.date);
            review_text.setText("\"" + mItem.text +"\"");
            review_name.setText(mItem.name);
        }
    }

    /**
     * Uses the same scheme as the gallery adapter for reviews: reviewItems length times loopNum
     * positions, fragments created with the reduced index and tracked by pager position.
     */
    public class ReviewPagerAdapter extends FragmentStatePagerAdapter {
        public ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override public void finishUpdate(ViewGroup container) {
            // The pending update is finished only while the review pager can still be found in the
            // activity's views.
            ViewGroup mGroup = (ViewGroup)Main.mActivity.findViewById(R.id.choose_product_review_cards);
            if(mGroup != null)
                super.finishUpdate(container);
        }
        @Override public Fragment getItem(int position) {
            ReviewPageFragment.updateCurrentView();
            return ReviewPageFragment.getInstance(position % reviewItems.length);
        }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override public int getCount() {
            return reviewItems.length*loopNum;
        }

        public SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    }

    /**
     * Page effect for a ViewPager. With userSwipe false, each page is shifted back by its own
     * offset, so the pages stay in place and only crossfade; alpha falls linearly, and position
     * 0.5 gives 0.5. With userSwipe true, pages strictly between the ends also shrink to 1 - 0.5 *
     * |p| and are placed at -p * width plus 2|p|(1 - |p|) * width toward their own side. That
     * extra shift is 0 at both ends and half a width at p = 0.5.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer {
        @Override public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();

            float translateValue = -position*pageWidth;

            if (!userSwipe) {
                view.setTranslationX(translateValue);
                view.setScaleX(1.f);
                view.setScaleY(1.f);
            }

            // Pages a full width or more away are made invisible.
            if(position <= -1.0f || position >= 1.0f) {
                view.setAlpha(0.0f);

            } else if( position == 0.0f ) {
                view.setAlpha(1.0f);

            } else {
                view.setAlpha(1.0f-Math.abs(position));

                if (userSwipe) {
                    view.setScaleX(Math.abs(position)  * -0.5f + 1f);
                    view.setScaleY(Math.abs(position)  * -0.5f + 1f);

                    float translateFactor = Math.abs(position) * -2.f * (Math.abs(position) - 1.f) * pageWidth;
                    float translateRightValue = translateValue + translateFactor;
                    float translateLeftValue = translateValue - translateFactor;

                    if (position > 0.f) {
                        view.setTranslationX(translateRightValue);
                    } else {
                        view.setTranslationX(translateLeftValue);
                    }
                }
            }
        }
    }

    /**
     * Back presses do nothing on this page.
     */
    @Override public void onBackPressed() { }
}
