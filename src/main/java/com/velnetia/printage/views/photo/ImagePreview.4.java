package com.velnetia.printage.views.photo;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

/**
 * Builds the preview screen from canvasParam. Without it, only an alert leading back to
 * ChooseAlbum is shown.
 */
public class ImagePreview extends nuPhotoPage {

    /** mView is a pointer to this fragment's view. */
    static View mView;

    boolean goRearrangeFirst;

    CanvasParam canvasParam;

    FrameModels.FrameModel frameItem;

    View decorView;
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    Animation showBorderBar, hideBorderBar;
    Animation showSubBorderBar, hideSubBorderBar;

    boolean borderBarVisible;
    boolean borderBarSubVisible;

    boolean canvasPreviewVisible;

    int borderBarWidth, borderBarSubWidth;

    Animation fixFlicker;

    CanvasView mCanvas;
    BoxView mBox;
    GestureDetector gestureDetector;
    boolean drawing;

    String productGroup, productName;

    LinearLayout buttonBarWrapper;

    RecyclerView mRecyclerView, mRecyclerViewC, mRecyclerViewF, mRecyclerViewG, mRecyclerViewP, mRecyclerViewS;
    LinearLayout mBorderBar, mSubBorderBar;
    BorderBarAdapter mAdapter;
    FilterCatAdapter mAdapterC;
    FilterBarAdapter mAdapterF;
    GalleryAdapter mAdapterG;
    PreviewAdapter mAdapterP;
    SubBorderBarAdapter mAdapterS;


    // double tap toggles the border bar when there is more than one border to choose from
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (curBorderInfo.size() > 1 && !filterBarVisible) {
                toggleBorderBar();
            }
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = super.onCreateView(inflater, container, savedInstanceState);

