/*
 * Supplies the app's shared static helpers for HTTP requests, local and cloud photo listing, image
 * resizing, sign-in and sharing flows, saved address and payment lists, and log collection.
 * Requests go through ajax or ajaxCloudAlbum, which start ajaxAsync or ajaxAsyncCloudAlbum on a
 * worker thread. On the UI thread they turn the ajaxResponse state into one call of success,
 * timeout or error, followed by complete. Photo listing runs in the getImage and getAlbum tasks,
 * with getImageSync as the single-photo form, and resizeImage writes JPEGs into a per-product
 * image folder. Nearly everything uses static state on Main (context, activity, preferences,
 * spinner) and AppInfo (paths, tokens, flags), so Main must be set up first.
 */
package com.velnetia.printage.libs;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * Class of frequent utilities
 */
public class Util {
    /**
     * Ajax callbacks
     */
    public interface ajaxCallback {
        /**
         * Receives upload progress as a whole percentage from ajaxAsync.onProgressUpdate. Only
         * multipart requests that carry a file publish progress, so plain form posts never reach
         * this.
         */
        void onProgress(int progress);
        /**
         * Gets the full body of an HTTP 200 reply. ajaxAsync joins the lines with their line
         * breaks removed, while ajaxCloudAlbum keeps a newline after each line.
         */
        void success(String response);
        /**
         * Called for any server status other than 200 (state 1), not only for timeouts. The
         * argument is that HTTP status, for example 404 or 500.
         */
        void timeout(int code);
        /**
         * Called when the request threw an exception (state 2), which includes connect and read
         * timeouts. The code is -1 unless the status had already been read before the exception.
         */
        void error(int code);
        /**
         * Runs after whichever of success, timeout or error fired, so shared cleanup such as
         * stopping a spinner belongs here.
         */
        void complete();
    }

    /**
     * Callback for setTimeout and setTimeoutR. It runs on the thread whose Looper backs the
     * Handler, which is the caller's thread when the Handler is created there.
     */
    public interface timeoutCallback {
        void runCallback();
    }

    /**
     * Ajax function parameters
     */
    public static class ajaxArgs {
        String url;
        /**
         * Form fields to send. ajaxAsync adds a "locale" entry to this same map for every URL
         * except the Instagram code-exchange endpoint, so for those calls the map must be mutable
         * and not null.
         */
        Map<String,String> params;
        /**
         * Optional upload description read by ajaxAsync: "uri" is the local file path and is
         * required. "field" defaults to image, "type" to image/jpeg, and "name" to the last path
         * segment of uri. null sends no file part.
         */
        Map<String, String> file;
        /**
         * ajaxAsync compares only against 0, so any other value selects the longer
         * AppInfo.uploadTimeout read timeout.
         */
        int type;
        // type 0 -> quick 1->slow

        public ajaxArgs(String url, Map<String,String> params, Map<String, String> file, int type) {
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
        /**
         * Holds the body on success, or a "Connection error: ..." or "Connection exception: ..."
         * text otherwise. The tasks create it as "" with state and code -1 before filling it in.
         */
        public String response = "";
        public int state;
        /**
         * HTTP status returned by the server; it stays -1 when the request failed before a status
         * was read.
         */
        public int code;
        //state: 0 normal 1:returned with err code 2:exception

        public ajaxResponse(String response, int state, int code) {
            this.response = response;
            this.state = state;
            this.code = code;
        }
    }

    /**
     * Kept in a static field because Picasso holds its Target only weakly, so a local variable
     * could be collected before the image arrives. Each socialShare image load replaces it.
     */
    public static Target loadTarget;    

