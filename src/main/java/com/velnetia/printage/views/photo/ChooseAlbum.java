/*
 * Runs the album-picker page of a photo-ordering flow. The constructor restores the current
 * product's saved image and frame lists from local storage into their shared singletons.
 * onCreateView builds a horizontal strip of album sources and a vertical album list once at least
 * one device album exists. Choosing a source either shows a cached static list from AlbumModel or
 * starts that source's sign-in, which checkAuthStatus polls every 300 ms before fetching and
 * parsing albums over the network. albumArray, albumTypeIndex and AlbumModel.focusAlbumType are
 * shared by both adapters and every network callback. Tapping an album may wait on a preload
 * before navigating to ChoosePhoto.
 */
package com.velnetia.printage.views.photo;

import android.accounts.AccountManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Footer;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DeviceInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor assigns inherited layout and header/footer fields and may set initFailed, which
 * onCreateView checks before it builds anything.
 */
public class ChooseAlbum extends nuPhotoPage {
    /**
     * mRecyclerView is the album list and mRecyclerViewT is the source-type strip. Both are
     * assigned only in initAlbums, so they stay null until checkAlbumValid finds at least one
     * device album.
     */
    RecyclerView mRecyclerView, mRecyclerViewT;
    AlbumAdapter mAdapter;
    AlbumTypeAdapter mAdapterT;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Images already chosen for the current product. When this list is non-empty, the album list
     * gains a leading "chosen" row, and every album row shifts down by one position.
     */
    ImageModels imageList;
    FrameModels frameList;

    /**
     * A copy of the AlbumModel static list for the selected source. It is rebuilt whenever the
     * source changes or a fetch finishes. While it is null, getItemCount returns 0.
     */
    ArrayList<AlbumModel.Album> albumArray;
    /**
     * Filled by the cover pass of getGooglePhotosAlbum and read by parseGooglePhotoAlbum when it
     * builds the Auto Backup entry. The preload is null when nothing was parsed, and the
     * pagination is empty when there is no next page.
     */
    AlbumModel.Photo[] googleBackupPreload;
    String googleBackupPagination;

    /**
     * Sizes are in pixels. getAuthCount counts Instagram auth polls. albumTypeIndex indexes
     * AppInfo.albumType and marks the highlighted source.
     */
    int thumbWrapperWidth, albumHeight, albumTypeSize, getAuthCount, albumTypeIconSize, albumTypeIndex;
    /**
     * The back-navigation target, set by renderHeader according to whether a replace set exists.
     */
    String prePage;
    View mView;
    /**
     * Lets goNext start singlePreload only once while it re-polls itself every 100 ms. It is
     * cleared when navigation proceeds.
     */
    boolean preLoadInProgress;

    public ChooseAlbum()
    {
        try {
            //////////////////////// Setting /////////////////////////
            mPageLayoutId = R.layout.choose_album;
            mContentLayoutId = R.id.choose_album_content;
            withHeader = true;
            withFooter = true;
            showNaviBar = false;
            // The thumbnail wrapper is 26% of the page width. For example, pageWidth 1080 gives
            // round(280.8) = 281.
            thumbWrapperWidth = Math.round(DimensionInfo.layout.pageWidth * 0.26f);
            // One seventh of the area below the header, capped at the wrapper width. For example,
            // pageHeight 1920 with headerHeight 160 gives round(1760 / 7) = 251, which stays below
            // 281 and is kept.
            albumHeight = Math.round((DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight) / 7f);
            albumHeight = (albumHeight > thumbWrapperWidth) ? thumbWrapperWidth : albumHeight;
            getAuthCount = 0;
            preLoadInProgress = false;
            if (AppInfo.cloudAlbumEnable){
                // Integer arithmetic makes the strip 1.25 header heights and its icons two thirds
                // of that. For example, header 160 gives 200 and 400 / 3 = 133.
                albumTypeSize = 5 * DimensionInfo.layout.headerHeight / 4;
                albumTypeIconSize = albumTypeSize * 2 / 3;
                albumTypeIndex = 0;
                // The current type starts from the focused type. If no entry of AppInfo.albumType
                // matches it, albumTypeIndex stays 0.
                AlbumModel.curAlbumType = AlbumModel.focusAlbumType;
                for (int idx = 0; idx < AppInfo.albumType.length; idx++)
                    if (AppInfo.albumType[idx].equals(AlbumModel.curAlbumType)) {
                        albumTypeIndex = idx;
                        break;
                    }
            } else {
                // With cloud albums off, the strip gets zero height and only device albums are
                // listed.
                albumTypeSize = albumTypeIconSize = albumTypeIndex = 0;
                AlbumModel.curAlbumType = "Camera";
            }

            // The key is the product name plus "ImageList". The empty default means nothing was
            // saved, which resets the singleton.
            String imageModelJSON = Main.localStorage.getString(ProductInfo.curProduct.productName + "ImageList", "");
            if (imageModelJSON.length() > 0){
                // If Gson yields null, imageList keeps the current singleton and the singleton is
                // not replaced.
                ImageModels processedImageList = (new Gson()).fromJson(imageModelJSON, new TypeToken<ImageModels>(){}.getType());
                imageList = ImageModels.getInstance();
                if (processedImageList != null){
                    imageList = processedImageList;
                    ImageModels.updateInstance(processedImageList);
                }
            } else
                imageList = ImageModels.resetInstance();

            String frameListJSON = Main.localStorage.getString(ProductInfo.curProduct.productName + "FrameList", "");
            FrameModels processedFrameList;
            if (frameListJSON.length() > 0){
                // The saved frame string is a JSON array followed directly by the last frame id.
                // It is split just after the final ']'; for example, "[...]42" gives lastId 42 and
                // JSON "[...]". If no digits follow, parseInt throws and the catch path runs.
                int frameListIndex = frameListJSON.lastIndexOf("]") + 1;
                int tempLastId = Integer.parseInt(frameListJSON.substring(frameListIndex));
                frameListJSON = frameListJSON.substring(0, frameListIndex);
                processedFrameList = (new Gson()).fromJson(frameListJSON, new TypeToken<FrameModels>(){}.getType());
                frameList = FrameModels.getInstance();
                if (processedFrameList != null) {
                    // lastId is not part of the JSON, so it is restored separately onto the parsed
                    // list.
                    processedFrameList.lastId = tempLastId;
                    frameList = processedFrameList;
                    // Pending -999 slots are rewritten only when no replace set exists, which
                    // means the page was not reached from a replacement flow.
                    if (ImageModels.getReplaceIdSet() == null) updateFrameList();
                    FrameModels.updateInstance(processedFrameList);
                }
            } else frameList = FrameModels.resetInstance();
            // The page count of the product equals the number of restored frames, and 0 after a
            // reset.
            ProductInfo.curProduct.pageNum = frameList.size();

            String imagePath = Main.localStorage.getString(ProductInfo.curProduct.productName + "ImagePath", "");
            // Without a saved image path, every frame is marked as not uploaded.
            if (imagePath.length() == 0) frameList.forEach(new FrameModels.modelCallback(){
                @Override
                public void callback(FrameModels.FrameModel eachItem){
                    eachItem.uploaded = false;
                }
            });
        } catch (Exception e) {
            // Before the fragment is attached, getActivity() is null, so a failure here is
            // marked for onCreateView, which restarts.
            FragmentActivity activity = getActivity();
            if (activity != null) Util.restartApp(activity);
            initFailed = true;
        }
    }

    /**
     * Finds the first frame whose contentImg holds -999 and sets each -999 entry in it to -1. Only
     * that first matching frame is rewritten, and nothing happens when no frame matches.
     */
    void updateFrameList() {
        FrameModels.FrameModel tmpFrame = frameList.find(new FrameModels.modelCallbackBoolean(){
            @Override
            public boolean callback(FrameModels.FrameModel eachItem){
                return eachItem.contentImg.indexOf(-999) != -1;
            }
        });
        if (tmpFrame != null) {
            for (int idx = 0; idx < tmpFrame.contentImg.size(); idx++)
                if (tmpFrame.contentImg.get(idx) == -999)
                    tmpFrame.contentImg.set(idx, -1);
        }
    }

