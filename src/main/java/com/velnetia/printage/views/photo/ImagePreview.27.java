package com.velnetia.printage.views.photo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.libs.LibJPEG;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.nuPhotoPage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImagePreview extends nuPhotoPage{
    int curFrameOrder;
    boolean goCanvasPreview;
    boolean thumbUpdate;
    boolean drawTrimLine;
    FrameModels.FrameModel frameItem;
    /**
     * drawBorder and drawText paint onto mCanvas, while drawPreview paints onto pCanvas.
     */
    public class CanvasView extends View{
        private Canvas mCanvas;
        private float mPreviewRatio;
        private Bitmap  borderBitmap, imageBitmap, previewBitmap, canvasBitmap, addOnBitmap, bufferBitmap, outlineBitmap, rotateBitmap;
        private Rect rectImage, rectPreview, rectBorderClip, rectPreviewClip, rectBorderSource, rectBorderTarget, rectAddOnSource, rectAddOnTarget;
        private BitmapFactory.Options fullDecode, outlineDecode;
        private Paint mPaint;
        private Paint tPaint;
        private Canvas pCanvas;
        /**
         * Layout: [0] and [1] are the x of the vertical lines, [2] and [3] the y of the horizontal
         * lines, [4] and [5] the x span of the horizontal lines, and [6] and [7] the y span of the
         * vertical lines.
         */
        private float[] rectTrim = new float[8];
        private int jpegIQ;
        private boolean verticalAlignCenter;

        // Converts preview coordinates (left, top, right, bottom) into image coordinates using the preview ratio
        void updateRect(float l, float t, float r, float b){
            int left = Math.round(l / mPreviewRatio);
            int top = Math.round(t / mPreviewRatio);
            int width = Math.round((r - l) / mPreviewRatio);
            int height = Math.round((b - t) / mPreviewRatio);
            // The end is inclusive: right and bottom are the last covered pixel. With ratio 0.5,
            // (10, 20, 110, 70) gives left 20, top 40, width 200, height 100, so the rect is (20,
            // 40, 219, 139).
            rectImage.set(left, top, left + width - 1, top + height - 1);
        }
        /**
         * The add-on is drawn after the border so it sits on top. Missing or recycled bitmaps are
         * skipped.
         */
        void drawBorder(){
            if(borderBitmap != null && !borderBitmap.isRecycled()) {
                mCanvas.drawBitmap(borderBitmap, rectBorderSource, rectBorderTarget, mPaint);
            }
            if(addOnBitmap != null && !addOnBitmap.isRecycled()) {
                mCanvas.drawBitmap(addOnBitmap, rectAddOnSource, rectAddOnTarget, mPaint);
            }
        }

        void drawText(){
            ArrayList<FrameModels.FrameModel.ContentTxt> txt = frameItem.contentTxt;
            ArrayList<FrameModels.Layout.TextPos> pos = frameItem.layout.textPos;
            String content, fontName, fontColor, alignMode;
            float textSize, startY, startX;
            float x, y, w, h;
            boolean singleLine;
            int orientation;
            // Entries are paired by index. Positions without text are skipped, and text without a
            // position is never drawn.
            for(int i = 0; i < pos.size(); i++){
                if(txt.size() > i) {
                    content = txt.get(i).text;
                    fontName = txt.get(i).font;
                    textSize = txt.get(i).size;
                    // Layout sizes and positions are divided by mPreviewRatio, so the ratio must
                    // be nonzero.
                    textSize = textSize / mPreviewRatio;
                    fontColor = txt.get(i).color;
                    alignMode = txt.get(i).align;
                    x = pos.get(i).x / mPreviewRatio;
                    y = pos.get(i).y / mPreviewRatio;
                    w = pos.get(i).w / mPreviewRatio;
                    h = pos.get(i).h / mPreviewRatio;
                    singleLine = (pos.get(i).singleLine == 1);
                    orientation = pos.get(i).orientation;
                    // An empty name uses the normal default face and "bold" uses the bold default.
                    // Any other name loads fonts/<name>.ttf.
                    if(fontName.length() > 0){
                        if(fontName.equals("bold")){
                            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        }else{
                            mPaint.setTypeface(FontManager.getTypeface(getContext(), "fonts/" + fontName + ".ttf"));
                        }
                    }else{
                        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                    }
                    mPaint.setTextSize(textSize);
                    // Colors must be "#RRGGBB" with a leading '#'. For example, "#FF8000" gives r
                    // 255, g 128, b 0. Shorter strings or non-hex digits throw, and alpha is
                    // always opaque.
                    int r = Integer.parseInt(fontColor.substring(1, 3), 16);
                    int g = Integer.parseInt(fontColor.substring(3, 5),16 );
                    int b = Integer.parseInt(fontColor.substring(5),16);
                    mPaint.setARGB(255, r, g, b);
                    // Any other value leaves startX at 0 and keeps whatever alignment the paint
                    // held from earlier drawing.
                    switch (alignMode){
                        case "0":
                            mPaint.setTextAlign(Paint.Align.LEFT);
                            startX = x;
                            break;
                        case "1":
                            mPaint.setTextAlign(Paint.Align.CENTER);
                            startX = x + w / 2;
                            break;
                        case "2":
                            mPaint.setTextAlign(Paint.Align.RIGHT);
                            startX = x + w;
                            break;
                        default:
                            startX = 0;
                            break;
                    }
                    startY = y;
                    // h may be negative, so only its magnitude sets the box height.
                    float limitBottom = y + Math.abs(h);
                    int index1 = 0;
                    String leftStr = "", rightStr = "";
                    ArrayList<String> txtSeg = new ArrayList<>();
                    float textWidth;
                    if(orientation == 0) {
                        for (int k = 0; k < content.length(); k++) {
                            // A segment ends at each '\n' or at the last character. Consecutive
                            // newlines yield empty lines, and empty content draws nothing.
                            if (content.charAt(k) == '\n' || k == content.length() - 1) {
                                if (content.charAt(k) == '\n') {
                                    leftStr = content.substring(index1, k);
                                } else {
                                    leftStr = content.substring(index1, k + 1);
                                }
                                index1 = k + 1;
                                // startY moves down before the check, so a line is kept only if
                                // its baseline stays within the box.
                                startY += textSize;
                                if (startY > limitBottom) {
                                    break;
                                }
                                // this seg of text is broken
                                textWidth = mPaint.measureText(leftStr);
                                if (textWidth > w) {
                                    float avgWidth = textWidth / leftStr.length();
                                    int numOfLetter = (int) Math.floor(w / avgWidth);
                                    do {
                                        if (numOfLetter > leftStr.length()) {
                                            numOfLetter = leftStr.length();
                                        }
                                        int count = numOfLetter;
                                        String subStr = leftStr.substring(0, count);
                                        // shrink until the piece fits, then grow to the first piece that no longer fits
                                        while (mPaint.measureText(subStr) > w) {
                                            count--;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        while (mPaint.measureText(subStr) <= w) {
                                            count++;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        count--;
                                        rightStr = leftStr.substring(0, count);
                                        leftStr = leftStr.substring(count);
                                        txtSeg.add(rightStr);
                                        startY += textSize;
                                    } while (mPaint.measureText(leftStr) > w && startY <= limitBottom);
                                    if (startY <= limitBottom) {
                                        txtSeg.add(leftStr);
                                    }
                                } else {
                                    txtSeg.add(leftStr);
                                }
                            }
                        }
                        // The splitting pass above only decides which lines fit. Drawing starts
                        // again with the first baseline one text size below y.
                        startY = y + textSize;
                        int size;
                        int i1;

                        size = txtSeg.size();
                        // This centers the block vertically. With h 100, textSize 20 and 3 lines,
                        // the block moves down 20.
                        if (verticalAlignCenter)
                            startY += (Math.abs(h) - textSize * size) / 2;
                        for (i1 = 0; i1 < size; i1++) {
                            leftStr = txtSeg.get(i1);
                            mCanvas.drawText(leftStr, startX, startY + i1 * textSize, mPaint);
                        }
                    }else{
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        float limitRight;
                        if(singleLine) {
                            // Single-line columns are centered in the box and allow exactly one
                            // column. With x 0, w 100 and textSize 20, startX is 60 and limitRight
                            // is 40. The first column lands at 40 and the next one, at 20, breaks.
                            startX = x + w - Math.round((w - textSize) / 2);
                            limitRight = startX - textSize;
                        }else{
                            // Multi-line columns run from right to left. With x 0, w 100 and
                            // textSize 20 they sit at 80, 60, 40 and 20.
                            startX = x + w;
                            limitRight = x + textSize;
                        }
                        for(int j = 0; j < content.length(); j++) {
                            if (content.charAt(j) == '\n' || j == content.length() - 1) {
                                if(content.charAt(j) == '\n') {
                                    leftStr = content.substring(index1, j);
                                }else{
                                    leftStr = content.substring(index1, j+1);
                                }
                                index1 = j + 1;
                                startX -= textSize;
                                if(startX < limitRight){
                                    break;
                                }
                                textWidth = mPaint.measureText(leftStr);
                                if(textWidth > h) {
                                    float avgWidth = textWidth / leftStr.length();
                                    int numOfLetter = (int) Math.floor(w / avgWidth);
                                    do {
                                        if (numOfLetter > leftStr.length()) {
                                            numOfLetter = leftStr.length();
                                        }
                                        int count = numOfLetter;
                                        String subStr = leftStr.substring(0, count);
                                        while (mPaint.measureText(subStr) > h) {
                                            count--;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        while (mPaint.measureText(subStr) <= h) {
                                            count++;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        count--;
                                        rightStr = leftStr.substring(0, count);
                                        leftStr = leftStr.substring(count);
                                        // The rotation turns each column by 90 degrees around its
                                        // own origin. Restoring the canvas keeps the next column
                                        // and later drawing unrotated.
                                        mCanvas.save();
                                        mCanvas.rotate(90.0f, startX, y);
                                        mCanvas.drawText(rightStr, startX, y, mPaint);
                                        mCanvas.restore();
                                        startX -= textSize;
                                    } while (mPaint.measureText(leftStr) > h && startX >= limitRight);
                                    if(startX >= limitRight){
                                        mCanvas.save();
                                        mCanvas.rotate(90.0f, startX, y);
                                        mCanvas.drawText(leftStr, startX, y, mPaint);
                                        mCanvas.restore();
                                    }
                                } else {
                                    mCanvas.save();
                                    mCanvas.rotate(90.0f, startX, y);
                                    mCanvas.drawText(leftStr, startX, y, mPaint);
                                    mCanvas.restore();
                                }
                            }
                        }
                    }
                }
            }
        }
        /**
         * Order matters. White goes first so transparent areas show white, then the canvas, then
         * the outline. Trim lines are drawn last so they stay on top.
         */
        void drawPreview(){
            // draw background
            pCanvas.drawARGB(255,255,255,255);
            if(canvasBitmap!=null && !canvasBitmap.isRecycled() )
                pCanvas.drawBitmap(canvasBitmap, rectBorderClip, rectPreviewClip, mPaint);

            if(outlineBitmap != null && !outlineBitmap.isRecycled()){
                pCanvas.drawBitmap(outlineBitmap, rectPreview, rectPreview, mPaint);
            }

            // This reduces to goCanvasPreview or (not forced off and the thumb is flagged stale).
            // previewBitmap must also exist.
            if(previewBitmap != null && (goCanvasPreview || ( !AppInfo.forceNoCanvasPreview && frameItem.thumbNeedUpdate && !goCanvasPreview))){
                File f = new File(imageItem.URL + "-frameThumb");
                try{
                    f.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
                try{
                    FileOutputStream fos = new FileOutputStream(f);
                    Matrix m = new Matrix();
                    m.postScale((float)0.5, (float)0.5);
                    Bitmap b = null;
                    switch (frameItem.layout.borderName) {
                        case "canvas20x20-icon-1":
                        case "canvas20x20-icon-b":
                        case "canvas20x20-icon-y":
                        case "canvas20x20-icon-d":
                        case "canvas6_noframe":
                        case "canvas6_thinframe":
                        case "canvas6_thickframe":
                            // Each crop is scaled by half, so 510x640 becomes 255x320. The crop
                            // areas assume previewBitmap is at least 640x640, or createBitmap
                            // throws. For any other border name, b stays null.
                            b = Bitmap.createBitmap(previewBitmap, 65, 0, 510, 640, m, false);
                            break;
                        case "canvas20x30-icon-port1":
                            b = Bitmap.createBitmap(previewBitmap, 100, 0, 440, 640, m, false);
                            break;
                        case "canvas20x30-icon-land1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                        case "canvas20x20-icon-3x1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                        case "canvas20x30-icon-port3x1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                        case "canvas20x30-icon-land3x1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                    }
                    LibJPEG.compress(b,AppInfo.thumbIQ,fos);
                    fos.close();
                    frameItem.thumbURL = imageItem.URL + "-frameThumb";
                    // The stale flag is cleared only after the file is written and closed. An
                    // IOException leaves it set, so a later draw tries again.
                    frameItem.thumbNeedUpdate = false;
                    thumbUpdate = true;
                    if(b != null && !b.isRecycled()){
                        b.recycle();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(drawTrimLine) {
                // When all four clips sum to zero, every trim line is drawn. Otherwise only the
                // sides with a positive clip are drawn.
                int clipSum=Math.round(frameItem.layout.clip[0]+ frameItem.layout.clip[1]+ frameItem.layout.clip[2]+ frameItem.layout.clip[3]);
                for (int i = 0; i < 4; i++) {
                    if(frameItem.layout.clip[i] >0||clipSum==0){
                        if (i < 2) {
                            pCanvas.drawLine(rectTrim[i], rectTrim[6], rectTrim[i], rectTrim[7], tPaint);
                        } else {
                            pCanvas.drawLine(rectTrim[4], rectTrim[i], rectTrim[5], rectTrim[i], tPaint);
                        }
                    }
                }
            }
        }
        long createUploadImage() {
            File f;
            File folder;
            // For example, order 7 gives "007.jpg". Orders past 999 simply grow longer.
            String fileName = String.format("%03d.jpg", curFrameOrder);
            folder = new File(AppInfo.appPath+"/upload");
            f=new File(AppInfo.appPath+"/upload/"+fileName);
            boolean success=true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success) {
                try{
                    f.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
                try{
                    FileOutputStream fos = new FileOutputStream(f);
                    LibJPEG.compress(canvasBitmap,jpegIQ,fos);
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            // Returns the file size in bytes. It is 0 when the folder could not be created and no
            // file exists.
            return f.length();
        }
        /**
         * Each helper checks for null and recycled first, so calling this twice is harmless.
         */
        void freeCanvas(){
            freeCanvasBitmap();
            freePreviewBitmap();
            freeBufferBitmap();
            freeBorderBitmap();
            freeAddOnBitmap();
            freeImageBitmap();
            freeRotateBitmap();
            freeOutlineBitmap();
            System.gc();
        }
        /**
         * The field is cleared only when this call recycles it. A bitmap recycled elsewhere stays
         * referenced, which is why the drawing code checks isRecycled.
         */
        void freeCanvasBitmap(){
            if(canvasBitmap!= null && !canvasBitmap.isRecycled()){
                canvasBitmap.recycle();
                canvasBitmap = null;
            }
        }
        void freePreviewBitmap(){
            if(previewBitmap!= null && !previewBitmap.isRecycled()){
                previewBitmap.recycle();
                previewBitmap = null;
            }
        }
        void freeBufferBitmap(){
            if(bufferBitmap!= null && !bufferBitmap.isRecycled()){
                bufferBitmap.recycle();
                bufferBitmap = null;
            }
        }
        void freeBorderBitmap(){
            if(borderBitmap!= null && !borderBitmap.isRecycled()){
                borderBitmap.recycle();
                borderBitmap = null;
            }
        }
        void freeAddOnBitmap(){
            if(addOnBitmap!= null && !addOnBitmap.isRecycled()){
                addOnBitmap.recycle();
                addOnBitmap = null;
            }
        }
        void freeImageBitmap(){
            if(imageBitmap!= null && !imageBitmap.isRecycled()){
                imageBitmap.recycle();
                imageBitmap = null;
            }
        }
        void freeRotateBitmap(){
            if(rotateBitmap!= null && !rotateBitmap.isRecycled()){
                rotateBitmap.recycle();
                rotateBitmap = null;
            }
        }
        void freeOutlineBitmap(){
            if(outlineBitmap!= null && !outlineBitmap.isRecycled()){
                outlineBitmap.recycle();
                outlineBitmap = null;
            }
        }
        private AssetManager assetManager;
        /**
         * prop picks the target field. An unknown prop opens and closes the asset without
         * decoding. The previous bitmap in that field is replaced without being recycled. Outlines
         * use their own decode options.
         */
        private void loadFromAsset(String fName, String prop){
            InputStream is = null;
            try{
                is = assetManager.open(fName);
                switch(prop){
                    case "border" :
                        borderBitmap = BitmapFactory.decodeStream(is, null, fullDecode);
                        break;
                    case "image" :
                        imageBitmap = BitmapFactory.decodeStream(is, null, fullDecode);
                        break;
                    case "addon" :
                        addOnBitmap = BitmapFactory.decodeStream(is, null, fullDecode);
                        break;
                    case "outline" :
                        outlineBitmap = BitmapFactory.decodeStream(is, null, outlineDecode);
                        break;
                }
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /**
         * Only border, add-on and image can be loaded here. The previous bitmap in the chosen
         * field is replaced without being recycled.
         */
        private void loadFromFile(String path, String prop){
            try{
                File f = new File(path);
                FileInputStream is = new FileInputStream(f);
                FileDescriptor fD = is.getFD();
                switch(prop){
                    case "border" :
                        borderBitmap = BitmapFactory.decodeFileDescriptor(fD, null, fullDecode);
                        break;
                    case "addon" :
                        addOnBitmap = BitmapFactory.decodeFileDescriptor(fD, null, fullDecode);
                        break;
                    case "image" :
                        imageBitmap = BitmapFactory.decodeFileDescriptor(fD, null, fullDecode);
                        break;
                }
                is.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Inside CanvasView the name mCanvas means its own Canvas field, not this CanvasView field.
     */
    CanvasView mCanvas;
    ImageModels.ImageModel imageItem;
}
