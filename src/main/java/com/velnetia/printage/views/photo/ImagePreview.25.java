package com.velnetia.printage.views.photo;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.Locale;

/**
 * Preview page listing each photo as a card with quantity controls, edit and filter taps, delete,
 * and a trailing footer for adding photos.
 */
public class ImagePreview extends nuPhotoPage {
    FrameModels.FrameModel frameItem;
    GalleryAdapter mAdapterG;
    RecyclerView mRecyclerViewP;
    boolean thumbReady;
    String couponString;
    boolean userEditMode;
    int canvasPreviewHeight;
    int canvasPreviewSize;
    int curFrameOrder;
    boolean showFilterAfterDraw;
    boolean showTapHint;
    boolean showFilterTapHint;
    FrameModels frameList;

    /**
     * Adapter over frameList with one extra footer item. Listeners capture the position bound in
     * onBindViewHolder and read frameList at that index.
     */
    public class PreviewAdapter extends RecyclerView.Adapter<CanvasPreviewViewHolder> {
        @Override
        public CanvasPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.canvas_preview_item, parent, false);

            // update view size
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Cards start as squares of canvasPreviewHeight. setData and setFooter later replace
            // the width for each bind.
            params.width = params.height = canvasPreviewHeight;
            view.setLayoutParams(params);

