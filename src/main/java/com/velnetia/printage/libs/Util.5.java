package com.velnetia.printage.libs;
import android.os.AsyncTask;
import com.velnetia.printage.Main;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ServerURL;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 通用工具类
 *
 */
public class Util {
    /**
     * Fetches one page of a Google or Instagram photo listing and hands the raw text to the
     * delegate as an ajaxResponse.
     */
    public static class ajaxAsyncCloudAlbum extends AsyncTask<String, Integer, ajaxResponse> {

        public interface AsyncResponse {
            void processFinish(ajaxResponse output);
            void processOnProgress(int progress);
        }
        public ajaxAsyncCloudAlbum.AsyncResponse delegate = null;

        public ajaxAsyncCloudAlbum(ajaxAsyncCloudAlbum.AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected ajaxResponse doInBackground(String... props) {
            InputStream is = null;
            // -1 in state and code means nothing has been set yet. Every path below overwrites
            // state with 0, 1 or 2.
            ajaxResponse response = new ajaxResponse("", -1, -1);
            try {
                URL url;
                HttpURLConnection conn;
                // props[0] is the access token and props[1] the source name, so at least two
                // strings are required. Any name other than "Google" is handled as Instagram.
                switch (props[1]) {
                    case "Google":
                        if (AppInfo.useGooglePhotoApi) {
                            String u = "https://photoslibrary.googleapis.com/v1/mediaItems?pageSize=100";
                            // With no page token, GoogleAutoBackCover decides the endpoint: empty
                            // means media items, otherwise the first page of albums. Any page
                            // token always continues the albums listing, never media items.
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
                            conn.setRequestProperty("Authorization", "OAuth " + props[0]);
                        }
                        break;
                    default:
                        // A stored next URL is used as is, so its own token and paging replace the
                        // first-page request.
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
                    // getResponseCode() sends the request and waits for the status. Only 200
                    // counts as success; any other code, including other 2xx codes, gives state 1.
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
                        // Responses from the mediaItems endpoint get "GOOGLECOVER" appended to the
                        // body, so a delegate reading only the text can tell them apart from album
                        // listings.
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
            // Runs on the UI thread; delegate must be set before progress is published.
            delegate.processOnProgress(progress[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ajaxResponse response) {
            // Runs on the UI thread with the result of doInBackground, which is never null.
            delegate.processFinish(response);
        }
    }

    /**
     * borderPath is the source URL; fullPath is the local file it is written to.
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
     * Streams the bytes at borderPath into the file at fullPath, reporting percent progress when
     * the length is known.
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

                File file = new File(AppInfo.appPath + "/borderDB");
                boolean success = true;
                if (!file.exists()) {
                    success = file.mkdirs();
                }
                final String fullPath = src[0].fullPath;
                File f = new File(fullPath);

                // If the folder cannot be created, nothing is downloaded, yet true is still
                // returned. The result only says whether an IOException occurred.
                if(success){
                    URL url = new URL(src0);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    try {
                        c.setDoInput(true);
                        c.connect();

                        int fileLength = c.getContentLength();
                        InputStream is = c.getInputStream();

                        try {
                            // A failure here is only logged, because FileOutputStream below
                            // creates the file or truncates an existing one anyway.
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        FileOutputStream output = new FileOutputStream(f);

                        byte[] buffer = new byte[10240];
                        long total = 0;
                        int len;

                        while ((len = is.read(buffer)) != -1) {
                            total += len;
                            if (fileLength > 0) {
                                // total is a long, so total * 100 cannot overflow int before the
                                // division; 5120 of 20480 bytes gives 25. When the server sends no
                                // length, getContentLength() is -1 and no progress is published.
                                publishProgress((int) (total * 100 / fileLength));
                            }
                            output.write(buffer, 0, len);
                        }

                        is.close();
                        output.close();
                    } finally {
                        if (c != null) {
                            c.disconnect();
                        }
                    }
                }
                return true;
            } catch (IOException e){
                e.printStackTrace();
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
    public static class resizeOutParams {
        public int width, height;
        public String URL;
        public boolean valid;
        public resizeOutParams(int width, int height, String URL, boolean valid){
            this.width = width;
            this.height = height;
            this.URL = URL;
            this.valid = valid;
        }
    }
    
    public interface timeoutCallback{
        void runCallback();
    }

    public interface ajaxCallback{
        void success(String response);
        void error(int code);
        void timeout(int code);
        void onProgress(int progress);
        void complete();
    }

    public static class customArgs {
        int uriIndex;
        String bucketID;
        int position;
        int updateNum;
        boolean googlePhotoRecursive = false;
        public customArgs(int uriIndex, String bucketID, int position, int updateNum){
            this.uriIndex = uriIndex;
            this.bucketID = bucketID;
            this.position = position;
            this.updateNum = updateNum;
        }
        public customArgs(int uriIndex, String bucketID, int position, int updateNum, boolean googlePhotoRecursive){
            this.uriIndex = uriIndex;
            this.bucketID = bucketID;
            this.position = position;
            this.updateNum = updateNum;
            this.googlePhotoRecursive = googlePhotoRecursive;
        }
    }
    public static class getImage extends AsyncTask<customArgs, Void, AlbumModel.Photo[]> {
        public interface AsyncResponse {
            void processFinish(AlbumModel.Photo[] output);
        }
        public getImage.AsyncResponse delegate = null;

        public getImage(getImage.AsyncResponse delegate) {
            this.delegate = delegate;
        }
    }
    public static class ajaxResponse {
        public String response = "";
        public int state;
        public int code;
        //state: 0 normal 1:returned with err code 2:exception

        public ajaxResponse(String response, int state, int code) {
            this.response = response;
            this.state = state;
            this.code = code;
        }
    }
    public static class ajaxArgs {
        String url;
        Map<String,String> params;
        Map<String, String> file;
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
     * Sends a multipart POST, or a form-encoded one for the Instagram token endpoint, and returns
     * the response text with a state code.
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
            DataOutputStream out = null;
            FileInputStream fis = null;
            ajaxResponse response = new ajaxResponse("", -1, -1);
            // The boundary comes from the current time wrapped in asterisks. It must not occur
            // inside any part, or the server would split the body there.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            String url = args[0].url;
            Map<String, String> params = args[0].params;
            // The Instagram token endpoint gets a form-urlencoded body and no locale field. Every
            // other URL gets a multipart body with the stored locale, defaulting to "US".
            if(!url.equals("https://api.instagram.com/oauth/access_token")){
                params.put("locale",Main.localStorage.getString("localeCountry", "US"));
            }
            Map<String, String> file = args[0].file;
            String toField = "", toName = "", toType = "", toUri = "";
            boolean fileValid = file != null;
            if (fileValid) {
                // File map rules: "uri" must be present, "field" defaults to "image", "type" to
                // "image/jpeg". "name" defaults to the last path segment, so "/sdcard/a/b.jpg"
                // becomes "b.jpg".
                toField = file.get("field") == null ? "image" : file.get("field");
                toType = file.get("type") == null ? "image/jpeg" : file.get("type");
                toUri = file.get("uri");
                if (file.containsKey("name")) {
                    toName = file.get("name");
                } else {
                    String[] tmp = toUri.split("/");
                    toName = tmp[tmp.length - 1];
                }
            }
            try {
                //set basic headers
                HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
                
                try{
                    conn.setConnectTimeout(AppInfo.normalTimeout);
                    // Type 0 uses normalTimeout for reads. Any other type uses uploadTimeout, for
                    // requests whose body takes longer to send.
                    if (args[0].type == 0) conn.setReadTimeout(AppInfo.normalTimeout);
                    else conn.setReadTimeout(AppInfo.uploadTimeout);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    // Chunked streaming with the default chunk size sends the body as it is
                    // written instead of buffering it to learn its length first.
                    conn.setChunkedStreamingMode(0);
                    // Token requests to graph.instagram.com use GET; every other request is a
                    // POST.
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
                    if (!url.equals("https://api.instagram.com/oauth/access_token")) {
                        out = new DataOutputStream(conn.getOutputStream());

                        //upload image if required
                        byte[] buffer;
                        int maxBufferSize = 10240, len;
                        if (fileValid) {
                            File sourceFile = new File(toUri);
                            fis = new FileInputStream(sourceFile);
                            // The file part, when present, is written before the text fields, each
                            // part opening with "--boundary" and CRLF.
                            out.writeBytes("--" + boundary + "\r\n");
                            out.writeBytes("Content-Disposition: form-data; " +
                                    "name=\"" + toField + "\"; filename=\"" + toName + "\"" + "\r\n");
                            out.writeBytes("Content-Type: " + toType + "\r\n");
                            out.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

                            out.writeBytes(("\r\n"));

                            // available() stands in for the file size; it is also the divisor for
                            // progress below.
                            long total = fis.available();
                            len = (int) Math.min(total, maxBufferSize);

                            buffer = new byte[len];

                            long fileCount = fis.read(buffer, 0, len);

                            while (fileCount > 0) {
                                out.write(buffer, 0, len);
                                int read = fis.available();
                                len = (int) Math.min(read, maxBufferSize);
                                fileCount = fis.read(buffer, 0, len);

                                // Progress is the share already consumed, with available() read
                                // after each chunk. For example, total 25000 and 14760 still
                                // available gives (25000 - 14760) * 100 / 25000 = 40. The loop
                                // runs only after a positive read, so total is not zero here.
                                publishProgress((int) ((total - read) * 100 / total));
                            }

                            out.writeBytes("\r\n");
                        }
                        
                        //get the rest of the params
                        for (String key : params.keySet()) {
                            String val = params.get(key);
                            out.writeBytes("--" + boundary + "\r\n");
                            out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                            out.writeBytes("Content-Type: text/plain" + "\r\n");
                            out.writeBytes("\r\n");
                            // Values are sent as UTF-8 bytes, but writeBytes keeps only the low
                            // byte of each char. Keys, field names and file names are therefore
                            // only intact when they are ASCII.
                            out.write(val.getBytes(Charset.forName("utf-8")));
                            out.writeBytes("\r\n");
                        }

                        // The closing delimiter "--boundary--" must be the last thing written. Any
                        // part written after it would be outside the multipart body.
                        out.writeBytes("--" + boundary + "--" + "\r\n");
                    } else if (params != null) {
                        String dat = "";
                        for (String key : params.keySet()) {
                            String val = URLEncoder.encode(key, "UTF-8");
                            dat += val + "=" + URLEncoder.encode(params.get(val), "UTF-8") + "&";
                        }
                        // Drops the trailing "&". If params is empty, dat is "" and substring(0,
                        // -1) throws, which the outer catch turns into state 2.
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
                                // Lines are joined without separators, so line breaks in the body
                                // are dropped, unlike the cloud album task, which keeps them.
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
                    out.flush();
                    out.close();
                }finally {
                    // Close connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception e) {
                response.state = 2;
                response.response = "Connection exception: " + e;
            }
            // Logging runs on the background thread and skips the app caps and frame config URLs.
            // It records the URL and then the response text.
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
            throw (T) thrown;
        }
    }
}