    /**
     * With no device albums, it shows an alert whose retry button reloads them in the background
     * and then calls this method again. Each tap can repeat the alert until an album appears. With
     * albums present, it logs the total picture count and calls initAlbums, so the lists are built
     * only after at least one device album exists.
     */
    void checkAlbumValid(){
        if (AlbumModel.albumArray.size() == 0){
            Util.NewLog("ChooseAlbum", "Album Empty");
            new Alert("alert").setMsg(WordingModels.wordingCurrent.choose_album_noAlbumFound).setLeftButton(WordingModels.wordingCurrent.choose_album_noAlbumRetry, new Alert.AlertJListener() {
                @Override
                public void onClick() {
                    Main.mSpinner.start();
                    final int sdk = android.os.Build.VERSION.SDK_INT;
                    // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the
                    // thread-pool executor keeps this load from queueing behind other tasks. Older
                    // releases use plain execute.
                    if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                        new Util.getAlbum(new Util.getAlbum.AsyncResponse(){
                            @Override
                            public void processFinish(ArrayList<AlbumModel.Album> output){
                                Main.mSpinner.stop();
                                // Invalid albums are dropped. Valid albums whose thumbnail path
                                // contains "system/media" are held back and appended after all the
                                // others, so they list last.
                                ArrayList<AlbumModel.Album> tmpArray = new ArrayList<>();
                                for(int idx = 0; idx < output.size(); idx++){
                                    AlbumModel.Album eachItem = output.get(idx);
                                    if (eachItem.valid) {
                                        if (eachItem.albumThumbnail.contains("system/media")) tmpArray.add(eachItem);
                                        else AlbumModel.albumArray.add(eachItem);
                                    }
                                }
                                for(int idx = 0; idx < tmpArray.size(); idx++)
                                    AlbumModel.albumArray.add(tmpArray.get(idx));
                                // Re-checks the list. If it is still empty, the alert appears
                                // again.
                                checkAlbumValid();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new Util.getAlbum(new Util.getAlbum.AsyncResponse(){
                            @Override
                            public void processFinish(ArrayList<AlbumModel.Album> output){
                                Main.mSpinner.stop();
                                ArrayList<AlbumModel.Album> tmpArray = new ArrayList<>();
                                for(int idx = 0; idx < output.size(); idx++){
                                    AlbumModel.Album eachItem = output.get(idx);
                                    if (eachItem.valid) {
                                        if (eachItem.albumThumbnail.contains("system/media")) tmpArray.add(eachItem);
                                        else AlbumModel.albumArray.add(eachItem);
                                    }
                                }
                                for(int idx = 0; idx < tmpArray.size(); idx++)
                                    AlbumModel.albumArray.add(tmpArray.get(idx));
                                checkAlbumValid();
                            }
                        }).execute();
                    }
                }
            }).show();
        } else {
            // Sums albumSize across device albums only for the log entry.
            int albumPicCount = 0;
            for(int i = 0; i < AlbumModel.albumArray.size(); i++) albumPicCount += AlbumModel.albumArray.get(i).albumSize;
            Util.NewLogImg("ChooseAlbum", "Album Ready", albumPicCount);
            initAlbums();
        }
    }

    /**
     * Clearing the replace set also makes the next renderHeader choose ChooseProduct. The -999
     * frame slots are reset before navigating back with direction -1.
     */
    void goPrev() {
        ImageModels.setReplaceIdSet(null);
        updateFrameList();
        Util.NewLog("ChooseAlbum", "Go Back");
        Main.navigate(prePage, -1);
    }

    /**
     * index is an album position, already reduced by one when the chosen row exists. If setAlbum
     * returns false, nothing happens. For Google with the photo API, and for Public, it re-polls
     * every 100 ms under a spinner until curAlbum.preLoadNum reaches 0, and then navigates.
     */
    void goNext(final int index) {
        if (AlbumModel.setAlbum(AppInfo.albumType[albumTypeIndex], index)) {
            if ((AlbumModel.curAlbumType.equals("Google") && AppInfo.useGooglePhotoApi) || AlbumModel.curAlbumType.equals("Public")) {
                // A preload starts only when the album has no preloaded photos. Auto Backup and
                // Instagram entries arrive with preLoadList already filled, so they skip this
                // step. preLoadNum = 1 keeps the poll waiting until singlePreload's callback sets
                // it to 0.
                if (AlbumModel.curAlbum.preLoadList.size() == 0 && !preLoadInProgress) {
                    preLoadInProgress = true;
                    AlbumModel.curAlbum.preLoadNum = 1;
                    ChooseAlbum.this.singlePreload();
                }
                // When preLoadNum is already 0, the else branch navigates at once and clears the
                // guard.
                if (AlbumModel.curAlbum.preLoadNum > 0) {
                    Main.mSpinner.start();
                    Util.setTimeout(new Util.timeoutCallback(){
                        @Override
                        public void runCallback(){
                            ChooseAlbum.this.goNext(index);
                        }
                    }, 100);
                } else {
                    preLoadInProgress = false;
                    Main.mSpinner.stop();
                    Main.navigate("ChoosePhoto", 1);
                }
            } else {
                Util.NewLog("ChooseAlbum", "Go Next");
                Main.navigate("ChoosePhoto", 1);
            }
        }
    }

    /**
     * When the constructor failed, it throws into the catch, which restarts the app. The header
     * and footer are rendered before checkAlbumValid because updateFooter reads the footer view
     * from mView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (initFailed) throw new IllegalStateException();
            renderHeader();
            renderFooter();
            checkAlbumValid();

            // A pending refresh request is consumed once: the flag is cleared first, and only the
            // current cloud source is refreshed. Camera has no case here.
            if (AppInfo.refreshAuthToken) {
                AppInfo.refreshAuthToken = false;
                switch (AlbumModel.curAlbumType) {
                    case "Google":
                        ChooseAlbum.this.refreshGoogleAlbum();
                        break;
                    case "Facebook":
                        ChooseAlbum.this.refreshFacebookAlbum();
                        break;
                    case "Instagram":
                        ChooseAlbum.this.refreshInstagramAlbum();
                        break;
                    case "Public":
                        ChooseAlbum.this.refreshPublicAlbum();
                        break;
                }
            }
        } catch (Exception e) {
            FragmentActivity activity = getActivity();
            if (activity != null) Util.restartApp(activity);
        }
        return mView;
    }

    /**
     * Detaching the adapters lets the views release them. Nulling mAdapter makes late network
     * callbacks, which all check mAdapter != null, skip notifyDataSetChanged. initAlbums creates
     * new adapters.
     */
    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }
        if (mRecyclerViewT != null) {
            mRecyclerViewT.setAdapter(null);
            mAdapterT = null;
        }
        super.onDestroyView();
    }

    /**
     * When a replace set exists, back leads to ImagePreview with its label; otherwise back leads
     * to ChooseProduct. The title fills the wording template with the product's short name using
     * Locale.US. Next always goes to QnA.
     */
    void renderHeader(){
        Header tmpHeader = mView.findViewById(R.id.choose_album_header);
        int prevLabel;
        if (ImageModels.getReplaceIdSet() != null) {
            prePage = "ImagePreview";
            prevLabel = R.string.choose_album_headerPrevC;
        } else {
            prePage = "ChooseProduct";
            prevLabel = R.string.choose_album_headerPrevA;
        }

        tmpHeader.setPrevButton(prevLabel, new Header.HeaderListener(){
            @Override
            public void onClick(){
                goPrev();
            }
        }).setTitle(String.format(Locale.US, WordingModels.wordingCurrent.choose_album_title, ProductInfo.curProduct.nameShort)).setNextButton(R.string.choose_album_headerNext, new Header.HeaderListener(){
            @Override
            public void onClick(){
                Main.navigate("QnA", 1);
            }
        });
    }