        // if no canvasParam was passed, go back to album selection
        try {
            if (canvasParam != null) {

                decorView = getActivity().getWindow().getDecorView();

                // These parts are set up only when goRearrangeFirst is false; everything after
                // this block runs in both cases.
                if (!goRearrangeFirst) {
                    setKeyboardListener();
                    initBorderBar();
                    if (productGroup.equals("GROUP_CANVAS")) {
                        initFilterBar();
                    }
                    initThumbGallery();
                    initTextInput();
                    initCanvas();
                }

                if (!AppInfo.forceNoCanvasPreview) {
                    canvasPreviewVisible = true;
                    initCanvasPreview();
                }
                else {
                    mView.findViewById(R.id.image_preview_canvas_preview).setVisibility(View.GONE);
                }

                initStripeWrapper();
                initHeader();
                initNaviBar();
                initFooter();

                // buttonBarWrapper must have been set by one of the init calls above; a null here
                // lands in the catch below and restarts the app.
                buttonBarWrapper.setVisibility(View.INVISIBLE);

                initFrame();
                initRecyclerView();

                if (productGroup.equals("GROUP_BOOK")) {
                    initPageIndicator();
                    // book5 is the only book product without a page number picker.
                    if (!productName.equals("book5")) {
                        initPageNumPicker();
                    }
                }

                FrameLayout content = (FrameLayout) mView.findViewById(R.id.image_preview_content);
                gestureDetector = new GestureDetector(getContext(), new GestureListener());
                content.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches are ignored while drawing or before mBox exists. With one image
                        // area the box gets every event; with several, the gesture detector only
                        // acts on a double tap.
                        if ((mBox != null) && !drawing) {
                            if (frameItem.imgAreas.size() == 1)
                                mBox.onTouchEvent(event);
                            else
                                gestureDetector.onTouchEvent(event);
                        }
                        // Consuming every event, including ACTION_DOWN, keeps the rest of the
                        // gesture coming to this listener, which double-tap detection needs.
                        return true;
                    }
                });

                getReward(0);
            } else {
                // show alert what's wrong and go back to album selection
                Main.mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        new Alert("alert")
                                .setMsg(WordingModels.wordingCurrent.image_preview_empty_canvasParam)
                                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    public void onClick() {
                                        Util.NewLog("ImagePreview","Empty canvasParam");
                                        Main.navigate("ChooseAlbum", -1);
                                    }
                                }).show();
                    }
                });
            }


        } catch (Exception e) {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity != null)
                Util.restartApp(parentActivity);
        }

        return mView;
    }

    /**
     * Adapters are detached before super.onDestroyView and their fields cleared, so the sub bar
     * hide listener finds no adapter after teardown. Each adapter field is cleared only when its
     * RecyclerView was set.
     */
    @Override
    public void onDestroyView() {

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }

        if (mRecyclerViewS != null) {
            mRecyclerViewS.setAdapter(null);
            mAdapterS = null;
        }

        if (mRecyclerViewF != null) {
            mRecyclerViewF.setAdapter(null);
            mAdapterF = null;
        }

        if (mRecyclerViewC != null) {
            mRecyclerViewC.setAdapter(null);
            mAdapterC = null;
        }

        if (mRecyclerViewG != null) {
            mRecyclerViewG.setAdapter(null);
            mAdapterG = null;
        }

        if (mRecyclerViewP != null) {
            mRecyclerViewP.setAdapter(null);
            mAdapterP = null;
        }

        if (mCanvas != null) {
            mCanvas.freeCanvas();
        }

        super.onDestroyView();
    }

    /******************************************************
     * Keyboard
     ******************************************************/

    void setKeyboardListener() {
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starts at 0, so the first layout pass only records a baseline height and reports
            // nothing.
            private int lastVisibleDecorViewHeight;
            private final Rect windowVisibleDisplayFrame = new Rect();

            @Override
            public void onGlobalLayout() {

                // retrieve visible area of the window's decorView
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                // decide whether keyboard is visible from changing decor view height
                int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                if (lastVisibleDecorViewHeight != 0) {
                    // Height changes of 150 px or less are ignored, so small layout shifts are not
                    // taken as the keyboard. Example: a drop from 1800 to 1000 is 800, so the
                    // keyboard counts as shown; with pageHeight 1920 and frame bottom 1100,
                    // keyboardHeight is 820.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        // Calculate the keyboard height
                        int keyboardHeight = DimensionInfo.layout.pageHeight - windowVisibleDisplayFrame.bottom;
                        onKeyboardShown(keyboardHeight);
                    }

                    else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        onKeyboardHidden();
                    }
                }

                // save current decor view height for the next call
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    void stopKeyboardListener() {
        // This must get the same listener instance that setKeyboardListener added, and decorView
        // is set only when canvasParam was non-null.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }

    /******************************************************
     * Border Bar
     ******************************************************/

    void initBorderBar() {
        mBorderBar = (LinearLayout) mView.findViewById(R.id.image_preview_border_bar_wrapper);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderBar.getLayoutParams();
        lp.width = DimensionInfo.layout.pageWidth;
        lp.height = borderBarWidth;
        lp.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
        mBorderBar.setLayoutParams(lp);

        showBorderBar = new TranslateAnimation(0, borderBarWidth, 0, 0);
        showBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        showBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        showBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A zero-offset, zero-length animation replaces the finished one, so the bar is
                // not drawn for a frame at its pre-animation position before the new margin below
                // takes effect.
                mBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderBar.getLayoutParams();
                lp.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
                mBorderBar.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The hidden state is a left margin of -borderBarWidth. The show animation assumes that
        // position and shifts right by the same amount, back to margin 0. Both animations move by
        // borderBarWidth, not by the bar's own width.
        hideBorderBar = new TranslateAnimation(0, -borderBarWidth, 0, 0);
        hideBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        hideBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        hideBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderBar.getLayoutParams();
                lp.setMargins(-borderBarWidth, DimensionInfo.layout.headerHeight, 0, 0);
                mBorderBar.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Creating this after the listeners above is fine, because they read fixFlicker only when
        // an animation ends.
        fixFlicker = new TranslateAnimation(0, 0, 0, 0);
        fixFlicker.setDuration(0);

        borderBarVisible = true;



        // border bar sub
        mSubBorderBar = (LinearLayout) mView.findViewById(R.id.image_preview_sub_border_bar_wrapper);

        FrameLayout.LayoutParams lpS = (FrameLayout.LayoutParams) mSubBorderBar.getLayoutParams();
        lpS.width = DimensionInfo.layout.pageWidth;
        lpS.height = borderBarSubWidth;
        lpS.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
        mSubBorderBar.setLayoutParams(lpS);

        // The sub bar slides vertically by borderBarWidth. When shown, its top margin is
        // headerHeight + borderBarWidth, just below the main bar; when hidden, it sits at
        // headerHeight.
        showSubBorderBar = new TranslateAnimation(0, 0, 0, borderBarWidth);
        showSubBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        showSubBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        showSubBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mSubBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSubBorderBar.getLayoutParams();
                lp.setMargins(0, DimensionInfo.layout.headerHeight + borderBarWidth, 0, 0);
                mSubBorderBar.setLayoutParams(lp);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        hideSubBorderBar = new TranslateAnimation(0, 0, 0, -borderBarWidth);
        hideSubBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        hideSubBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        hideSubBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mSubBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSubBorderBar.getLayoutParams();
                lp.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
                mSubBorderBar.setLayoutParams(lp);
                // The sub bar list is refreshed only after the bar is out of sight; the adapter is
                // null once the view has been destroyed.
                if (mAdapterS != null)
                    mAdapterS.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The sub bar starts hidden, while the main bar starts visible with a left margin of 0.
        borderBarSubVisible = false;

    }

}
