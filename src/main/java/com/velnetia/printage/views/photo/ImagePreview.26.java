package com.velnetia.printage.views.photo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.io.File;

public class ImagePreview extends nuPhotoPage {

    public class CanvasView extends View {
        private AssetManager assetManager;
        private int canvasWidth, canvasHeight;
        private float mPreviewRatio;
        private int displayWidth, displayHeight;
        private int previewWidth, previewHeight;
        private Rect rectPreview, rectPreviewClip, rectDisplay;
        private Paint mPaint, tPaint, pPaint;
        private Bitmap canvasBitmap, imageBitmap, borderBitmap, previewBitmap, outlineBitmap, addOnBitmap, rotateBitmap;
        private Canvas mCanvas, pCanvas;
        private Rect rectBuffer, rectImage, rectImageClip, rectBorderSource, rectBorderTarget, rectBorderClip, rectAddOnSource, rectAddOnTarget;
        private float[] rectTrim = new float[8];
        private boolean updateCanvas, verticalAlignCenter;
        private int jpegIQ;
        private Bitmap.Config canvasConfig;
        private Bitmap bufferBitmap;
        private Canvas bCanvas;
        private BitmapFactory.Options fullDecode, outlineDecode;

        public CanvasView(Context context) {
            super(context);

            assetManager = context.getAssets();
            canvasConfig = Bitmap.Config.ARGB_8888;

            fullDecode = new BitmapFactory.Options();
            fullDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fullDecode.inPurgeable = true;
            fullDecode.inInputShareable = true;
            fullDecode.inDither = false;

            outlineDecode = new BitmapFactory.Options();
            outlineDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            outlineDecode.inPurgeable = true;
            outlineDecode.inInputShareable = true;

            freeCanvas();

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);

            tPaint = new Paint();
            tPaint.setStyle(Paint.Style.STROKE);
            tPaint.setARGB(255, 250, 73, 160);
            tPaint.setStrokeWidth(2);

            previewWidth = canvasParam.maxWidthPreview;
            previewHeight = canvasParam.maxHeightPreview;
            jpegIQ = AppInfo.jpegIQ;

            mPaint.setAntiAlias(AppInfo.antialias);
            mPaint.setFilterBitmap(AppInfo.filter);
            mPaint.setDither(AppInfo.dither);
            tPaint.setAntiAlias(AppInfo.antialias);
            tPaint.setFilterBitmap(AppInfo.filter);
            tPaint.setDither(AppInfo.dither);

            // Vertical centring applies only to the GROUP_PHOTOSTICKER group.
            verticalAlignCenter = productGroup.equals("GROUP_PHOTOSTICKER");

            fullDecode.inPreferQualityOverSpeed = AppInfo.decodeHQ;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Skip drawing until a live preview bitmap and both rects exist.
            if ((previewBitmap != null) && !previewBitmap.isRecycled() && (rectPreview != null) && (rectDisplay != null))
                canvas.drawBitmap(previewBitmap, rectPreview, rectDisplay, mPaint);
        }