            ((PicassoView) view.findViewById(R.id.canvas_preview_icon)).setSize(canvasPreviewSize, canvasPreviewSize);
            TextView warnDummy = (TextView) view.findViewById(R.id.canvas_preview_warnDummy);
            FontManager.markAsIconContainer(warnDummy);
            warnDummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);

            TextView warn = (TextView) view.findViewById(R.id.canvas_preview_warn);
            FontManager.markAsIconContainer(warn);
            warn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);
            // The warning starts INVISIBLE and is shown only by setData for low-resolution photos.
            warn.setVisibility(View.INVISIBLE);
            warn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationModel.ButtonClick());
                    // Tapping the low-resolution icon explains it in an alert built from two
                    // wording strings.
                    new Alert("alert")
                            .setMsg(WordingModels.wordingCurrent.tx_reso_low + " " + WordingModels.wordingCurrent.image_preview_lowResolution)
                            .show();
                }
            });

            TextView plus = (TextView) view.findViewById(R.id.canvas_preview_plus);
            plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);
            plus.setWidth(DimensionInfo.font.smallIcon + DimensionInfo.font.footerPadding);
            plus.setHeight(DimensionInfo.font.smallIcon + DimensionInfo.font.rearrangePadding);
            FontManager.markAsIconContainer(plus);
            TextView qty = (TextView) view.findViewById(R.id.canvas_preview_qty);
            qty.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            TextView minus = (TextView) view.findViewById(R.id.canvas_preview_minus);
            minus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);
            minus.setWidth(DimensionInfo.font.smallIcon + DimensionInfo.font.footerPadding);
            minus.setHeight(DimensionInfo.font.smallIcon + DimensionInfo.font.rearrangePadding);
            FontManager.markAsIconContainer(minus);
            ((TextView) view.findViewById(R.id.canvas_preview_hidden_qty)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviFont);
            TextView delete = (TextView) view.findViewById(R.id.canvas_preview_hidden_del);
            FontManager.markAsIconContainer(delete);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.iconLFont);
            delete.setHeight(canvasPreviewSize);
            delete.setVisibility(View.INVISIBLE);

            PicassoView filterDummy = (PicassoView) view.findViewById(R.id.canvas_preview_filterDummy);
            filterDummy.setSize(DimensionInfo.font.hintFont, DimensionInfo.font.hintFont);
            filterDummy.setSource("/android_asset/imagePreview/filter-small.png");
            PicassoView filter = (PicassoView) view.findViewById(R.id.canvas_preview_filter);
            filter.setSize(DimensionInfo.font.hintFont, DimensionInfo.font.hintFont);
            filter.setSource("/android_asset/imagePreview/filter-small.png");

            return new CanvasPreviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CanvasPreviewViewHolder holder, final int position) {
            if (thumbReady) {
                if (position < getItemCount() - 1) {
                    holder.setData(position);
                } else {
                    holder.setFooter();
                }
            }

            if (position < getItemCount() - 1) {
                if (thumbReady) {
                    // The edit hint takes precedence. The filter hint is shown only when the edit
                    // hint is off and filters are enabled.
                    if (position == 0 && showTapHint) {
                        // tap to edit
                        holder.thumb.clearAnimation();
                        holder.thumb.startAnimation(AnimationModel.tapHint());

                        // add text
                        holder.qtyHid.setText(WordingModels.wordingCurrent.canvas_preview_tap_hint);
                        // The hint text is full hintFont for JP and 85% of it otherwise. The
                        // shadow radius below is always one eighth of the text size; for example,
                        // hintFont 40 gives 34px text with a 4.25 shadow.
                        holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont : DimensionInfo.font.hintFont * 0.85f);
                        holder.qtyHid.setShadowLayer(Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont / 8 : DimensionInfo.font.hintFont * 0.85f / 8, 0f, 0f, getResources().getColor(R.color.black));
                        holder.qtyHid.setVisibility(View.VISIBLE);
                    } else if (position == 0 && showFilterTapHint && AppInfo.filterEnable) {
                        // filter tap hint
                        holder.filter.setVisibility(View.GONE);
                        holder.filterDummy.setVisibility(View.GONE);

                        holder.filter.clearAnimation();
                        holder.filter.startAnimation(AnimationModel.tapHintv2());
                    }
                }

                holder.thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove tap hint
                        if (showTapHint) {
                            // Only the stored flag is cleared. showTapHint itself is not changed
                            // here, so the hint keeps showing until the field is read again.
                            Main.localStorageW.putBoolean("tapHint", false).apply();
                        }

                        Util.NewLog("ImagePreview", "Edit Canvas");

                        userEditMode = true;

                        view.clearAnimation();
                        view.startAnimation(AnimationModel.filterClick());

                        // remove previous frame border
                        if (mAdapterG != null) mAdapterG.removeBorder(curFrameOrder);
                        curFrameOrder = position;
                        if (mAdapterG != null) mAdapterG.addBorder(curFrameOrder);

                        showFilterAfterDraw = true;
                        switchFrame(true);
                        toggleCanvasPreview();
                    }
                });

                holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Util.NewLog("ImagePreview", "Long Press");

                        // Shaking and delete buttons from other visible cards are cleared first,
                        // so only one card at a time shows its delete button.
                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.shake());
                        holder.delHid.setVisibility(View.VISIBLE);

                        // Returning true consumes the long press, so the normal click (edit) does
                        // not also fire.
                        return true;
                    }
                });

                holder.filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showFilterTapHint) {
                            Main.localStorageW.putBoolean("tapHintFilter", false).apply();
                        }

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        curFrameOrder = position;
                        toggleCanvasPreview();
                        showFilterAfterDraw = true;
                        switchFrame(true);
                    }
                });

                holder.plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.NewLog("ImagePreview", "Click Plus");

                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        int newCount = frameList.get(position).count + 1;
                        frameList.get(position).count = newCount;
                        updateOrderSummary();

                        // The coupon is rechecked only when a code is entered and coupons are
                        // enabled. couponString must not be null here, or trim throws.
                        if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                            checkCouponQuick();

                        // Locale.US keeps the count in ASCII digits whatever the device locale is.
                        holder.qty.setText(String.format(Locale.US, "%d", newCount));

                        holder.qtyHid.setText(String.format(Locale.US, "%d", newCount));
                        holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviFont);
                        // The shadow radius is one sixteenth of the naviFont text size.
                        holder.qtyHid.setShadowLayer(DimensionInfo.font.naviFont / 16, 0f, 0f, getResources().getColor(R.color.black));
                        holder.qtyHid.setVisibility(View.VISIBLE);
                        holder.qtyHid.clearAnimation();
                        holder.qtyHid.startAnimation(AnimationModel.textMagnify());
                        // The magnified count is hidden again 200 ms after it is shown.
                        Util.setTimeout(new Util.timeoutCallback() {
                            @Override
                            public void runCallback() {
                                holder.qtyHid.setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                    }
                });

                holder.minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.NewLog("ImagePreview", "Click Minus");

                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        int newCount = frameList.get(position).count - 1;

                        // Going below one asks to delete the card instead of storing a zero count.
                        // If the user cancels, count keeps its old value.
                        if (newCount <= 0) {
                            new Alert("confirm")
                                    .setMsg(WordingModels.wordingCurrent.image_preview_deleteImage)
                                    .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                    .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                            // The dialog stays open while the list can change, so
                                            // the bound position is checked against the current
                                            // size before it is used as an index.
                                            if (position < frameList.size()) {
                                                // frameItem and curFrameOrder are set to the tapped
                                                // card before the list is cleared.
                                                frameItem = frameList.get(position);
                                                curFrameOrder = position;

                                                // The removal animation starts on this card before
                                                // the list is cleared and the order summary is
                                                // recalculated.
                                                holder.root.startAnimation(AnimationModel.removeListItem(150));

                                                Util.updateLog("User click delete image");

                                                // A single remaining card goes through clearAll; any
                                                // other size goes through clearSingle.
                                                if (frameList.size() == 1) {
                                                    clearAll();
                                                } else {
                                                    clearSingle(0);
                                                }

                                                updateOrderSummary();

                                                if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                                    checkCouponQuick();
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            frameList.get(position).count = newCount;
                            updateOrderSummary();

                            if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                checkCouponQuick();

                            holder.qty.setText(String.format(Locale.US, "%d", newCount));

                            holder.qtyHid.setText(String.format(Locale.US, "%d", newCount));
                            holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviFont);
                            holder.qtyHid.setShadowLayer(DimensionInfo.font.naviFont / 16, 0f, 0f, getResources().getColor(R.color.black));
                            holder.qtyHid.setVisibility(View.VISIBLE);
                            holder.qtyHid.clearAnimation();
                            holder.qtyHid.startAnimation(AnimationModel.textMagnify());
                            Util.setTimeout(new Util.timeoutCallback() {
                                @Override
                                public void runCallback() {
                                    holder.qtyHid.setVisibility(View.INVISIBLE);
                                }
                            }, 200);
                        }
                    }
                });

                holder.delHid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.NewLog("ImagePreview", "Click Delete");

                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        // delete alert
                        if (Main.localStorage.getBoolean("showCanvasDeleteWarn", true)) {
                            new Alert("confirm")
                                    .setMsg(WordingModels.wordingCurrent.image_preview_deleteImage)
                                    .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                    .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                            // The warning is only turned off after the user
                                            // confirms once. Cancelling keeps it, and later
                                            // deletes go straight to the else branch with no
                                            // dialog.
                                            Main.localStorageW.putBoolean("showCanvasDeleteWarn", false).apply();

                                            frameItem = frameList.get(position);
                                            curFrameOrder = position;

                                            holder.root.startAnimation(AnimationModel.removeListItem(150));

                                            Util.updateLog("User click delete image");

                                            if (frameList.size() == 1) {
                                                clearAll();
                                            } else {
                                                clearSingle(0);
                                            }

                                            updateOrderSummary();

                                            if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                                checkCouponQuick();
                                        }
                                    })
                                    .show();
                        } else {
                            frameItem = frameList.get(position);
                            curFrameOrder = position;

                            holder.root.startAnimation(AnimationModel.removeListItem(150));

                            Util.updateLog("User click delete image");

                            if (frameList.size() == 1) {
                                clearAll();
                            } else {
                                clearSingle(0);
                            }

                            updateOrderSummary();

                            if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                checkCouponQuick();
                        }
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(CanvasPreviewViewHolder holder) {
            int position = holder.getAdapterPosition();

            if (position < getItemCount() - 1 && thumbReady) {
                // hide button
                holder.delHid.setVisibility(View.INVISIBLE);

                if (position == 0 && showTapHint) {
                    // tap to edit
                    holder.thumb.clearAnimation();
                    holder.thumb.startAnimation(AnimationModel.tapHint());

                    // add text
                    holder.qtyHid.setText(WordingModels.wordingCurrent.canvas_preview_tap_hint);
                    holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont : DimensionInfo.font.hintFont * 0.85f);
                    holder.qtyHid.setShadowLayer(Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont / 8 : DimensionInfo.font.hintFont * 0.85f / 8, 0f, 0f, getResources().getColor(R.color.black));
                    holder.qtyHid.setVisibility(View.VISIBLE);
                } else if (position == 0 && showFilterTapHint && AppInfo.filterEnable) {
                    // filter tap hint
                    holder.filter.setVisibility(View.GONE);
                    holder.filterDummy.setVisibility(View.GONE);

                    holder.filter.clearAnimation();
                    holder.filter.startAnimation(AnimationModel.tapHintv2());
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever cards before it are removed.
            return position;
        }

        @Override
        public int getItemCount() {
            // The list always has one more item than frameList: the last position is the "add more
            // photos" footer, so every check of position < getItemCount() - 1 means "this is a
            // photo card".
            return frameList.size() + 1;
        }

        public void clearAnimationAll() {
            // Only holders currently laid out are found; off-screen positions return null and are
            // skipped.
            for(int i = 0; i < getItemCount(); i++) {
                CanvasPreviewViewHolder holder = (CanvasPreviewViewHolder) mRecyclerViewP.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    holder.root.clearAnimation();
                    holder.thumb.clearAnimation();
                    holder.delHid.setVisibility(View.INVISIBLE);
                    holder.qtyHid.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Caches every view of a card, so binds and listeners can switch between photo-card and footer
     * mode without repeated lookups.
     */
    class CanvasPreviewViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private View textWrapper;
        private PicassoView thumb, filter, filterDummy;
        private TextView minus, plus, delHid, qty, qtyHid, warn, warnDummy, footerButton;

        private CanvasPreviewViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            textWrapper = itemView.findViewById(R.id.canvas_preview_text_wrapper);
            thumb = itemView.findViewById(R.id.canvas_preview_icon);
            filter = itemView.findViewById(R.id.canvas_preview_filter);
            filterDummy = itemView.findViewById(R.id.canvas_preview_filterDummy);
            warn = itemView.findViewById(R.id.canvas_preview_warn);
            warnDummy = itemView.findViewById(R.id.canvas_preview_warnDummy);
            qty = itemView.findViewById(R.id.canvas_preview_qty);
            plus = itemView.findViewById(R.id.canvas_preview_plus);
            minus = itemView.findViewById(R.id.canvas_preview_minus);
            qtyHid = itemView.findViewById(R.id.canvas_preview_hidden_qty);
            delHid = itemView.findViewById(R.id.canvas_preview_hidden_del);
            footerButton = itemView.findViewById(R.id.canvas_preview_footer_button);
        }

        private void setData(int _position) {
            // image
            thumb.setVisibility(View.VISIBLE);
            textWrapper.setVisibility(View.VISIBLE);
            qtyHid.setVisibility(View.INVISIBLE);
            delHid.setVisibility(View.INVISIBLE);
            footerButton.setVisibility(View.GONE);
            String url = frameList.get(_position).thumbURL;
            thumb.updatePicassoParam(url, 1, url, 1, "dynamic");

            // icon
            if (frameList.get(_position).lowRes) {
                warn.setVisibility(View.VISIBLE);
                warnDummy.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.GONE);
                filterDummy.setVisibility(View.GONE);
            } else if (AppInfo.filterEnable) {
                warn.setVisibility(View.GONE);
                warnDummy.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                filterDummy.setVisibility(View.GONE);
            } else {
                filter.setVisibility(View.GONE);
                filterDummy.setVisibility(View.GONE);
            }

            // qty
            qty.setText(String.format(Locale.US, "%d", frameList.get(_position).count));

            // hidden
            qtyHid.setText(String.format(Locale.US, "%d", frameList.get(_position).count));
            qtyHid.setVisibility(View.INVISIBLE);

            // image size
            ViewGroup.LayoutParams params = root.getLayoutParams();
            float widthRatio;

            // The width ratio follows the frame layout: portrait 20x30 is 0.66, and the 20x20 and
            // canvas6 frames are 0.8. Any other borderName uses full width.
            switch (frameList.get(_position).layout.borderName) {
                case "canvas20x30-icon-port1": {
                    widthRatio = 0.66f;
                    break;
                }
                case "canvas20x20-icon-1":
                case "canvas20x20-icon-b":
                case "canvas20x20-icon-d":
                case "canvas20x20-icon-y": {
                    widthRatio = 0.8f;
                    break;
                }
                case "canvas6_noframe":
                case "canvas6_thinframe":
                case "canvas6_thickframe": {
                    widthRatio = 0.8f;
                    break;
                }
                default:
                    widthRatio = 1;
            }

            // hack: resize image to get propor width
            thumb.setSize(Math.round(canvasPreviewSize * widthRatio), canvasPreviewSize);

            // hack: resize card to get propor padding
            params.width = Math.round(canvasPreviewHeight * widthRatio * 0.9f); // card ratio: 0.9
            params.height = canvasPreviewHeight;
            root.setLayoutParams(params);
        }

        private void setFooter() {
            // image
            thumb.setVisibility(View.GONE);
            textWrapper.setVisibility(View.GONE);
            qtyHid.setVisibility(View.GONE);
            delHid.setVisibility(View.GONE);
            footerButton.setVisibility(View.VISIBLE);
            footerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            footerButton.setText(WordingModels.wordingCurrent.canvas_preview_addMorePhotos);
            int footerPadding = DimensionInfo.font.footerPadding;
            footerButton.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
            footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterClick());

                    // The footer returns to the previous page through goPrev(false) to pick more
                    // photos.
                    goPrev(false);
                }
            });

            // image size
            ViewGroup.LayoutParams params = root.getLayoutParams();

            // hack: resize card to get propor padding
            params.width = canvasPreviewHeight / 2;
            params.height = canvasPreviewHeight;
            root.setLayoutParams(params);
        }
    }
}