    /**
     * The footer's next button signs out of Google and clears its cached albums and pagination. If
     * the strip exists, it also returns the selection to the first source.
     */
    void renderFooter() {
        updateFooter();

        Footer tmpFooter = mView.findViewById(R.id.choose_album_footer);
        tmpFooter.setNextButtonAsButton(WordingModels.wordingCurrent.choose_album_sign_out, new Footer.FooterListener(){
            @Override
            public void onClick(){
                Main.googleSignOut();
                AlbumModel.resetAlbumPicasa();
                // An empty pagination makes the next Google fetch start at page one. An empty
                // cover makes getGooglePhotosAlbum run its cover pass again.
                AppInfo.GoogleNextPagination = "";
                AppInfo.GoogleAutoBackCover = "";
                AppInfo.GoogleAuthToken = "";
                if (mAdapterT != null) mAdapterT.resetIconText();
            }
        });
    }

    /**
     * The prev button shows the user-info label and the center shows the stored Google email.
     * withFooter is true only while Google is the focused source, and it is recomputed before
     * updateContentSize is called.
     */
    void updateFooter() {
        Footer tmpFooter = mView.findViewById(R.id.choose_album_footer);
        tmpFooter.setPrevButton(R.string.user_info).setCenterButton(Main.localStorage.getString("GOOGLE_EMAIL", ""));
        if (!AlbumModel.focusAlbumType.equals("Google")) withFooter = false;
        else withFooter = true;
        updateContentSize();
    }

    /**
     * With cloud albums on, the source comes from the strip index; otherwise it is curAlbumType,
     * which the constructor set to "Camera". Each list is copied, so later changes to AlbumModel
     * reach the adapter only after albumArray is reassigned. An unmatched type leaves albumArray
     * unchanged.
     */
    void initAlbums(){
        switch(AppInfo.cloudAlbumEnable ? AppInfo.albumType[albumTypeIndex] : AlbumModel.curAlbumType) {
            case "Camera":
                albumArray = new ArrayList<>(AlbumModel.albumArray);
                break;
            case "Google":
                albumArray = new ArrayList<>(AlbumModel.picasaArray);
                break;
            case "Facebook":
                albumArray = new ArrayList<>(AlbumModel.fbArray);
                break;
            case "Instagram":
                albumArray = new ArrayList<>(AlbumModel.igArray);
                break;
            case "Public":
                albumArray = new ArrayList<>(AlbumModel.publicArray);
                break;
        }

        mRecyclerViewT = mView.findViewById(R.id.choose_album_type);
        ViewGroup.LayoutParams tmpParam = mRecyclerViewT.getLayoutParams();
        ((LinearLayout.LayoutParams) tmpParam).height = albumTypeSize;
        mRecyclerViewT.setHasFixedSize(true);
        // A one-row horizontal grid lays the source types out side by side.
        mRecyclerViewT.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        mAdapterT = new AlbumTypeAdapter();
        mRecyclerViewT.setAdapter(mAdapterT);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        mRecyclerViewT.setItemAnimator(null);

        mRecyclerView = mView.findViewById(R.id.choose_album_list);
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // The list fills the page below the header and the strip. For example, 1920 - 160 - 200 =
        // 1560.
        params.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - albumTypeSize;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mAdapter = new AlbumAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);