        void loadBorder(final boolean net, final String url, final String addOnPath) {
            freeBorderBitmap();
            System.gc();

            // A frame that is still waiting for upload is decoded at full size (ratio 1), so the
            // upload image is not downsampled.
            if (!upload || ((FrameModels.FrameModel) frameList.get(uploadFrameOrder)).uploaded)
            {
                mPreviewRatio = (1 / canvasParam.borderRatio);
                // Snap the border ratio to a sample factor of 1 or 2. For example, a borderRatio
                // of 0.4 gives 2.5, which rounds to 3 and is capped at 2, while 0.8 gives 1.25,
                // which becomes 1.
                mPreviewRatio = (Math.round(mPreviewRatio) >= 2) ? 2 : 1;

                // apply filter parameter
                if (frameItem.filterImg.size() <= imgId)
                for (int i = frameItem.filterImg.size(); i <= imgId; i ++)
                    frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
                // Pad filterImg with default parameters so get(imgId) cannot go out of range.
                final FrameModels.FrameModel.FilterParams filter = frameItem.filterImg.get(imgId);
                // A non-default filter doubles the factor, so mPreviewRatio ends up as 1, 2 or 4.
                // Every rect below is divided by it.
                if (AppInfo.filterEnable && !((filter.type.equals("Thumb") && (filter.brightness == 128) && (filter.contrast == 128) && (filter.saturation == 128) && (filter.temperature == 128))))
                    mPreviewRatio = mPreviewRatio * 2;
            }
            else mPreviewRatio = 1;

            // The ratio is always 1, 2 or 4 here, so the int cast never truncates.
            fullDecode.inSampleSize = (int)mPreviewRatio;

            if (net) {
                // The cache name is the URL's last path segment without its extension; for
                // example, ".../abc.jpg" is cached as "borderDB/abc.png".
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                final String localPath = AppInfo.appPath + "/borderDB/" + fileName + ".png";
                File destinationFile = new File(localPath);
                // A cached border is reused without downloading it again.
                if (destinationFile.exists()) {
                    loadNetBorderDone(url, localPath, addOnPath);
                } else {
                    loadNetBorder(url, localPath, addOnPath);
                }
            } else {
                loadFromAsset(url, "border");
                updateBorderParameter(addOnPath);
                loadBorderDone();
            }
        }

