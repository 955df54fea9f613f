package com.velnetia.printage.libs;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for loading album photos.
 */
public class Util {
    /**
     * Paging arguments for getImage. uriIndex selects the internal (0) or external (1) media
     * store. position is the zero-based offset of the first item. updateNum is the maximum number
     * of items in one page.
     */
    public static class customArgs{
        int uriIndex;
        String bucketID;
        int position;
        int updateNum;
        boolean googlePhotoRecursive = false;

        /**
         * googlePhotoRecursive stays false, so Photos Library API albums load nothing through this
         * constructor.
         */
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
     * Loads one page of photos for AlbumModel.curAlbumType. Returns null when there are no items,
     * on an unknown album type, or when a network or parse step fails.
     */
    public static class getImage extends AsyncTask<customArgs, Void, AlbumModel.Photo[]> {
        @Override
        protected AlbumModel.Photo[] doInBackground(customArgs ...params) {
            // checked exceptions are rethrown unchecked
            try {
                AlbumModel.Photo[] images = null;
                // Column order matters: the loop reads _ID as index 0 and DATA as index 1.
                final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT };
                Uri[] uriS = {MediaStore.Images.Media.INTERNAL_CONTENT_URI,MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded: outWidth and outHeight are filled without
                // allocating a bitmap. The same options object is reused for every row.
                options.inJustDecodeBounds = true;
                HttpURLConnection connection;
                Context context = Main.mContext;
                String bucketID = params[0].bucketID;
                int idx = params[0].uriIndex;
                int position = params[0].position;
                int updateNum = params[0].updateNum;

                // uriIndex must be 0 or 1; any other value throws and is rethrown below.
                Uri uriMedia = uriS[idx];
                // Switching on a null album type throws a NullPointerException.
                switch (AlbumModel.curAlbumType){
                    case "Camera":
                        // Newest first by DATE_TAKEN, so position and updateNum page through the
                        // bucket in a stable order.
                        Cursor imagecursor = context.getContentResolver().query(uriMedia, columns, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketID}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                        if(imagecursor != null) {
                            imagecursor.moveToPosition(position);
                            // The page size is the rows left after position, capped at updateNum
                            // and floored at 0. For example, 250 rows, position 200 and updateNum
                            // 100 give 50. When position is past the end, images stays null.
                            int countRestImgs = imagecursor.getCount() - position;
                            if (countRestImgs > updateNum) countRestImgs = updateNum;
                            if (countRestImgs < 0) countRestImgs = 0;
                            int cnt = 0;
                            if (countRestImgs > 0) {
                                images = new AlbumModel.Photo[countRestImgs];
                            }

                            // cnt cannot exceed the array length, because the rows left after
                            // position bound countRestImgs.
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

                                // The mini thumbnail is looked up by the image's _ID from column
                                // 0.
                                Cursor minithumb_cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), imagecursor.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
                                // An empty thumbPath means no thumbnail; the orientation logic
                                // below relies on length 0.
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
                                int att = 1;
                                int rotationDegree = 0;
                                String originPath = "";
                                try {
                                    // origin photo exif data
                                    if(AppInfo.noMetaReader || (!path.toLowerCase().contains(".jpg") && !path.toLowerCase().contains(".jpeg"))) {
                                        exif = new ExifInterface(path);
                                        rotationDegree = exif.getAttributeInt("Orientation",ExifInterface.ORIENTATION_NORMAL); //=0,2,1,3,5,4,7,6,8
                                    }else {
                                        File originImg = new File(path);
                                        try {
                                            com.drew.metadata.Metadata originMetadata = ImageMetadataReader.readMetadata(originImg);
                                            ExifIFD0Directory originDirectory = originMetadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

                                            if(originDirectory != null) {
                                                try {
                                                    rotationDegree = originDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                                } catch (MetadataException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (ImageProcessingException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            //try to get Orientation from ExifInterface
                                            exif = new ExifInterface(path);
                                            rotationDegree = exif.getAttributeInt("Orientation",ExifInterface.ORIENTATION_NORMAL);
                                        }
                                    }
                                    // att keeps the raw orientation code before normalisation,
                                    // because the thumbnail step below decides which part of it to
                                    // keep.
                                    att = rotationDegree;
                                    // These values are EXIF orientation codes, not degrees. 0
                                    // (undefined) and codes of 9 and above are outside the 1..8
                                    // range and become 1 (normal).
                                    if(rotationDegree == 0 || rotationDegree >= 9){
                                        rotationDegree = 1;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    rotationDegree = 1;
                                } catch (Exception e) {
                                    thumbPath = "";
                                    path = "";
                                    rotationDegree = 1;
                                    width = 0;
                                    height = 0;
                                }

                                //exif of thumbnail image
                                if(thumbPath.length() == 0){
                                    originPath = path;
                                    // Without a thumbnail, only the mirrored EXIF codes (2, 4, 5,
                                    // 7) survive in att; the pure rotations reset to 1, so
                                    // rotation is carried by rotationDegree alone and is not
                                    // applied twice.
                                    if(att != 2 && att != 4 && att !=5 && att != 7) {
                                        att = 1;
                                    }
                                }else{
                                    originPath = thumbPath;
                                    try {
                                        exif = new ExifInterface(thumbPath);
                                        att = exif.getAttributeInt("Orientation",1); //=0,2,1,3,5,4,7,6,8
                                        // The thumbnail's pure rotation codes (1, 3, 6, 8)
                                        // collapse to 1 and only its mirrored codes are kept, the
                                        // same split as the no-thumbnail branch above.
                                        if(att == 1 || att == 3 || att == 6 || att == 8){
                                            att = 1;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        att = 1;
                                    }
                                }
                                // An undefined (0) or out-of-range att falls back to the original
                                // image's orientation, which is already normalised to 1 when it
                                // was 0 or 9 and above.
                                if(att == 0 || att >= 9){
                                    att = rotationDegree;
                                }

                                images[cnt] = new AlbumModel.Photo(path,originPath,width,height,rotationDegree,att,width>0);
                                cnt++;
                                imagecursor.moveToNext();
                            }
                            imagecursor.close();
                        }
                        break;
                    case "Google":
                        // When the Photos Library API is off, albums are read from the older XML
                        // feed.
                        if(!AppInfo.useGooglePhotoApi) {
                            try {
                                // position is zero-based and the feed's start-index counts from 1,
                                // so position 0 requests the first entry.
                                connection = (HttpURLConnection) new URL("https://picasaweb.google.com/data/feed/api/user/default/albumid/" + bucketID + "?kind=photo&imgmax=d&thumbsize=144c&start-index=" + (position + 1) + "&max-results=" + updateNum + "&deprecation-extension=true").openConnection();
                            } catch (Exception e) {
                                // If the URL cannot be opened, the task returns null before any
                                // request is sent.
                                return null;
                            }

                            InputStream responseS = null;
                            try {
                                connection.setRequestProperty("GData-Version", "3");
                                String googleToken = AppInfo.GoogleAuthToken;
                                // The older feed takes an "OAuth" authorization scheme, while the
                                // Photos Library branch uses "Bearer".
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
                                    // 25 is the length of "<openSearch:totalResults>", so the
                                    // substring is the number between the tags. If the tag is
                                    // missing, the parse throws, the catch below swallows it, and
                                    // the task returns null.
                                    int nItems = Integer.parseInt(str.substring(openTagIndex + 25, closingTagIndex));
                                    // The reported total is capped at updateNum. For example, a
                                    // total of 340 with updateNum 100 allocates 100 slots.
                                    if (nItems > updateNum) nItems = updateNum;
                                    if(nItems < 0) nItems = 0;
                                    int cnt = 0;
                                    if(nItems > 0) {
                                        images = new AlbumModel.Photo[nItems];
                                    }

                                    // Scanning starts after the totalResults tag, so media tags
                                    // are only matched in the entries that follow it.
                                    int cursor = closingTagIndex + 1;
                                    String url = "", thumbUrl = "";
                                    int width = 0, height = 0;
                                    int contentURL = str.indexOf("<media:content url='",cursor);
                                    while(contentURL != -1 && nItems>0) {
                                        int heightS = str.indexOf("' height=", contentURL + 1);
                                        // 20 is the length of "<media:content url='", so the
                                        // substring is the raw URL up to the closing quote before
                                        // height.
                                        url = str.substring(contentURL + 20, heightS);
                                        int heightE = str.indexOf("height='", heightS + 1);
                                        int widthS = str.indexOf("' width=", heightE + 1);
                                        // 8 is the length of "height='"; the value runs up to the
                                        // "' width=" found after it.
                                        height = Integer.parseInt(str.substring(heightE + 8, widthS));
                                        int widthE = str.indexOf("width='", widthS + 1);
                                        int typeS = str.indexOf("' type=", widthE + 1);
                                        // 7 is the length of "width='"; the value runs up to "'
                                        // type=".
                                        width = Integer.parseInt(str.substring(widthE + 7, typeS));
                                        cursor = typeS + 1;
                                        int thumb_start = str.indexOf("<media:thumbnail url='",cursor);
                                        int thumb_end = str.indexOf("' height=",thumb_start +1);
                                        // 22 is the length of "<media:thumbnail url='"; each
                                        // thumbnail is searched from just after the matching
                                        // content tag's type attribute.
                                        thumbUrl = str.substring(thumb_start+22,thumb_end);
                                        images[cnt] = new AlbumModel.Photo(url,thumbUrl,width,height,1,1,width>0);
                                        cursor = thumb_end + 1;
                                        contentURL = str.indexOf("<media:content url='",cursor);
                                        cnt++;
                                    }

                                    // No matched entries means null, not an empty array.
                                    if(cnt == 0) images = null;

                                } else if ((responseCode == 401 || responseCode == 403) && !AppInfo.getAuthTokenInProcess && googleToken.equals(AppInfo.GoogleAuthToken) && !AppInfo.tokenExpirationShown) {
                                    // The token is invalidated so the AccountManager does not hand
                                    // the same cached token back on the next request.
                                    AccountManager.get(Main.mContext).invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
                                    AppInfo.tokenExpirationShown = true;
                                    AppInfo.GoogleAuthToken = "";

                                    // doInBackground runs on a worker thread, so the alert has to
                                    // be posted to the UI thread.
                                    Main.mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Alert("alert")
                                                    .setMsg(String.format(Locale.US,WordingModels.wordingCurrent.alert_token_expired,AlbumModel.curAlbumType))
                                                    .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                                        @Override
                                                        public void onClick() {
                                                            // Resetting tokenExpirationShown when OK is pressed
                                                            // lets a later expiry show the alert again.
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
                                // responseS is null unless a 200 response was read; the empty
                                // catch absorbs that case.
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
                            // With the Photos Library API, nothing is fetched unless
                            // googlePhotoRecursive is set; otherwise images stays null.
                            if(params[0].googlePhotoRecursive){//recursive call
                                HttpURLConnection g_connection = null;
                                try {
                                    String pageTokenParam = "";
                                    // "Auto Backup" is recognised only when both the bucket id and
                                    // the album name match. It is read by a GET that lists all
                                    // media items with the page token in the query. Every other
                                    // album uses a POST search with albumId and the token in a
                                    // JSON body.
                                    boolean getAutoBackup = bucketID.equals("AutoBackup") && AlbumModel.curAlbum.albumName.equals("Auto Backup");
                                    // googlePagination on the current album carries the next-page
                                    // token between calls; an empty string means the first page.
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
                                        // Chunk length 0 selects the default chunk size, so the
                                        // body streams without a Content-Length header.
                                        g_connection.setChunkedStreamingMode(0);
                                        g_connection.setRequestMethod("POST");
                                        g_connection.setRequestProperty("Connection", "Keep-Alive");
                                        g_connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                                        g_connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                                        g_connection.setRequestProperty("Accept", "application/json");
                                        // getOutputStream opens the connection, so every request
                                        // property and the method must already be set above it.
                                        outputStream = new DataOutputStream(g_connection.getOutputStream());
                                        JSONObject jsonBody = new JSONObject();
                                        jsonBody.put("albumId", bucketID);
                                        jsonBody.put("pageSize",100);
                                        // On the first page this sends an empty pageToken.
                                        jsonBody.put("pageToken",AlbumModel.curAlbum.googlePagination);
                                        outputStream.write(jsonBody.toString().getBytes(Charset.forName("utf-8")));
                                    }

                                    // getResponseCode completes the request, including the body
                                    // written above.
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
                                        // getJSONArray throws when the response has no
                                        // "mediaItems" key. The catch below then returns null and
                                        // leaves the stored page token unchanged.
                                        JSONArray jsonMediaArray = jsonObject.getJSONArray("mediaItems");
                                        int nItems = jsonMediaArray.length();
                                        int cnt = 0;
                                        if(nItems > 0) images = new AlbumModel.Photo[nItems];

                                        for(int i=0;i<nItems;i++){
                                            JSONObject item = jsonMediaArray.getJSONObject(i);

                                            JSONObject mediaMetadata = item.getJSONObject("mediaMetadata");
                                            // The full-size URL appends "=d" to baseUrl and embeds
                                            // the file name and MIME type, separated by '|',
                                            // between the AppInfo tags, so they travel with the
                                            // URL.
                                            String url = item.getString("baseUrl") + "=d" + AppInfo.GooglePhotoTagS + item.getString("filename") + "|" + item.getString("mimeType") + AppInfo.GooglePhotoTagE;
                                            String thumbUrl = item.getString("baseUrl") + AppInfo.GoogleThumbnailSize;
                                            // A missing dimension becomes 0, which makes the
                                            // Photo's last flag false.
                                            int height = mediaMetadata.has("height")?mediaMetadata.getInt("height"):0;
                                            int width = mediaMetadata.has("width")?mediaMetadata.getInt("width"):0;
                                            images[cnt] = new AlbumModel.Photo(url,thumbUrl,width,height,1,1,width>0);
                                            cnt++;
                                        }

                                        if(cnt == 0) images = null;

                                        // The stored token drives the next call; an empty string
                                        // means the last page was reached.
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

                                    // outputStream exists only for the POST search, so it is
                                    // closed only in that case.
                                    if(!getAutoBackup) {
                                        outputStream.flush();
                                        outputStream.close();
                                    }

                                    // responseS is null unless a 200 response was read; the
                                    // exception that follows is caught below, which still
                                    // disconnects.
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
                        // With the new-API flag set, this task loads nothing for Instagram.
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
                                    if (jsonObject.has("meta")) {
                                        // The older API reports its status in meta.code. Any meta
                                        // code other than 200 is treated as an expired token.
                                        int metaCode = jsonObject.getJSONObject("meta").getInt("code");
                                        if (metaCode == HttpURLConnection.HTTP_OK) {
                                            //image or carousel
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String mediaType = data.getString("type");
                                            boolean single = mediaType.equals("image");
                                            //a carousel loads at most 3 items
                                            int nItems = single ? 1 : 3;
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
                                                // Both sides are scaled so the longer side equals
                                                // InstagramSize, keeping the aspect ratio. With
                                                // InstagramSize 1000, 640x480 becomes 1000x750.
                                                // Multiplying before dividing keeps integer
                                                // precision, and the floor of 1 avoids division by
                                                // zero.
                                                int maxPixel = (width > height) ? width : height;
                                                if (maxPixel <= 0) maxPixel = 1;
                                                width = width * AppInfo.InstagramSize / maxPixel;
                                                height = height * AppInfo.InstagramSize / maxPixel;
                                                String thumbUrl = thumbnailRes.getString("url");

                                                images[0] = new AlbumModel.Photo(url, thumbUrl, width, height, 1, 1, width > 0);
                                                cnt = 1;
                                            } else {
                                                JSONArray carouselData = data.getJSONArray("carousel_media");
                                                // Carousel items are read starting from position, so
                                                // paging skips the items already loaded.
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

                                // The alert is shown once per expiry, and the stored token is
                                // cleared so it is not reused.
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
                        // Public albums reuse googlePagination as the server's page anchor; "0"
                        // requests the first page.
                        String anchorId = AlbumModel.curAlbum.googlePagination.length() == 0? "0" : AlbumModel.curAlbum.googlePagination;
                        try {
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

                                        // isPublic marks photos that came from a public album.
                                        photo.isPublic = true;
                                        images[cnt] = photo;
                                        cnt++;
                                    }

                                    // When "mediaItems" is present but empty, the task returns
                                    // null.
                                    if(cnt == 0) images = null;

                                    //get server pagination
                                    if(jsonObject.has("nextPageToken")){
                                        try {
                                            String tempStr = jsonObject.getString("nextPageToken");
                                            AlbumModel.curAlbum.googlePagination = tempStr;
                                        }catch (Throwable t){}

                                    }else{
                                        AlbumModel.curAlbum.googlePagination = "";
                                    }
                                    // The connection is also disconnected in the finally block; a
                                    // second disconnect is absorbed there.
                                    if(connection != null){
                                        try {
                                            connection.disconnect();
                                        }catch (Exception f) {

                                        }
                                    }
                                }
                            }else{
                                // Any non-200 reply for a public album shows the network error
                                // alert, and OK returns to album selection with a token refresh
                                // requested.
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
                        return null;
                }
                // Callers must handle null as well as a filled array.
                return images;
            } catch (Throwable thrown) {
                throw rethrow$(thrown);
            }
        }
    }
}