    /**
     * Reads the photo at position index of one MediaStore bucket, newest first by DATE_TAKEN. It
     * builds an AlbumModel.Photo holding the path, mini-thumbnail path, size and two orientation
     * codes, using the same steps as the per-photo body of getImage.
     */
    public static AlbumModel.Photo getImageSync(String bucketId, int level, int index) {
        String[] projection = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        };
        // level picks the store: 0 is internal and 1 is external. Any other value throws
        // ArrayIndexOutOfBoundsException.
        Uri[] dataUri = {MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        String dataPath = "";
        String miniPath = "";
        int dataWidth = 0;
        int dataHeight = 0;
        // 1 is the EXIF "normal" orientation, kept when no orientation can be read.
        int exifOrientation = 1;
        int dataOrientation = 1;
        boolean dataReady = false;
        ContentResolver cr = Main.mContext.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels. It is used
        // when MediaStore reports a zero size.
        options.inJustDecodeBounds = true;
        // bucketId is concatenated into the selection without quoting or selection arguments, so
        // it is expected to be the numeric bucket id text.
        Cursor ic = cr.query(dataUri[level], projection, MediaStore.Images.Media.BUCKET_ID + " = " + bucketId, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        
        if (ic != null) {
            // An index at or past the row count leaves the cursor after the last row, and the
            // method then returns an empty Photo with dataReady false.
            ic.moveToPosition(index);
            ic.getCount();
            if (!ic.isAfterLast()) {
                // Column 1 is DATA, the file path, going by the order of the projection above.
                dataPath = ic.getString(1);
                dataWidth = ic.getInt(ic.getColumnIndex("width"));
                dataHeight = ic.getInt(ic.getColumnIndex("height"));
                // MediaStore can hold 0 for width or height. The file header is then decoded for
                // the real size, and a failure leaves the zero in place.
                if (dataWidth == 0 || dataHeight == 0) {
                    try {
                        File f = new File(dataPath);
                        FileInputStream fis = new FileInputStream(f);
                        BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
                        dataWidth = options.outWidth;
                        dataHeight = options.outHeight;
                        fis.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // Column 0 is the image _ID, which the mini-thumbnail lookup is keyed on. When no
                // thumbnail row exists, miniPath stays empty.
                Cursor cr1 = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, ic.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (cr1 != null) {
                    if (cr1.getCount() > 0) {
                        cr1.moveToFirst();
                        miniPath = cr1.getString(cr1.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    }
                    cr1.close();
                }
                
                try {
                    // JPEGはmetadata-extractorで回転情報を取得する
                    if (!AppInfo.noMetaReader && (dataPath.toLowerCase().contains(".jpg") || dataPath.toLowerCase().contains(".jpeg"))) {
                        File f = new File(dataPath);
                        // get metadata
                        try {
                            // Three cases yield 0, which the clamp below turns into 1: a missing
                            // IFD0 directory, a missing orientation tag, or an
                            // ImageProcessingException. Any other exception from the reader
                            // retries with ExifInterface instead.
                            Metadata meta = ImageMetadataReader.readMetadata(f);
                            ExifIFD0Directory directory = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
                            if (directory != null) {
                                try {
                                    exifOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                } catch (MetadataException e) {
                                    e.printStackTrace();
                                    exifOrientation = 0;
                                }
                            } else {
                                exifOrientation = 0;
                            }
                        } catch (ImageProcessingException e) {
                            e.printStackTrace();
                            exifOrientation = 0;
                        } catch (Exception e) {
                            ExifInterface exif = new ExifInterface(dataPath);
                            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        }
                    } else {
                        /* 通常通りExifInterfaceを使う */
                        ExifInterface exif = new ExifInterface(dataPath);
                        exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                } catch (IOException e) {
                    // An IOException keeps the paths and size but falls back to orientation 1. Any
                    // other exception blanks the path and size, so the Photo ends up not ready.
                    e.printStackTrace();
                    exifOrientation = 1;
                } catch (Exception e) {
                    dataPath = "";
                    miniPath = "";
                    dataWidth = 0;
                    dataHeight = 0;
                }
                // Valid EXIF orientation codes are 1 to 8, so 0 (undefined) and anything above 8
                // become 1; for example 9 becomes 1 and 6 stays 6.
                exifOrientation = (exifOrientation == 0 || exifOrientation >= 9) ? 1 : exifOrientation;

                // With no mini thumbnail, the original file doubles as the thumbnail and only the
                // mirrored codes 2, 4, 5 and 7 carry over to dataOrientation. A pure rotation such
                // as 6 gives 1, while 5 stays 5.
                if (miniPath.length() == 0) {
                    miniPath = dataPath;
                    dataOrientation = (exifOrientation == 2 || exifOrientation == 4 || exifOrientation == 5 || exifOrientation == 7) ? 
                        exifOrientation : 1;
                } else {
                    // A real thumbnail has its own EXIF read. Codes 1, 3, 6 and 8 collapse to 1,
                    // mirrored codes pass through, and an IOException gives 1.
                    try {
                        ExifInterface exif = new ExifInterface(miniPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        dataOrientation = (orientation == 1 || orientation == 3 || orientation == 6 || orientation == 8) ? 1 : orientation;
                    } catch (IOException e) {
                        e.printStackTrace();
                        dataOrientation = 1;                        
                    }
                }
                // A thumbnail code of 0 or above 8 falls back to the original's already clamped
                // code; for example thumbnail 0 with original 6 gives 6.
                dataOrientation = (dataOrientation == 0 || dataOrientation >= 9) ? exifOrientation : dataOrientation;
                
                // Ready means a positive width was found, either from MediaStore or from the
                // decoded header.
                dataReady = dataWidth > 0;
            }
            ic.close();
        }                    
        return new AlbumModel.Photo(dataPath, miniPath, dataWidth, dataHeight, exifOrientation, dataOrientation, dataReady);
    }

    
    /**
     * Starts one ajaxAsync request and maps its result to cb on the UI thread. State 0 calls
     * success, state 1 calls timeout with the HTTP status, anything else calls error, and complete
     * always follows.
     */
    public static void ajax(final ajaxArgs args, final ajaxCallback cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ajaxAsync aa = new ajaxAsync(new ajaxAsync.AsyncResponse() {                
                    public void processFinish(ajaxResponse output) {
                        if (output.state == 0) cb.success(output.response);
                        else if (output.state == 1) cb.timeout(output.code);
                        else cb.error(output.code);
                        cb.complete();                        
                    }
                    public void processOnProgress(int progress) {
                        cb.onProgress(progress);
                    }
            });
            // The shared thread-pool executor lets several requests run at once instead of
            // queueing behind each other on AsyncTask's serial default.
            aa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            ajaxAsync aa = new ajaxAsync(new ajaxAsync.AsyncResponse() {                
                    public void processFinish(ajaxResponse output) {
                        if (output.state == 0) cb.success(output.response);
                        else if (output.state == 1) cb.timeout(output.code);
                        else cb.error(output.code);
                        cb.complete();
                    }
                    public void processOnProgress(int progress) {
                        cb.onProgress(progress);
                    }
            });
            // Devices before Honeycomb have no executeOnExecutor, so they use plain execute with
            // the same callback mapping.
            aa.execute(args);
        }                    
    }
                
    
    /**
     * Writes the collected AppInfo.logInfo text into a file of the given name inside
     * appPath/upload, creating the folder if needed and replacing any previous content. On success
     * it returns the folder path, not the file path. It returns null when the folder can't be
     * created or writing fails. deleteLog removes the same folder.
     */
    public static String writeLog(String file) {
        File dir = new File(AppInfo.appPath + "/upload");
        boolean dirReady = dir.exists();

        if (!dirReady) {
            dirReady = dir.mkdirs();
        }
        
        if (dirReady) {
            File config = new File(dir, file);
            try {
                config.createNewFile();
                FileOutputStream fOut = new FileOutputStream(config);
                OutputStreamWriter myWriter = new OutputStreamWriter(fOut);
                myWriter.append(AppInfo.logInfo);
                myWriter.close();
                fOut.flush();
                fOut.close();
                return AppInfo.appPath + "/upload";
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            } 
        }
        return null;
    }

    /**
     * Deletes the whole appPath/upload folder, including any files other than the log that are in
     * it.
     */
    public static void deleteLog() {
        File dir = new File(AppInfo.appPath + "/upload");
        Util.deleteRecursive(dir);
    }
    
    /**
     * Opens url with an ACTION_VIEW intent in a new task. When url equals the configured support
     * mail address, a subject and body are appended first. The body holds the mail title, the
     * newest order id and the signed-in email, each with its wording prefix and URI-encoded. If no
     * activity can handle the intent, a styled toast says no browser is available.
     */
    public static void openLink(String url) {
        try {
            if (url.equals(WordingModels.wordingCurrent.mail_addr)) {
                String email = Main.localStorage.getString("userEmail", "");
                url += "?subject=" + Uri.encode(WordingModels.wordingCurrent.mail_subject);
                url += "&body=" + Uri.encode(WordingModels.wordingCurrent.mail_title);
                String[] orders = Main.localStorage.getString("orderList", "").split(",");
                // The stored orderList is comma separated and its last entry is used; for example
                // "A1,B2" gives "B2". An empty preference splits into one empty string, so orderId
                // is "" and the else branch runs.
                String orderId = orders.length > 0 ? orders[orders.length - 1] : "";
                if (orderId.length() > 0) {
                    url += Uri.encode(WordingModels.wordingCurrent.mail_order_id + orderId);
                    if (email.length() > 0) {
                        url += Uri.encode("\n" + WordingModels.wordingCurrent.mail_order_mail + email);
                    }
                    // Two encoded line breaks end the pre-filled body, so the user's own text
                    // starts below the header lines.
                    url += Uri.encode("\n\n");
                } else {
                    if (email.length() > 0) {
                        url += Uri.encode(WordingModels.wordingCurrent.mail_order_mail + email);
                    }
                    url += Uri.encode("\n\n");
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK lets the activity be started from Main.mContext even when that context is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Main.mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(Main.mContext, WordingModels.wordingCurrent.network_no_browser, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundDrawable(Main.mContext.getResources().getDrawable(R.drawable.toast_background));
            TextView text = (TextView) toast.getView().findViewById(android.R.id.message);
            text.setTextColor(0xFFFFFFFF);
            toast.show();
        }
    }
    
    /**
     * Runs cb after msec milliseconds on a new Handler tied to the calling thread's Looper. The
     * Handler is not returned, so this call can't be cancelled; setTimeoutR is the cancellable
     * form.
     */
    public static void setTimeout(final timeoutCallback cb, int msec) {
        final Handler h = new Handler();
        h.postDelayed(new Runnable(){
                public void run(){
                    cb.runCallback();
                }
            }, msec);
    }
    /**
     * Works like setTimeout but posts on h when given, or on a new Handler, and returns it so
     * clearTimeout can cancel. Several calls can share one Handler, e.g. h = setTimeoutR(h, cb,
     * 500).
     */
    public static Handler setTimeoutR(Handler h, final timeoutCallback cb, int msec) {
        if (h == null) {
            h = new Handler();
        }
        h.postDelayed(new Runnable(){
                public void run(){
                    cb.runCallback();
                }
            }, msec);
        return h;
    }
    public static void clearTimeout(Handler h) {
        if (h != null) {
            // Passing null removes every pending runnable and message on h, so all callbacks
            // posted through a shared Handler are cancelled together.
            h.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Prefixes the message with a local timestamp and appends it as a line to AppInfo.logInfo,
     * which writeLog later saves. The same text is also sent to the Crashlytics log.
     */
    public static void updateLog(String log) {
        Date date = new Date();
        log = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date) + ": " + log;
        // ajaxAsync calls this from worker threads, so the string append is locked on Util.class
        // to stop concurrent lines from overwriting each other.
        synchronized (Util.class) {
            AppInfo.logInfo += log + "\n";
        }
        FirebaseCrashlytics.getInstance().log(log);
    }

    /**
     * Returns json[key] as a string. It returns defaultValue when json is null or the key is
     * missing or can't be converted; a JSONException is only printed.
     */
    public static String getJSONString(JSONObject json, String key, String defaultValue) {
        String ret = defaultValue;
        try {
            if (json != null) ret = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Uses the same fallback rules as getJSONString. org.json converts numeric values and numeric
     * strings, so a stored "12" reads as 12.
     */
    public static int getJSONInt(JSONObject json, String key, int defaultValue) {
        int ret = defaultValue;
        try {
            if (json != null) ret = json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Reads the value as a double and narrows it to float, falling back to defaultValue like the
     * other getters.
     */
    public static float getJSONFloat(JSONObject json, String key, float defaultValue) {
        float ret = defaultValue;
        try {
            if (json != null) ret = (float)json.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }    
    /**
     * Falls back to defaultValue when json is null or the key is missing or not a boolean.
     */
    public static boolean getJSONBoolean(JSONObject json, String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            if (json != null) ret = json.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

	/**
	 * Result of resizeImage: the size of the written image, swapped for EXIF orientations 5 to 8,
	 * and its file path in URL. valid is true only when LibJPEG compressed the real bitmap;
	 * failures use (0, 0, "", false).
	 */
	public static class resizeOutParams {
		public int width        = 0;
		public int height       = 0;
		public String URL       = "";
		public boolean valid    = false;
		
		// Creator
		public resizeOutParams(int w, int h, String url, boolean b) {
			width = w;
			height = h;
			URL = url;
			valid = b;
		}
	}
	
	/**
	 * Resize specific image
	 * 
	 * @param tmpPath local path or url of the image
	 * @param tmpOrientation
	 * @param keepImageOri
	 * @return ResizeOutParams
	 */
    public static resizeOutParams resizeImage(String tmpPath, int tmpOrientation, boolean keepImageOri){
        // Resizes a local or remote image into AppInfo.appPath/<product>-imageDB; a URL is first
        // downloaded there with a progress toast, then treated as a local file. The image is
        // decoded with a power-of-two sample size plus density scaling, so its longest side comes
        // out near AppInfo.sizeMax, and written with LibJPEG. An "-ori" copy of the source can be
        // kept beside it. A second decode, sized on the short side, writes a thumbnail with an
        // AppInfo.filterType[0] suffix. Each decode is tried up to AppInfo.retryNum times.
        System.gc();
        String tmpImageBase             = AppInfo.appPath;
        // ProductInfo.curProduct must be set; its name picks the folder, so each product keeps its
        // own image files.
        String tmpProductPath           = ProductInfo.curProduct.productName;
        String imageDBPath              = tmpProductPath + "-imageDB"; 
        int tmpQuality                  = AppInfo.thumbIQ;
        int tmpSizeMax                  = AppInfo.sizeMax;
        int tmpThumbSize                = AppInfo.sizeMaxThumb;
        // Number of decode attempts per pass. A value of 0 skips both passes and makes the result
        // invalid.
        int tmpProcessTimes             = AppInfo.retryNum;

        BitmapFactory.Options tmpOptions    = new BitmapFactory.Options();
        // Pixels are decoded as full 32-bit ARGB without dithering, with quality preferred over
        // speed.
        tmpOptions.inPurgeable              = true;
        tmpOptions.inInputShareable         = true;
        tmpOptions.inPreferredConfig        = Bitmap.Config.ARGB_8888;
        tmpOptions.inPreferQualityOverSpeed = true;
        tmpOptions.inDither                 = false;  
		try {
			// Sets inNativeAlloc through reflection because BitmapFactory.Options declares no
			// public field of that name. Where the runtime lacks it, the exceptions are printed
			// and decoding continues normally.
			tmpOptions.getClass().getField("inNativeAlloc").setBoolean(tmpOptions, true); 
		} 
		catch (IllegalAccessException e) {	
			e.printStackTrace(); 
		} 
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
        
    	try{
			if(tmpPath.contains("http://") || tmpPath.contains("https://")){
				// runOnUiThread builds the toast on the UI thread, whichever thread called
				// resizeImage. The format string takes the download percentage, starting at 0.
				Main.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						AppInfo.downloadToast = Toast.makeText(Main.mContext, 
								String.format(Locale.US, WordingModels.wordingCurrent.alert_downloading, 0), 
								Toast.LENGTH_LONG);
						AppInfo.downloadToast.getView().setBackgroundDrawable((Main.mContext.getResources().getDrawable(R.drawable.toast_background)));
						TextView text = (TextView) AppInfo.downloadToast.getView().findViewById(android.R.id.message);
						text.setTextColor(Color.WHITE);
						AppInfo.downloadToast.show();
					}
				});

	    		// break download leaves this block early, skipping the download but still
	    		// cancelling the toast. tmpPath then still holds the URL, so opening it below
	    		// throws and the method returns an invalid result.
	    		download: try{
	    			// Download the image into the image folder
	    			String urlString = removeGooglePhotoTag(tmpPath);
	    			String imgPath = tmpImageBase + "/" + imageDBPath;
	    			File imageDB = new File(imgPath);
	    			String filename = "netimgpfx";
	    			boolean is_google_photo = tmpPath.contains(AppInfo.GooglePhotoTagS) ?  true : false;
	    			// The fetched URL has the Google Photos tag suffix removed, but the file name
	    			// is taken from the tagged tmpPath. A tagged path carries the item's file name
	    			// between the start tag and the last '|'. For example, base + "=d" + tagStart
	    			// + "IMG_1.jpg|image/jpeg" + tagEnd gives "netimgpfxIMG_1.jpg".
	    			if(is_google_photo && tmpPath.contains(AppInfo.GooglePhotoTagE)){ /* Google photo */
	    				int p_i = tmpPath.lastIndexOf("|");
	    				int ss_i = tmpPath.lastIndexOf(AppInfo.GooglePhotoTagS) + AppInfo.GooglePhotoTagS.length();
	    				filename += tmpPath.substring(ss_i, p_i);
	    			}
	    			else{
	    				// Other URLs use their last path segment without the query string; for
	    				// example ".../p/photo.jpg?x=1" gives "netimgpfxphoto.jpg".
	    				filename += tmpPath.substring(tmpPath.lastIndexOf("/")+1);
	    				if(filename.contains("?")){
	    					filename = filename.substring(0, filename.indexOf("?"));
	    				}
	    			}

	    			boolean tmpExist = false;
	    			tmpExist = imageDB.exists();
	    			if(!tmpExist) {
	    				if(!imageDB.mkdirs()){
	    					break download;
	    				} 
	    			}

	    			boolean isInstagram = urlString.contains(AppInfo.InstagramHeader);
	    			URL myFileUrl = null;
	    			InputStream is = null;
	    			// For Instagram, a HEAD request with redirects turned off checks the full-size
	    			// variant of the URL. Only a direct 200 switches to that variant; any other
	    			// status or exception keeps the original URL.
	    			if(isInstagram){ // Instagram images

	    				// Prefer the full size image when the server has it
	    				try {
	    					HttpURLConnection connection 	= (HttpURLConnection) new URL(urlString.replace(AppInfo.InstagramStandardHeader, AppInfo.InstagramFullHeader).replace(AppInfo.InstagramStandardHeaderPfx, AppInfo.InstagramFullHeaderPfx)).openConnection();
	    					try{
	    						connection.setInstanceFollowRedirects(false);
	    						connection.setRequestMethod("HEAD");
	    						// full size image found
	    						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
	    							myFileUrl = new URL(urlString.replace(AppInfo.InstagramStandardHeader, AppInfo.InstagramFullHeader).replace(AppInfo.InstagramStandardHeaderPfx, AppInfo.InstagramFullHeaderPfx));
	    						}
	    						// otherwise the original url
	    						else{
	    							myFileUrl = new URL(urlString);
	    						}
	    					}
	    					catch (Exception e) {	
	    						myFileUrl = new URL(urlString);
	    					}
	    					finally{
	    						if (connection != null) connection.disconnect();
	    					}
	    				}
	    				catch(IOException e){
	    					// An IOException while opening the probe connection abandons the
	    					// download instead of falling back to the original URL.
	    					e.printStackTrace();
	    					break download;
	    				}
 	    			}
	    			else{
	    				myFileUrl = new URL(urlString);
	    			}

	    			HttpURLConnection connection = (HttpURLConnection) myFileUrl.openConnection();
	    			try {
		    			connection.setDoInput(true);
		    			connection.connect();
		    			// Content-Length is -1 when the server omits it. The value becomes part of
		    			// the file name, e.g. "netimgpfxphoto.jpg-48213", so downloading the same
		    			// bytes again overwrites the same file.
		    			final int size = connection.getContentLength();
		    			File followImage = new File(tmpImageBase + "/" + imageDBPath + "/" + filename + "-" + size);
		    			is = connection.getInputStream();

		    			try {
		    				followImage.createNewFile();

		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}

		    			FileOutputStream f = new FileOutputStream(followImage); 
		    			try {
		    			// Copies in 10 KiB chunks and posts a progress update to the UI after each
		    			// chunk.
		    			byte[] buffer = new byte[1024*10];

		    			long charReadTotal = 0;
		    			int charReadProcessed = 0;
		    			
		    			while ((charReadProcessed = is.read(buffer)) != -1) { 
		    				
		    				charReadTotal += charReadProcessed;
		    				final long finalCharReadTotal = charReadTotal;
		    				Main.mActivity.runOnUiThread(new Runnable() {
		    					public void run() {
		    						// Progress is bytes read × 100 / Content-Length, so 24,000 of
		    						// 48,000 bytes shows 50; without a known length the toast
		    						// stays at 0. The text is reset only when the percentage
		    						// changes. A toast that has already timed out is replaced by a
		    						// new one.
		    						if(size > 0 && AppInfo.downloadToast != null){
	    		    					String newToastString = ((TextView) AppInfo.downloadToast.getView().findViewById(android.R.id.message)).getText().toString();
	    		    					String targetString = String.format(Locale.US, WordingModels.wordingCurrent.alert_downloading, (int)(finalCharReadTotal * 100 / size));
	    		    					
	    		    					if(!newToastString.equals(targetString)){
	    			    					AppInfo.downloadToast.setText(String.format(Locale.US, WordingModels.wordingCurrent.alert_downloading, (int)(finalCharReadTotal * 100 / size)));
		    		    					if(!AppInfo.downloadToast.getView().isShown()){
	                                            if (AppInfo.downloadToast != null) AppInfo.downloadToast.cancel();
	                                            AppInfo.downloadToast = null;
				    		    				AppInfo.downloadToast = Toast.makeText(Main.mContext,
				    								targetString, 
				    								Toast.LENGTH_LONG);
				    		    				AppInfo.downloadToast.getView().setBackgroundDrawable((Main.mContext.getResources().getDrawable(R.drawable.toast_background)));
				    		    				TextView 	text = (TextView) AppInfo.downloadToast.getView().findViewById(android.R.id.message);
				    		    				text.setTextColor(Color.WHITE);
				    		    				AppInfo.downloadToast.show();
		    		    					}
	    		    					}
		    						}
		    					}
		    				});

		    				f.write(buffer, 0, charReadProcessed); 
		    			} 

		    			} finally {
		    				// The nested finally closes the file output even when closing the
		    				// network stream throws.
		    				try {
		    					is.close();
		    				} finally {
		    					f.close();
		    				}
		    			}

		    			// From here on tmpPath names the downloaded file, so the rest of the
		    			// method works on a local copy.
		    			tmpPath = tmpImageBase + "/" + imageDBPath + "/" + filename + "-" + size;
		    			// A downloaded image always keeps its original copy
		    			keepImageOri = true;
	    			}
	    			finally {
	    				connection.disconnect();
	    			}

				}
	    		catch(IOException e){
	    			e.printStackTrace();
	    		}

	    		// Runs after every download attempt, successful or not, so no progress toast stays
	    		// on screen.
	    		Main.mActivity.runOnUiThread(new Runnable() {
					public void run() {

						if (AppInfo.downloadToast != null) AppInfo.downloadToast.cancel();
						AppInfo.downloadToast = null;
					}
				});
			}
	
			
			/* Get Dims 
			 * 
			 */
			boolean mIsset   = false;
			// A missing file throws FileNotFoundException here. It is caught at the end of the
			// method and returned as an invalid result.
			File tmpFile = new File(tmpPath);
			FileInputStream fis = new FileInputStream(tmpFile);
			// The same descriptor serves the bounds decode and both full decodes. This relies on
			// decodeFileDescriptor leaving the file position where it was.
			FileDescriptor fds = fis.getFD();
			// Keeps only the last path segment: the first substring still includes the leading
			// '/', and the second drops it.
			String filename = tmpPath.substring(tmpPath.lastIndexOf("/"));
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			int oriHeight = 0;
			int oriWidth = 0;
			tmpOptions.inSampleSize = 1;
			tmpOptions.inJustDecodeBounds = true;
			// The bounds-only decode fills outWidth and outHeight without pixels; a file that
			// can't be decoded reports -1 for both.
			BitmapFactory.decodeFileDescriptor(fds, null, tmpOptions);
			oriWidth = tmpOptions.outWidth;
			oriHeight = tmpOptions.outHeight;
			int oriSidePix = oriWidth > oriHeight ? oriWidth : oriHeight;
			
			int reSampleSize = 1;
			// The larger of the target size and the longest side, used as the source density so an
			// image smaller than sizeMax is never enlarged.
			int tmpSIDE = tmpSizeMax > oriSidePix ? tmpSizeMax : oriSidePix;
			int tmpDensity = 0;
		     
	     /*
	      * Target Image
	      */
			 reSampleSize = 1;
		     // Doubles the sample size while half the current side still reaches sizeMax. Longest
		     // side 3000 with sizeMax 1000: sample 2 gives 1500, and density 3000 to 2000 scales
		     // it to 1000. Longest side 4000: sample 4, density 4000 to 4000, result 1000. Longest
		     // side 800: sample 1, density 1000 to 1000, so it stays 800.
		     for ( int max = oriSidePix/2; max >= tmpSizeMax; max = max/2) {
		    	 reSampleSize *= 2;
		     }
		     tmpDensity =tmpSIDE;
		     tmpOptions.inSampleSize = reSampleSize;
		     tmpOptions.inJustDecodeBounds = false;
		     tmpOptions.inScaled = true;
		     tmpOptions.inDensity = tmpDensity;
			 tmpOptions.inTargetDensity = tmpSizeMax * tmpOptions.inSampleSize;
			 
			 Bitmap mBitmap = null;
			 String tmpPathFinal = "";
			 String tmpPathFinalBase = "";
			 File imageDB;
			 String tmpImgRSName = "";
			 int width = 0;
			 int height = 0;
			 boolean tmpExist = false;
			 boolean resizeSuccess = false;
			 resizeOutParams params = null;
			 
			 // Each pass retries only a failed decode, meaning a null bitmap or an exception. A
			 // decoded bitmap is written once and ends the loop.
			 for (int j=0; j<tmpProcessTimes; j++) {
				 try{
					try {
						mBitmap = BitmapFactory.decodeFileDescriptor(fds, null, tmpOptions);
					} 
					catch (Exception e) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Util.updateLog(sw.toString());
						mBitmap = null;
					}
					// Resize OK, then save and break;
					if(mBitmap != null){
						// The output name is the source file name, a "-", and the source length in
						// bytes, e.g. "photo.jpg-48213". A downloaded file already ending in
						// "-48213" becomes "netimgpfxphoto.jpg-48213-48213".
						tmpImgRSName = filename + "-" + tmpFile.length() ;
						imageDB = new File(tmpImageBase + "/" + imageDBPath);
						tmpPathFinalBase = tmpImageBase + "/" + imageDBPath + "/" + tmpImgRSName;
						// The path and the base are the same string; the base later gets the
						// "-ori" and thumbnail suffixes.
						tmpPathFinal = tmpImageBase + "/" + imageDBPath + "/" + tmpImgRSName;
						FileOutputStream fileOut;
						File outputFile = new File(tmpPathFinal);
						// A later pass names its output after the length of this file
						tmpFile = outputFile;

						// create the image folder when missing
						tmpExist = false;
						tmpExist = imageDB.exists();
						if(!tmpExist) {
							if(!imageDB.mkdirs()){
								// counted as done although nothing was written, the result stays null
								resizeSuccess = true;
								continue;
							} 
						}
						// Copy Ori
						if(keepImageOri){
							// Saves an unchanged copy of the source next to the output as
							// "<output>-ori" before the output is rewritten.
							Util.copyFile(tmpPath, tmpPathFinalBase +"-ori");
						}
						
				        try {
				        	// Deleting and recreating the file clears whatever an earlier resize
				        	// of the same source left in it.
				        	if(outputFile.exists()){
				        		outputFile.delete();
				        	}
							outputFile.createNewFile();
					    } catch (IOException e) {
					        e.printStackTrace();
					    }
						
						try {
							fileOut = new FileOutputStream(outputFile); 
							
							// LibJPEG.compress reports [status, width, height]. Status 1 marks
							// success, and the two sizes are what the result carries.
							int[] compressInfo = LibJPEG.compress(mBitmap, tmpQuality, fileOut);
							
							mIsset = compressInfo[0] == 1;
							width = compressInfo[1];
							height = compressInfo[2];

							// fall back to a blank bitmap when the compression failed
							if(!mIsset){
								System.gc();
								// Sizes below 1 become 2, so the placeholder bitmap always has a
								// valid size. The placeholder overwrites the same output file, and
								// mIsset keeps the result marked invalid.
								if(width <= 0) width = 2;
								if(height <= 0) height = 2;
							
								mBitmap = null; 
								mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								fileOut = new FileOutputStream(outputFile); 		
								mBitmap.compress(Bitmap.CompressFormat.JPEG, tmpQuality, fileOut);
							}
							
							// True exactly for tmpOrientation 5 to 8, where ((o - 1) >> 2) is 1: 6
							// gives 5 >> 2 = 1, while 3 gives 2 >> 2 = 0 and 9 gives 8 >> 2 = 2.
							// Those EXIF codes turn the image a quarter turn, so the reported
							// width and height are swapped.
							boolean isSwitch = ((tmpOrientation - 1)>>2) == 1;
							if(isSwitch){
								int tmp = width;
								width   = height;
								height  = tmp;
							}
							fileOut.close();
							if (mBitmap != null && !mBitmap.isRecycled()) {
								mBitmap.recycle();
							}
							System.gc();
						} catch (FileNotFoundException e1) {
							// An output file that can't be opened ends the whole resize with an
							// invalid result.
							e1.printStackTrace();
							System.gc();
							fis.close();
							return new resizeOutParams(0, 0, "", false);
						}
						
						// Carries the possibly swapped size, the final path, and whether the real
						// bitmap was encoded.
						params = new resizeOutParams(width, height, tmpPathFinal, mIsset);
						resizeSuccess = true;
						break;
					}
					continue;
	    		}
	    		catch(IOException e){
	    			// Any other I/O error during the pass closes the source stream and ends with
	    			// an invalid result.
	    			e.printStackTrace();
	    			System.gc();
	    			fis.close();
	    			return new resizeOutParams(0, 0, "", false);
	    		}
			}
			
			int reThumbSizeFinal = 0;
			// The thumbnail is sized on the shorter side of the original, unlike the main image,
			// which uses the longer side.
			int sourceSize       = oriWidth >= oriHeight ? oriHeight: oriWidth;

	 			reThumbSizeFinal = tmpThumbSize;
	 			// The larger of the thumbnail target and the short side, used as the source
	 			// density so a small image is not enlarged.
	 			int reThumbSizeFinalSide = reThumbSizeFinal > sourceSize ? reThumbSizeFinal : sourceSize;
	 		
	 		/*
	 		 * Thumb Image
	 		 */
	 		BitmapFactory.Options tmpThumbOption             = tmpOptions;
	 		int SampleTimes       = 1;
	 		int THUMB_Side        = (reThumbSizeFinalSide);
	 		int THUMB_Size        = (reThumbSizeFinal);
	 			
	 		SampleTimes = 1;
		    // Same doubling rule, applied to the short side. With a short side of 3000 and a
		    // thumbnail size of 300, the halvings 1500, 750 and 375 give a sample of 8 and 187
		    // stops the loop. Sampling yields 375, and density 3000 to 2400 scales it to 300.
		    for ( int max = sourceSize/2; max >= THUMB_Size; max = max/2) {
		    	SampleTimes *= 2;
		    }
		    tmpDensity = THUMB_Side;
		    // tmpThumbOption is the same Options object as tmpOptions, reconfigured in place now
		    // that the main pass is finished.
		    tmpThumbOption.inSampleSize   = SampleTimes;
		    tmpThumbOption.inJustDecodeBounds = false;
		    tmpThumbOption.inScaled       = true;
		    tmpThumbOption.inDensity     = tmpDensity;
			tmpThumbOption.inTargetDensity =  THUMB_Size* tmpThumbOption.inSampleSize;

			mBitmap = null;
			FileOutputStream fileOut_t = null;
			boolean thumbSuccess = false;
			for (int t_j=0; t_j<tmpProcessTimes; t_j++) {
				try{
					try {
						// Decodes from the original source descriptor, not from the resized output
						// written above.
						mBitmap = BitmapFactory.decodeFileDescriptor(fds, null, tmpThumbOption);
					} 
					catch (Exception e) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Util.updateLog(sw.toString());
						mBitmap = null;
					}
					if(mBitmap != null){
						// Thumbnail path: the main output path plus "-" and the first entry of
						// AppInfo.filterType.
						String tmpPathFinalShow = tmpPathFinalBase + "-" + AppInfo.filterType[0];
						// create the image folder when missing
						tmpExist = false;
						imageDB = new File(tmpImageBase + "/" + imageDBPath);
						tmpExist = imageDB.exists();
						if(!tmpExist) {
							if(!imageDB.mkdirs()){
								// counted as done although nothing was written
								thumbSuccess = true;
								continue;
							} 
						}
					
						File outputFile_t = new File(tmpPathFinalShow);
						// Any old thumbnail is removed first, so the file holds only this run's
						// output.
						if(outputFile_t.exists()){
			        		outputFile_t.delete();
			        	}
				        try {
				        	
							outputFile_t.createNewFile();
					    } catch (IOException e) {
					        e.printStackTrace();
					    }
						
						try {
							fileOut_t = new FileOutputStream(outputFile_t); 
							
							int[] compressInfo = LibJPEG.compress(mBitmap, tmpQuality, fileOut_t);
							
							mIsset = compressInfo[0] == 1;
							if(!mIsset){
						        mBitmap = null;
						        System.gc();
								// The placeholder uses the size LibJPEG reported, raised to at
								// least 2×2.
								mBitmap = Bitmap.createBitmap(Math.max(compressInfo[1], 2), Math.max(compressInfo[2], 2), Bitmap.Config.ARGB_8888);
								fileOut_t = new FileOutputStream(outputFile_t); 		
								mBitmap.compress(Bitmap.CompressFormat.JPEG, tmpQuality, fileOut_t);
							}
							
							
							fileOut_t.close();
							if (mBitmap != null && !mBitmap.isRecycled()) {
								mBitmap.recycle();
							}
							System.gc();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							System.gc();
							fis.close();
							return new resizeOutParams(0, 0, "", false);
						}
												
						thumbSuccess = true;
						break;
					}
					else{
						continue;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					System.gc();
					fis.close();
					return new resizeOutParams(0, 0, "", false);
				}
			}
			
			
			fis.close();
			// Both passes must have finished; otherwise the shared invalid result is returned.
			if(resizeSuccess && thumbSuccess){
				return params;
			}
			else{
				System.gc();
				return new resizeOutParams(0, 0, "", false);
			}
		}
		catch(IOException e){
			// Reached by a failed download, an unreadable source, or an I/O error outside the
			// retry loops.
			e.printStackTrace();
			System.gc();
			return new resizeOutParams(0, 0, "", false);
		}
	
	}	

    /**
     * Copy file
     * @param src : src file path
     * @param dst : dst file path
     */
    public static void copyFile(String src, String dst) {
        // Copies src to dst byte for byte through a 1 KiB buffer, replacing dst. Any I/O error is
        // printed but not reported, so the caller can't tell a partial or missing copy from a good
        // one.
        File srcFile = new File(src);
        File dstFile = new File(dst);

        try {
            InputStream is = new FileInputStream(srcFile);
            OutputStream os = null;
            try {
                os = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at the end of the file, and the > 0 test ends the loop there.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            } finally {
                // The nested finally closes the output even when closing the input throws.
                try {
                    is.close();
                } finally {
                    if (os != null) os.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide softkeyboard
     */
    public static void dismissKeyboard() {
        // Without a focused view there is no window token, so nothing is hidden.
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
        // A network that is still connecting counts as online.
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
        // Removes the named product's image folder and the upload folder under the app's data
        // directory.
        String baseDir = Main.mContext.getApplicationInfo().dataDir;
        deleteRecursive(new File(baseDir + "/" + name + "-imageDB"));
        deleteRecursive(new File(baseDir + "/upload"));
    }

    /**
     * Delete directory
     * @param file : directory
     */
    static void deleteRecursive(File file) {
        // Children are removed first because File.delete fails on a folder that still has entries.
        // A missing path does nothing.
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
        // Joins entries as key=value pairs with '&' in the map's iteration order, without
        // URL-encoding. For example {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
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
            // The bytes come from the platform default charset, so for non-ASCII input the hash
            // depends on that charset.
            m.update(str.getBytes());
            // BigInteger(1, ...) reads the digest as a positive number, and %032x pads with
            // leading zeros, so the result always has 32 lowercase hex digits.
            String hash = String.format("%032x", new BigInteger(1, m.digest()));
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
    public static int dpToPx(int dp) {
        try {
            DisplayMetrics displayMetrics = Main.mContext.getResources().getDisplayMetrics();
            // Scales by densityDpi / 160: 10 dp at 480 dpi gives 30 px, and 10 dp at 420 dpi gives
            // 26.25, rounded to 26.
            int px =  Math.round((float)dp * ((float)displayMetrics.densityDpi / 160));
            return px;
        }
        catch (Exception e) {
            // Without usable display metrics the value is doubled, which is the factor for 320
            // dpi.
            return dp * 2;
        }
    }

    /**
     * Update navigation bar badge
     */
    public static void updateBadge() {
        // For a signed-in user the badge count comes from the server. A flag of 0 stores num and
        // redraws the bar; other flags, unparsable bodies and network failures leave the badge as
        // it is. When signed out, the badge is reset to 0 at once.
        if (Main.localStorage.getBoolean("userLogin", false)) {
            Map<String, String> postData = new HashMap<String, String>(4);
            postData.put("umail", Main.localStorage.getString("userEmail", "").trim());
            postData.put("upwd", Main.localStorage.getString("userPassword", ""));
            // Fixed request fields: app "0" and a version string of "DROID_#_" plus the app
            // version.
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
            // Integer.parseInt accepts an optional sign, so "-5" and "+5" both count. null,
            // blanks, decimals and values outside the int range give false.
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
        // Returns the index of the first country whose abbr equals the argument. Without a match
        // it returns the index of the "US" entry, or 0 when there is none; for example [JP, US,
        // TW] with "KR" gives 1.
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
        // Returns the index of the first district named strName, or 0 when none matches, which
        // looks the same as a match on the first entry.
        int result = 0;
        for (int i = 0; i < AppInfo.supportCountryInfo.district.size(); i++) {
            if (AppInfo.supportCountryInfo.district.get(i).name.equals(strName)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the index of the first matching post code, or -1 when none matches.
     */
    public static int findPostCodeIndex(String code) {
        int i;
        for (i = 0; i < AppInfo.supportPostCodeInfo.postCode.size(); i++) {
            if (AppInfo.supportPostCodeInfo.postCode.get(i).code.equals(code)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Restores the saved address list into the AddressModels singleton. The stored text is Gson
     * JSON followed directly by the active id, as saveAddressList writes it, and it is split after
     * its last ']'. For example "[...]2" gives the JSON "[...]" and activeId 2. A tail that isn't
     * an integer throws NumberFormatException out of this method.
     */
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

            // When Gson yields null, the current singleton is returned unchanged; otherwise the
            // parsed list becomes the new singleton.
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
            // When nothing is stored yet, a freshly reset singleton is returned.
            result = AddressModels.resetInstance();
        }

        return result;
    }

    public static void saveAddressList(AddressModels address) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(address);
        // The active id is appended straight after the JSON with no separator, which is the format
        // loadAddressList splits on. apply() saves asynchronously.
        Main.localStorageW.putString("AddressList", jsonText + address.activeId).apply();
    }

    /**
     * Uses the same storage format and singleton handling as loadAddressList, for the payment list
     * under "PaymentList".
     */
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
        // Uses the same JSON-plus-active-id format as saveAddressList.
        Main.localStorageW.putString("PaymentList", jsonText + payment.activeId).apply();
    }

    /**
     * Send a usage log to the server
     * @param page : information provided on page
     * @param action : the specific type of action occurred to the information
     */
    public static void NewLog(String page, String action) {
        // Logs usage with no image count or amount; all three public variants go through
        // NewLogCore.
        NewLogCore(page, action, 0, 0);
    }

    public static void NewLogImg(String page, String action, int img) {
        NewLogCore(page, action, img, 0);
    }

    public static void NewLogFull(String page, String action, float amount) {
        NewLogCore(page, action, 0, amount);
    }

    /**
     * Posts one usage event when AppInfo.sendNewLog is on and ignores every outcome. The version
     * drops its dots, so "2.3.1" becomes "231". amount is sent through Float.toString, so 0
     * becomes "0.0".
     */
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

    /**
     * Gets Google photo access by one of three routes. With the Photos API and Google Sign-In
     * enabled, sign-in runs only when no token is held, and an existing token just clears
     * AppInfo.getAuthTokenInProcess. On API 23 to 25 the GET_ACCOUNTS permission is requested
     * through Dexter before accessPicasaCore runs. On other versions accessPicasaCore runs
     * directly.
     */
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
                    // A denial ends the pending sign-in. A permanent denial also offers to open
                    // this app's system settings page, the only place the permission can still be
                    // granted.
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
                    // Goes straight on to the system prompt without showing a rationale of its
                    // own.
                    token.continuePermissionRequest();
                }
            }).check();
        }
        else {
            accessPicasaCore();
        }
    }

    public static void accessPicasaCore() {
        // Picks the OAuth scope: read-only Photos Library access when the Photos API is enabled,
        // the older Picasa feed otherwise.
        String scope = (AppInfo.useGooglePhotoApi) ? "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly" : "oauth2:http://picasaweb.google.com/data/";

        final Bundle bundle = new Bundle();
        final AccountManager accountManager = AccountManager.get(Main.mContext);
        // Asks the account manager for a token of a "com.google" account, passing the activity so
        // the system can show its account chooser and consent screens. The callback clears the
        // in-process flag first and stores the token when one is present. It logs the account
        // email through NewLog only when it differs from the saved GOOGLE_EMAIL. Any failure,
        // including the user cancelling, is swallowed and leaves the stored token untouched.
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
        // Runs ajaxAsyncCloudAlbum and maps its result the same way ajax does. The task reads the
        // first argument as the access token and the second as the source: "Google" selects
        // Google, and any other value selects Instagram.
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

            // The executor choice and callback mapping mirror ajax.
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
        // Finishes act, then relaunches the package's launch activity with CLEAR_TOP and NEW_TASK
        // so it starts at the top of a task.
        act.finish();

        Intent mStartActivity = act.getBaseContext().getPackageManager().getLaunchIntentForPackage(act.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(mStartActivity);
    }

    /**
     * Signs in to Facebook with read permissions, then fetches the user's email and names through
     * a Graph "me" request. A new, non-empty email is saved as FB_EMAIL and logged together with
     * the name. AppInfo.getAuthTokenInProcess is cleared on completion, on cancel and on error.
     */
    public static void accessFB() {
        LoginManager.getInstance().registerCallback(Main.mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                        String name = "", firstname = "", email = "";

                        try {
                            // If the Graph call failed and object is null, the exception is caught
                            // and the fields stay empty, so nothing is saved.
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

    /**
     * Shows Instagram's OAuth page in a WebView inside an AlertDialog. The legacy API returns the
     * token in the redirect URL; the new API returns a code, which getInstagramToken exchanges.
     * The dialog appears once the first page finishes loading. It closes when the redirect
     * arrives, an error occurs, or a code is obtained. The three state flags are reset here so
     * each attempt starts clean.
     */
    public static void accessIG() {
        Main.mSpinner.start();

        AppInfo.InstagramError = false;
        AppInfo.InstagramLoad = false;
        AppInfo.InstagramGetCode = false;

        final AlertDialog alert = new AlertDialog.Builder(Main.mActivity).create();

        WebView webView = new WebView(Main.mActivity) {
            @Override
            public boolean onCheckIsTextEditor() {
                // Reporting a text editor lets the soft keyboard open for the login form inside
                // the dialog.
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

                // In the new flow the spinner keeps running after a code is found, because the
                // token exchange stops it later.
                if (!AppInfo.InstagramNewApi || !AppInfo.InstagramGetCode) {
                    Main.mSpinner.stop();
                }

                if (!alert.isShowing()) {
                    alert.show();
                }

                // Closes the dialog once a page at the redirect URL loads, an error has been
                // recorded, or a new-flow code has been captured.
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
                // Only main-frame errors count, so a failing image or script on the page is
                // ignored.
                if (!req.isForMainFrame()) return;
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppInfo.InstagramLoad = true;

                // These branches act only while the dialog is showing. In the legacy flow, the
                // token is everything after the first '=' of the redirect URL.
                if (!AppInfo.InstagramNewApi && url.indexOf(AppInfo.InstagramRedirectURL) == 0 && alert.isShowing()) {
                    AppInfo.getAuthTokenInProcess = false;
                    AppInfo.InstagramAuthToken = url.substring(url.indexOf("=") + 1);
                } else if (AppInfo.InstagramNewApi && url.indexOf(AppInfo.InstagramRedirectURLNew) == 0 && alert.isShowing()) {
                    // In the new flow, the code is the text after the first '=' minus the last two
                    // characters; for example "...?code=AB12#_" gives "AB12".
                    String code = url.substring(url.indexOf("=") + 1, url.length() - 2);
                    AppInfo.InstagramGetCode = true;
                    getInstagramToken(code);
                } else {
                    // Other pages load in the same WebView. Returning true tells the WebView not
                    // to handle the URL itself.
                    view.loadUrl(url);
                }

                return true;
            }
        });

        alert.setView(webView);

        // Closing the dialog by hand also ends the pending sign-in, so another attempt can start.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppInfo.InstagramLoad = true;
                AppInfo.getAuthTokenInProcess = false;
                dialog.dismiss();
            }
        });
    }

    /**
     * Trades the authorization code for a token with a form post; ajaxAsync sends this exact URL
     * URL-encoded and without the extra locale field. A returned token goes on to
     * changeToLongLiveToken, which also stops the spinner. A reply without a token, or one that
     * can't be parsed, stores an empty token. Timeouts and errors only clear the in-process flag
     * and leave the stored token as it is.
     */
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
                        Main.mSpinner.stop();
                    }
                } catch (JSONException e) {
                    Util.setInstagramToken("");
                    Main.mSpinner.stop();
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

    /**
     * Swaps the short-lived token for a long-lived one using a GET, which ajaxAsync chooses for
     * this URL prefix, so the locale it adds to params is never sent. Any failure stores the
     * short-lived token instead, so a usable token is kept either way. complete stops the spinner.
     */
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

    /**
     * Stores the token, where an empty string means none, and ends the pending sign-in.
     */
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

            // Apps with several matching activities are listed once, by application label.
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
        // The last entry is the Copy marker; the adapter and the click handler both treat the last
        // index as Copy.
        list.add("Copy");

        AlertDialog.Builder builder = new AlertDialog.Builder(Main.mActivity);
        builder.setTitle(Util.getJSONString(AppInfo.appCaps, "app_msg_share_header", "Share with"));
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(Main.mActivity, R.layout.share_item, list.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                // When the marker is the only entry, index 0 goes to the copy branch.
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
                                    // A failed image load still shares the text.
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

    /**
     * Returns an sdk_key folder on shared storage, creating it if needed, or null when it can't be
     * created.
     */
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
            // Before API 19 there is no public Documents directory constant, so the folder is
            // built by hand. If it can't be made, the base becomes "" and the key folder resolves
            // to "/sdk_key".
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
        // null tells getPersistentKey and setPersistentKey to use the "uniqueId" preference
        // instead.
        return success ? keypath : null;
    }

    /**
     * Reads the first line of sdk_key/sdk0.key. A missing file or a read error gives "", and an
     * empty file gives null from readLine. The "uniqueId" preference is used only when the key
     * folder itself is unavailable.
     */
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

    /**
     * Writes key as the whole content of sdk0.key, replacing any previous key. Without a key
     * folder it logs the failure and stores the key in the "uniqueId" preference, which is where
     * getPersistentKey looks in that case.
     */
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

    /**
     * List adapter for the socialShare dialog. Every item except the last is a ResolveInfo shown
     * with its app label and icon; the last item is the Copy row.
     */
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
            // A new row is inflated for every position, and convertView is not reused.
            View row = inflater.inflate(layoutId, null);

            TextView name = (TextView) row.findViewById(R.id.share_item_name);
            ImageView img = (ImageView) row.findViewById(R.id.share_item_logo);

            // The last position, or a single-item list, shows the Copy label from appCaps with the
            // copy icon.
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

    /**
     * Creates the referral short link once per session: it runs only while AppInfo.branchShareLink
     * is empty and stores the generated URL asynchronously. The metadata carries this user's
     * uniqueId as sharerId. The locale is "JP" only when the saved country is JP, and "US"
     * otherwise. A link error is logged through NewLog.
     */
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

    /**
     * Reports the install to the reward endpoint and retries on timeout or error. retryNum counts
     * attempts, so a first call with 0 makes at most five requests.
     */
    public static void setInstallReward(final int retryNum) {
        if (retryNum >= 5) {
            return;
        }

        String rewardLocale = (!Main.localStorage.getString("localeCountry", "").equals("JP") ? "US" : "JP");
        // "1" only for a new user who arrived through a Referral campaign link from a different
        // sharer whose id starts with the same character as this user's id, e.g. "A123" with
        // sharer "A999". Otherwise "-1", e.g. with sharer "B999".
        String numOfUse = AppInfo.newUser && AppInfo.BranchParams.sharerId.length() > 0 && AppInfo.BranchParams.campaign.equals("Referral") && !AppInfo.uniqueId.equals(AppInfo.BranchParams.sharerId)
                && AppInfo.uniqueId.substring(0, 1).equals(AppInfo.BranchParams.sharerId.substring(0, 1)) ? "1" : "-1";
        // Existing users send an empty sharer id.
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
                // Any 200 reply counts as done, and the body is not checked.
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

    /**
     * Applies the three markup tags in place on a SpannableStringBuilder, one tag kind per pass.
     * Each opening tag has a fixed length: 22 characters for font, 20 for size, 8 for strike. For
     * each tag, the span is set over the opening tag and content. The closing tag is removed
     * before the opening one so the earlier index stays valid, and the builder shrinks the span to
     * the content. A missing closing tag gives end -1, and setSpan throws.
     */
    static public void parseHTML(String s, TextView view) {
        //HTML CODE: color[#xxxxxx] = <font color='#xxxxxx'>, size = <size ratio='#x.xx'>, strikeThrough = <strike>
        String tempStr = "";
        int i;

        SpannableStringBuilder spannedString = new SpannableStringBuilder(s);

        i = s.indexOf("<fon");
        while (i >= 0) {
            tempStr = s.substring(i, i + 22);
            // The colour is the 7 characters starting at '#', e.g. "#FF0000".
            String colorStr = tempStr.substring(tempStr.indexOf("#"), tempStr.indexOf("#") + 7);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorStr));
            int end = s.indexOf("</font>", i + 22);
            spannedString.setSpan(colorSpan, i, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannedString.replace(end, end + 7, "");
            spannedString.replace(i, i + 22, "");
            // s is refreshed after each removal so the next search sees the shortened text.
            s = spannedString.toString();
            i = s.indexOf("<fon");
        }

        i = s.indexOf("<siz");
        while (i >= 0) {
            tempStr = s.substring(i, i + 20);
            // The ratio is the 4 characters after '#'; for example "#1.50" gives 1.5.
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

    /**
     * When both Google Photos tags are present, drops everything from the last start tag onwards,
     * leaving the plain download URL. Other strings, including null, are returned unchanged.
     */
    static public String removeGooglePhotoTag(String url) {
        if (url != null) {
            if (url.contains(AppInfo.GooglePhotoTagS) && url.contains(AppInfo.GooglePhotoTagE)) {
                url = url.substring(0, url.lastIndexOf(AppInfo.GooglePhotoTagS));
            }
        }

        return url;
    }

    /**
     * Treats a status bar taller than the standard 24 dp as a sign of a notch. At 480 dpi the
     * standard is 72 px, so a 96 px bar returns true. A missing status_bar_height resource gives
     * 0, and so false.
     */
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

    /**
     * Used by socialShare to report that the chooser tap was handled.
     */
    public interface shareCallback {
        void complete();
    }

    /**
     * Sends a payment event report and ignores every result.
     */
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

    /**
     * Fetches the first page of a cloud source; props[0] is the access token and props[1] the
     * source. "Google" selects Google Photos or the Picasa album feed. Any other value selects the
     * Instagram media list, or the saved next-page URL. Only a connect timeout is set, and the
     * request uses the default GET. A non-200 reply gives state 1, and an exception gives state 2.
     */
    public static class ajaxAsyncCloudAlbum extends AsyncTask<String, Integer, ajaxResponse> {

        public interface AsyncResponse {
            void processFinish(ajaxResponse output);
            void processOnProgress(int progress);
        }
        /**
         * Receives the result on the UI thread through onPostExecute.
         */
        public ajaxAsyncCloudAlbum.AsyncResponse delegate = null;

        public ajaxAsyncCloudAlbum(ajaxAsyncCloudAlbum.AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected ajaxResponse doInBackground(String... props) {
            InputStream is = null;
            ajaxResponse response = new ajaxResponse("", -1, -1);
            try {
                URL url;
                HttpURLConnection conn;
                switch (props[1]) {
                    case "Google":
                        if (AppInfo.useGooglePhotoApi) {
                            String u = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=100";
                            // With the Photos API there are three cases. No saved page token and
                            // no auto-backup cover requests 100 media items. No page token but a
                            // cover requests the first 50 albums. A saved page token continues the
                            // album list from that point.
                            if(AppInfo.GoogleNextPagination.length() == 0){
                                if(AppInfo.GoogleAutoBackCover.length() == 0){
                                    u = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=100";
                                }
                                else{
                                    u = "https://photoslibrary.googleapis.com/v1/albums?pageSize=50";
                                }
                            }
                            else{
                                u = "https://photoslibrary.googleapis.com/v1/albums?pageSize=50&pageToken="+ AppInfo.GoogleNextPagination;
                            }
                            url = new URL(u);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("Authorization", "Bearer " + props[0]);
                        }
                        else {
                            url = new URL("https://picasaweb.google.com/data/feed/api/user/default?kind=album&deprecation-extension=true");
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("GData-Version", "3");
                            // The older feed needs the GData version header and OAuth-style
                            // authorization.
                            conn.setRequestProperty("Authorization", "OAuth " + props[0]);
                        }
                        break;
                    default:
                        // A saved InstagramNextURL continues paging. Otherwise the first page is
                        // requested from the legacy or the Graph endpoint, depending on
                        // InstagramNewApi.
                        if(AppInfo.InstagramNextURL.length() == 0) {
                            if(!AppInfo.InstagramNewApi)
                                url = new URL("https://api.instagram.com/v1/users/self/media/recent/?access_token=" + props[0]);
                            else
                                url = new URL("https://graph.instagram.com/me/media?fields=id,caption,media_type,media_url,children.media_url&access_token=" + props[0]);
                        }
                        else {
                            url = new URL(AppInfo.InstagramNextURL);
                        }
                        conn = (HttpURLConnection) url.openConnection();
                }
                try {
                    // Read data from response.
                    conn.setConnectTimeout(AppInfo.normalTimeout);
                    response.code = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK != response.code) {
                        response.state = 1;
                        response.response = "Connection error: " + conn.getResponseCode() + " " + conn.getResponseMessage();
                    } else {
                        is = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        try {
                            while ((line = reader.readLine()) != null) {
                                // Line breaks are kept here, unlike in ajaxAsync.
                                sb.append(line).append("\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        response.state = 0;
                        response.response = sb.toString();
                        // A media-items reply gets the marker "GOOGLECOVER" appended, so the
                        // caller can tell it apart from an album list.
                        if(url.toString().contains("https://photoslibrary.googleapis.com/v1/mediaItems")) {
                            response.response += "GOOGLECOVER";
                        }
                    }
                    if (is != null) is.close();
                } finally {
                    // Close connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                return response;
            } catch (Exception e) {
                response.state = 2;
                response.response = "Connection exception: " + e;
                return response;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            delegate.processOnProgress(progress[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ajaxResponse response) {
            delegate.processFinish(response);
        }
    }

    /**
     * Arguments for getBitmapFromURL: borderPath is the URL to download and fullPath is the local
     * file to write.
     */
    public static class downloadParam {
        String borderPath;
        String fullPath;
        public downloadParam(String borderPath,String fullPath){
            this.borderPath = borderPath;
            this.fullPath = fullPath;
        }
    }
    /**
     * Downloads one URL to a local file on a worker thread and reports progress and a success flag
     * to the delegate on the UI thread.
     */
    public static class getBitmapFromURL extends AsyncTask<downloadParam, Integer, Boolean>{
        public interface AsyncResponse {
            void processFinish(boolean output);
            void processOnProgress(int progress);
        }
        public getBitmapFromURL.AsyncResponse delegate = null;

        public getBitmapFromURL(getBitmapFromURL.AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected Boolean doInBackground(downloadParam... src)
        {
            try{
                String src0 = src[0].borderPath;

                // Makes sure appPath/borderDB exists; the downloaded data itself goes to fullPath.
                File file = new File(AppInfo.appPath + "/borderDB");
                boolean success = true;
                if (!file.exists()) {
                    success = file.mkdirs();
                }
                final String fullPath = src[0].fullPath;
                File f = new File(fullPath);

                if(success){
                    URL url = new URL(src0);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    try {
                        c.setDoInput(true);
                        c.connect();

                        // -1 when the server sends no length, and in that case no progress is
                        // published.
                        int fileLength = c.getContentLength();
                        InputStream is = c.getInputStream();

                        try {
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        FileOutputStream output = new FileOutputStream(f);
                        try {

                        byte[] buffer = new byte[10240];
                        long total = 0;
                        int len;

                        while ((len = is.read(buffer)) != -1) {
                            total += len;
                            if (fileLength > 0) {
                                // For example, 5,120 of 20,480 bytes publishes 25.
                                publishProgress((int) (total * 100 / fileLength));
                            }
                            output.write(buffer, 0, len);
                        }

                        } finally {
                            // The nested finally closes the file even when closing the network
                            // stream throws.
                            try {
                                is.close();
                            } finally {
                                output.close();
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.disconnect();
                        }
                    }
                }
                return true;
            } catch (IOException e){
                e.printStackTrace();
                // Any I/O failure reports false; a partly written file stays at fullPath.
                return false;
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            delegate.processOnProgress(progress[0]);
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            delegate.processFinish(result);
        }
    }
    /**
     * Paging arguments for getImage.
     */
    public static class customArgs{
        /**
         * Index into the internal (0) and external (1) MediaStore content URIs, used by the Camera
         * source.
         */
        int uriIndex;
        String bucketID;
        /**
         * Zero-based offset of the first item to load. The Picasa feed adds 1 to it, and the
         * Instagram carousel starts its child list here.
         */
        int position;
        /**
         * Maximum number of photos returned by one call.
         */
        int updateNum;
        /**
         * Must be true for the Google Photos Library API branch to request anything; with false
         * that branch returns null.
         */
        boolean googlePhotoRecursive = false;

        public customArgs(int uriIndex,String bucketID, int position,int updateNum){
            this.uriIndex = uriIndex;
            this.bucketID = bucketID;
            this.position = position;
            this.updateNum = updateNum;
        }

        public customArgs(int uriIndex,String bucketID, int position,int updateNum,boolean googlePhotoRecursive){
            this.uriIndex = uriIndex;
            this.bucketID = bucketID;
            this.position = position;
            this.updateNum = updateNum;
            this.googlePhotoRecursive = googlePhotoRecursive;
        }
    }

    /**
     * Loads one page of photos for the current album, chosen by AlbumModel.curAlbumType. "Camera"
     * reads MediaStore, "Google" the Picasa feed or the Photos Library API, "Instagram" one post's
     * media, and "Public" the app server. It returns an array of AlbumModel.Photo, or null when
     * nothing was loaded or the request failed, and hands it to the delegate on the UI thread. An
     * expired token is cleared and triggers an alert that sends the user back to album selection.
     */
    public static class getImage extends AsyncTask<customArgs, Void, AlbumModel.Photo[]> {
        public interface AsyncResponse {
            void processFinish(AlbumModel.Photo[] output);
        }

        public getImage.AsyncResponse delegate = null;

        public getImage(getImage.AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected AlbumModel.Photo[] doInBackground(customArgs ...params) {
            // checked exceptions are rethrown unchecked
            try {
                AlbumModel.Photo[] images = null;
                final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT };
                Uri[] uriS = {MediaStore.Images.Media.INTERNAL_CONTENT_URI,MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                HttpURLConnection connection;
                Context context = Main.mContext;
                String bucketID = params[0].bucketID;
                int idx = params[0].uriIndex;
                int position = params[0].position;
                int updateNum = params[0].updateNum;

                Uri uriMedia = uriS[idx];
                switch (AlbumModel.curAlbumType){
                    case "Camera":
                        // bucketID is bound as a selection argument here, unlike the concatenated
                        // selection in getImageSync.
                        Cursor imagecursor = context.getContentResolver().query(uriMedia, columns, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketID}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                        if(imagecursor != null) {
                            imagecursor.moveToPosition(position);
                            // Counts the items left after position, clamped to 0..updateNum. For
                            // example, 250 photos from position 200 with updateNum 100 gives 50.
                            int countRestImgs = imagecursor.getCount() - position;
                            if (countRestImgs > updateNum) countRestImgs = updateNum;
                            if (countRestImgs < 0) countRestImgs = 0;
                            int cnt = 0;
                            if (countRestImgs > 0) {
                                images = new AlbumModel.Photo[countRestImgs];
                            }

                            // For each photo this works out the size from MediaStore or the file
                            // header, the mini-thumbnail path, the original orientation and the
                            // thumbnail orientation, using the same rules as getImageSync.
                            while (!imagecursor.isAfterLast() && cnt < updateNum && countRestImgs > 0) {
                                String path = imagecursor.getString(1);
                                int width = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                                int height = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                                //size missing in MediaStore, decode the real image width and height
                                if(width == 0  || height ==0){
                                    try {
                                        File file = new File(path);
                                        FileInputStream fileInputS = new FileInputStream(file);
                                        BitmapFactory.decodeFileDescriptor(fileInputS.getFD(),null,options);
                                        width = options.outWidth;
                                        height = options.outHeight;
                                        fileInputS.close();
                                    }catch(FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    catch(IOException error) {
                                        error.printStackTrace();
                                    }
                                }

                                Cursor minithumb_cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), imagecursor.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
                                String thumbPath = "";
                                if (minithumb_cursor != null) {
                                    if (minithumb_cursor.getCount() > 0) {
                                        minithumb_cursor.moveToFirst();
                                        thumbPath = minithumb_cursor.getString(minithumb_cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    }
                                    minithumb_cursor.close();
                                }

                                //exif of original image
                                //only jpg/jpeg check metadata
                                ExifInterface exif;
                                int thumbOrientation = 1;
                                int exifOrientation = 0;
                                String originPath = "";
                                // Files that aren't JPEG, or any file when noMetaReader is set,
                                // use ExifInterface. JPEGs go through metadata-extractor and fall
                                // back to ExifInterface on unexpected exceptions.
                                try {
                                    // origin photo exif data
                                    if(AppInfo.noMetaReader || (!path.toLowerCase().contains(".jpg") && !path.toLowerCase().contains(".jpeg"))) {
                                        exif = new ExifInterface(path);
                                        exifOrientation = exif.getAttributeInt("Orientation",ExifInterface.ORIENTATION_NORMAL); //=0,2,1,3,5,4,7,6,8
                                    }else {
                                        File originImg = new File(path);
                                        try {
                                            com.drew.metadata.Metadata originMetadata = ImageMetadataReader.readMetadata(originImg);
                                            ExifIFD0Directory originDirectory = originMetadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

                                            if(originDirectory != null) {
                                                try {
                                                    exifOrientation = originDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                                } catch (MetadataException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (ImageProcessingException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            //try to get Orientation from ExifInterface
                                            exif = new ExifInterface(path);
                                            exifOrientation = exif.getAttributeInt("Orientation",ExifInterface.ORIENTATION_NORMAL);
                                        }
                                    }
                                    // thumbOrientation keeps the raw orientation code before normalisation,
                                    // because the thumbnail step below decides which part of it to
                                    // keep.
                                    thumbOrientation = exifOrientation;
                                    if(exifOrientation == 0 || exifOrientation >= 9){
                                        exifOrientation = 1;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    exifOrientation = 1;
                                } catch (Exception e) {
                                    // Any exception other than IOException blanks the paths and
                                    // size, so the photo is stored as not ready.
                                    thumbPath = "";
                                    path = "";
                                    exifOrientation = 1;
                                    width = 0;
                                    height = 0;
                                }

                                //exif of thumbnail image
                                if(thumbPath.length() == 0){
                                    originPath = path;
                                    // Without a thumbnail, only the mirrored EXIF codes (2, 4, 5,
                                    // 7) survive in thumbOrientation; the pure rotations reset to 1, so
                                    // rotation is carried by exifOrientation alone and is not
                                    // applied twice.
                                    if(thumbOrientation != 2 && thumbOrientation != 4 && thumbOrientation !=5 && thumbOrientation != 7) {
                                        thumbOrientation = 1;
                                    }
                                }else{
                                    originPath = thumbPath;
                                    try {
                                        exif = new ExifInterface(thumbPath);
                                        thumbOrientation = exif.getAttributeInt("Orientation",1); //=0,2,1,3,5,4,7,6,8
                                        if(thumbOrientation == 1 || thumbOrientation == 3 || thumbOrientation == 6 || thumbOrientation == 8){
                                            thumbOrientation = 1;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        thumbOrientation = 1;
                                    }
                                }
                                // An undefined (0) or out-of-range thumbOrientation falls back to the original
                                // image's orientation, which is already normalised to 1 when it
                                // was 0 or 9 and above.
                                if(thumbOrientation == 0 || thumbOrientation >= 9){
                                    thumbOrientation = exifOrientation;
                                }

                                // The second path is the thumbnail when one exists, otherwise the
                                // original. Ready means a positive width.
                                images[cnt] = new AlbumModel.Photo(path,originPath,width,height,exifOrientation,thumbOrientation,width>0);
                                cnt++;
                                imagecursor.moveToNext();
                            }
                            imagecursor.close();
                        }
                        break;
                    case "Google":
                        if(!AppInfo.useGooglePhotoApi) {
                            try {
                                // Feed paging is 1-based, so position 0 requests start-index 1;
                                // max-results is the page size.
                                connection = (HttpURLConnection) new URL("https://picasaweb.google.com/data/feed/api/user/default/albumid/" + bucketID + "?kind=photo&imgmax=d&thumbsize=144c&start-index=" + (position + 1) + "&max-results=" + updateNum + "&deprecation-extension=true").openConnection();
                            } catch (Exception e) {
                                return null;
                            }

                            InputStream responseS = null;
                            try {
                                connection.setRequestProperty("GData-Version", "3");
                                String googleToken = AppInfo.GoogleAuthToken;
                                connection.setRequestProperty("Authorization", "OAuth " + googleToken);
                                connection.setConnectTimeout(AppInfo.normalTimeout);
                                int responseCode = connection.getResponseCode();
                                if (HttpURLConnection.HTTP_OK == responseCode) {
                                    responseS = connection.getInputStream();

                                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseS));
                                    String tmpLine;
                                    StringBuilder builder = new StringBuilder();
                                    try {
                                        while ((tmpLine = reader.readLine()) != null) {
                                            builder.append(tmpLine).append("\n");
                                        }
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        try {
                                            responseS.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String str = builder.toString();
                                    int openTagIndex = str.indexOf("<openSearch:totalResults>");
                                    int closingTagIndex = str.indexOf("</openSearch:totalResults>", openTagIndex + 1);
                                    // 25 is the length of the opening totalResults tag. The album
                                    // total, clamped to updateNum, sizes the array, which is later
                                    // trimmed to the entries actually parsed.
                                    int nItems = Integer.parseInt(str.substring(openTagIndex + 25, closingTagIndex));
                                    if (nItems > updateNum) nItems = updateNum;
                                    if(nItems < 0) nItems = 0;
                                    int cnt = 0;
                                    if(nItems > 0) {
                                        images = new AlbumModel.Photo[nItems];
                                    }

                                    int cursor = closingTagIndex + 1;
                                    String url = "", thumbUrl = "";
                                    int width = 0, height = 0;
                                    // Scans the XML as text and relies on the attribute order url,
                                    // height, width, type. The offsets skip the literal prefixes:
                                    // 20 for the media:content url prefix, 8 for height=', 7 for
                                    // width=' and 22 for the media:thumbnail url prefix. For
                                    // example url='U' height='600' width='800' gives U at 800 wide
                                    // by 600 high.
                                    int contentURL = str.indexOf("<media:content url='",cursor);
                                    while(contentURL != -1 && nItems>0) {
                                        int heightS = str.indexOf("' height=", contentURL + 1);
                                        url = str.substring(contentURL + 20, heightS);
                                        int heightE = str.indexOf("height='", heightS + 1);
                                        int widthS = str.indexOf("' width=", heightE + 1);
                                        height = Integer.parseInt(str.substring(heightE + 8, widthS));
                                        int widthE = str.indexOf("width='", widthS + 1);
                                        int typeS = str.indexOf("' type=", widthE + 1);
                                        width = Integer.parseInt(str.substring(widthE + 7, typeS));
                                        cursor = typeS + 1;
                                        int thumb_start = str.indexOf("<media:thumbnail url='",cursor);
                                        int thumb_end = str.indexOf("' height=",thumb_start +1);
                                        thumbUrl = str.substring(thumb_start+22,thumb_end);
                                        images[cnt] = new AlbumModel.Photo(url,thumbUrl,width,height,1,1,width>0);
                                        cursor = thumb_end + 1;
                                        contentURL = str.indexOf("<media:content url='",cursor);
                                        cnt++;
                                    }

                                    // No entries gives null, and fewer entries than the array
                                    // holds are copied into a shorter array.
                                    if(cnt == 0) images = null;
                                    else if (cnt < images.length) images = Arrays.copyOf(images, cnt);

                                } else if ((responseCode == 401 || responseCode == 403) && !AppInfo.getAuthTokenInProcess && googleToken.equals(AppInfo.GoogleAuthToken) && !AppInfo.tokenExpirationShown) {
                                    // A 401 or 403 invalidates the token only when no sign-in is
                                    // running, the token is still the one this request used, and
                                    // the expiry alert isn't already showing. This way parallel
                                    // loads raise a single alert.
                                    AccountManager.get(Main.mContext).invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
                                    AppInfo.tokenExpirationShown = true;
                                    AppInfo.GoogleAuthToken = "";

                                    Main.mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Alert("alert")
                                                    .setMsg(String.format(Locale.US,WordingModels.wordingCurrent.alert_token_expired,AlbumModel.curAlbumType))
                                                    .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                                        @Override
                                                        public void onClick() {
                                                            // Tapping OK asks for a fresh token and returns to
                                                            // album selection.
                                                            AppInfo.refreshAuthToken = true;
                                                            AppInfo.tokenExpirationShown = false;
                                                            Main.navigate("ChooseAlbum", -1);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                                }

                            } catch (Exception e) {

                            } finally {
                                // Failures above are swallowed, and images keeps whatever was set,
                                // which is null when the failure came before parsing. This cleanup
                                // also copes with a stream that was never opened.
                                try {
                                    responseS.close();
                                } catch (Exception e) {

                                }
                                if (connection != null) {
                                    try {
                                        connection.disconnect();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }else{//using google photo library api
                            if(params[0].googlePhotoRecursive){//recursive call
                                HttpURLConnection g_connection = null;
                                try {
                                    String pageTokenParam = "";
                                    // Auto Backup needs both the bucket id "AutoBackup" and the
                                    // album name "Auto Backup"; it lists all media items by GET.
                                    // Other albums are searched by POST with the album id.
                                    boolean getAutoBackup = bucketID.equals("AutoBackup") && AlbumModel.curAlbum.albumName.equals("Auto Backup");
                                    if(AlbumModel.curAlbum.googlePagination.length() > 0){
                                        pageTokenParam = "&pageToken=" + AlbumModel.curAlbum.googlePagination;
                                    }
                                    if(getAutoBackup){
                                        g_connection = (HttpURLConnection) new URL("https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=100"+pageTokenParam).openConnection();
                                    }else{
                                        g_connection = (HttpURLConnection) new URL("https://photoslibrary.googleapis.com/v1/mediaItems:search").openConnection();
                                    }
                                    InputStream responseS = null;
                                    // Your AccessToken
                                    String googleToken = AppInfo.GoogleAuthToken;
                                    g_connection.setRequestProperty("Authorization", "Bearer " + googleToken);

                                    DataOutputStream outputStream = null;
                                    if(!getAutoBackup) {
                                        g_connection.setConnectTimeout(AppInfo.normalTimeout);
                                        g_connection.setDoInput(true);
                                        g_connection.setDoOutput(true);
                                        g_connection.setUseCaches(false);
                                        g_connection.setChunkedStreamingMode(0);
                                        g_connection.setRequestMethod("POST");
                                        g_connection.setRequestProperty("Connection", "Keep-Alive");
                                        g_connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                                        g_connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                                        g_connection.setRequestProperty("Accept", "application/json");
                                        outputStream = new DataOutputStream(g_connection.getOutputStream());
                                        JSONObject jsonBody = new JSONObject();
                                        jsonBody.put("albumId", bucketID);
                                        jsonBody.put("pageSize",100);
                                        // On the first page, the empty pagination string is sent
                                        // as pageToken.
                                        jsonBody.put("pageToken",AlbumModel.curAlbum.googlePagination);
                                        outputStream.write(jsonBody.toString().getBytes(Charset.forName("utf-8")));
                                    }

                                    int responseCode = g_connection.getResponseCode();
                                    if (HttpURLConnection.HTTP_OK == responseCode) {
                                        responseS = g_connection.getInputStream();

                                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseS));
                                        String tmpLine;
                                        StringBuilder builder = new StringBuilder();
                                        try {
                                            while ((tmpLine = reader.readLine()) != null) {
                                                builder.append(tmpLine).append("\n");
                                            }
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            try {
                                                responseS.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        JSONObject jsonObject = new JSONObject(builder.toString());
                                        // A reply without mediaItems, such as from an empty album,
                                        // throws here; the exception is swallowed and the result
                                        // is null.
                                        JSONArray jsonMediaArray = jsonObject.getJSONArray("mediaItems");
                                        int nItems = jsonMediaArray.length();
                                        int cnt = 0;
                                        if(nItems > 0) images = new AlbumModel.Photo[nItems];

                                        for(int i=0;i<nItems;i++){
                                            JSONObject item = jsonMediaArray.getJSONObject(i);

                                            JSONObject mediaMetadata = item.getJSONObject("mediaMetadata");
                                            // The download URL carries the file name and MIME type
                                            // inside the Google Photos tags, e.g. base + "=d" +
                                            // tagStart + "IMG_1.jpg|image/jpeg" + tagEnd.
                                            // resizeImage parses this form and
                                            // removeGooglePhotoTag strips it.
                                            String url = item.getString("baseUrl") + "=d" + AppInfo.GooglePhotoTagS + item.getString("filename") + "|" + item.getString("mimeType") + AppInfo.GooglePhotoTagE;
                                            String thumbUrl = item.getString("baseUrl") + AppInfo.GoogleThumbnailSize;
                                            int height = mediaMetadata.has("height")?mediaMetadata.getInt("height"):0;
                                            int width = mediaMetadata.has("width")?mediaMetadata.getInt("width"):0;
                                            images[cnt] = new AlbumModel.Photo(url,thumbUrl,width,height,1,1,width>0);
                                            cnt++;
                                        }

                                        if(cnt == 0) images = null;

                                        // The next page token is saved on the current album so the
                                        // next call continues from there; an empty value marks the
                                        // last page.
                                        if(jsonObject.has("nextPageToken")){
                                            AlbumModel.curAlbum.googlePagination = jsonObject.getString("nextPageToken");
                                        }else{
                                            AlbumModel.curAlbum.googlePagination = "";
                                        }
                                    } else if ((responseCode == 401 || responseCode == 403) && !AppInfo.getAuthTokenInProcess && googleToken.equals(AppInfo.GoogleAuthToken) && !AppInfo.tokenExpirationShown) {
                                        AccountManager.get(Main.mContext).invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
                                        AppInfo.tokenExpirationShown = true;
                                        AppInfo.GoogleAuthToken = "";

                                        Main.mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new Alert("alert")
                                                        .setMsg(String.format(Locale.US,WordingModels.wordingCurrent.alert_token_expired,AlbumModel.curAlbumType))
                                                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                                            @Override
                                                            public void onClick() {
                                                                AppInfo.refreshAuthToken = true;
                                                                AppInfo.tokenExpirationShown = false;
                                                                Main.navigate("ChooseAlbum", -1);
                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
                                    }

                                    if(!getAutoBackup) {
                                        outputStream.flush();
                                        outputStream.close();
                                    }

                                    responseS.close();

                                    if (g_connection != null) {
                                        try {
                                            g_connection.disconnect();
                                        } catch (Exception e) {

                                        }
                                    }
                                } catch (Exception e) {
                                    if (g_connection != null) {
                                        try {
                                            g_connection.disconnect();
                                        } catch (Exception disconnect) {

                                        }
                                    }
                                }
                            }//End of recursive call
                        }//end of using google photo library api
                        break;
                    case "Instagram":
                        // With the new Instagram API this case returns null at once, so the
                        // request below goes to the legacy media endpoint.
                        if(AppInfo.InstagramNewApi) return null;
                        try {
                            String instagramURL = "https://api.instagram.com/v1/media/" + bucketID + "?access_token=" + AppInfo.InstagramAuthToken;
                            if (AppInfo.InstagramNewApi) {
                                instagramURL = "https://graph.instagram.com/" + bucketID + "?fields=media_type,media_url,children.media_url&access_token=" + AppInfo.InstagramAuthToken;
                            }
                            connection = (HttpURLConnection) new URL(instagramURL).openConnection();
                        } catch (Exception e) {
                            return null;
                        }
                        InputStream inputStream = null;
                        try {
                            connection.setConnectTimeout(AppInfo.normalTimeout);

                            int responseCode = connection.getResponseCode();
                            boolean tokenExpired = false;
                            // The body is also read, whatever the status, when an expiry alert is
                            // already showing.
                            if (HttpURLConnection.HTTP_OK == responseCode || AppInfo.tokenExpirationShown) {
                                inputStream = connection.getInputStream();

                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                String tmpLine;
                                StringBuilder builder = new StringBuilder();
                                try {
                                    while ((tmpLine = reader.readLine()) != null) {
                                        builder.append(tmpLine).append("\n");
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                JSONObject jsonObject = new JSONObject(builder.toString());
                                if(AppInfo.InstagramNewApi){
                                    if(!jsonObject.has("error")) {
                                        String mediaType = jsonObject.getString("media_type").toLowerCase();
                                        boolean single = mediaType.equals("image");
                                        //a carousel loads at most 3 items
                                        int nItems = single ? 1 : 3;
                                        nItems = (nItems <= updateNum)?nItems:updateNum;
                                        if (nItems < 0) nItems = 0;
                                        if(nItems > 0) {
                                            images = new AlbumModel.Photo[nItems];
                                        }
                                        int cnt = 0;

                                        if(single){
                                            String url = jsonObject.getString("media_url");
                                            int width = 1080;
                                            int height = 1080;
                                            String thumbUrl = jsonObject.getString("media_url");

                                            images[0] = new AlbumModel.Photo(url,thumbUrl,width,height,1,1,true);
                                        }else {
                                            JSONObject children = jsonObject.getJSONObject("children");
                                            JSONArray data = children.getJSONArray("data");
                                            for(int i=position;i<data.length();i++){
                                                JSONObject item = data.getJSONObject(i);

                                                if(item.has("media_url")) {
                                                    String url = item.getString("media_url");
                                                    int width = 1080;
                                                    int height = 1080;
                                                    String thumbUrl = item.getString("media_url");

                                                    images[cnt] = new AlbumModel.Photo(url,thumbUrl,width,height,1,1,true);
                                                    cnt++;
                                                }
                                            }
                                        }
                                    } else {
                                        tokenExpired = true;
                                    }
                                }else {
                                    // Legacy replies wrap the result in meta, and a meta code
                                    // other than 200 is treated as an expired token.
                                    if (jsonObject.has("meta")) {
                                        int metaCode = jsonObject.getJSONObject("meta").getInt("code");
                                        if (metaCode == HttpURLConnection.HTTP_OK) {
                                            //image or carousel
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String mediaType = data.getString("type");
                                            boolean single = mediaType.equals("image");
                                            //a carousel loads at most 3 items
                                            int nItems = single ? 1 : 3;
                                            // One item for a single image, or up to 3 for a
                                            // carousel, never more than updateNum.
                                            nItems = (nItems <= updateNum) ? nItems : updateNum;
                                            if (nItems < 0) nItems = 0;

                                            if (nItems > 0) {
                                                images = new AlbumModel.Photo[nItems];
                                            }
                                            int cnt = 0;

                                            if (single) {
                                                JSONObject standardRes = data.getJSONObject("images").getJSONObject("standard_resolution");
                                                JSONObject thumbnailRes = data.getJSONObject("images").getJSONObject("thumbnail");
                                                String url = standardRes.getString("url");
                                                int height = standardRes.getInt("height");
                                                int width = standardRes.getInt("width");
                                                int maxPixel = (width > height) ? width : height;
                                                if (maxPixel <= 0) maxPixel = 1;
                                                // Scales the size so the longer side equals
                                                // AppInfo.InstagramSize; for example 1080×1350 with
                                                // a size of 640 gives 512×640. A zero size is
                                                // handled by treating the longer side as 1.
                                                width = width * AppInfo.InstagramSize / maxPixel;
                                                height = height * AppInfo.InstagramSize / maxPixel;
                                                String thumbUrl = thumbnailRes.getString("url");

                                                images[0] = new AlbumModel.Photo(url, thumbUrl, width, height, 1, 1, width > 0);
                                                cnt = 1;
                                            } else {
                                                JSONArray carouselData = data.getJSONArray("carousel_media");
                                                for (int i = position; i < carouselData.length(); i++) {
                                                    JSONObject item = carouselData.getJSONObject(i);
                                                    JSONObject standardRes = item.getJSONObject("images").getJSONObject("standard_resolution");
                                                    JSONObject thumbnailRes = item.getJSONObject("images").getJSONObject("thumbnail");
                                                    String url = standardRes.getString("url");
                                                    int height = standardRes.getInt("height");
                                                    int width = standardRes.getInt("width");
                                                    int maxPixel = (width > height) ? width : height;
                                                    if (maxPixel <= 0) maxPixel = 1;
                                                    width = width * AppInfo.InstagramSize / maxPixel;
                                                    height = height * AppInfo.InstagramSize / maxPixel;
                                                    String thumbUrl = thumbnailRes.getString("url");

                                                    images[cnt] = new AlbumModel.Photo(url, thumbUrl, width, height, 1, 1, width > 0);
                                                    cnt++;
                                                }

                                            }

                                            if (cnt == 0) images = null;
                                        } else {
                                            //there are some errors
                                            tokenExpired = true;
                                        }
                                    }
                                }
                            }

                            try {
                                inputStream.close();
                                inputStream = null;

                                // Shows the expiry alert once and clears the Instagram token.
                                if (tokenExpired && !AppInfo.tokenExpirationShown) {
                                    AppInfo.tokenExpirationShown = true;
                                    AppInfo.InstagramAuthToken = "";

                                    Main.mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Alert("alert")
                                                    .setMsg(String.format(Locale.US,WordingModels.wordingCurrent.alert_token_expired,AlbumModel.curAlbumType))
                                                    .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                                        @Override
                                                        public void onClick() {
                                                            AppInfo.refreshAuthToken = true;
                                                            AppInfo.tokenExpirationShown = false;
                                                            Main.navigate("ChooseAlbum", -1);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (connection != null) {
                                    try {
                                        connection.disconnect();
                                    } catch (Exception disconnect) {

                                    }
                                }
                            }

                        } catch (Exception e) {
                        } finally {
                            try {
                                inputStream.close();
                            } catch (Exception e) {

                            }
                            if (connection != null) {
                                try {
                                    connection.disconnect();
                                } catch (Exception e) {

                                }
                            }
                        }
                        break;
                    case "Public":
                        connection = null;
                        // The public album reuses googlePagination as its page anchor, starting at
                        // "0".
                        String anchorId = AlbumModel.curAlbum.googlePagination.length() == 0? "0" : AlbumModel.curAlbum.googlePagination;
                        try {
                            // Requests up to 100 items per page with a fixed US locale.
                            connection = (HttpURLConnection) new URL(ServerURL.GET_PUBLIC_PHOTO+"?auth=0&albumId=" + bucketID + "&pageSt=" + anchorId + "&pageNum=100&locale=US").openConnection();
                        } catch (Exception e) {
                            return null;
                        }
                        InputStream responseS = null;
                        try {
                            connection.setConnectTimeout(AppInfo.normalTimeout);
                            int responseCode = connection.getResponseCode();
                            if (HttpURLConnection.HTTP_OK == responseCode) {
                                responseS = connection.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(responseS));
                                String tmpLine;
                                StringBuilder builder = new StringBuilder();
                                try {
                                    while ((tmpLine = reader.readLine()) != null) {
                                        builder.append(tmpLine).append("\n");
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                } finally {
                                    try {
                                        responseS.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                JSONObject jsonObject = new JSONObject(builder.toString());
                                if (jsonObject.has("mediaItems")) {
                                    JSONArray jsonPhotoItem = jsonObject.getJSONArray("mediaItems");
                                    int nItems = jsonPhotoItem.length();
                                    int cnt = 0;

                                    String title = "";
                                    String subtitle = "";
                                    String baseUrl = "";
                                    String thumb = "";
                                    int width = 0;
                                    int height = 0;
                                    if(nItems > 0) images = new AlbumModel.Photo[nItems];
                                    for(int i=0;i<nItems;i++){
                                        JSONObject mediaItem = jsonPhotoItem.getJSONObject(i);

                                        baseUrl = mediaItem.getString("baseUrl");
                                        thumb = mediaItem.getString("thumbUrl");
                                        height = mediaItem.getInt("height");
                                        width = mediaItem.getInt("width");
                                        AlbumModel.Photo photo = new AlbumModel.Photo(baseUrl,thumb,width,height,1,1,width>0);
                                        if(mediaItem.has("title")){
                                            title = mediaItem.getString("title");
                                            photo.title = title;
                                        }
                                        if(mediaItem.has("subtitle")){
                                            subtitle = mediaItem.getString("subtitle");
                                            photo.subtitle = subtitle;
                                        }

                                        // Marks the photo as coming from a public album; title and
                                        // subtitle are copied only when present.
                                        photo.isPublic = true;
                                        images[cnt] = photo;
                                        cnt++;
                                    }

                                    if(cnt == 0) images = null;

                                    //get server pagination
                                    if(jsonObject.has("nextPageToken")){
                                        try {
                                            String tempStr = jsonObject.getString("nextPageToken");
                                            AlbumModel.curAlbum.googlePagination = tempStr;
                                        }catch (Throwable t){}

                                    }else{
                                        // A reply without nextPageToken marks the last page, so
                                        // the next load starts again from anchor "0".
                                        AlbumModel.curAlbum.googlePagination = "";
                                    }
                                    if(connection != null){
                                        try {
                                            connection.disconnect();
                                        }catch (Exception f) {

                                        }
                                    }
                                }
                            }else{
                                // A non-200 reply shows a network error alert whose OK button also
                                // returns to album selection.
                                Main.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Alert("alert")
                                                .setMsg(WordingModels.wordingCurrent.network_error_msg)
                                                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                                    @Override
                                                    public void onClick() {
                                                        AppInfo.refreshAuthToken = true;
                                                        AppInfo.tokenExpirationShown = false;
                                                        Main.navigate("ChooseAlbum", -1);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }

                        } catch (Exception e) {

                        } finally {
                            try {
                                responseS.close();
                            } catch (Exception e) {

                            }
                            if (connection != null) {
                                try {
                                    connection.disconnect();
                                } catch (Exception e) {

                                }
                            }
                        }
                        break;
                    default:
                        // Any other album type loads nothing.
                        return null;
                }
                return images;
            } catch (Throwable thrown) {
                // Checked exceptions from the block are thrown on unchanged without being
                // declared, so they escape doInBackground.
                throw rethrow$(thrown);
            }
        }

        @Override
        protected void onPostExecute(AlbumModel.Photo[] photos) {
            delegate.processFinish(photos);
        }

        // Throws any throwable without declaring it as checked
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable is thrown as it is
            // while callers see an unchecked type.
            throw (T) thrown;
        }
    }

    /**
     * Performs one HTTP request from an ajaxArgs on a worker thread and returns an ajaxResponse to
     * its delegate on the UI thread; ajax is the usual entry point.
     */
    public static class ajaxAsync extends AsyncTask<ajaxArgs, Integer, ajaxResponse> {

        public interface AsyncResponse {
            void processFinish(ajaxResponse output);
            void processOnProgress(int progress);
        }
        public ajaxAsync.AsyncResponse delegate = null;

        public ajaxAsync(ajaxAsync.AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected ajaxResponse doInBackground(ajaxArgs... args) {
            //deal with upload tasks
            InputStream is = null;
            // Most requests are multipart POSTs that include a "locale" field from preferences,
            // defaulting to "US". The Instagram code exchange is a URL-encoded form post, and the
            // Graph token exchange is a GET with no body. A non-200 reply gives state 1 with the
            // status, and an exception gives state 2.
            DataOutputStream out = null;
            FileInputStream fis = null;
            ajaxResponse response = new ajaxResponse("", -1, -1);
            // A boundary of "*****", the current time in milliseconds and "*****" separates the
            // multipart parts.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            String url = args[0].url;
            Map<String, String> params = args[0].params;
            if(!url.equals("https://api.instagram.com/oauth/access_token")){
                params.put("locale",Main.localStorage.getString("localeCountry", "US"));
            }
            Map<String, String> file = args[0].file;
            String toField = "", toName = "", toType = "", toUri = "";
            boolean fileValid = file != null;
            if (fileValid) {
                toField = file.get("field") == null ? "image" : file.get("field");
                toType = file.get("type") == null ? "image/jpeg" : file.get("type");
                toUri = file.get("uri");
                if (file.containsKey("name")) {
                    toName = file.get("name");
                } else {
                    // Without a name, the file name is the last path segment of uri; for example
                    // "/a/b/p.jpg" gives "p.jpg".
                    String[] tmp = toUri.split("/");
                    toName = tmp[tmp.length - 1];
                }
            }
            try {
                //set basic headers
                HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
                
                try{
                    conn.setConnectTimeout(AppInfo.normalTimeout);
                    // type 0 uses the normal read timeout; other values use the longer upload
                    // timeout.
                    if (args[0].type == 0) conn.setReadTimeout(AppInfo.normalTimeout);
                    else conn.setReadTimeout(AppInfo.uploadTimeout);
                    conn.setDoInput(true);
                    conn.setDoOutput(!url.contains("https://graph.instagram.com/access_token?grant_type"));
                    conn.setUseCaches(false);
                    // A chunk size of 0 selects the default chunk length, so the body is streamed
                    // without knowing its size first.
                    if (conn.getDoOutput()) conn.setChunkedStreamingMode(0);
                    conn.setRequestMethod(url.contains("https://graph.instagram.com/access_token?grant_type") ? "GET" : "POST");

                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");

                    if (!url.equals("https://api.instagram.com/oauth/access_token")) {
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    } else {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("charset", "utf-8");
                    }

                    //write request body
                    if (conn.getDoOutput() && !url.equals("https://api.instagram.com/oauth/access_token")) {
                        out = new DataOutputStream(conn.getOutputStream());

                        //upload image if required
                        byte[] buffer;
                        int maxBufferSize = 10240, len;
                        if (fileValid) {
                            File sourceFile = new File(toUri);
                            fis = new FileInputStream(sourceFile);
                            // The file part comes first, headed by its field name, file name and
                            // content type, followed by the raw bytes.
                            out.writeBytes("--" + boundary + "\r\n");
                            out.writeBytes("Content-Disposition: form-data; " +
                                    "name=\"" + toField + "\"; filename=\"" + toName + "\"" + "\r\n");
                            out.writeBytes("Content-Type: " + toType + "\r\n");
                            out.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

                            out.writeBytes(("\r\n"));

                            // available() is used as the file size for progress. A 25,000-byte
                            // file sent in 10,240-byte chunks publishes 40, 81 and 100; an empty
                            // file publishes nothing.
                            long total = fis.available();
                            len = (int) Math.min(total, maxBufferSize);

                            buffer = new byte[len];

                            long fileCount = fis.read(buffer, 0, len);

                            while (fileCount > 0) {
                                out.write(buffer, 0, len);
                                int read = fis.available();
                                len = (int) Math.min(read, maxBufferSize);
                                fileCount = fis.read(buffer, 0, len);

                                publishProgress((int) ((total - read) * 100 / total));
                            }

                            out.writeBytes("\r\n");
                        }
                        
                        //get the rest of the params
                        for (String key : params.keySet()) {
                            // Each param becomes a text/plain part with a UTF-8 value. A null
                            // value throws, and the request ends with state 2.
                            String val = params.get(key);
                            out.writeBytes("--" + boundary + "\r\n");
                            out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                            out.writeBytes("Content-Type: text/plain" + "\r\n");
                            out.writeBytes("\r\n");
                            out.write(val.getBytes(Charset.forName("utf-8")));
                            out.writeBytes("\r\n");
                        }

                        // The closing boundary carries the trailing "--" that ends the multipart
                        // body.
                        out.writeBytes("--" + boundary + "--" + "\r\n");
                    } else if (conn.getDoOutput() && params != null) {
                        // Form pairs are joined with '&', the trailing '&' is removed, and
                        // Content-Length is set from the encoded bytes.
                        String dat = "";
                        for (String key : params.keySet()) {
                            String encodedKey = URLEncoder.encode(key, "UTF-8");
                            dat += encodedKey + "=" + URLEncoder.encode(params.get(encodedKey), "UTF-8") + "&";
                        }
                        dat = dat.substring(0, dat.length() - 1);
                        final byte[] postData = dat.getBytes();
                        conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
                        out = new DataOutputStream(conn.getOutputStream());
                        out.write(postData);
                    }


                    // Read data from response.
                    response.code = conn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK != response.code) {
                        response.state = 1;
                        response.response = "Connection error: " + conn.getResponseCode() + " " + conn.getResponseMessage();
                    } else {
                        is = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        try {
                            while ((line = reader.readLine()) != null) {
                                // Lines are joined without line breaks, so callers get the body as
                                // one line.
                                sb.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        response.state = 0;
                        response.response = sb.toString();
                        if (fileValid) {
                            fis.close();
                        }
                    }
                    if (is != null) is.close();
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                }finally {
                    // Close connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                response.state = 2;
                response.response = "Connection exception: " + e;
            }
            // Logs the URL and response when AppInfo.logServerResponse is on, skipping the
            // app-caps and frame-config calls.
            if (AppInfo.logServerResponse && !(
                    url.equals(ServerURL.GET_APP_CAPS)
                    || url.equals(ServerURL.FRAME_CONFIG))){
                updateLog(url);
                updateLog(response.response);
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            delegate.processOnProgress(progress[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ajaxResponse response) {
            delegate.processFinish(response);
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            // Same throwing helper as in getImage.
            throw (T) thrown;
        }
    }

    /**
     * Builds the list of local photo albums, one per MediaStore bucket, on a worker thread and
     * passes it to the delegate on the UI thread.
     */
    public static class getAlbum extends AsyncTask<Void, Void, ArrayList<AlbumModel.Album>> {
        public interface AsyncResponse {
            void processFinish(ArrayList<AlbumModel.Album> albums);
        }

        public AsyncResponse delegate = null;

        public getAlbum(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected ArrayList<AlbumModel.Album> doInBackground(Void... args) {
            // Reads the internal store, then the external one, taking each bucket's photos newest
            // first. The first photo with a known width becomes the cover, and its mini thumbnail
            // and orientation codes are worked out as in getImageSync. The bucket size is its
            // photo count.
            String[] projection_albums = {Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID};
            String[] projection_photos = {Media._ID, Media.DATA, Media.WIDTH, Media.HEIGHT};
            Uri[] imageUriArray = {Media.INTERNAL_CONTENT_URI, Media.EXTERNAL_CONTENT_URI};
            Cursor cursorAlbums, cursorPhotos, cursorMiniThumbnail;
            ArrayList<AlbumModel.Album> albums = new ArrayList<>();
            // Declared outside the loops, so these cover values keep those of the last processed
            // photo until they are overwritten.
            String albumThumbnail = "";
            String albumThumbnailMiniPath = "";
            int albumThumbOrientation = 0;
            int albumThumbOrientationMini = 0;
            String albumName = "";
            String uniqueAlbumName = "";
            int imageHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            for (int i = 0; i < imageUriArray.length; i++) {
                Uri imageUri = imageUriArray[i];
                // Buckets are read with a distinct=true query parameter and sorted by display
                // name.
                cursorAlbums = Main.mContext.getContentResolver().query(imageUri.buildUpon().appendQueryParameter("distinct", "true").build(), projection_albums, null, null, Media.BUCKET_DISPLAY_NAME);
                if (cursorAlbums != null) {
                    cursorAlbums.moveToFirst();
                    while (!cursorAlbums.isAfterLast()) {
                        AlbumModel.Album album = new AlbumModel.Album();
                        albumName = cursorAlbums.getString(cursorAlbums.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                        String bucketId = cursorAlbums.getString(cursorAlbums.getColumnIndex(Media.BUCKET_ID));
                        // bucketId is concatenated without quotes, as in getImageSync.
                        cursorPhotos = Main.mContext.getContentResolver().query(imageUri, projection_photos, Media.BUCKET_ID + " = " + bucketId, null, Media.DATE_TAKEN + " DESC");
                        if (cursorPhotos != null) {
                            cursorPhotos.moveToFirst();
                            int imageWidth = 0;
                            // Stops at the first photo with a positive width; rows without a path
                            // are skipped.
                            while (imageWidth == 0 && !cursorPhotos.isAfterLast()) {
                                albumThumbnail = cursorPhotos.getString(cursorPhotos.getColumnIndex(Media.DATA));
                                if (albumThumbnail != null) {
                                    int lastIndexOf = albumThumbnail.lastIndexOf("/");
                                    if (lastIndexOf < 0) {
                                        uniqueAlbumName = albumThumbnail;
                                    } else {
                                        // The unique album name is the cover's folder path, which
                                        // tells apart buckets that share a display name.
                                        uniqueAlbumName = albumThumbnail.substring(0, lastIndexOf);
                                    }
                                    imageWidth = cursorPhotos.getInt(cursorPhotos.getColumnIndex(Media.WIDTH));
                                    imageHeight = cursorPhotos.getInt(cursorPhotos.getColumnIndex(Media.HEIGHT));
                                    if (imageWidth == 0 || imageHeight == 0) {
                                        try {
                                            FileInputStream fis = new FileInputStream(new File(albumThumbnail));
                                            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
                                            imageWidth = options.outWidth;
                                            imageHeight = options.outHeight;
                                            fis.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Kind 1 is MINI_KIND.
                                    cursorMiniThumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(Main.mContext.getContentResolver(), cursorPhotos.getLong(0), 1, null);
                                    if (cursorMiniThumbnail != null) {
                                        if (cursorMiniThumbnail.getCount() > 0) {
                                            cursorMiniThumbnail.moveToFirst();
                                            albumThumbnailMiniPath = cursorMiniThumbnail.getString(cursorMiniThumbnail.getColumnIndex(Media.DATA));
                                        } else {
                                            albumThumbnailMiniPath = "";
                                        }
                                        cursorMiniThumbnail.close();
                                    } else {
                                        albumThumbnailMiniPath = "";
                                    }
                                    albumThumbOrientation = 1;
                                    try {
                                        if (!AppInfo.noMetaReader && (albumThumbnail.toLowerCase().contains(".jpg") || albumThumbnail.toLowerCase().contains(".jpeg"))) {
                                            try {
                                                Metadata metadata = ImageMetadataReader.readMetadata(new File(albumThumbnail));
                                                ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                                                try {
                                                    if (directory != null) {
                                                        albumThumbOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                                    } else {
                                                        albumThumbOrientation = 0;
                                                    }
                                                } catch (MetadataException e) {
                                                    e.printStackTrace();
                                                    albumThumbOrientation = 0;
                                                }

                                            } catch (ImageProcessingException e) {
                                                e.printStackTrace();
                                                albumThumbOrientation = 0;
                                            } catch (Exception e) {
                                                ExifInterface exif = new ExifInterface(albumThumbnail);
                                                albumThumbOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                            }
                                        } else {
                                            ExifInterface exif = new ExifInterface(albumThumbnail);
                                            albumThumbOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        albumThumbOrientation = 1;
                                    } catch (Exception e) {
                                        albumThumbnail = "";
                                        albumThumbnailMiniPath = "";
                                        imageWidth = 0;
                                    }

                                    // Same clamp and mirrored-code rules as getImageSync: codes of
                                    // 0 and above 8 become 1.
                                    if (albumThumbOrientation == 0 || albumThumbOrientation >= 9)
                                        albumThumbOrientation = 1;
                                    if (albumThumbnailMiniPath.length() == 0) {
                                        if (albumThumbOrientation == 2 || albumThumbOrientation == 4 || albumThumbOrientation == 5 || albumThumbOrientation == 7) {
                                            albumThumbnailMiniPath = albumThumbnail;
                                            albumThumbOrientationMini = albumThumbOrientation;
                                        } else {
                                            albumThumbnailMiniPath = albumThumbnail;
                                            albumThumbOrientationMini = 1;
                                        }
                                    } else {
                                        try {
                                            albumThumbOrientationMini = new ExifInterface(albumThumbnailMiniPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                            if (albumThumbOrientationMini == 1 || albumThumbOrientationMini == 3 || albumThumbOrientationMini == 6 || albumThumbOrientationMini == 8)
                                                albumThumbOrientationMini = 1;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            albumThumbOrientationMini = 1;
                                        }
                                    }
                                    if (albumThumbOrientationMini == 0 || albumThumbOrientationMini >= 9)
                                        albumThumbOrientationMini = albumThumbOrientation;
                                }
                                cursorPhotos.moveToNext();
                            }
                            album.uriIndex = i;
                            album.bucketID = bucketId;
                            // The full number of rows in the bucket, including photos that could
                            // not be read.
                            album.albumSize = cursorPhotos.getCount();
                            album.albumName = albumName;
                            album.albumNameUnique = uniqueAlbumName;
                            album.albumThumbnail = albumThumbnail;
                            album.albumThumbOrientation = albumThumbOrientation;
                            album.albumThumbnailMini = albumThumbnailMiniPath;
                            album.albumThumbOrientationMini = albumThumbOrientationMini;
                            // Valid only when a cover with a positive width was found.
                            album.valid = imageWidth > 0;
                            albums.add(album);
                            cursorPhotos.close();
                        }
                        cursorAlbums.moveToNext();
                    }
                    cursorAlbums.close();
                }
            }
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumModel.Album> result) {
            delegate.processFinish(result);
        }

    }

}