        void loadNetBorder(final String borderURL, final String fullPath, final String addOnPath) {
            // From API 11, the thread pool executor lets this download run alongside other
            // AsyncTasks instead of queueing behind them.
            if (Build.VERSION.SDK_INT >= 11) {
                new Util.getBitmapFromURL(new Util.getBitmapFromURL.AsyncResponse() {
                    @Override
                    public void processFinish(boolean output) {
                        Main.mSpinner.stop();
                        loadNetBorderDone(borderURL, fullPath, addOnPath);
                    }
                    @Override
                    public void processOnProgress(int progress) {
                        Main.mSpinner.update(progress, WordingModels.wordingCurrent.image_preview_downloadBorder, true);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Util.downloadParam(borderURL, fullPath));
            } else {
                new Util.getBitmapFromURL(new Util.getBitmapFromURL.AsyncResponse() {
                    @Override
                    public void processFinish(boolean output) {
                        Main.mSpinner.stop();
                        loadNetBorderDone(borderURL, fullPath, addOnPath);
                    }
                    @Override
                    public void processOnProgress(int progress) {
                        Main.mSpinner.update(progress, WordingModels.wordingCurrent.image_preview_downloadBorder, true);
                    }
                }).execute(new Util.downloadParam(borderURL, fullPath));
            }
        }

        void loadNetBorderDone(final String borderURL, final String fullPath, final String addOnPath) {
            loadFromFile(fullPath, "border");
            // If the file cannot be decoded, offer a retry that downloads it again. The alert is
            // posted to the UI thread.
            if (borderBitmap == null) {
                Main.mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_net_border_retry).setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            public void onClick() {
                                loadNetBorder(borderURL, fullPath, addOnPath);
                            }
                        }).show();
                    }
                });
            } else {
                updateBorderParameter(addOnPath);
                loadBorderDone();
            }
        }

        void updateBorderParameter(String addOnPath) {
            // The canvas is the border minus its clip margins, scaled to the decoded size. For
            // example, a 1000 px border at ratio 2 with left plus right clip of 100 gives 1000 -
            // 50 = 950.
            canvasWidth = borderBitmap.getWidth() - Math.round((clipInfo[0] + clipInfo[1]) / mPreviewRatio);
            canvasHeight = borderBitmap.getHeight() - Math.round((clipInfo[2] + clipInfo[3]) / mPreviewRatio);
            freeCanvasBitmap();
            freePreviewBitmap();
            // For canvas products other than canvas6, the border bitmap is released once its size
            // has been read.
            if (productGroup.equals("GROUP_CANVAS") && !productName.equals("canvas6"))
                freeBorderBitmap();
            System.gc();

            canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, canvasConfig);
            previewBitmap = Bitmap.createBitmap(outlineInfo[4], outlineInfo[5], canvasConfig);
            mCanvas = new Canvas(canvasBitmap);
            pCanvas = new Canvas(previewBitmap);

            // calculate display frame
            float displayRatio = (float) previewWidth / outlineInfo[4];
            float h_ratio = (float) previewHeight / outlineInfo[5];
            if (displayRatio >= h_ratio) displayRatio = h_ratio;
            displayWidth = Math.round(outlineInfo[4] * displayRatio);
            displayHeight = Math.round(outlineInfo[5] * displayRatio);
            int dispLeft = (previewWidth - displayWidth) / 2;
            int dispTop = (previewHeight - displayHeight) / 2;

            // This is the border region inside the margins; clipInfo is ordered left, right, top,
            // bottom. It is the same size as rectBorderTarget, so the border is copied 1:1.
            rectBorderSource = new Rect(Math.round(clipInfo[0] / mPreviewRatio), Math.round(clipInfo[2] / mPreviewRatio), Math.round(canvasWidth + clipInfo[0] / mPreviewRatio), Math.round(canvasHeight + clipInfo[2] / mPreviewRatio));
            rectBorderTarget = new Rect(0, 0, canvasWidth, canvasHeight);
            rectBorderClip = new Rect(Math.round((frameItem.layout.clip[0] - clipInfo[0]) / mPreviewRatio), Math.round((frameItem.layout.clip[2] - clipInfo[2]) / mPreviewRatio),
                    Math.round(canvasWidth - (frameItem.layout.clip[1] - clipInfo[1]) / mPreviewRatio), Math.round(canvasHeight - (frameItem.layout.clip[3] - clipInfo[3]) / mPreviewRatio));
            rectPreview = new Rect(0, 0, outlineInfo[4], outlineInfo[5]);
            // apply trim line
            float trimSize = (outlineInfo[2] * AppInfo.trimLineRatio) > (outlineInfo[3] * AppInfo.trimLineRatio) ? (outlineInfo[2] * AppInfo.trimLineRatio) : (outlineInfo[3] * AppInfo.trimLineRatio);
            if (productGroup.equals("GROUP_CANVAS")) trimSize = (outlineInfo[2] < outlineInfo[3] ? outlineInfo[2] : outlineInfo[3]) * AppInfo.trimLineRatioCanvas;
            // Entries 0-3 form the inner trim box. Entries 4-7 form an outer box grown by twice
            // the inset and clamped to the preview bounds.
            rectTrim[0] = outlineInfo[0] + trimSize;
            rectTrim[1] = outlineInfo[0] + outlineInfo[2] - trimSize;
            rectTrim[2] = outlineInfo[1] + trimSize;
            rectTrim[3] = outlineInfo[1] + outlineInfo[3] - trimSize;
            rectTrim[4] = outlineInfo[0] - 2 * trimSize < 0 ? 0 : outlineInfo[0] - 2 * trimSize;
            rectTrim[5] = outlineInfo[0] + outlineInfo[2] + 2 * trimSize > outlineInfo[4] ? outlineInfo[4] : outlineInfo[0] + outlineInfo[2] + 2 * trimSize;
            rectTrim[6] = outlineInfo[1] - 2 * trimSize < 0 ? 0 : outlineInfo[1] - 2 * trimSize;
            rectTrim[7] = outlineInfo[1] + outlineInfo[3] + 2 * trimSize > outlineInfo[5] ? outlineInfo[5] : outlineInfo[1] + outlineInfo[3] + 2 * trimSize;
            rectPreviewClip = new Rect(outlineInfo[0], outlineInfo[1], outlineInfo[0] + outlineInfo[2], outlineInfo[1] + outlineInfo[3]);
            rectBuffer = new Rect(0, 0, displayWidth, displayHeight);
            rectDisplay = new Rect(dispLeft, dispTop, displayWidth + dispLeft, displayHeight + dispTop);

            freeAddOnBitmap();
            System.gc();
            // An empty add-on path skips the add-on entirely.
            if (addOnPath.length() > 0) {
                loadFromAsset(addOnPath, "addon");
                rectAddOnSource = new Rect(0, 0, addOnBitmap.getWidth(), addOnBitmap.getHeight());
                // The position is scaled by the preview ratio, but the size is the add-on bitmap's
                // own size times addOnInfo[2].
                rectAddOnTarget = new Rect(Math.round((addOnInfo[0] - clipInfo[0]) / mPreviewRatio),
                                           Math.round((addOnInfo[1] - clipInfo[2]) / mPreviewRatio),
                                           Math.round((addOnInfo[0] - clipInfo[0]) / mPreviewRatio + addOnBitmap.getWidth() * addOnInfo[2]),
                                           Math.round((addOnInfo[1] - clipInfo[2]) / mPreviewRatio + addOnBitmap.getHeight() * addOnInfo[2]));
            }
        }

        void loadImage(String path) {
            freeImageBitmap();
            System.gc();
            // This placeholder comes from the assets; every other path is read from storage.
            if (path.equals("misc/empty.png")) {
                loadFromAsset(path, "image");
            }
            else {
                loadFromFile(path, "image");
            }
            // Resetting cMap to empty means the next special filter starts fresh for this image.
            if (AppInfo.filterEnable && (imageItem.id != 99999)) {
                cMap = new byte[0];
                filterImage();
            }
        }

        void filterImage() {
            if (imageBitmap != null) {
                // copy(..., true) yields a mutable ARGB_8888 bitmap, so the filter can write its
                // pixels.
                Bitmap bufferBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                freeImageBitmap();
                imageBitmap = bufferBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if ((bufferBitmap != null) && !bufferBitmap.isRecycled())
                    bufferBitmap.recycle();

                if (frameItem.filterImg.size() <= imgId)
                for (int i = frameItem.filterImg.size(); i <= imgId; i ++)
                    frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
                FrameModels.FrameModel.FilterParams filter = frameItem.filterImg.get(imgId);
                // All four values at 128 means no adjustment, so the filter pass is skipped.
                if (!showOrigin && (Main.mContext != null)) if (!((filter.brightness == 128) && (filter.contrast == 128) && (filter.saturation == 128) && (filter.temperature == 128))) basicFilter(imageBitmap, filter.brightness, filter.contrast, filter.saturation, filter.temperature, Main.mContext);
            }
        }

        void rotateImage(int orientation, int rotate) {
            // rotateBitmap can be the same object as imageBitmap, so freeing it then would also
            // free the source image.
            if (rotateBitmap != imageBitmap) freeRotateBitmap();
            System.gc();

            // The orientation is 1-based; after subtracting 1, bit 0 is a horizontal flip, bit 1 a
            // vertical flip and bit 2 a quarter turn. For example, 6 becomes 5 (binary 101), which
            // gives a 90 degree rotation and no net mirror.
            orientation -= 1;
            boolean flipH = ((orientation & 1) == 1);
            boolean flipV = (((orientation >> 1) & 1) == 1);
            boolean rotate90 = ((orientation >> 2) == 1);

            if (imageBitmap != null) {
                int imgWidth = imageBitmap.getWidth();
                int imgHeight = imageBitmap.getHeight();
                float rotAngle = 0;
                if (flipV) rotAngle = 180;
                if (rotate90) rotAngle = rotAngle + 90;
                // Mirror horizontally only when exactly one of flipH and rotate90 is set, because
                // a quarter turn combined with a flip already swaps which axis is mirrored.
                float scaleXY = (flipH & !rotate90) | (!flipH & rotate90) ? (float)(-1) : (float)(1);
                Matrix mMatrix = new Matrix();
                mMatrix.setRotate(rotAngle, (int)(imgWidth/2), (int)(imgHeight/2));
                mMatrix.postScale(scaleXY, 1);
                // The user's extra rotation is applied last, in quarter turns.
                mMatrix.postRotate(rotate * 90);
                rotateBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imgWidth, imgHeight, mMatrix, false);
            }
        }

        void drawImage(float[] area, float[] clip) {
            rectImage = new Rect(Math.round(area[0] / mPreviewRatio), Math.round(area[1] / mPreviewRatio), Math.round(area[2] / mPreviewRatio), Math.round(area[3] / mPreviewRatio));
            // Floor the near edges and ceil the far edges so that, after downsampling, the clip
            // never shrinks inside the intended area.
            rectImageClip = new Rect((int) Math.floor((clip[0] - clipInfo[0]) / mPreviewRatio), (int) Math.floor((clip[1] - clipInfo[2]) / mPreviewRatio), (int) Math.ceil((clip[2] - clipInfo[0]) / mPreviewRatio), (int) Math.ceil((clip[3] - clipInfo[2]) / mPreviewRatio));
            drawPhoto();
        }

        void drawPhoto() {
            if ((rotateBitmap != null) && !rotateBitmap.isRecycled()) {
                // Clamp the source rect to the rotated bitmap; right and bottom are capped at size
                // - 1.
                rectImage.left = rectImage.left < 0 ? 0 : rectImage.left;
                rectImage.top = rectImage.top < 0 ? 0 : rectImage.top;
                rectImage.right = rectImage.right >= rotateBitmap.getWidth() ? rotateBitmap.getWidth() - 1 : rectImage.right;
                rectImage.bottom = rectImage.bottom >= rotateBitmap.getHeight() ? rotateBitmap.getHeight() - 1 : rectImage.bottom;

                // Filter category 1 is applied even when the original is being shown. Image id
                // 99999 is never filtered.
                if (AppInfo.filterEnable && (!showOrigin || (filterCat == 1)) && (imageItem.id != 99999)) {
                    // Filter a mutable copy so rotateBitmap stays unfiltered for the next redraw.
                    Bitmap bufferBitmap = rotateBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (frameItem.filterImg.size() <= imgId)
                    for (int i = frameItem.filterImg.size(); i <= imgId; i ++)
                        frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
                    FrameModels.FrameModel.FilterParams filter = frameItem.filterImg.get(imgId);
                    // The region size is computed as right - left + 1, treating the clamped edges
                    // as inclusive. cMap is passed in and the returned value is kept for later
                    // calls.
                    if (!filter.type.equals(AppInfo.filterType[0]) && (Main.mContext != null)) cMap = specialFilter(bufferBitmap, filter.type, filter.strength, rectImage.left, rectImage.top, rectImage.right - rectImage.left + 1, rectImage.bottom - rectImage.top + 1, cMap, Main.mContext);

                    mCanvas.drawBitmap(bufferBitmap, rectImage, rectImageClip, mPaint);

                    if ((bufferBitmap != null) && !bufferBitmap.isRecycled())
                        bufferBitmap.recycle();
                } else {
                    mCanvas.drawBitmap(rotateBitmap, rectImage, rectImageClip, mPaint);
                }
            }
        }

        void loadOutline(String path) {
            if (path.length() > 0) {
                freeOutlineBitmap();
                System.gc();
                loadFromAsset(path, "outline");
            }
        }

        /**
         * The order is border, text, then preview. For a frame waiting for upload, the source
         * bitmaps are freed before the upload image is built. Returns 0 when nothing is uploaded.
         */
        long drawCanvas() {
            drawBorder();
            drawText();
            drawPreview();
            long uploadId = 0;

            if (upload && !((FrameModels.FrameModel) frameList.get(uploadFrameOrder)).uploaded) {
                freeImageBitmap();
                freeRotateBitmap();
                freeBorderBitmap();
                freeAddOnBitmap();
                uploadId = createUploadImage();
            }

            // invalidate must run on the UI thread.
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
            return uploadId;
        }
    }

    int uploadFrameOrder, filterCat, imgId;
    boolean upload, showOrigin;
    int[] outlineInfo;
    int[] clipInfo;
    float[] addOnInfo;
    byte[] cMap;
    String productGroup, productName;
    CanvasParam canvasParam;
    CanvasView mCanvas;
    FrameModels frameList;
    FrameModels.FrameModel frameItem;
    ImageModels.ImageModel imageItem;
}
