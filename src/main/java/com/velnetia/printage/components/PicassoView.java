/*
 * An ImageView that loads its picture through one shared Picasso instance, resized to the size the
 * view is given, turned and mirrored according to an EXIF orientation code, and optionally given
 * rounded corners. The attribute constructor reads the main and backup source, type and
 * orientation from XML. setSize, setSource, updatePicassoParam and setSuperSample all end in
 * setPicassoParam, which builds the request and loads it into this view. setSource and
 * updatePicassoParam only load once setSize has stored a positive width and height. When a local
 * file is missing, setPicassoParam copies the backup source, type and orientation into the view's
 * own fields, so the switch persists.
 */
package com.velnetia.printage.components;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DeviceInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import com.velnetia.printage.views.photo.ChoosePhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Locale;

public class PicassoView extends ImageView {

    private String mSource = "";
    private String mMode = "contain";
    private String mType = "full";
    private String mPlaceholder = "";
    /**
     * The backup source, type and orientation used when the main local file does not exist. The
     * attribute constructor defaults each one to the matching main value.
     */
    private String bSource = "";
    private String bType = "";
    /**
     * The pixel size handed to Picasso's resize. It stays 0 until setSize runs, and while it is 0
     * setSource and updatePicassoParam do not start a load.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * An ExifInterface orientation constant, turned into a rotation and a mirror flag by
     * checkRotate and checkMirror.
     */
    private int mOrientation = ExifInterface.ORIENTATION_NORMAL;
    private int bOrientation = ExifInterface.ORIENTATION_NORMAL;
    private boolean mNeedCache = false;
    /**
     * When true, setSource reloads even when it is given the same source again.
     */
    private boolean mReload = true;
    private boolean mDownsample = false;
    private float mBorderRadius = 0f;
    /**
     * Static, so every PicassoView shares one Picasso and one failure listener. Only the attribute
     * constructor builds it, and only the first time it finds it null.
     */
    public static Picasso mPicasso = null;
    private boolean backupUsed = false;

    public PicassoView(Context context) {
        super(context);
    }