        mSwipeRefreshLayout = mView.findViewById(R.id.choose_album_list_refresh);
        // Pull-to-refresh acts on the highlighted source. Camera resets the device album model and
        // reloads through updateAlbum; each cloud source and Public runs its full refresh from the
        // first page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch(AppInfo.albumType[albumTypeIndex]) {
                    case "Camera":
                        AlbumModel.resetAlbum();
                        updateAlbum();
                        break;
                    case "Google":
                        refreshGoogleAlbum();
                        break;
                    case "Facebook":
                        refreshFacebookAlbum();
                        break;
                    case "Instagram":
                        refreshInstagramAlbum();
                        break;
                    case "Public":
                        refreshPublicAlbum();
                        break;
                }
            }
        });
    }

    /**
     * Clears cached Google albums, pagination and cover so the fetch starts with the cover pass.
     * getAuthTokenInProcess is set before accessPicasa so checkAuthStatus keeps polling while the
     * flag stays true.
     */
    void refreshGoogleAlbum(){
        AlbumModel.resetAlbumPicasa();
        AppInfo.getAuthTokenInProcess = true;
        AppInfo.GoogleNextPagination = "";
        AppInfo.GoogleAutoBackCover = "";
        Util.accessPicasa();
        checkAuthStatus();
    }

    /**
     * Resets the Facebook album cache and the paging offset to 0, then starts sign-in and polling.
     */
    void refreshFacebookAlbum(){
        AlbumModel.resetAlbumFB();
        AppInfo.getAuthTokenInProcess = true;
        AppInfo.FacebookAlbumNextPosition = 0;
        Util.accessFB();
        checkAuthStatus();
    }

    /**
     * Clears Instagram albums and the next-page URL so parsing treats the next response as page
     * one, then starts sign-in and polling.
     */
    void refreshInstagramAlbum(){
        AlbumModel.resetAlbumIG();
        AppInfo.getAuthTokenInProcess = true;
        AppInfo.InstagramNextURL = "";
        Util.accessIG();
        checkAuthStatus();
    }

    /**
     * Public albums need no sign-in and do not set getAuthTokenInProcess, so the first poll
     * fetches at once unless another flow left the flag set.
     */
    void refreshPublicAlbum(){
        AlbumModel.resetAlbumPublic();
        checkAuthStatus();
    }

    /**
     * Runs only once the list adapter exists. Albums are filtered and ordered as in
     * checkAlbumValid. Calling checkAlbumValid afterwards re-runs initAlbums when albums exist,
     * which rebuilds both adapters and copies the refreshed device list into albumArray.
     */
    void updateAlbum(){
        if (mAdapter != null){
            final int sdk = android.os.Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
                new Util.getAlbum(new Util.getAlbum.AsyncResponse(){
                    @Override
                    public void processFinish(ArrayList<AlbumModel.Album> output){
                        Util.updateLog("Album number "+output.size());
                        ArrayList<AlbumModel.Album> tmpArray = new ArrayList<>();
                        for(int idx = 0; idx < output.size(); idx++){
                            AlbumModel.Album eachItem = output.get(idx);
                            if (eachItem.valid) {
                                if (eachItem.albumThumbnail.contains("system/media")) tmpArray.add(eachItem);
                                else AlbumModel.albumArray.add(eachItem);
                            }
                        }
                        for(int idx = 0; idx < tmpArray.size(); idx++)
                            AlbumModel.albumArray.add(tmpArray.get(idx));
                        Util.updateLog("Valid album number "+AlbumModel.albumArray.size());
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        checkAlbumValid();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new Util.getAlbum(new Util.getAlbum.AsyncResponse(){
                    @Override
                    public void processFinish(ArrayList<AlbumModel.Album> output){
                        Util.updateLog("Album number "+output.size());
                        ArrayList<AlbumModel.Album> tmpArray = new ArrayList<>();
                        for(int idx = 0; idx < output.size(); idx++){
                            AlbumModel.Album eachItem = output.get(idx);
                            if (eachItem.valid) {
                                if (eachItem.albumThumbnail.contains("system/media")) tmpArray.add(eachItem);
                                else AlbumModel.albumArray.add(eachItem);
                            }
                        }
                        for(int idx = 0; idx < tmpArray.size(); idx++)
                            AlbumModel.albumArray.add(tmpArray.get(idx));
                        Util.updateLog("Valid album number "+AlbumModel.albumArray.size());
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        checkAlbumValid();
                    }
                }).execute();
            }
        }
    }

    /**
     * Polls every 300 ms and stops once the fragment is detached. While auth is still in progress
     * it schedules another poll. Once auth ends, it resets the counter and either fetches the
     * highlighted source's albums under a spinner or, when the token is missing, alerts and
     * returns the strip to the first source.
     */
    void checkAuthStatus(){
        // The counter rises once per scheduled poll while Instagram is focused. The first call
        // sets it to 1, so the callback sees 6 at the sixth poll, about 1.8 s in. Sign-in is then
        // requested again and counting restarts from 0.
        if (AlbumModel.focusAlbumType.equals("Instagram")) getAuthCount++;
        Util.setTimeout(new Util.timeoutCallback(){
            @Override
            public void runCallback(){
                if (!isAdded()) return;
                if (AppInfo.getAuthTokenInProcess) {
                    if (getAuthCount > 5 && AlbumModel.focusAlbumType.equals("Instagram") && !AppInfo.InstagramLoad) {
                        getAuthCount = 0;
                        AppInfo.getAuthTokenInProcess = true;
                        Util.accessIG();
                    }
                    checkAuthStatus();
                } else {
                    getAuthCount = 0;
                    switch(AppInfo.albumType[albumTypeIndex]){
                        case "Google":
                            if (AppInfo.GoogleAuthToken.length() == 0) {
                                new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.choose_album_get_auth_empty, AppInfo.albumType[albumTypeIndex])).show();
                                if (mAdapterT != null) mAdapterT.resetIconText();
                            } else {
                                Main.mSpinner.start(WordingModels.wordingCurrent.spinner_access_network_albums);
                                getGooglePhotosAlbum();
                            }
                            break;
                        case "Facebook":
                            if (AccessToken.getCurrentAccessToken() == null) {
                                new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.choose_album_get_auth_empty, AppInfo.albumType[albumTypeIndex])).show();
                                if (mAdapterT != null) mAdapterT.resetIconText();
                            } else {
                                Main.mSpinner.start(WordingModels.wordingCurrent.spinner_access_network_albums);
                                getFBAlbum();
                            }
                            break;
                        case "Instagram":
                            if (AppInfo.InstagramAuthToken.length() == 0) {
                                new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.choose_album_get_auth_empty, AppInfo.albumType[albumTypeIndex])).show();
                                if (mAdapterT != null) mAdapterT.resetIconText();
                            } else {
                                Main.mSpinner.start(WordingModels.wordingCurrent.spinner_access_network_albums);
                                getIGAlbum();
                            }
                            break;
                        // Public has no token to check, so it always fetches.
                        case "Public":
                            Main.mSpinner.start(WordingModels.wordingCurrent.spinner_access_network_albums);
                            getPublicAlbum();
                            break;
                    }
                }
            }
        }, 300);
    }

    /**
     * getCoverPhoto is captured at call time and is true only while no cover is cached. When a
     * response carries the GOOGLECOVER marker, it is read as media items: the first item becomes
     * the Auto Backup cover and all items become preloaded photos. complete() then calls this
     * method again, and that second call runs with getCoverPhoto false.
     */
    void getGooglePhotosAlbum(){
        final boolean getCoverPhoto = (AppInfo.GoogleAutoBackCover.length() == 0);
        Util.ajaxCloudAlbum(AppInfo.GoogleAuthToken, "Google", new Util.ajaxCallback() {
            @Override
            public void success(String result) {
                if (result.contains("GOOGLECOVER") && AppInfo.useGooglePhotoApi) {
                    // Everything from the marker onwards is cut away, so only the JSON before it
                    // is parsed.
                    result = result.substring(0, result.indexOf("GOOGLECOVER"));
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("mediaItems");
                        // An empty mediaItems array makes getJSONObject(0) throw, which stores
                        // "GetAlbumError" and stops the second pass. An empty baseUrl becomes
                        // "Empty", so the next call sees a non-empty cover and does not loop.
                        AppInfo.GoogleAutoBackCover = array.getJSONObject(0).getString("baseUrl");
                        if (AppInfo.GoogleAutoBackCover.length() == 0) AppInfo.GoogleAutoBackCover = "Empty";
                        int preLoadNum = array.length();
                        if (preLoadNum > 0) googleBackupPreload = new AlbumModel.Photo[preLoadNum];

                        int preLoadIndex = 0;
                        for (int i = 0; i < preLoadNum; i++) {
                            JSONObject object = array.getJSONObject(i);
                            JSONObject metadata = object.getJSONObject("mediaMetadata");
                            // The full-size URL appends "=d" to baseUrl and wraps
                            // "filename|mimeType" between the configured GooglePhotoTagS and
                            // GooglePhotoTagE markers. The thumbnail URL appends the configured
                            // thumbnail size suffix.
                            String fullURL = object.getString("baseUrl") + "=d" + AppInfo.GooglePhotoTagS + object.getString("filename") + "|" + object.getString("mimeType") + AppInfo.GooglePhotoTagE;
                            String thumbURL = object.getString("baseUrl") + AppInfo.GoogleThumbnailSize;
                            int height = (metadata.has("height") ? metadata.getInt("height") : 0);
                            int width = (metadata.has("width") ? metadata.getInt("width") : 0);
                            // Missing dimensions become 0, and the last flag is set only when the
                            // width is positive.
                            googleBackupPreload[preLoadIndex++] = new AlbumModel.Photo(fullURL, thumbURL, width, height, 1, 1, width > 0);
                        }
                        if (preLoadIndex == 0) googleBackupPreload = null;

                        // This token becomes the Auto Backup album's googlePagination in
                        // parseGooglePhotoAlbum. It is empty when there is no next page.
                        if (jsonObject.has("nextPageToken")) googleBackupPagination = jsonObject.getString("nextPageToken");
                        else googleBackupPagination = "";
                    } catch (JSONException e) {
                        AppInfo.GoogleAutoBackCover = "GetAlbumError";
                        e.printStackTrace();
                    }
                } else {
                    // Without the marker, or with the photo API off, the response is an album
                    // list. It is parsed, the pull spinner stops, and the list is refreshed from a
                    // new copy of picasaArray.
                    parseGooglePhotoAlbum(result);
                    mSwipeRefreshLayout.setRefreshing(false);
                    albumArray = new ArrayList<>(AlbumModel.picasaArray);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void timeout(int status) {
                // Marking the error stops complete() from starting the second pass. Retry
                // invalidates the cached Google token with AccountManager, clears it and refreshes
                // from scratch. Cancel returns the strip to the first source.
                AppInfo.GoogleAutoBackCover = "GetAlbumError";
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_timeout_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        if (mAdapterT != null) mAdapterT.resetIconText();
                    }
                }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        AccountManager am = AccountManager.get(Main.mContext);
                        am.invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
                        AppInfo.GoogleAuthToken = "";
                        refreshGoogleAlbum();
                    }
                }).show();
            }

            @Override
            public void error(int status) {
                AppInfo.GoogleAutoBackCover = "GetAlbumError";
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        if (mAdapterT != null) mAdapterT.resetIconText();
                    }
                }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        AccountManager am = AccountManager.get(Main.mContext);
                        am.invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
                        AppInfo.GoogleAuthToken = "";
                        refreshGoogleAlbum();
                    }
                }).show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void complete() {
                // The second pass runs only when the cover was missing at call time, the photo API
                // is on and this round did not fail. Otherwise the footer is updated and the
                // spinner stops.
                if (getCoverPhoto && AppInfo.useGooglePhotoApi && !AppInfo.GoogleAutoBackCover.equals("GetAlbumError")) {
                    getGooglePhotosAlbum();
                } else {
                    updateFooter();
                    Main.mSpinner.stop();
                }
            }
        });
    }

    /**
     * With the photo API, an empty pagination marks page one and resets the list. Later pages
     * append to it. The stored nextPageToken drives paging when the adapter binds the last row.
     */
    void parseGooglePhotoAlbum(String result) {
        if (AppInfo.useGooglePhotoApi) {
            if (AppInfo.GoogleNextPagination.length() == 0) AlbumModel.resetAlbumPicasa();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("nextPageToken"))
                    AppInfo.GoogleNextPagination = jsonObject.getString("nextPageToken");
                else AppInfo.GoogleNextPagination = "";

                // The Auto Backup entry is added only as the first entry of an empty list.
                // albumSize -1 makes its row show no count, and it carries the cover-pass
                // pagination and a copy of the non-null preloaded photos.
                if (AlbumModel.picasaArray.size() == 0 && AppInfo.showGoogleAutoBackup) {
                    AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                    tmpAlbum.uriIndex = 0;
                    tmpAlbum.valid = true;
                    tmpAlbum.albumNameUnique = tmpAlbum.bucketID = "AutoBackup";
                    tmpAlbum.albumSize = -1;
                    tmpAlbum.albumThumbnail = AppInfo.GoogleAutoBackCover + AppInfo.GoogleThumbnailSize;
                    tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                    tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;
                    tmpAlbum.albumName = "Auto Backup";
                    tmpAlbum.googlePagination = googleBackupPagination;
                    if (googleBackupPreload != null) {
                        for (int idx = 0; idx < googleBackupPreload.length; idx++)
                            if (googleBackupPreload[idx] != null)
                                tmpAlbum.preLoadList.add(googleBackupPreload[idx]);
                    }
                    AlbumModel.picasaArray.add(tmpAlbum);
                }

                JSONArray arrayTmp = jsonObject.getJSONArray("albums");
                for (int i = 0; i < arrayTmp.length(); i++) {
                    JSONObject object = arrayTmp.getJSONObject(i);
                    AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                    tmpAlbum.uriIndex = 0;
                    tmpAlbum.valid = true;
                    tmpAlbum.albumNameUnique = tmpAlbum.bucketID = object.getString("id");
                    tmpAlbum.albumSize = object.getInt("mediaItemsCount");
                    tmpAlbum.albumThumbnail = object.getString("coverPhotoBaseUrl") + AppInfo.GoogleThumbnailSize;
                    tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                    tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;
                    if (object.has("title")) tmpAlbum.albumName = object.getString("title");
                    else tmpAlbum.albumName = "Album #" + (AlbumModel.picasaArray.size() + 1);
                    AlbumModel.picasaArray.add(tmpAlbum);
                }
            } catch (JSONException e) {
                // Albums parsed before the JSON failure are kept. The error report and alert
                // appear only when nothing loaded. Retry clears the token without invalidating it
                // with AccountManager.
                if (AlbumModel.picasaArray.size() == 0) {
                    sendErrorMail(result);
                    Main.mSpinner.stop();
                    new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            if (mAdapterT != null) mAdapterT.resetIconText();
                        }
                    }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            AppInfo.GoogleAuthToken = "";
                            refreshGoogleAlbum();
                        }
                    }).show();
                }
            }
        } else {
            // The older feed is scanned as text, and each album entry must contain these four tags
            // in order. Each substring start skips the opening tag by its length: "<gphoto:id>" is
            // 11 characters, "<gphoto:numphotos>" 18, "<media:thumbnail url='" 22, and
            // "<media:title type='plain'>" 26.
            int startIndex = result.indexOf("<gphoto:id>");

            AlbumModel.resetAlbumPicasa();
            while (startIndex != -1) {
                AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                tmpAlbum.uriIndex = 0;
                tmpAlbum.valid = true;

                int endIndex = result.indexOf("</gphoto:id>", startIndex + 1);
                tmpAlbum.albumNameUnique = tmpAlbum.bucketID = result.substring(startIndex + 11, endIndex);

                startIndex = result.indexOf("<gphoto:numphotos>", endIndex + 1);
                endIndex = result.indexOf("</gphoto:numphotos>", startIndex + 1);
                tmpAlbum.albumSize = Integer.parseInt(result.substring(startIndex + 18, endIndex));

                startIndex = result.indexOf("<media:thumbnail url='", endIndex + 1);
                endIndex = result.indexOf("' height=", startIndex + 1);
                tmpAlbum.albumThumbnail = result.substring(startIndex + 22, endIndex);
                tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;

                startIndex = result.indexOf("<media:title type='plain'>", endIndex + 1);
                endIndex = result.indexOf("</media:title>", startIndex + 1);
                tmpAlbum.albumName = result.substring(startIndex + 26, endIndex);

                // Searching resumes after the title. When no further id tag is found, indexOf
                // returns -1 and the loop ends.
                startIndex = result.indexOf("<gphoto:id>", endIndex + 1);
                AlbumModel.picasaArray.add(tmpAlbum);
            }
        }
    }

    /**
     * Requests one page of albums using offset FacebookAlbumNextPosition and limit
     * FacebookAlbumLimit, with id, name, count and cover images. checkAuthStatus ensures an access
     * token exists before the first call, and the adapter's last-row binding requests later pages.
     */
    void getFBAlbum(){
        GraphRequest mGraphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + AccessToken.getCurrentAccessToken().getUserId() + "?fields=albums.offset(" + AppInfo.FacebookAlbumNextPosition + ").limit(" + AppInfo.FacebookAlbumLimit + "){id,name,count,cover_photo{images}}", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Offset 0 marks page one and resets the list. The offset then advances by
                        // the limit before parsing; for example, with a limit of 25, the next
                        // request uses offset 25.
                        if (AppInfo.FacebookAlbumNextPosition == 0) AlbumModel.resetAlbumFB();
                        AppInfo.FacebookAlbumNextPosition += AppInfo.FacebookAlbumLimit;
                        try {
                            JSONObject jsonObj = response.getJSONObject();
                            jsonObj = jsonObj.getJSONObject("albums");
                            JSONArray arrayTmp = jsonObj.getJSONArray("data");
                            for (int idx = 0; idx < arrayTmp.length(); idx++){
                                jsonObj = arrayTmp.getJSONObject(idx);
                                // Albums without a cover photo are skipped, so they never appear
                                // in the list.
                                if (jsonObj.has("cover_photo")){
                                    JSONObject jsonObjCover = jsonObj.getJSONObject("cover_photo");
                                    JSONArray arrayCover = jsonObjCover.getJSONArray("images");
                                    AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                                    tmpAlbum.uriIndex = 0;
                                    tmpAlbum.valid = true;
                                    tmpAlbum.albumNameUnique = tmpAlbum.bucketID = jsonObj.getString("id");
                                    tmpAlbum.albumSize = jsonObj.getInt("count");
                                    // The thumbnail is the last entry of the cover's images array.
                                    tmpAlbum.albumThumbnail = arrayCover.getJSONObject(arrayCover.length() - 1).getString("source");
                                    tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                                    tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;
                                    tmpAlbum.albumName = jsonObj.getString("name");
                                    AlbumModel.fbArray.add(tmpAlbum);
                                }
                            }

                            mSwipeRefreshLayout.setRefreshing(false);
                            albumArray = new ArrayList<>(AlbumModel.fbArray);
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            Main.mSpinner.stop();
                        } catch (Exception e) {
                            // A response without an albums object resets the offset to 0, which
                            // also stops adapter paging because paging needs a positive offset.
                            // Albums loaded earlier stay shown; with none loaded, it reports the
                            // error and offers retry or cancel.
                            if (response.getJSONObject() == null || (response.getJSONObject() != null && !response.getJSONObject().has("albums")))
                                AppInfo.FacebookAlbumNextPosition = 0;

                            mSwipeRefreshLayout.setRefreshing(false);
                            if (AlbumModel.fbArray.size() > 0) {
                                albumArray = new ArrayList<>(AlbumModel.fbArray);
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                Main.mSpinner.stop();
                            } else {
                                sendErrorMail(response.toString());
                                Main.mSpinner.stop();
                                new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        if (mAdapterT != null) mAdapterT.resetIconText();
                                    }
                                }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        refreshFacebookAlbum();
                                    }
                                }).show();
                            }
                        }
                        // The footer is refreshed after both the success and the failure paths.
                        updateFooter();
                    }
                });
        mGraphRequest.executeAsync();
    }

    /**
     * Sends a report only when cloudAlbumLog is set. The title names the focused source, the app
     * version, the stored host id and the device model and OS version. The body holds the stored
     * phone and user name plus the raw response. Every callback is empty, so the outcome of the
     * report is ignored.
     */
    void sendErrorMail(final String result){
        if (AppInfo.cloudAlbumLog){
            Map<String, String> body = new HashMap<>(3);
            body.put("mail", "album-log@mail.example");
            body.put("title", AlbumModel.focusAlbumType + " parse error, DROID_" + AppInfo.appVersion + " by " + Main.localStorage.getString("hostId", "") + " @ " + DeviceInfo.model + ", Ver-" + DeviceInfo.systemVersion);
            body.put("body", "User phone: " + Main.localStorage.getString("userPhone", "") + " UserName: " + Main.localStorage.getString("userName", "") + " Content: " + result);
            Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, body, null, 0), new Util.ajaxCallback() {
                @Override
                public void success(String result) {

                }

                @Override
                public void timeout(int status) {

                }

                @Override
                public void error(int status) {

                }

                @Override
                public void complete() {

                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    /**
     * On success, the older API needs meta.code 200 and the newer API needs a data field. Any
     * other reply or a JSON failure clears the Instagram token and restarts sign-in. Timeout and
     * error offer retry, which also clears the token, or cancel. complete() updates the footer and
     * stops the spinner.
     */
    void getIGAlbum(){
        Util.ajaxCloudAlbum(AppInfo.InstagramAuthToken, "Instagram", new Util.ajaxCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!AppInfo.InstagramNewApi) {
                        jsonObject = jsonObject.getJSONObject("meta");
                        if (jsonObject.getInt("code") == 200) {
                            parseInstagramAlbum(result);
                            mSwipeRefreshLayout.setRefreshing(false);
                            albumArray = new ArrayList<>(AlbumModel.igArray);
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        } else {
                            AppInfo.InstagramAuthToken = "";
                            refreshInstagramAlbum();
                        }
                    } else {
                        if (jsonObject.has("data")) {
                            parseInstagramAlbum(result);
                            mSwipeRefreshLayout.setRefreshing(false);
                            albumArray = new ArrayList<>(AlbumModel.igArray);
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        } else {
                            AppInfo.InstagramAuthToken = "";
                            refreshInstagramAlbum();
                        }
                    }
                } catch (JSONException e) {
                    AppInfo.InstagramAuthToken = "";
                    refreshInstagramAlbum();
                }
            }

            @Override
            public void timeout(int status) {
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        if (mAdapterT != null) mAdapterT.resetIconText();
                    }
                }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        AppInfo.InstagramAuthToken = "";
                        refreshInstagramAlbum();
                    }
                }).show();
            }

            @Override
            public void error(int status) {
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        if (mAdapterT != null) mAdapterT.resetIconText();
                    }
                }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        AppInfo.InstagramAuthToken = "";
                        refreshInstagramAlbum();
                    }
                }).show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void complete() {
                updateFooter();
                Main.mSpinner.stop();
            }
        });
    }

    /**
     * Each non-video post becomes one album entry. An empty next URL marks page one and resets the
     * list. Errors inside the post loop keep earlier entries, while a missing paging or data field
     * sets noError false. An alert appears only when noError is false and no entry loaded.
     */
    void parseInstagramAlbum(String result){
        boolean noError = true;
        if (AppInfo.InstagramNextURL.length() == 0) AlbumModel.resetAlbumIG();
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (!AppInfo.InstagramNewApi) {
                if (jsonObj.has("pagination") && jsonObj.has("data")) {
                    try {
                        if (jsonObj.getJSONObject("pagination").has("next_url"))
                            AppInfo.InstagramNextURL = jsonObj.getJSONObject("pagination").getString("next_url");
                        else AppInfo.InstagramNextURL = "";
                        JSONArray arrayTmp = jsonObj.getJSONArray("data");
                        for (int idx = 0; idx < arrayTmp.length(); idx++) {
                            Object jsonData = arrayTmp.getJSONObject(idx);
                            String type = ((JSONObject) jsonData).getString("type");
                            // Only when the list is still empty is the post's user read. The user
                            // name is saved to IG_USER when it is non-empty and differs from the
                            // stored one.
                            if (AlbumModel.igArray.size() == 0 && ((JSONObject) jsonData).has("user")) {
                                JSONObject userObj = ((JSONObject) jsonData).getJSONObject("user");
                                String userId = userObj.has("id") ? userObj.getString("id") : "";
                                String userName = userObj.has("username") ? userObj.getString("username") : "";
                                String fullName = userObj.has("full_name") ? userObj.getString("full_name") : "";
                                if (!Main.localStorage.getString("IG_USER", "").equals(userName) && userName.length() > 0) {
                                    Main.localStorageW.putString("IG_USER", userName).apply();
                                    Util.NewLog("IG Info", userId + ", " + userName + ", " + fullName);
                                }
                            }
                            if (!type.equals("video")) {
                                AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                                tmpAlbum.uriIndex = 0;
                                tmpAlbum.valid = true;
                                tmpAlbum.albumNameUnique = tmpAlbum.bucketID = ((JSONObject) jsonData).getString("id");
                                // In the older API an image counts one photo, and any other
                                // non-video post counts the length of its carousel_media array.
                                if (type.equals("image")) tmpAlbum.albumSize = 1;
                                else tmpAlbum.albumSize = ((JSONObject) jsonData).getJSONArray("carousel_media").length();
                                tmpAlbum.albumThumbnail = ((JSONObject) jsonData).getJSONObject("images").getJSONObject("thumbnail").getString("url");
                                tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                                tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;
                                // A null caption, whose string form is "null", takes the numbered
                                // fallback name. The number is one more than the entries already
                                // in the list.
                                if (!((JSONObject) jsonData).get("caption").toString().contains("null"))
                                    tmpAlbum.albumName = ((JSONObject) jsonData).getJSONObject("caption").getString("text");
                                else
                                    tmpAlbum.albumName = "Album #" + (AlbumModel.igArray.size() + 1);
                                AlbumModel.igArray.add(tmpAlbum);
                            }
                        }
                    } catch (Exception e) {
                        // Albums parsed before the failure are kept
                    }
                } else noError = false;
            } else {
                if (jsonObj.has("paging") && jsonObj.has("data")) {
                    try {
                        JSONObject pagingObj = jsonObj.getJSONObject("paging");
                        if (pagingObj.has("next"))
                            AppInfo.InstagramNextURL = pagingObj.getString("next");
                        else AppInfo.InstagramNextURL = "";
                        JSONArray arrayTmp = jsonObj.getJSONArray("data");
                        for (int idx = 0; idx < arrayTmp.length(); idx++) {
                            JSONObject jsonData = arrayTmp.getJSONObject(idx);
                            // media_type is lowercased so that "IMAGE" and "image" compare alike.
                            String type = jsonData.getString("media_type").toLowerCase();
                            if (!type.equals("video")) {
                                AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                                tmpAlbum.uriIndex = 0;
                                tmpAlbum.valid = true;
                                tmpAlbum.albumNameUnique = tmpAlbum.bucketID = jsonData.getString("id");
                                tmpAlbum.albumThumbnail = jsonData.getString("media_url");
                                tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                                tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;
                                if (jsonData.has("caption") && !jsonData.get("caption").toString().contains("null"))
                                    tmpAlbum.albumName = jsonData.getString("caption");
                                else tmpAlbum.albumName = "Album #" + (AlbumModel.igArray.size() + 1);
                                // Photos are preloaded straight from media_url at a nominal 1080
                                // by 1080. An image yields one photo. For any other type, each
                                // child with a media_url yields one photo, and albumSize equals
                                // the number collected.
                                if (type.equals("image")) {
                                    tmpAlbum.albumSize = 1;
                                    tmpAlbum.preLoadList.add(new AlbumModel.Photo(tmpAlbum.albumThumbnail, tmpAlbum.albumThumbnail, 1080, 1080, 1, 1, true));
                                } else {
                                    JSONArray childArray = jsonData.getJSONObject("children").getJSONArray("data");
                                    for (int idx2 = 0; idx2 < childArray.length(); idx2++) {
                                        JSONObject eachMedia = childArray.getJSONObject(idx2);
                                        if (eachMedia.has("media_url")) {
                                            String mediaURL = eachMedia.getString("media_url");
                                            tmpAlbum.preLoadList.add(new AlbumModel.Photo(mediaURL, mediaURL, 1080, 1080, 1, 1, true));
                                        }
                                    }
                                    tmpAlbum.albumSize = tmpAlbum.preLoadList.size();
                                }
                                AlbumModel.igArray.add(tmpAlbum);
                            }
                        }
                    } catch (Exception e) {
                        // Albums parsed before the failure are kept
                    }
                } else noError = false;
            }
        } catch (Exception e) {
            noError = false;
        }

        if (!noError && AlbumModel.igArray.size() == 0){
            sendErrorMail(result);
            Main.mSpinner.stop();
            new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                @Override
                public void onClick() {
                    if (mAdapterT != null) mAdapterT.resetIconText();
                }
            }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                @Override
                public void onClick() {
                    AppInfo.InstagramAuthToken = "";
                    refreshInstagramAlbum();
                }
            }).show();
        }
    }

    /**
     * Fetches the public album list with an empty body and a fixed US locale. On success the list
     * is parsed and albumArray is refreshed; timeout and error share one alert. complete() updates
     * the footer and stops the spinner.
     */
    void getPublicAlbum(){
        Map<String, String> body = new HashMap<>(0);
        Util.ajax(new Util.ajaxArgs(ServerURL.GET_PUBLIC_ALBUM + "?locale=US", body, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String result) {
                parsePublicAlbum(result);
                mSwipeRefreshLayout.setRefreshing(false);
                albumArray = new ArrayList<>(AlbumModel.publicArray);
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }

            @Override
            public void timeout(int status) {
                showPublicAlbumError();
            }

            @Override
            public void error(int status) {
                showPublicAlbumError();
            }

            @Override
            public void complete() {
                updateFooter();
                Main.mSpinner.stop();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Entries are appended without clearing publicArray, because refreshPublicAlbum resets it
     * before each fetch. An entry without count is skipped. A JSON failure keeps the entries
     * parsed so far and alerts only when none exist.
     */
    void parsePublicAlbum(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("albumList")) {
                JSONArray arrayTmp = jsonObject.getJSONArray("albumList");
                for (int i = 0; i < arrayTmp.length(); i++) {
                    JSONObject object = arrayTmp.getJSONObject(i);
                    AlbumModel.Album tmpAlbum = new AlbumModel.Album();
                    tmpAlbum.uriIndex = 0;
                    tmpAlbum.valid = true;
                    tmpAlbum.albumNameUnique = tmpAlbum.bucketID = object.getString("albumId");
                    if (object.has("count")) {
                        tmpAlbum.albumSize = object.getInt("count");
                        tmpAlbum.albumThumbnail = object.getString("url");
                        tmpAlbum.albumThumbnailMini = tmpAlbum.albumThumbnail;
                        tmpAlbum.albumThumbOrientation = tmpAlbum.albumThumbOrientationMini = 1;
                        if (object.has("title")) tmpAlbum.albumName = object.getString("title");
                        else tmpAlbum.albumName = "Album #" + (AlbumModel.publicArray.size() + 1);
                        AlbumModel.publicArray.add(tmpAlbum);
                    }
                }
            }
        } catch (JSONException e) {
            if (AlbumModel.publicArray.size() == 0) {
                sendErrorMail(result);
                Main.mSpinner.stop();
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        if (mAdapterT != null) mAdapterT.resetIconText();
                    }
                }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        refreshPublicAlbum();
                    }
                }).show();
            }
        }
    }

    /**
     * Stops the pull spinner and offers retry, which refreshes public albums from scratch, or
     * cancel, which returns to the first source.
     */
    void showPublicAlbumError() {
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        new Alert("confirm").setMsg(WordingModels.wordingCurrent.network_error_msg).setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
            @Override
            public void onClick() {
                if (mAdapterT != null) mAdapterT.resetIconText();
            }
        }).setRightButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
            @Override
            public void onClick() {
                refreshPublicAlbum();
            }
        }).show();
    }

    /**
     * Loads photos for the current album's bucketID and appends the non-null ones to its preload
     * list. preLoadNum is set to 0 whatever the result, even for null output, which releases
     * goNext's 100 ms poll.
     */
    void singlePreload() {
        final int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.HONEYCOMB){
            new Util.getImage(new Util.getImage.AsyncResponse(){
                @Override
                public void processFinish(AlbumModel.Photo[] output){
                    if (output != null) {
                        for(int i = 0; i < output.length; i++)
                            if (output[i] != null)
                                AlbumModel.curAlbum.preLoadList.add(output[i]);
                    }
                    AlbumModel.curAlbum.preLoadNum = 0;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Util.customArgs(0, AlbumModel.curAlbum.bucketID, 0, 0, true));
        } else {
            new Util.getImage(new Util.getImage.AsyncResponse(){
                @Override
                public void processFinish(AlbumModel.Photo[] output){
                    if (output != null) {
                        for(int i = 0; i < output.length; i++)
                            if (output[i] != null)
                                AlbumModel.curAlbum.preLoadList.add(output[i]);
                    }
                    AlbumModel.curAlbum.preLoadNum = 0;
                }
            }).execute(new Util.customArgs(0, AlbumModel.curAlbum.bucketID, 0, 0, true));
        }
    }

    @Override
    public void onBackPressed() {
        goPrev();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private PicassoView thumb;
        private TextView name, num;
        private View root;

        private ViewHolder(View mView) {
            super(mView);
            root = mView;
            thumb = mView.findViewById(R.id.choose_album_image);
            name = mView.findViewById(R.id.choose_album_name);
            num = mView.findViewById(R.id.choose_album_num);
        }

        /**
         * With chosen images present, position 0 is the chosen-folder row and album rows read
         * albumArray at pos - 1; otherwise they read it at pos. Each album row counts the chosen
         * images whose album name equals the album's unique name and writes that count before a
         * slash. For example, 3 chosen from a 120-photo album shows "3/120".
         */
        private void setData(int pos) {
            String thumbnail, fullSize, albumName, googlePagination, albumID, tag;
            int albumSize, thumbnailOri, fullSizeOri;
            if (imageList.size() > 0) {
                if (pos == 0) {
                    ImageModels.ImageModel tmpInfo = imageList.get(0);
                    thumbnail = tmpInfo.thumbPath;
                    thumbnailOri = tmpInfo.thumbOrientation;
                    // When the first chosen image's thumbnail is a web URL, the row shows that
                    // image's URL with "-" and the first filter type appended, using its EXIF
                    // orientation. The full size is then the URL itself rather than the local full
                    // path.
                    if (thumbnail.contains("http://") || thumbnail.contains("https://")) {
                        thumbnail = tmpInfo.URL + "-" + AppInfo.filterType[0];
                        thumbnailOri = tmpInfo.exifOrientation;
                        fullSize = tmpInfo.URL;
                    } else fullSize = tmpInfo.fullPath;
                    fullSizeOri = tmpInfo.exifOrientation;
                    albumName = WordingModels.wordingCurrent.choose_album_chosenFolder;
                    albumSize = imageList.size();
                    tag = googlePagination = albumID = "";
                } else {
                    final AlbumModel.Album tmpAlbum = albumArray.get(pos - 1);
                    thumbnail = tmpAlbum.albumThumbnailMini;
                    thumbnailOri = tmpAlbum.albumThumbOrientationMini;
                    fullSize = tmpAlbum.albumThumbnail;
                    fullSizeOri = tmpAlbum.albumThumbOrientation;
                    albumName = tmpAlbum.albumName;
                    tag = imageList.filterNumber(new ImageModels.modelCallback() {
                        @Override
                        public boolean callback(ImageModels.ImageModel eachItem) {
                            return eachItem.albumName.equals(tmpAlbum.albumNameUnique);
                        }
                    }) + "/";
                    albumSize = tmpAlbum.albumSize;
                    googlePagination = tmpAlbum.googlePagination;
                    albumID = tmpAlbum.albumNameUnique;
                }
            } else {
                final AlbumModel.Album tmpAlbum = albumArray.get(pos);
                thumbnail = tmpAlbum.albumThumbnailMini;
                thumbnailOri = tmpAlbum.albumThumbOrientationMini;
                fullSize = tmpAlbum.albumThumbnail;
                fullSizeOri = tmpAlbum.albumThumbOrientation;
                albumName = tmpAlbum.albumName;
                tag = imageList.filterNumber(new ImageModels.modelCallback() {
                    @Override
                    public boolean callback(ImageModels.ImageModel eachItem) {
                        return eachItem.albumName.equals(tmpAlbum.albumNameUnique);
                    }
                }) + "/";
                albumSize = tmpAlbum.albumSize;
                googlePagination = tmpAlbum.googlePagination;
                albumID = tmpAlbum.albumNameUnique;
            }

            thumb.updatePicassoParam(thumbnail, thumbnailOri, fullSize, fullSizeOri, "+static");
            name.setText(albumName);

            // Size -1, which parseGooglePhotoAlbum sets for Auto Backup, shows no count. A "+"
            // suffix is added only for the Auto Backup entry when it has further pages.
            if (albumSize == -1) num.setText("");
            else {
                String suffix = (googlePagination != null && googlePagination.length() > 0 && albumID.equals("AutoBackup") && albumName.equals("Auto Backup")) ? "+" : "";
                num.setText(tag + albumSize + suffix);
            }
        }
    }

    public class AlbumAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is albumHeight tall, with a square thumbnail of the same side.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_album_item, parent, false);
            ViewGroup.LayoutParams tmpParam = view.getLayoutParams();
            tmpParam.height = albumHeight;
            view.setLayoutParams(tmpParam);
            PicassoView picView = view.findViewById(R.id.choose_album_image);
            picView.setSize(albumHeight, albumHeight);
            TextView tmpName = view.findViewById(R.id.choose_album_name);
            tmpName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            tmpName.setPadding(DimensionInfo.font.footerPadding, 0, 0, 0);
            TextView tmpNum = view.findViewById(R.id.choose_album_num);
            tmpNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            FontManager.markAsIconContainer(view.findViewById(R.id.choose_album_arrow));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(position);
            // The tag holds the album index passed to goNext. With the chosen row present,
            // positions shift down by one, so the chosen row's tag is -1.
            if (imageList.size() == 0) holder.root.setTag(position);
            else holder.root.setTag(position - 1);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a refresh or page fetch is running.
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        AnimationModel.backgroundTransition(v);
                        int index = (int) v.getTag();
                        goNext(index);
                    }
                }
            });
            // Binding the last row fetches the next page of the focused source when it has a
            // cursor. setRefreshing(true) comes first, so the isRefreshing check blocks repeat
            // requests until the fetch clears it. Google needs the photo API and a page token,
            // Instagram a next URL, and Facebook a positive offset.
            if (position == getItemCount() - 1 && !mSwipeRefreshLayout.isRefreshing()) {
                if (AlbumModel.focusAlbumType.equals("Google") && AppInfo.useGooglePhotoApi && AppInfo.GoogleNextPagination.length() > 0){
                    mSwipeRefreshLayout.setRefreshing(true);
                    getGooglePhotosAlbum();
                }
                if (AlbumModel.focusAlbumType.equals("Instagram") && AppInfo.InstagramNextURL.length() > 0){
                    mSwipeRefreshLayout.setRefreshing(true);
                    getIGAlbum();
                }
                if (AlbumModel.focusAlbumType.equals("Facebook") && AppInfo.FacebookAlbumNextPosition > 0){
                    mSwipeRefreshLayout.setRefreshing(true);
                    getFBAlbum();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until both lists exist. A non-empty chosen list adds one row; for example,
            // 5 albums with chosen images gives 6 rows.
            if (imageList == null || albumArray == null) return 0;
            if (imageList.size() == 0) return albumArray.size();
            else return albumArray.size() + 1;
        }
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private PicassoView icon;
        private TextView name;
        private View root;

        private TypeViewHolder(View mView) {
            super(mView);
            root = mView;
            icon = mView.findViewById(R.id.album_type_icon);
            name = mView.findViewById(R.id.album_type_name);
        }

        /**
         * The icon and name come from AppInfo arrays indexed by position. The highlighted source
         * is drawn bold in the main color and the others in plain black, so recycled rows are
         * restyled on every bind.
         */
        private void setData(int pos) {
            icon.setSource(AppInfo.albumIcon[pos]);
            name.setText(AppInfo.albumName[pos]);
            if (albumTypeIndex == pos) {
                name.setTextColor(getResources().getColor(R.color.colorMain));
                name.setTypeface(null, Typeface.BOLD);
            } else {
                name.setTextColor(getResources().getColor(R.color.black));
                name.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    public class AlbumTypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {
        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_type_item, parent, false);
            ViewGroup.LayoutParams tmpParam = view.getLayoutParams();
            // All source types share the page width; for example, 1080 / 5 = 216 px each. With
            // more than four types, the smaller albumTypeFont is used.
            tmpParam.width = DimensionInfo.layout.pageWidth / AppInfo.albumType.length;
            tmpParam.height = albumTypeSize;
            view.setLayoutParams(tmpParam);
            PicassoView picView = view.findViewById(R.id.album_type_icon);
            picView.setSize(albumTypeIconSize, albumTypeIconSize);
            TextView tmpName = view.findViewById(R.id.album_type_name);
            tmpName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (AppInfo.albumType.length > 4) ? DimensionInfo.font.albumTypeFont : DimensionInfo.font.naviBarFont);
            return new TypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, final int position) {
            holder.setData(position);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates albumTypeIndex and the focused source, then restyles the old and new
                    // rows. A source with cached albums shows them at once. An empty cloud list
                    // starts sign-in and polling, while an empty public list goes straight to
                    // polling. In those cases albumArray keeps the previous list until the fetch
                    // replaces it.
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterCatClick());
                    int lastIndex = albumTypeIndex;
                    albumTypeIndex = position;
                    AlbumModel.focusAlbumType = AppInfo.albumType[position];
                    updateIconText((TypeViewHolder) mRecyclerViewT.findViewHolderForAdapterPosition(lastIndex), (TypeViewHolder) mRecyclerViewT.findViewHolderForAdapterPosition(position));
                    switch(AppInfo.albumType[position]) {
                        case "Camera":
                            albumArray = new ArrayList<>(AlbumModel.albumArray);
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            updateFooter();
                            break;
                        case "Google":
                            if (AlbumModel.picasaArray.size() == 0) {
                                AppInfo.getAuthTokenInProcess = true;
                                Util.accessPicasa();
                                checkAuthStatus();
                            } else {
                                albumArray = new ArrayList<>(AlbumModel.picasaArray);
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                updateFooter();
                            }
                            break;
                        case "Facebook":
                            if (AlbumModel.fbArray.size() == 0) {
                                AppInfo.getAuthTokenInProcess = true;
                                Util.accessFB();
                                checkAuthStatus();
                            } else {
                                albumArray = new ArrayList<>(AlbumModel.fbArray);
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                updateFooter();
                            }
                            break;
                        case "Instagram":
                            if (AlbumModel.igArray.size() == 0) {
                                AppInfo.getAuthTokenInProcess = true;
                                Util.accessIG();
                                checkAuthStatus();
                            } else {
                                albumArray = new ArrayList<>(AlbumModel.igArray);
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                updateFooter();
                            }
                            break;
                        case "Public":
                            if (AlbumModel.publicArray.size() == 0) {
                                checkAuthStatus();
                            } else {
                                albumArray = new ArrayList<>(AlbumModel.publicArray);
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                updateFooter();
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(TypeViewHolder holder) {
            // Clearing the listener stops a recycled row from keeping the click handler of its
            // previous position.
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount() {
            return AppInfo.albumType.length;
        }

        /**
         * Holders for rows that are off-screen are null and skipped, and setData restyles them
         * when they are bound.
         */
        public void updateIconText(TypeViewHolder lastHolder, TypeViewHolder nextHolder){
            if (lastHolder != null) {
                lastHolder.name.setTextColor(getResources().getColor(R.color.black));
                lastHolder.name.setTypeface(null, Typeface.NORMAL);
            }
            if (nextHolder != null) {
                nextHolder.name.setTextColor(getResources().getColor(R.color.colorMain));
                nextHolder.name.setTypeface(null, Typeface.BOLD);
            }
        }

        /**
         * Returns to the first strip entry and shows device albums, whatever the first type is. It
         * runs after sign-out, an empty token, or a cancelled error alert. The old highlight is
         * cleared before albumTypeIndex changes, because it is looked up by that index.
         */
        public void resetIconText(){
            updateIconText((TypeViewHolder) mRecyclerViewT.findViewHolderForAdapterPosition(albumTypeIndex), (TypeViewHolder) mRecyclerViewT.findViewHolderForAdapterPosition(0));
            albumTypeIndex = 0;
            AlbumModel.focusAlbumType = AppInfo.albumType[0];
            albumArray = new ArrayList<>(AlbumModel.albumArray);
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            updateFooter();
        }
    }
}
