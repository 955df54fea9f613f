package com.velnetia.printage.views.photo;

import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DeviceInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload flow for a finished order. Each frame goes through uploadImage, then uploadOriginalFile
 * for canvas products, then checkFileSize and proceedUpload. After the last frame, checkLog runs,
 * then uploadLog, then the coupon or order step.
 */
public class ImagePreview extends nuPhotoPage {
    OrderModel order;
    FrameModels frameList;
    ImageModels imageList;
    Integer[] frameSet;
    int frameSetIndex;
    CanvasView mCanvas;
    boolean changePage;
    String productName;
    String productGroup;
    boolean upload;
    String uploadPath;
    /**
     * One retry counter is shared by every upload stage. Each stage resets it to 0 on success, so
     * a new stage starts with a full retry budget.
     */
    int retryNum, retryNumMax;
    String couponString;
    int uploadFrameOrder;
    boolean userLogin;
    boolean drawing;
    int focusFrame;
    String dataName;
    /**
     * Uploads the frame at uploadFrameOrder. A frame already flagged uploaded is skipped, so an
     * interrupted order resumes at the first frame not yet sent.
     */
    void uploadImage() {
        if(frameList.get(uploadFrameOrder).uploaded) {
            // dataName is set even when the file is skipped, so the "bypassed" log line still
            // names the file and checkLog can find it.
            dataName = String.format("%03d.jpg", uploadFrameOrder);
            // When a frame is skipped it counts as fully done. For example, frame 2 of 4 gives
            // (2+1)*100/4 = 75.
            Main.mSpinner.update(Math.round((uploadFrameOrder+1)*100.0f/frameList.size()));
            Util.updateLog("Upload image " + dataName + " to " + uploadPath + " bypassed (already uploaded)");
            uploadFrameOrder++;
            curFrameOrder = uploadFrameOrder;
            if(curFrameOrder == frameList.size()) {
                // After the last frame, curFrameOrder is pulled back to the last valid index so it
                // never points past the list.
                curFrameOrder--;
                if(checkLog()) {
                    uploadLog();
                } else {
                    Main.mSpinner.stop();
                    abortUpload();
                    Alert alert = new Alert("alert");
                    alert.setMsg(WordingModels.wordingCurrent.image_preview_checkUplodErrorMsg)
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.updateLog("Upload file check error");
                            sendIntegrityErrorMail();
                            // Clearing the folder and every uploaded flag makes the next pass send
                            // the whole order again from frame 0.
                            order.image_path = "";
                            frameList.forEach(new FrameModels.modelCallback() {
                                @Override
                                public void callback(FrameModels.FrameModel m) {
                                    m.uploaded = false;
                                }
                            });
                            uploadFrameOrder = 0;
                            curFrameOrder = 0;
                            switchFrame(true);
                        }
                    })
                    .show();
                }
            } else {
                frameSetIndex++;
                // frameSetIndex is advanced first. The next frame is prepared directly only while
                // the set has entries left and still contains the next frame order.
                if(frameSetIndex<frameSet.length && Arrays.asList(frameSet).indexOf(uploadFrameOrder)!=-1) {
                    curFrameOrder = frameSet[frameSetIndex];
                    focusFrame = curFrameOrder;
                    prepareFrame(true);
                } else {
                    // Waits for any drawing in progress to end before switching frames.
                    switchFrameWhenReady();
                }
            }
        } else {
            // Canvas products send the original image first, then the rendered frame.
            if(productGroup.equals("GROUP_CANVAS")) {
                uploadOriginalFile();
            } else {
                checkFileSize();
            }
        }
    }
    /**
     * Sends the untouched source image, stored beside the working file with an "-ori" suffix.
     */
    void uploadOriginalFile() {
        // The folder is built the same way in proceedUpload and uploadLog, so all of an order's
        // files land in one folder.
        String destDir = "ToPrint\\"+uploadPath;
        Map<String, String> data = new HashMap<>(5);
        data.put("app_index", AppInfo.appIndex);
        data.put("destDir", destDir);
        data.put("login", "YOUR_UPLOAD_LOGIN");
        data.put("pwd", "YOUR_UPLOAD_PASSWORD");
        int picId = frameList.get(uploadFrameOrder).contentImg.get(0);
        Map<String, String> file = new HashMap<>(4);
        file.put("uri", imageList.getById(picId).URL+"-ori");
        file.put("type", "image/jpeg");
        file.put("field", "file");
        // File.length() returns 0 when the file does not exist, so the size is sent even then.
        data.put("fsize", String.valueOf(new File(imageList.getById(picId).URL+"-ori").length()));
        // The extension follows the source path, checked without regard to case. The "o" prefix
        // keeps this name, such as o003.png, apart from the rendered 003.jpg.
        if(imageList.getById(picId).fullPath.toLowerCase().contains(".png")) {
            dataName = String.format("o%03d.png", uploadFrameOrder);
        } else {
            dataName = String.format("o%03d.jpg", uploadFrameOrder);
        }
        file.put("name", dataName);
        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, data, file, 1), new Util.ajaxCallback() {
            @Override
            public void success(String parseError) {
                try {
                    JSONArray response = new JSONArray(parseError);
                    // Success means the response is exactly one element that carries flag 0. Any
                    // other response counts as a failure and uses up a retry.
                    if(response.length()==1 && ((JSONObject)response.get(0)).has("flag") && ((JSONObject)response.get(0)).getInt("flag")==0) {
                        retryNum = 0;
                        Util.updateLog("Upload original image " + dataName + " to " + uploadPath + " done");
                        checkFileSize();
                    } else {
                        retryNum++;
                        // With retryNumMax = 3 there are 3 retries after the first try; the fourth
                        // failure reaches uploadError.
                        if(retryNum > retryNumMax) {
                            retryNum = 0;
                            uploadError();
                        } else {
                            Util.updateLog("Upload original image " + dataName + " error, retry #" + retryNum);
                            uploadOriginalFile();
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON fails at once, without a retry.
                    uploadError();
                }
            }

            @Override
            public void timeout(int percentageUploaded) {
                uploadTimeoutError();
            }

            @Override
            public void error(int percentageUploaded) {
                uploadNoNetworkError();
            }

            @Override
            public void onProgress(int p) {
                // For canvas products the original fills the first half of the frame's share of
                // the bar. For example, frame 1 of 4 at p=50 gives (1+0.25)/4*100 = 31.25, which
                // rounds to 31.
                Main.mSpinner.update(Math.round((uploadFrameOrder + p/100.0f/2)/frameList.size()*100));
            }

            @Override
            public void complete() {

            }
        });
    }
    // An output no larger than the limit is treated as abnormal; the user decides whether to go on
    void checkFileSize() {
        if(outputSize <= AppInfo.fileSizeLimit) {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Alert("confirm")
                            .setMsg(WordingModels.wordingCurrent.image_preview_sizeErrorFound)
                            .setLeftButton(WordingModels.wordingCurrent.image_preview_keepUpload, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.updateLog("Abnormal file size, user decides to continue uploading");
                                    proceedUpload();
                                }
                            })
                            .setRightButton(WordingModels.wordingCurrent.image_preview_changeImage, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.updateLog("Abnormal file size, upload cancelled by user");
                                    abortUpload();
                                    // Points back at the frame that failed the size check, so the
                                    // user lands on it to change the image.
                                    curFrameOrder = uploadFrameOrder;
                                    switchFrame(true);
                                }
                            })
                            .show();
                }
            });
        } else {
            proceedUpload();
        }
    }
    /**
     * Checks again every 500 ms until drawing is false. The timer is scheduled on the UI thread.
     */
    void switchFrameWhenReady() {
        if(!drawing) {
            switchFrame(true);
        } else {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.setTimeout(new Util.timeoutCallback() {
                        @Override
                        public void runCallback() {
                            switchFrameWhenReady();
                        }
                    }, 500);
                }
            });
        }
    }
    /**
     * Holds the raw response of the last proceedUpload call, for the error mails. The callbacks in
     * uploadOriginalFile and uploadLog have a parameter of the same name, so they do not update
     * this field.
     */
    String parseError;
    void proceedUpload() {
        dataName = String.format("%03d.jpg", uploadFrameOrder);
        String destDir = "ToPrint\\"+uploadPath;
        Map<String, String> data = new HashMap<>(4);
        data.put("app_index", AppInfo.appIndex);
        data.put("destDir", destDir);
        data.put("login", "YOUR_UPLOAD_LOGIN");
        data.put("pwd", "YOUR_UPLOAD_PASSWORD");
        Map<String, String> file = new HashMap<>(3);
        file.put("uri", AppInfo.appPath+"/upload/"+dataName);
        file.put("type", "image/jpeg");
        file.put("field", "file");
        float fSubOfs = 0.0f;
        int  fSubDiv = 1;
        // For canvas products the rendered frame fills the second half of the frame's share, after
        // the original.
        if(productGroup.equals("GROUP_CANVAS")) {
            fSubOfs = 0.5f;
            fSubDiv = 2;
        }
        final float subOfs = fSubOfs;
        final int subDiv = fSubDiv;
        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, data, file, 1), new Util.ajaxCallback() {
            @Override
            public void success(String param) {
                // Stored before parsing, so the error mail still carries a response that failed to
                // parse.
                parseError = param;
                try {
                    JSONArray response = new JSONArray(param);
                    if(response.length()==1 && ((JSONObject)response.get(0)).has("flag") && ((JSONObject)response.get(0)).getInt("flag")==0) {
                        retryNum = 0;
                        // The flag is saved with saveList, so a later run skips this frame at
                        // uploadImage.
                        frameList.get(uploadFrameOrder).uploaded = true;
                        saveList();
                        Util.updateLog("Upload image " + dataName + " to " + uploadPath + " done");
                        uploadFrameOrder++;
                        curFrameOrder = uploadFrameOrder;
                        if(curFrameOrder == frameList.size()) {
                            curFrameOrder--;
                            if(checkLog()) {
                                uploadLog();
                            } else {
                                Main.mSpinner.stop();
                                abortUpload();
                                Alert alert = new Alert("alert");
                                alert.setMsg(WordingModels.wordingCurrent.image_preview_checkUplodErrorMsg)
                                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        Util.updateLog("Upload file check error");
                                        sendIntegrityErrorMail();
                                        order.image_path = "";
                                        frameList.forEach(new FrameModels.modelCallback() {
                                            @Override
                                            public void callback(FrameModels.FrameModel m) {
                                                m.uploaded = false;
                                            }
                                        });
                                        uploadFrameOrder = 0;
                                        curFrameOrder = 0;
                                        switchFrame(true);
                                    }
                                })
                                .show();
                            }
                        } else {
                            frameSetIndex++;
                            if(frameSetIndex<frameSet.length && Arrays.asList(frameSet).indexOf(uploadFrameOrder)!=-1) {
                                curFrameOrder = frameSet[frameSetIndex];
                                focusFrame = curFrameOrder;
                                prepareFrame(true);
                            } else {
                                switchFrame(true);
                            }
                        }
                    } else {
                        retryNum++;
                        // A failed frame is reset to not uploaded and brought back into focus
                        // before prepareFrame runs again for the retry.
                        frameList.get(uploadFrameOrder).uploaded = false;
                        curFrameOrder = uploadFrameOrder;
                        focusFrame = curFrameOrder;
                        if(retryNum > retryNumMax) {
                            retryNum = 0;
                            uploadError();
                        } else {
                            Util.updateLog("Upload image " + dataName + " error, retry #" + retryNum);
                            prepareFrame(true);
                        }
                    }
                } catch (JSONException e) {
                    retryNum++;
                    frameList.get(uploadFrameOrder).uploaded = false;
                    curFrameOrder = uploadFrameOrder;
                    focusFrame = curFrameOrder;
                    if(retryNum > retryNumMax) {
                        retryNum = 0;
                        uploadError();
                    } else {
                        Util.updateLog("Upload image " + dataName + " error, retry #" + retryNum);
                        prepareFrame(true);
                    }
                }
            }

            @Override
            public void timeout(int percentageUploaded) {
                // The flag is cleared so that a later attempt uploads this frame again rather than
                // skipping it.
                frameList.get(uploadFrameOrder).uploaded = false;
                uploadTimeoutError();
            }

            @Override
            public void error(int percentageUploaded) {
                frameList.get(uploadFrameOrder).uploaded = false;
                uploadNoNetworkError();
            }

            @Override
            public void onProgress(int p) {
                // Example with 4 frames, at frame 1 and p=50: a canvas product gives
                // (1+0.5+0.25)/4*100 = 43.75, which rounds to 44. Any other product gives
                // (1+0+0.5)/4*100 = 37.5, which rounds to 38.
                Main.mSpinner.update(Math.round((uploadFrameOrder+subOfs+p/100.0f/subDiv)/frameList.size()*100));
            }

            @Override
            public void complete() {

            }
        });
    }
    void uploadTimeoutError() {
        Util.updateLog("Upload timeout error");
        Main.mSpinner.stop();
        abortUpload();
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.image_preview_uploadTimeoutErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
            @Override
            public void onClick() {
                switchFrame(true);
            }
        })
        .show();
    }
    void uploadError() {
        Util.updateLog("Upload to server error");
        Main.mSpinner.stop();
        abortUpload();
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.image_preview_uploadErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        sendErrorMail();
                        switchFrame(true);
                    }
                })
                .show();
    }
    void uploadNoNetworkError() {
        Util.updateLog("Upload error, no network");
        Main.mSpinner.stop();
        abortUpload();
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.image_preview_uploadErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        switchFrame(true);
                    }
                })
                .show();
    }
    /**
     * The report is sent and forgotten; every outcome of the request is ignored.
     */
    void sendErrorMail() {
        Map<String, String> mailData = new HashMap<>(3);
        mailData.put("mail", "ops.one@mail.example;ops.two@mail.example;ops.three@mail.example");
        // Values missing from local storage show up as empty strings.
        mailData.put("title", "UploadError, DROID_" + AppInfo.appVersion +" by "+Main.localStorage.getString("hostId", "")+" @ "+ DeviceInfo.model+", Ver-"+DeviceInfo.systemVersion);
        mailData.put("body", "User phone: "+Main.localStorage.getString("userPhone", "")+" UserName: "+Main.localStorage.getString("userName", "")+" Content: " + parseError);
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, mailData, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String data) {
                //Ignore
            }

            @Override
            public void timeout(int percentageUploaded) {
                //ignore
            }

            @Override
            public void error(int percentageUploaded) {
                //ignore
            }

            @Override
            public void onProgress(int p) {
                //Nothing
            }

            @Override
            public void complete() {
                //Nothing
            }
        });
    }
    void sendIntegrityErrorMail() {
        Map<String, String> mailData = new HashMap<>(3);
        mailData.put("mail", "ops.one@mail.example;ops.two@mail.example;ops.three@mail.example");
        mailData.put("title", "UploadFileError, DROID_" + AppInfo.appVersion +" by "+Main.localStorage.getString("hostId", "")+" @ "+ DeviceInfo.model+", Ver-"+DeviceInfo.systemVersion);
        mailData.put("body", "User phone: "+Main.localStorage.getString("userPhone", "")+" UserName: "+Main.localStorage.getString("userName", "")+" Folder: " + order.image_path);
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, mailData, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String data) {
                //Ignore
            }

            @Override
            public void timeout(int percentageUploaded) {
                //ignore
            }

            @Override
            public void error(int percentageUploaded) {
                //ignore
            }

            @Override
            public void onProgress(int p) {
                //Nothing
            }

            @Override
            public void complete() {
                //Nothing
            }
        });
    }
    void sendErrorOrderMail(int errorId) {
        // errorId 0 is reported as "Flag1" and any other value as "ParseError".
        String eType = errorId==0 ? "Flag1" : "ParseError";
        Map<String, String> mailData = new HashMap<>(3);
        mailData.put("mail", "ops.one@mail.example");
        mailData.put("title", "UploadOrderError, DROID_" + AppInfo.appVersion +" by "+Main.localStorage.getString("hostId", "")+" @ "+ DeviceInfo.model+", Ver-"+DeviceInfo.systemVersion);
        mailData.put("body", "User phone: "+Main.localStorage.getString("userPhone", "")+" UserName: "+Main.localStorage.getString("userName", "")+" Type: "+eType+" Order_id: " + order.order_id + " Content: " + parseError);
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, mailData, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String data) {
                //Ignore
            }

            @Override
            public void timeout(int percentageUploaded) {
                //ignore
            }

            @Override
            public void error(int percentageUploaded) {
                //ignore
            }

            @Override
            public void onProgress(int p) {
                //Nothing
            }

            @Override
            public void complete() {
                //Nothing
            }
        });
    }
    // Every uploaded file name must appear in the log as uploaded to the order's folder
    boolean checkLog() {
        // Without this guard, an empty list would split into one empty name, and the check would
        // run on " to <folder>".
        if(order.image_filename.length() > 0) {
            String[] dataNames = order.image_filename.split(",");
            String expectLog;
            for (int i = 0; i < dataNames.length; i++) {
                // This matches the "Upload image <name> to <path>" log lines only when uploadPath
                // equals order.image_path.
                expectLog = dataNames[i] + " to " + order.image_path;
                if (!AppInfo.logInfo.contains(expectLog)) {
                    return false;
                }
            }
        }
        return true;
    }
    void uploadLog() {
        int cnt;
        cnt = 0;
        for(int k=0; k<imageList.size(); k++) {
            // Counts the images whose path is a remote http or https address.
            if(imageList.get(k).fullPath.contains("http://") || imageList.get(k).fullPath.contains("https://")) {
                cnt++;
            }
        }
        Util.NewLog("ImageCount", cnt + "/" + imageList.size());
        cnt = 0;
        FrameModels.FrameModel.FilterParams filter;
        for(int j=0; j<frameList.size(); j++) {
            filter = frameList.get(j).filterImg.get(0);
            // A frame counts as filtered when filters are enabled and its first filter is not
            // "Thumb" or has any value other than 128.
            if(AppInfo.filterEnable && (!filter.type.equals("Thumb") || filter.brightness != 128 || filter.contrast != 128 || filter.saturation != 128 || filter.temperature != 128)) {
                cnt++;
            }
        }
        Util.NewLog("FilterCount", cnt + "/" + frameList.size());
        String logPath = Util.writeLog("userLog.txt");
        String destDir = "ToPrint\\"+uploadPath;
        Map<String, String> data = new HashMap<>(4);
        data.put("app_index", AppInfo.appIndex);
        data.put("destDir", destDir);
        data.put("login", "YOUR_UPLOAD_LOGIN");
        data.put("pwd", "YOUR_UPLOAD_PASSWORD");
        Map<String, String> file = new HashMap<>(3);
        file.put("uri", logPath+"/userLog.txt");
        file.put("type", "image/jpeg");
        file.put("field", "file");
        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, data, file, 1), new Util.ajaxCallback() {
            @Override
            public void success(String parseError) {
                try {
                    JSONArray response = new JSONArray(parseError);
                    if(response.length()==1 && ((JSONObject)response.get(0)).has("flag") && ((JSONObject)response.get(0)).getInt("flag")==0) {
                        // Runs only after the log is accepted. The stored image path for this
                        // product is removed, so the finished order is not resumed later.
                        mCanvas.freeCanvas();
                        retryNum = 0;
                        stopKeyboardListener();
                        Main.localStorageW.remove(productName+"ImagePath").apply();
                        if(!userLogin && AppInfo.forceNoCanvasPreview)
                            Main.navigate("LoginFormP", 1);
                        else {
                            // The coupon step runs only for a non-blank coupon code and only when
                            // coupons are enabled.
                            if(couponString.trim().length()>0&&AppInfo.couponEnable) {//Check Coupon
                                checkCoupon(false);
                            } else {
                                uploadOrder();
                            }
                        }
                    } else {
                        retryNum++;
                        if(retryNum > retryNumMax) {
                            uploadError();
                        } else {
                            Util.updateLog("Upload log error, retry #" + retryNum);
                            uploadLog();
                        }
                    }
                } catch (JSONException e) {
                    uploadNoNetworkError();
                }
            }

            @Override
            public void timeout(int percentageUploaded) {
                uploadTimeoutError();
            }

            @Override
            public void error(int percentageUploaded) {
                uploadNoNetworkError();
            }

            @Override
            public void onProgress(int p) {

            }

            @Override
            public void complete() {
                // Resets the page's upload state and deletes the local log when the request
                // completes.
                upload = false;
                changePage = false;
                Util.deleteLog();
            }
        });
    }
    int curFrameOrder;
    long outputSize;
}