    public PicassoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (mPicasso == null) {
            Picasso.Builder mBuilder = new Picasso.Builder(context);
            mBuilder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    Util.updateLog(uri.toString() + " " + e);
                    String img = uri.toString();
                    if (img != null) {
                        if (((img.contains("https://") || img.contains("http://")) && img.contains(AppInfo.GooglePhotoDomain) && AppInfo.useGooglePhotoApi)) {
                            boolean isExpired = false;
                            String msg = e.getMessage();
                            for (int i = 0; i < AppInfo.GooglePhotoExpiredCode.length; i++) {
                                if (msg != null && msg.contains(AppInfo.GooglePhotoExpiredCode[i])) {
                                    isExpired = true;
                                    break;
                                }
                            }
                            // tokenExpirationShown lets only the first expired failure invalidate
                            // the token and raise the alert. Later failures are ignored until the
                            // user taps OK, which clears the flag.
                            if (isExpired && !AppInfo.tokenExpirationShown) {
                                AccountManager am = AccountManager.get(Main.mContext);
                                am.invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
                                AppInfo.tokenExpirationShown = true;
                                AppInfo.GoogleAuthToken = "";
                                Util.updateLog("Google Photo Album expired");
                                // The alert is built and shown inside runOnUiThread, so it runs on
                                // the main thread whichever thread reports the failure.
                                Main.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Alert("alert")
                                                .setMsg(String.format(Locale.US, WordingModels.wordingCurrent.alert_token_expired, AlbumModel.curAlbumType))
                                                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                                    @Override
                                                    public void onClick() {
                                                        // Marks the token for refresh and re-arms the alert.
                                                        // If the current page is ChoosePhoto, that page is
                                                        // popped; otherwise the app navigates to
                                                        // ChooseAlbum.
                                                        AppInfo.refreshAuthToken = true;
                                                        AppInfo.tokenExpirationShown = false;
                                                        if (Main.mNavigator != null && Main.curPage.equals("ChoosePhoto")) {
                                                            nuPhotoPage mChoosePhoto = ((nuPhotoPage) Main.mNavigator.findFragmentByTag(Main.curPage));
                                                            if (mChoosePhoto instanceof ChoosePhoto) {
                                                                ((ChoosePhoto) mChoosePhoto).goPop();
                                                            }
                                                        } else {
                                                            Main.navigate("ChooseAlbum", -1);
                                                        }
                                                    }
                                                }).show();
                                    }
                                });
                            }
                        }
                    }
                }
            });
            mPicasso = mBuilder.build();
        }

        // Absent string attributes get defaults: source "", mode "cover", type "full" and
        // placeholder "".
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PicassoView, 0, 0);

        mSource = a.getString(R.styleable.PicassoView_source);
        mSource = (mSource == null) ? "" : mSource;

        mMode = a.getString(R.styleable.PicassoView_mode);
        mMode = (mMode == null) ? "cover" : mMode;

        mType = a.getString(R.styleable.PicassoView_type);
        mType = (mType == null) ? "full" : mType;

        mOrientation = a.getInteger(R.styleable.PicassoView_orientation, ExifInterface.ORIENTATION_NORMAL);

        mPlaceholder = a.getString(R.styleable.PicassoView_placeholder);
        mPlaceholder = (mPlaceholder == null) ? "" : mPlaceholder;

        mNeedCache = a.getBoolean(6, false);

        mBorderRadius = a.getFloat(R.styleable.PicassoView_border_radius, 0f);

        mReload = a.getBoolean(R.styleable.PicassoView_reload, true);

        mDownsample = a.getBoolean(R.styleable.PicassoView_downsample, false);

        bSource = a.getString(R.styleable.PicassoView_bSource);
        bSource = (bSource == null) ? mSource : bSource;

        bType = a.getString(R.styleable.PicassoView_bType);
        bType = (bType == null) ? mType : bType;

        // -1 marks an absent attribute, so any value actually given, including ORIENTATION_NORMAL,
        // is kept rather than replaced by mOrientation.
        bOrientation = a.getInteger(R.styleable.PicassoView_bOrientation, -1);
        bOrientation = (bOrientation == -1) ? mOrientation : bOrientation;

        // Recycling the TypedArray must come after every attribute read.
        a.recycle();
    }

    public String getSource(){
        return mSource;
    }

    /**
     * Replaces both sources, both orientations and the placeholder, and clears backupUsed. Mode,
     * type, cache flag and corner radius are kept, so a type already switched to bType by a
     * fallback stays switched.
     */
    public void updatePicassoParam(
            String source,
            int orientation,
            String background,
            int bOrientation,
            String placeholder) {
        backupUsed = false;
        mSource = source;
        mOrientation = orientation;
        bSource = background;
        this.bOrientation = bOrientation;
        mPlaceholder = placeholder;
        if (mWidth > 0 && mHeight > 0) setPicassoParam(mWidth, mHeight, mSource, mMode, mType, mOrientation, mPlaceholder, mNeedCache, mBorderRadius);
    }

    public void setMode(String ratio) {
        mMode = ratio;
    }

    /**
     * Example: with downsampling on, an SDK below AppInfo.subsampleSDK and a density of 2.0,
     * setSize(600, 400) stores 300x200 for decoding while the layout stays 600x400, so the view
     * scales the smaller bitmap up. getLayoutParams must already be non-null.
     */
    public void setSize(int width, int height) {
        mWidth = (mDownsample && DeviceInfo.sdkVersion < AppInfo.subsampleSDK) ? Math.round(width/DeviceInfo.displayDensity) : width;
        mHeight = (mDownsample && DeviceInfo.sdkVersion < AppInfo.subsampleSDK) ? Math.round(height/DeviceInfo.displayDensity) : height;
        ViewGroup.LayoutParams mParam = getLayoutParams();
        mParam.width = width;
        mParam.height = height;
        setLayoutParams(mParam);

        if (mSource.length() > 0) setPicassoParam(mWidth, mHeight, mSource, mMode, mType, mOrientation, mPlaceholder, mNeedCache, mBorderRadius);
    }

    /**
     * The cast needs LinearLayout.LayoutParams, so the view must sit in a LinearLayout.
     */
    public void setGravity(int gravity){
        LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) getLayoutParams();
        mParam.gravity = gravity;
        setLayoutParams(mParam);
    }

    public void setCache(boolean cache) {
        mNeedCache = cache;
    }

    /**
     * Scales the stored size: a percent of 1.5 on 300x200 requests 450x300, with the cast
     * truncating fractions. Unlike setSource, it does not check that a size has been set.
     */
    public void setSuperSample(float percent) {
        setPicassoParam((int) (mWidth * percent), (int) (mHeight * percent), mSource, mMode, mType, mOrientation, "noPlaceholderForced", mNeedCache, mBorderRadius);
    }

    public void setSource(String source) {
        if (!mSource.equals(source) || mReload) {
            mSource = source;
            if (mWidth > 0 && mHeight > 0) setPicassoParam(mWidth, mHeight, mSource, mMode, mType, mOrientation, mPlaceholder, mNeedCache, mBorderRadius);
        }
    }

    /**
     * Converts an orientation into degrees for Picasso's rotate. With type "full", the pure
     * rotations 90, 180 and 270 give 0. Transposed and flipped codes always rotate. For example,
     * TRANSPOSE with "full" gives 90, and FLIP_VERTICAL gives 180, which together with the
     * horizontal mirror from checkMirror yields a vertical flip.
     */
    public static float checkRotate(int orientation, String type) {
        float rotate;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotate = (type.equals("full") && orientation == ExifInterface.ORIENTATION_ROTATE_90) ? 0 : 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotate = (type.equals("full") && orientation == ExifInterface.ORIENTATION_ROTATE_180) ? 0 : 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotate = (type.equals("full") && orientation == ExifInterface.ORIENTATION_ROTATE_270) ? 0 : -90;
                break;
            default:
                rotate = 0;
                break;
        }
        return rotate;
    }

    /**
     * True for the four orientation codes that involve a flip. Each one is applied as a horizontal
     * mirror on top of checkRotate's angle.
     */
    public static boolean checkMirror(int orientation) {
        return (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                orientation == ExifInterface.ORIENTATION_TRANSVERSE ||
                orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                orientation == ExifInterface.ORIENTATION_TRANSPOSE);
    }

    /**
     * Builds and starts one Picasso request into this view. The orientation is resolved first, and
     * the URL may be replaced by the backup if the local file is absent.
     */
    void setPicassoParam(int width, int height, String source, String mode, String type, int orientation, String placeholder, boolean cache, float border_radius) {
        String sourceUrl = source;
        float rotateImage = checkRotate(orientation, type);
        boolean mirrorImage = checkMirror(orientation);
        boolean sourceIsOnline = (source.contains("http://") || source.contains("https://"));

        if (!sourceIsOnline) {
            if (!source.contains(AppInfo.appPath)) sourceUrl = "file://" + source;
            File sourceFile = new File(mSource);
            // missing local file: fall back to the backup source
            if (!sourceUrl.contains("android_asset") && !sourceFile.exists()) {
                // Example: a missing "/sdcard/a.jpg" with an https backup loads the backup URL
                // using bOrientation. sourceIsOnline stays false, so the spinner placeholder is
                // not forced for it.
                mSource = bSource;
                mType = bType;
                mOrientation = bOrientation;
                sourceUrl = mSource;
                rotateImage = checkRotate(bOrientation, mType);
                mirrorImage = checkMirror(bOrientation);
                if (sourceUrl != null && (!sourceUrl.contains("http://") && !sourceUrl.contains("https://"))) sourceUrl = "file://" + sourceUrl;
            }
            if (sourceFile.exists() && sourceUrl.contains(AppInfo.appPath)) sourceUrl = "file://" + sourceUrl;
        }

        // Any failure shows the brokenimage drawable. The URL first passes through
        // Util.removeGooglePhotoTag.
        RequestCreator mPicassoRequest = mPicasso
                .load(Util.removeGooglePhotoTag(sourceUrl))
                .resize(width, height)
                .rotate(rotateImage)
                .error(R.drawable.brokenimage);
        // The mirror transformation is added before the rounding transformation.
        if (mirrorImage) mPicassoRequest.transform(mirror);
        if (border_radius>0) mPicassoRequest.transform(new roundCorner(border_radius));

        // Every mode other than "contain", including "cover", crops to fill.
        if (mode.equals("contain")) mPicassoRequest.centerInside();
        else mPicassoRequest.centerCrop();

        // A "+" anywhere in the placeholder turns off the fade. For example, "static+" gives
        // errMode "static", which shows the emptyphoto placeholder without a fade.
        boolean noFade = (placeholder.indexOf("+") != -1);
        String errMode = placeholder.replace("+", "");

        // Online sources always get the spinner placeholder unless setSuperSample forced
        // "noPlaceholderForced".
        if (sourceIsOnline && !errMode.equals("noPlaceholderForced")) errMode = "dynamic";

        switch (errMode) {
            case "noPlaceholder":
                mPicassoRequest.noPlaceholder();
                break;
            case "dynamic":
                mPicassoRequest.placeholder(R.drawable.spinner_animation).noFade();
                break;
            case "static":
                mPicassoRequest.placeholder(R.drawable.emptyphoto).noFade();
                break;
            default:
                // Empty or unrecognised placeholders, including "noPlaceholderForced", load with
                // no placeholder. noFade is set here, but the next check stops it from applying to
                // the forced case, so super-sampled loads still fade in.
                noFade = true;
                mPicassoRequest.noPlaceholder();
                break;
        }

        if (noFade && !errMode.equals("noPlaceholderForced")) mPicassoRequest.noFade();

        // Caching in memory is on only when the cache attribute or setCache asked for it.
        if (!cache) mPicassoRequest.skipMemoryCache();

        // Passing this view as the target replaces any earlier pending request for it.
        mPicassoRequest.into(this);
    }

    /**
     * A shared transformation that flips the bitmap horizontally with a -1 x-scale. The input
     * bitmap is recycled once the copy is made. The constant key lets Picasso's cache tell
     * mirrored results apart.
     */
    public static Transformation mirror = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1,1);
            Bitmap mirrored = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
            mirrored.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            source.recycle();
            return mirrored;
        }

        @Override
        public String key() {
            return "mirrorX";
        }
    };

    /**
     * Redraws the bitmap through a clamped BitmapShader as a rounded rectangle the size of the
     * source, using fRadius for both corner radii. Pixels outside the rounded rectangle are left
     * unpainted, and the input is recycled. The key includes the radius, so each radius is cached
     * separately.
     */
    public static class roundCorner implements Transformation {
        private float fRadius = 0f;

        public roundCorner(float radius) {
            fRadius = radius;
        }

        @Override
        public Bitmap transform(Bitmap src) {
            Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            RectF roundRectF = new RectF(0,0,src.getWidth(),src.getHeight());
            canvas.drawRoundRect(roundRectF, fRadius, fRadius, paint);
            src.recycle();
            return output;
        }

        @Override
        public String key() {
            return "circle" + fRadius;
        }
    }
}
