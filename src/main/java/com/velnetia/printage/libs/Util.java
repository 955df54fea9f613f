package com.velnetia.printage.libs;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.WordingModels;
import com.squareup.picasso.Target;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public interface ajaxCallback {
        void success(String str);
        void timeout(int type);
        void error(int code);
        void complete();
        void onProgress(int progress);
    }

    public interface timeoutCallback {
        void runCallback();
    }

    public static class ajaxArgs {
        public ajaxArgs(String u, Map<String, String> p, Map<String, String> f, int t) {
            url = u;
            params = p;
            file = f;
            type = t;            
        }
        String url;
        Map<String, String> params;
        Map<String, String> file;
        int type;
    }

    public static class ajaxResponse {
        public ajaxResponse(String d, int t, int c) {
            response = d;
            state = t;
            code = c;
        }
        public String response = "";
        public int state, code;
    }

    public static Target loadTarget;    

    /**
     * Runs queries and file reads on the calling thread, and returns one photo of a bucket by its
     * position in that bucket.
     */
    public static AlbumModel.Photo getImageSync(String bucketId, int level, int index) {
        String[] projection = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        };
        Uri[] dataUri = {MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        String dataPath = "";
        String miniPath = "";
        int dataWidth = 0;
        int dataHeight = 0;
        int exifOrientation = 1;
        int dataOrientation = 1;
        boolean dataReady = false;
        ContentResolver cr = Main.mContext.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // level picks the content URI: 0 is internal and 1 is external. Any other value throws
        // ArrayIndexOutOfBoundsException. Rows are newest first, so index 0 is the latest photo
        // taken.
        Cursor ic = cr.query(dataUri[level], projection, MediaStore.Images.Media.BUCKET_ID + " = " + bucketId, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        
        if (ic != null) {
            ic.moveToPosition(index);
            ic.getCount();
            // An index past the last row leaves the cursor after the end, and an empty Photo is
            // returned with dataReady false.
            if (!ic.isAfterLast()) {
                dataPath = ic.getString(1);
                dataWidth = ic.getInt(ic.getColumnIndex("width"));
                dataHeight = ic.getInt(ic.getColumnIndex("height"));
                // MediaStore can report 0 for the size. With inJustDecodeBounds set, decoding
                // reads only the header dimensions and allocates no pixels.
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
                            Metadata meta = ImageMetadataReader.readMetadata(f);
                            ExifIFD0Directory directory = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
                            if (directory != null) {
                                try {
                                    exifOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                } catch (MetadataException e) {
                                    e.printStackTrace();
                                    // 0 marks the orientation as unknown; it is turned into 1
                                    // further down.
                                    exifOrientation = 0;
                                }
                            } else {
                                exifOrientation = 0;
                            }
                        } catch (ImageProcessingException e) {
                            e.printStackTrace();
                            exifOrientation = 0;
                        } catch (Exception e) {
                            // Failures other than ImageProcessingException retry with
                            // ExifInterface. If that throws IOException, the outer catch sets the
                            // orientation to 1.
                            ExifInterface exif = new ExifInterface(dataPath);
                            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        }
                    } else {
                        /* 通常通りExifInterfaceを使う */
                        ExifInterface exif = new ExifInterface(dataPath);
                        exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    exifOrientation = 1;
                } catch (Exception e) {
                    // Any non-IO failure while reading orientation blanks the paths and sizes.
                    // dataWidth becomes 0, so the photo is returned with dataReady false.
                    dataPath = "";
                    miniPath = "";
                    dataWidth = 0;
                    dataHeight = 0;
                }
                // EXIF orientation is only defined for 1 to 8, so 0 (this method's "unknown"
                // marker) and anything above 8 become 1, the upright value.
                exifOrientation = (exifOrientation == 0 || exifOrientation >= 9) ? 1 : exifOrientation;

                if (miniPath.length() == 0) {
                    miniPath = dataPath;
                    // With no thumbnail, the full image doubles as the preview. Only the mirrored
                    // orientations (2, 4, 5, 7) are kept for it, and pure rotations become 1.
                    dataOrientation = (exifOrientation == 2 || exifOrientation == 4 || exifOrientation == 5 || exifOrientation == 7) ? 
                        exifOrientation : 1;
                } else {
                    try {
                        ExifInterface exif = new ExifInterface(miniPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // The thumbnail's own tag is kept only when it is mirrored; pure rotations
                        // 1, 3, 6 and 8 become 1.
                        dataOrientation = (orientation == 1 || orientation == 3 || orientation == 6 || orientation == 8) ? 1 : orientation;
                    } catch (IOException e) {
                        e.printStackTrace();
                        dataOrientation = 1;                        
                    }
                }
                // An out-of-range thumbnail tag, such as 0 or 9, falls back to the full image's
                // normalized orientation.
                dataOrientation = (dataOrientation == 0 || dataOrientation >= 9) ? exifOrientation : dataOrientation;
                
                // Readiness depends only on a positive width, whether it came from MediaStore or
                // from the decoded bounds.
                dataReady = dataWidth > 0;
            }
            ic.close();
        }                    
        return new AlbumModel.Photo(dataPath, miniPath, dataWidth, dataHeight, exifOrientation, dataOrientation, dataReady);
    }

    
    public static void ajax(final ajaxArgs args, final ajaxCallback cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ajaxAsync aa = new ajaxAsync(new ajaxAsync.AsyncResponse() {                
                    public void processFinish(ajaxResponse output) {
                        // state 0 means success, 1 means timeout, and anything else means error.
                        // complete() always follows exactly one of these.
                        if (output.state == 0) cb.success(output.response);
                        else if (output.state == 1) cb.timeout(output.code);
                        else cb.error(output.code);
                        cb.complete();                        
                    }
                    public void processOnProgress(int progress) {
                        cb.onProgress(progress);
                    }
            });
            // Since Honeycomb, plain execute() runs tasks one at a time. The pool executor lets
            // several requests run in parallel.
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
            aa.execute(args);
        }                    
    }
                
    
    /**
     * Overwrites the named file with the whole in-memory log. Returns the directory path, not the
     * file path, or null if the directory can't be made or the write fails.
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

    public static void deleteLog() {
        File dir = new File(AppInfo.appPath + "/upload");
        Util.deleteRecursive(dir);
    }
    
    public static void openLink(String url) {
        try {
            // Only the support mail address gets a subject and a body built from the stored email
            // and the last order id. Every other url is opened as given.
            if (url.equals(WordingModels.wordingCurrent.mail_addr)) {
                String email = Main.localStorage.getString("userEmail", "");
                url += "?subject=" + Uri.encode(WordingModels.wordingCurrent.mail_subject);
                url += "&body=" + Uri.encode(WordingModels.wordingCurrent.mail_title);
                // An empty orderList splits into one empty string. The length check on orderId
                // then skips the order line, so only the latest order is ever included.
                String[] orders = Main.localStorage.getString("orderList", "").split(",");
                String orderId = orders.length > 0 ? orders[orders.length - 1] : "";
                if (orderId.length() > 0) {
                    url += Uri.encode(WordingModels.wordingCurrent.mail_order_id + orderId);
                    if (email.length() > 0) {
                        url += Uri.encode("\n" + WordingModels.wordingCurrent.mail_order_mail + email);
                    }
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
            // Needed so startActivity works even when Main.mContext is not an Activity.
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
    
    public static void setTimeout(final timeoutCallback cb, int msec) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. There is no way to cancel it.
        final Handler h = new Handler();
        h.postDelayed(new Runnable(){
                public void run(){
                    cb.runCallback();
                }
            }, msec);
    }
    /**
     * Reuses h when given, so clearTimeout on the returned handler can cancel every callback
     * queued on it.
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
            // A null token removes all pending callbacks and messages on h, not just the latest
            // timeout.
            h.removeCallbacksAndMessages(null);
        }
    }
    public static void updateLog(String log) {
        Date date = new Date();
        // Each entry is prefixed with local time in yyyy/MM/dd HH:mm:ss form, then ": ". It goes
        // both to the log kept for writeLog and to Crashlytics.
        log = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date) + ": " + log;
        AppInfo.logInfo += log + "\n";
        FirebaseCrashlytics.getInstance().log(log);
    }

    /**
     * Returns defaultValue when json is null, the key is missing, or the value can't be converted.
     * The same rule holds for the other getJSON helpers.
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
    public static int getJSONInt(JSONObject json, String key, int defaultValue) {
        int ret = defaultValue;
        try {
            if (json != null) ret = json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static float getJSONFloat(JSONObject json, String key, float defaultValue) {
        float ret = defaultValue;
        try {
            if (json != null) ret = (float)json.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }    
    public static boolean getJSONBoolean(JSONObject json, String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            if (json != null) ret = json.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
