package com.velnetia.printage.views.photo;
import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.nuPhotoPage;

/**
 * Photo preview page: a gallery bar of frames, a bar of filter categories, and one BoxView per
 * image box for panning and pinch-zooming that image inside its frame.
 */
public class ImagePreview extends nuPhotoPage {
    RecyclerView mRecyclerViewG;
    RecyclerView mRecyclerViewC;
    FilterBarAdapter mAdapterF;

    CanvasView mCanvas;
    CanvasParam canvasParam;
    int curCanvas;
    boolean drawing;
    int curCtxIndex;
    boolean showOrigin;
    boolean filterBarVisible;
    FrameLayout filterWrapper;

    ImageModels.ImageModel imageItem;
    FrameModels.FrameModel frameItem;
    ImageModels.ImageModel emptyImage;
    int imgId;
    int filterCat;
    int filterBarHeight;
    int filterIconSize;

    int[] canvasExtend;
    int[] imageSet;

    ImageModels imageList;
    FrameModels frameList;

    /**
     * A double tap opens the border bar only when curBorderInfo has more than one entry and the
     * filter bar is hidden.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (curBorderInfo.size() > 1 && !filterBarVisible) {
                toggleBorderBar();
            }
            return true;
        }
    }

    class FilterCatViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private PicassoView icon;
        private TextView name;

        private FilterCatViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            icon = itemView.findViewById(R.id.filter_bar_icon);
        }

        /**
         * The selected category shows its "on" icon, so filterCatOn must hold at least as many
         * entries as filterCat.
         */
        private void setData(int position) {
            if(position == filterCat){
                icon.setSource(AppInfo.filterCatOn[position]);
            } else {
                icon.setSource(AppInfo.filterCat[position]);
            }
        }
    }

    public class FilterCatAdapter extends RecyclerView.Adapter<FilterCatViewHolder> {
        @Override
        public FilterCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_cat_item, parent, false);
            ViewGroup.LayoutParams params = root.getLayoutParams();

            // Each category item is half the page width and one footer high.
            params.width = Math.round(DimensionInfo.layout.pageWidth * 0.5f);
            params.height = DimensionInfo.layout.footerHeight;
            root.setLayoutParams(params);

            PicassoView filterCatIcon = root.findViewById(R.id.filter_bar_icon);
            filterCatIcon.setSize(DimensionInfo.layout.footerHeight, DimensionInfo.layout.footerHeight);
            filterCatIcon.setPadding(DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding);

            return new FilterCatViewHolder(root);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final FilterCatViewHolder holder, int position) {
            holder.setData(position);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterCatClick());

                    filterCat = position;
                    // Saved so the chosen category is kept after the page closes.
                    Main.localStorageW.putInt("favoriteFilterCat", position).apply();
                    if(mAdapterF != null) {
                        // Category 0 refreshes the filter progress and category 1 the basic
                        // progress; any other index only refreshes the filter adapter.
                        Main.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterF.notifyDataSetChanged();
                                switch(filterCat){
                                    case 0:
                                        updateFilterProgress(true, false);
                                        break;
                                    case 1:
                                        updateBasicProgress(true, true);
                                        break;

                                }
                            }
                        });
                    }

                    // Icons of visible items are switched here without rebinding; items bound
                    // later get the right icon from setData.
                    for(int i = 0; i < AppInfo.filterCat.length; i++){
                        FilterCatViewHolder holder = (FilterCatViewHolder)mRecyclerViewC.findViewHolderForAdapterPosition(i);
                        if(holder != null) {
                            if (i == position) {
                                holder.icon.setSource(AppInfo.filterCatOn[i]);
                            } else {
                                holder.icon.setSource(AppInfo.filterCat[i]);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(FilterCatViewHolder holder) {
            // Clears the listener so a recycled view cannot fire with its old position.
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount() {
            return AppInfo.filterCat.length;
        }
    }

    /**
     * Touch target for one image box. boxId indexes frameItem.transformImg and
     * frameItem.layout.imgPos; mTransform stays null when transformImg has no entry at boxId.
     */
    public class BoxView extends View {
        private int boxId;
        private float touchX;
        private float touchY;
        private int touchNum;
        private boolean isDrawing = false;
        private int mBoxWidth;
        private int mBoxHeight;

        private GestureDetector mGestureDetector;
        private ScaleGestureDetector mScaleDetector;
        private FrameModels.FrameModel.TransformImg mTransform;

        public BoxView(Context context, int id) {
            super(context);

            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            mGestureDetector = new GestureDetector(context, new GestureListener());

            touchNum = 0;
            boxId = id;
            if(frameItem.transformImg.size() > boxId) {
                mTransform = frameItem.transformImg.get(boxId);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only records the size for the bounds test in ACTION_MOVE; both stay 0 until the
            // first draw.
            mBoxWidth = getWidth();
            mBoxHeight = getHeight();
        }

        /**
         * Recomputes the visible window from the full size divided by zoom r, then shifts x and y
         * by half the size change so the zoom stays centred. Example: wf 1000, r from 1 to 2: w
         * 1000 to 500, so x moves by +250.
         */
        void transformScale() {
            float offsetW = (mTransform.w);
            float offsetH = (mTransform.h);
            mTransform.w = Math.round(mTransform.wf / mTransform.r);
            mTransform.h = Math.round(mTransform.hf / mTransform.r);
            offsetW -= mTransform.w;
            offsetH -= mTransform.h;
            mTransform.x += Math.round(offsetW / 2f);
            mTransform.y += Math.round(offsetH / 2f);

            checkResize();
            transformUpdate();
        }

        void transformMove(float normalX, float normalY) {
            // Converts a screen drag into image units. Example: a box 200 wide showing a window
            // 500 wide with borderRatio 1 gives ratio 0.4, so a 10 px drag moves the window 25
            // units.
            float ratio = frameItem.layout.imgPos.get(boxId).w / mTransform.w * canvasParam.borderRatio;

            normalX /= ratio;
            normalY /= ratio;

            float moveThreshold = AppInfo.moveThreshold;
            // Moves are compared by the sum of absolute x and y distances. Smaller moves are
            // dropped, and because moveTouch has already updated touchX and touchY, they do not
            // add up across events.
            if((Math.abs(normalX) + Math.abs(normalY)) >= moveThreshold) {
                mTransform.x = Math.round(mTransform.x + normalX);
                mTransform.y = Math.round(mTransform.y + normalY);
                transformUpdate();
            } else {
                isDrawing = false;
            }
        }

        /**
         * Keeps the window inside the image, inset by canvasExtend on each side. The upper clamp
         * runs last, so a window wider than wo minus twice the inset ends at x below
         * canvasExtend[0].
         */
        void transformUpdate() {
            mTransform.x = (mTransform.x < canvasExtend[0]) ? canvasExtend[0] : mTransform.x;
            mTransform.y = (mTransform.y < canvasExtend[1]) ? canvasExtend[1] : mTransform.y;
            if((mTransform.x + mTransform.w) > (mTransform.wo - canvasExtend[0])) {
                mTransform.x = mTransform.wo - mTransform.w - canvasExtend[0];
            }
            if((mTransform.y + mTransform.h) > (mTransform.ho - canvasExtend[1])) {
                mTransform.y = mTransform.ho - mTransform.h - canvasExtend[1];
            }

            // Layers are redrawn in the order photo, border, text, preview; the invalidate runs on
            // the UI thread.
            mCanvas.updateRect(mTransform.x, mTransform.y,
                    mTransform.x + mTransform.w, mTransform.y + mTransform.h);
            mCanvas.drawPhoto();
            mCanvas.drawBorder();
            mCanvas.drawText();
            mCanvas.drawPreview();
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCanvas.invalidate();
                }
            });
        }

        private void startTouch(float x, float y) {
            touchX = x;
            touchY = y;
            isDrawing = false;
        }

        private void moveTouch(float x, float y) {
            // Previous minus current position, so dragging right lowers x and the image appears to
            // follow the finger.
            float dx = touchX - x;
            float dy = touchY - y;
            touchX = x;
            touchY = y;

            transformMove(dx, dy);
        }

        /**
         * Ends a gesture. It marks the frame for upload and a thumbnail refresh, and logs the
         * transform divided by the image ratio.
         */
        private void upTouch() {
            showOrigin = false;
            isDrawing = false;
            frameItem.uploaded = false;
            frameItem.thumbNeedUpdate = true;

            if(mTransform != null) {
                // imageSet[imgId] holds the id of the image shown in this box.
                ImageModels.ImageModel item = imageList.getById(imageSet[imgId]);
                if(item != null) {
                    float ratio = item.ratio;
                    Util.updateLog("User pan to (x, y, w, h, r): (" + mTransform.x / ratio + ", " + mTransform.y / ratio + ", " + mTransform.w / ratio + ", " + mTransform.h / ratio + ", " + mTransform.r + ")");
                }
            }

            // While the filter bar is open, pressing shows the original (showOrigin true) and
            // releasing redraws with showOrigin false. Otherwise only the preview is redrawn.
            if(filterBarVisible && (filterWrapper.getVisibility() == View.VISIBLE)){
                if(filterCat == 1) {
                    // A -1 in imageSet[0] means no image is set, so emptyImage is drawn instead.
                    if(imageSet[0] != -1) {
                        imageItem = imageList.getById(imageSet[imgId]);
                    } else {
                        imageItem = emptyImage;
                    }
                    mCanvas.loadImage(imageItem.URL);

                    int rotate = frameItem.rotateImg.get(0);
                    // Rotation values 1 and 3 swap the image's width and height.
                    if (rotate == 1 || rotate == 3) {
                        canvasParam.widthRot = imageItem.height;
                        canvasParam.heightRot = imageItem.width;
                    } else {
                        canvasParam.widthRot = imageItem.width;
                        canvasParam.heightRot = imageItem.height;
                    }

                    curCtxIndex = imgId;
                    mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
                }
                mCanvas.drawPhoto();
                mCanvas.drawBorder();
                mCanvas.drawText();
                mCanvas.drawPreview();
                Main.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCanvas.invalidate();
                    }
                });
            } else {
                mCanvas.drawPreview();
            }
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newResize = mTransform.r * detector.getScaleFactor();
                // Zoom stays between 1 and AppInfo.resizeMax.
                newResize = Math.max(1, Math.min(newResize, AppInfo.resizeMax));
                mTransform.r = newResize;

                transformScale();
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Events that arrive while drawing is set are consumed without effect.
            if(isDrawing || drawing){
                return true;
            } else {
                isDrawing = true;
            }

            final int pointerCount = event.getPointerCount();

            // One pointer pans and feeds the double-tap detector; two or more pointers pinch.
            if(pointerCount == 1) {
                mGestureDetector.onTouchEvent(event);
                float x = event.getX();
                float y = event.getY();

                // Any other action, including cancel, ends the gesture through upTouch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if(filterBarVisible && (filterWrapper.getVisibility() == View.VISIBLE)){
                            if(!showOrigin) {
                                showOrigin = true;
                                if(filterCat == 1) {
                                    if(imageSet[0] != -1) {
                                        imageItem = imageList.getById(imageSet[imgId]);
                                    } else {
                                        imageItem = emptyImage;
                                    }
                                    mCanvas.loadImage(imageItem.URL);

                                    int rotate = frameItem.rotateImg.get(0);
                                    if (rotate == 1 || rotate == 3) {
                                        canvasParam.widthRot = imageItem.height;
                                        canvasParam.heightRot = imageItem.width;
                                    } else {
                                        canvasParam.widthRot = imageItem.width;
                                        canvasParam.heightRot = imageItem.height;
                                    }

                                    curCtxIndex = imgId;
                                    mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
                                }

                                mCanvas.drawPhoto();
                                mCanvas.drawBorder();
                                mCanvas.drawText();
                                mCanvas.drawPreview();
                                Main.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCanvas.invalidate();
                                    }
                                });
                            }
                        } else {
                            startTouch(x, y);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchNum = 0;
                        upTouch();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if(filterBarVisible && (filterWrapper.getVisibility() == View.VISIBLE)){
                            if(!showOrigin) {
                                showOrigin = true;
                                if(filterCat == 1) {
                                    if(imageSet[0] != -1) {
                                        imageItem = imageList.getById(imageSet[imgId]);
                                    } else {
                                        imageItem = emptyImage;
                                    }
                                    mCanvas.loadImage(imageItem.URL);

                                    int rotate = frameItem.rotateImg.get(0);
                                    if (rotate == 1 || rotate == 3) {
                                        canvasParam.widthRot = imageItem.height;
                                        canvasParam.heightRot = imageItem.width;
                                    } else {
                                        canvasParam.widthRot = imageItem.width;
                                        canvasParam.heightRot = imageItem.height;
                                    }

                                    curCtxIndex = imgId;
                                    mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
                                }

                                mCanvas.drawPhoto();
                                mCanvas.drawBorder();
                                mCanvas.drawText();
                                mCanvas.drawPreview();
                                Main.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCanvas.invalidate();
                                    }
                                });
                            }
                        } else {
                            // Moves outside the box are ignored unless the frame has a single
                            // image area.
                            if(frameItem.imgAreas.size() == 1 || (x >= 0 && x < mBoxWidth && y >= 0 && y < mBoxHeight)){
                                // touchNum is 2 after a pinch. The first one-finger move after it
                                // restarts the origin instead of jumping by the distance from the
                                // stale touch point.
                                if(touchNum <= 1) {
                                    touchNum = 1;
                                    moveTouch(x, y);
                                } else {
                                    startTouch(x, y);
                                    touchNum = 1;
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        upTouch();
                        break;
                    }
                }
            } else {
                touchNum = 2;
                // Pinch zoom is off while the filter bar is visible.
                if(!filterBarVisible || (filterWrapper.getVisibility() != View.VISIBLE)){
                    mScaleDetector.onTouchEvent(event);
                }
            }
            isDrawing = false;
            return true;
        }
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private View iconWrapper;
        private PicassoView icon;

        private GalleryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            iconWrapper = itemView.findViewById(R.id.gallery_bar_icon_wrapper);
            icon = itemView.findViewById(R.id.gallery_bar_icon);
        }

        /**
         * Shows the frame's first content image under its filterType[0] key; positions past
         * frameList are left as they are.
         */
        private void setData(int position) {
            if(position < frameList.size()){
                FrameModels.FrameModel f = frameList.get(position);
                ImageModels.ImageModel m = imageList.getById(f.contentImg.get(0));
                if(m != null){
                    icon.updatePicassoParam(m.URL + "-" + AppInfo.filterType[0], m.exifOrientation, m.URL + "-" + AppInfo.filterType[0], m.exifOrientation, "dynamic");
                }
            }
        }
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {
        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_bar_item, parent, false);
            ViewGroup.LayoutParams params = root.getLayoutParams();

            // Square items. The wrapper is 10 px larger than the icon, so the selection background
            // shows around it.
            params.width = filterBarHeight;
            params.height = filterBarHeight;
            root.setLayoutParams(params);

            View galleryIconWrapper = root.findViewById(R.id.gallery_bar_icon_wrapper);
            LinearLayout.LayoutParams galleryIconWrapperParams = (LinearLayout.LayoutParams) galleryIconWrapper.getLayoutParams();
            galleryIconWrapperParams.width = filterIconSize + 10;
            galleryIconWrapperParams.height = filterIconSize + 10;
            galleryIconWrapper.setLayoutParams(galleryIconWrapperParams);

            PicassoView galleryIcon = (PicassoView)root.findViewById(R.id.gallery_bar_icon);
            galleryIcon.setSize(filterIconSize, filterIconSize);

            return new GalleryViewHolder(root);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
            holder.setData(position);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterCatClick());

                    // Moves the highlight to the tapped frame before making it current and
                    // navigating to it.
                    if(curCanvas != position) {
                        removeBorder(curCanvas);
                        addBorder(position);

                        curCanvas = position;
                        navigateCur();
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(GalleryViewHolder holder) {
            holder.root.setOnClickListener(null);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return frameList.size();
        }

        /**
         * Only visible holders are changed; holders attached later get their highlight in
         * onViewAttachedToWindow.
         */
        public void removeBorder(int index) {
            GalleryViewHolder holder = (GalleryViewHolder) mRecyclerViewG.findViewHolderForAdapterPosition(index);
            if(holder != null) {
                holder.iconWrapper.setBackgroundDrawable(null);
            }
        }

        public void addBorder(int index) {
            GalleryViewHolder holder = (GalleryViewHolder) mRecyclerViewG.findViewHolderForAdapterPosition(index);
            if(holder != null) {
                holder.iconWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_chosen_background));
            }
        }

        @Override
        public void onViewAttachedToWindow(GalleryViewHolder holder) {
            // A holder with no adapter position never matches curCanvas and loses its highlight.
            int holderId = holder.getAdapterPosition();
            if(curCanvas == holderId){
                holder.iconWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_chosen_background));
            } else {
                holder.iconWrapper.setBackgroundDrawable(null);
            }
        }

        public void updateIconText(GalleryViewHolder view1, GalleryViewHolder view2){
        }
    }
}
