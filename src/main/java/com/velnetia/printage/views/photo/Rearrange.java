/*
 * Shows the current product's frames as a three-column grid whose thumbnails the user reorders by
 * long-pressing and dragging. The constructor works out the grid geometry from the page size.
 * onCreateView builds the header, the instruction box and the grid, and restarts the app if any of
 * them throws. renderGallery fills simpleFrames from the shared frame and image lists, tagging
 * each entry with its original index. The drag adapter reorders that list in place. goPreview then
 * copies the new order back into the frame list, saves it to local storage as JSON and opens the
 * image preview.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.ArrayList;

public class Rearrange extends nuPhotoPage {

    View mView;
    LayoutInflater inflater;
    LinearLayout rootLayout;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mWrappedAdapter;
    RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    RecyclerView mRecyclerView;
    DraggableGridAdapter mAdapter;

    /**
     * Working copy of the frames in display order; each entry's id is the frame's index in
     * frameList when the page was built, so goPreview can map the new order back.
     */
    ArrayList<SimpleFrame> simpleFrames;

    /**
     * Padding, cell and thumbnail sizes in pixels, all fixed once by the constructor.
     */
    int thumbPadding;
    int imagePerRow;
    int gridSize;
    int galleryWidth;
    int galleryHeight;
    int rowPerPage;
    int imagePerPage;
    int thumbRatio;
    int thumbSize;
    int longPressThreshold;

    ImageModels.ImageModel emptyImage;
    ImageModels imageList;
    FrameModels frameList;
    /**
     * Copied from frameList.next at construction; it decides whether the header's next button or
     * its previous button commits the new order.
     */
    boolean next;

    public Rearrange(){
        mPageLayoutId = R.layout.rearrange;
        mContentLayoutId = R.id.rearrange_content;
        withHeader = true;
        withFooter = false;
        showNaviBar = false;

        // Cell size is rounded first and the padding is then recomputed from it, so three cells
        // plus both paddings fill the page width. With pageWidth 1080: padding 34, gallery 1012,
        // gridSize 337, gallery 1011, padding round(34.5) = 35.
        thumbPadding = Math.round(DimensionInfo.layout.pageWidth * 0.03125f);
        galleryWidth = DimensionInfo.layout.pageWidth - 2 * thumbPadding;
        imagePerRow = 3;
        gridSize = Math.round((float)(galleryWidth) / imagePerRow);
        galleryWidth = imagePerRow * gridSize;
        thumbPadding = Math.round((DimensionInfo.layout.pageWidth - galleryWidth) / 2f);
        galleryHeight = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - DimensionInfo.layout.footerHeight - 2 * thumbPadding;
        // The two extra rows cover the rows that are only partly visible at the top and bottom of
        // the scrolled grid.
        rowPerPage = (int)Math.ceil((float)galleryHeight / gridSize) + 2;
        imagePerPage = imagePerRow * rowPerPage;
        thumbRatio = 80;
        // The int product is divided as a float before rounding: gridSize 337 gives 26960 / 100 =
        // 269.6, so thumbSize is 270.
        thumbSize = Math.round(gridSize * thumbRatio / 100f);
        longPressThreshold = 300;

        emptyImage = ImageModels.getEmptyImage();
        imageList = ImageModels.getInstance();
        frameList = FrameModels.getInstance();
        next = frameList.next;
    }

    class SimpleFrame {
        int id;
        String thumbPath;
        int thumbOrientation;
        String fullPath;
        int fullOrientation;

        public SimpleFrame(int id, String thumbPath, int thumbOrientation, String fullPath, int fullOrientation) {
            this.id = id;
            this.thumbPath = thumbPath;
            this.thumbOrientation = thumbOrientation;
            this.fullPath = fullPath;
            this.fullOrientation = fullOrientation;
        }
    }

    /**
     * Builds the reordered list completely before writing any of it back, because setting
     * frameList in place would overwrite frames that later indexes still need to read. For ids
     * [2,0,1] the new order is [f2,f0,f1], and all three are marked needUpdate because none is at
     * its old index.
     */
    void goPreview(){
        // The lists disagree while the reset alert is showing; the alert handles that case.
        if(simpleFrames.size() != frameList.size()) return;
        ArrayList<FrameModels.FrameModel> newList = new ArrayList<>();
        int[] borderIds = new int[frameList.size()];
        for(int i = 0; i < frameList.size(); i++){
            borderIds[i] = frameList.get(i).borderId;
            newList.add(frameList.get(simpleFrames.get(i).id));
            if(simpleFrames.get(i).id != i){
                newList.get(i).needUpdate = true;
            }
        }
        // border ids stay bound to their position, not to the moved frame
        for(int i = 0; i < frameList.size(); i++){
            frameList.set(i, newList.get(i));
            frameList.get(i).borderId = borderIds[i];
        }

        // The saved value is the JSON of frameList followed directly by lastId, under a key built
        // from the product name.
        Main.localStorageW.putString(ProductInfo.curProduct.productName + "FrameList", new Gson().toJson(frameList) + frameList.lastId).apply();

        Main.navigate("ImagePreview", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        // Any exception while building the page restarts the app, but only while the fragment is
        // still attached to an activity.
        try{
            renderHeader();
            renderInfo();
            renderGallery();
        }catch (Exception e){
            FragmentActivity activity = getActivity();
            if(activity != null) Util.restartApp(activity);
        }

        return mView;
    }

    void renderHeader(){

        Header header = mView.findViewById(R.id.rearrange_header);
        // Only one header button is active, depending on next. The other gets an empty label, and
        // its listener checks next again so that clicking it does nothing.
        header.setPrevButton(next ? "" : getString(R.string.rearrange_headerPrev), new Header.HeaderListener() {
            public void onClick() {
                if(!next) Rearrange.this.goPreview();
            }
        }).setTitle(WordingModels.wordingCurrent.rearrange_headerTitle)
                .setNextButton(next ? WordingModels.wordingCurrent.rearrange_headerNext : "", new Header.HeaderListener() {
                    public void onClick() {
                        if(next) Rearrange.this.goPreview();
                    }
                });

    }
    void renderInfo(){

        rootLayout = mView.findViewById(R.id.rearrange_info);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Info info = new Info(getContext(), WordingModels.wordingCurrent.rearrange_instruction);
        // Replaces the background of the Info view's first child with this page's info background.
        info.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
        rootLayout.addView(info);

    }

    void renderGallery(){

        mRecyclerView = mView.findViewById(R.id.rearrange_gallery);
        mRecyclerView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);

        // The column count of 3 is written out here and must match imagePerRow, or cell sizes will
        // no longer fit the width.
        mLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Drags start only after a long press of longPressThreshold (300 ms), so ordinary swipes
        // still scroll the grid.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(longPressThreshold);
        mRecyclerViewDragDropManager.setDragStartItemAnimationDuration(250);
        mRecyclerViewDragDropManager.setDraggingItemAlpha(0.8f);
        mRecyclerViewDragDropManager.setDraggingItemScale(1.2f);
        mRecyclerViewDragDropManager.setDraggingItemRotation(15.0f);

        simpleFrames = new ArrayList<SimpleFrame>();

        boolean err = false;
        for(int i = 0; i < frameList.size(); i++){
            // Only the first content image of each frame is shown; an id of -1 stands for a frame
            // with no photo and uses the shared empty image.
            int curImageId = frameList.get(i).contentImg.get(0);
            ImageModels.ImageModel image = curImageId == -1 ? emptyImage : imageList.getById(curImageId);
            if(image == null){
                // stored lists are inconsistent: reset them and start over
                err = true;
                new Alert("alert").setMsg(WordingModels.wordingCurrent.rearrange_resetList)
                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                String curProductName = ProductInfo.curProduct.productName;
                                Main.localStorageW.remove(curProductName + "ImageList");
                                Main.localStorageW.remove(curProductName + "FrameList");
                                Main.localStorageW.apply();
                                Main.navigate("ChooseAlbum", -1);
                            }
                        }).show();
                break;
            }
            // The id recorded is i, the frame's current index, which goPreview and getItemId rely
            // on.
            simpleFrames.add(new SimpleFrame(i, image.thumbPath, image.thumbOrientation, image.fullPath, image.exifOrientation));
        }

        // On error the adapter is never attached and simpleFrames stays short, so the grid stays
        // empty and only the alert's button leads away.
        if(!err) {
            mAdapter = new DraggableGridAdapter();

            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);

            DraggableItemAnimator animator = new DraggableItemAnimator();

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mWrappedAdapter);
            mRecyclerView.setItemAnimator(animator);

            mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        }
    }

    @Override
    public void onPause() {
        // Stops any drag in progress so it does not go on after the page loses focus.
        mRecyclerViewDragDropManager.cancelDrag();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Tear-down order: release the drag manager, then detach the animator and adapter from the
        // view, then release the whole wrapped-adapter chain.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    public void onBackPressed(){
        // Back commits the current order in the same way as the header button, whatever next is.
        goPreview();
    }

    class DraggableGridAdapter extends RecyclerView.Adapter<DraggableGridAdapter.RearrangeViewHolder> implements DraggableItemAdapter<DraggableGridAdapter.RearrangeViewHolder> {

        private static final String TAG = "MyDraggableItemAdapter";

        /**
         * 0 moves the dragged item and shifts the items between; any other value only refreshes
         * the grid and leaves the order unchanged.
         */
        private int mItemMoveMode = 0;

        /**
         * Stable ids let the drag manager follow an item while its position changes during a drag.
         */
        public DraggableGridAdapter() {
            setHasStableIds(true);
        }

        public void setItemMoveMode(int itemMoveMode) {
            mItemMoveMode = itemMoveMode;
        }

        @Override
        public long getItemId(int position) {
            // Returns the original frame index, which stays unique and unchanged however the list
            // is reordered.
            return simpleFrames.get(position).id;
        }

        public class RearrangeViewHolder extends AbstractDraggableItemViewHolder {
            public FrameLayout mContainer;
            public PicassoView img;
            public TextView txt;

            public RearrangeViewHolder(View v) {
                super(v);
                mContainer = (FrameLayout) v.findViewById(R.id.container);
                img = (PicassoView) v.findViewById(R.id.rearrange_img);
                txt = (TextView) v.findViewById(R.id.rearrange_txt);
            }
        }

        @Override
        public RearrangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.rearrange_item, parent, false);

            // Each cell is a gridSize square and the thumbnail inside is a thumbSize square,
            // leaving a margin around every image.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = gridSize;
            layoutParams.height = gridSize;
            v.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
            v.findViewById(R.id.rearrange_img).setLayoutParams(blockParams);
            ((PicassoView) v.findViewById(R.id.rearrange_img)).setSize(thumbSize, thumbSize);
            ((TextView) v.findViewById(R.id.rearrange_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.rearrangeFont);

            return new RearrangeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RearrangeViewHolder holder, int position) {
            SimpleFrame curFrame = simpleFrames.get(position);

            holder.img.updatePicassoParam(curFrame.thumbPath, curFrame.thumbOrientation, curFrame.fullPath, curFrame.fullOrientation, "+static");
            // The label comes from the position, not the frame, so page names stay with their
            // slots as frames move, as border ids do in goPreview.
            holder.txt.setText(frameList.pageNameList[position].replace("\n", ""));

        }

        @Override
        public int getItemCount() {
            return simpleFrames.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

            if (fromPosition == toPosition) {
                return;
            }

            if (mItemMoveMode == 0) {
                // Remove then insert shifts the items between the two positions: moving 0 to 2 in
                // [A,B,C,D] gives [B,C,A,D].
                final SimpleFrame item = simpleFrames.remove(fromPosition);

                simpleFrames.add(toPosition, item);
                notifyItemMoved(fromPosition, toPosition);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onCheckCanStartDrag(RearrangeViewHolder holder, int position, int x, int y) {
            // Returning true lets a drag start from any point of any item.
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(RearrangeViewHolder holder, int position) {
            // Returning null imposes no range, so items can be dropped anywhere in the grid.
            return null;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            // Rebinds every cell after a drop so the position-based page labels match their slots
            // again.
            notifyDataSetChanged();
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            return true;
        }

    };
}
