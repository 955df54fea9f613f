/*
 * Shows the saved payment entries as a one-column list in which the user picks, edits, deletes or
 * adds an entry. The shared PaymentModels instance is the list's only data source, and its
 * activeId marks the chosen entry. Tapping a row sets activeId and returns to ImagePreview. The
 * edit icon copies the entry into localStorage and sets AppInfo.editIndex before opening
 * PaymentForm. The info row opens PaymentForm with editIndex still at the -1 set by the
 * constructor. Going back, picking a row and adding all save the list through Util.savePaymentList
 * before navigating.
 */
package com.velnetia.printage.views.photo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

public class EditPayment extends nuPhotoPage {
    /*Views */
    View mView;
    LayoutInflater inflater;
    LinearLayout rootLayout;
    SwipeAdapter mAdapter;
    RecyclerView mRecyclerView;
    /*parameter */
    PaymentModels paymentList;
    /**
     * Height of each list row, applied in onCreateViewHolder; for example an optionHeight of 40 px
     * gives round(40 × 2.75) = 110 px.
     */
    int itemHeight = Math.round(DimensionInfo.layout.optionHeight * 2.75f);

    /**
     * Sets the layout ids and page flags before onCreateView runs, because super.onCreateView is
     * called there. It also resets AppInfo.editIndex to -1 so that no stale edit position carries
     * over.
     */
    public EditPayment() {
        mPageLayoutId = R.layout.edit_payment;
        mContentLayoutId = R.id.edit_payment_content;
        withHeader = true;
        withFooter = false;
        showNaviBar = false;
        paymentList = PaymentModels.getInstance();
        AppInfo.editIndex = -1;
    }

    /**
     * Saves the list before navigating back with direction -1, so an activeId chosen on this page
     * is persisted along with it.
     */
    void goPrev() {
        Util.savePaymentList(paymentList);
        Util.NewLog("EditPayment", "Go Back");
        Main.navigate("ImagePreview", -1);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        // The base class builds the page view, and each render step below looks up its views
        // inside it.
        mView = super.onCreateView(pInflater, pContainer, savedInstanceState);

        // If any render step throws, the app is restarted, but only while the fragment is attached
        // to an activity. Otherwise the partly built view is returned.
        try {
            renderHeader();
            renderInfo();
            renderList();
        } catch (Exception e) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
        }
        return mView;
    }

    void renderHeader() {
        Header header = (Header) mView.findViewById(R.id.edit_payment_header);
        header.setPrevButton(
                getString(R.string.edit_payment_headerPrev),
                new Header.HeaderListener() {
                    @Override
                    public void onClick() {
                        goPrev();
                    }
                }
        ).setTitle(
                WordingModels.wordingCurrent.edit_payment_headerTitle
        );
    }

    void renderInfo() {
        TextView icon = (TextView) mView.findViewById(R.id.edit_payment_info_icon);
        icon.setPadding(DimensionInfo.font.footerFont, 0, DimensionInfo.font.footerFont, 0);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.smallIcon);
        icon.setTextColor(getResources().getColor(R.color.colorMain));
        FontManager.markAsIconContainer(icon);
        TextView info = (TextView) mView.findViewById(R.id.edit_payment_info_text);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
        info.setText(WordingModels.wordingCurrent.edit_payment_add);
        info.setHeight(DimensionInfo.layout.optionHeight);

        // The whole info row acts as the add button. The list is saved first so that changes made
        // here, such as a deletion, are not lost when PaymentForm opens.
        mView.findViewById(R.id.edit_payment_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                Util.savePaymentList(paymentList);
                Util.NewLog("EditPayment", "Add Payment");
                Main.navigate("PaymentForm", 1);
            }
        });
    }

    void renderList() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.edit_payment_list);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // The list fills the page below the header and the info row. For example, a pageHeight of
        // 1800, a headerHeight of 150 and an optionHeight of 120 give 1530 px.
        params.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - DimensionInfo.layout.optionHeight;
        mRecyclerView.setLayoutParams(params);
        // Declaring a fixed size fits here because the list's height is set explicitly above, so
        // changes to its content do not resize the RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid lay rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mAdapter = new SwipeAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        goPrev();
    }

    /**
     * Holds one row's views. defaultBackground is captured from the freshly inflated layout so
     * that a recycled row which no longer shows the active entry can get its original background
     * back.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView name;
        TextView email;
        TextView delIcon;
        TextView editIcon;
        Drawable defaultBackground;

        private SimpleViewHolder(View v) {
            super(v);
            root = v;
            defaultBackground = v.getBackground();
            name = (TextView) v.findViewById(R.id.edit_payment_name);
            email = (TextView) v.findViewById(R.id.edit_payment_email);
            delIcon = (TextView) v.findViewById(R.id.edit_payment_del);
            editIcon = (TextView) v.findViewById(R.id.edit_payment_edit);
        }

        /**
         * Fills the name and email for the entry at index in paymentList.
         */
        private void setData(int index){
            PaymentModels.PaymentModel payment = paymentList.get(index);
            // The family name comes first only when both the receiverCountry and localeCountry
            // preferences are JP. Because receiverCountry defaults to JP and localeCountry
            // defaults to empty, a user with only localeCountry set to JP sees "lastName
            // firstName", while one with no localeCountry sees "firstName lastName".
            if (Main.localStorage.getString("receiverCountry", "JP").equals("JP") && Main.localStorage.getString("localeCountry", "").equals("JP")){
                name.setText(payment.lastName + " " + payment.firstName);
            }else{
                name.setText(payment.firstName + " " + payment.lastName);
            }
            email.setText(payment.email.trim());
        }
    }

    public class SwipeAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Sizes, fonts and padding are applied once, when a row is created. Binding later
            // changes only the data, the background and the listeners.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_payment_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = DimensionInfo.layout.pageWidth;
            params.height = itemHeight;
            view.setLayoutParams(params);

            TextView name = (TextView) view.findViewById(R.id.edit_payment_name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            name.setPadding(DimensionInfo.font.footerFont, DimensionInfo.font.unitPadding, 0, 0);

            TextView emailIcon = (TextView) view.findViewById(R.id.edit_payment_emailIcon);
            emailIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            // The email icon is two footer-font widths plus one padding wide. For example, a
            // footerFont of 30 and a unitPadding of 8 give 68 px.
            emailIcon.setWidth(DimensionInfo.font.footerFont * 2 + DimensionInfo.font.unitPadding);
            emailIcon.setHeight(DimensionInfo.font.footerFont);
            emailIcon.setPadding(DimensionInfo.font.footerFont, 0, DimensionInfo.font.unitPadding, 0);
            FontManager.markAsIconContainer(emailIcon);

            TextView email = (TextView) view.findViewById(R.id.edit_payment_email);
            email.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            email.setHeight(DimensionInfo.font.titleFont);

            TextView editIcon = (TextView) view.findViewById(R.id.edit_payment_edit);
            editIcon.setTextColor(getResources().getColor(R.color.darkGray));
            editIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            editIcon.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
            FontManager.markAsIconContainer(editIcon);

            TextView delIcon = (TextView) view.findViewById(R.id.edit_payment_del);
            delIcon.setTextColor(getResources().getColor(R.color.darkGray));
            delIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            delIcon.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
            FontManager.markAsIconContainer(delIcon);

            return new SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
            PaymentModels.PaymentModel payment = paymentList.get(position);
            // Rows are recycled, so each bind must set the background both ways. The active entry
            // gets the pink highlight, and every other entry gets back the background captured
            // when its holder was created.
            if (payment.id == paymentList.activeId) {
                holder.root.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv_pink));
            } else {
                holder.root.setBackgroundDrawable(holder.defaultBackground);
            }
            holder.setData(position);

            // All three listeners are replaced on every bind and use the position given to that
            // bind.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Util.NewLog("EditPayment", "Set Payment");
                    view.clearAnimation();
                    view.startAnimation(AnimationModel.filterClick());
                    // Picking a row makes that entry active and leaves through goPrev, which saves
                    // the list with the new activeId.
                    paymentList.activeId = paymentList.get(position).id;
                    goPrev();
                }
            });

            holder.delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    view.clearAnimation();
                    view.startAnimation(AnimationModel.filterClick());
                    // Deletion happens only after the user confirms. The cancel button has no
                    // listener, so it only closes the alert.
                    new Alert("confirm").setMsg(WordingModels.wordingCurrent.edit_payment_delete).setLeftButton(
                            WordingModels.wordingCurrent.alert_cancel
                    ).setRightButton(
                            WordingModels.wordingCurrent.alert_ok,
                            new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.NewLog("EditPayment", "Delete Payment");
                                    Util.updateLog("User click delete payment");
                                    // Whether the deleted entry was active must be read before
                                    // remove() shifts the list. If it was active and entries
                                    // remain, the first entry becomes active. If the list becomes
                                    // empty, activeId still holds the removed entry's id.
                                    boolean needChangePayment = paymentList.activeId == paymentList.get(position).id;
                                    paymentList.remove(position);
                                    if (needChangePayment && paymentList.size() > 0) {
                                        paymentList.activeId = paymentList.get(0).id;
                                    }
                                    // The remove animation and the refresh delay are both 150 ms,
                                    // so the row finishes animating out before
                                    // notifyDataSetChanged rebinds the list.
                                    holder.root.startAnimation(AnimationModel.removeListItem(150));
                                    Util.setTimeout(new Util.timeoutCallback() {
                                        @Override
                                        public void runCallback() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, 150);
                                }
                            }
                    ).show();
                }
            });

            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Util.NewLog("EditPayment", "Edit Payment");
                    view.clearAnimation();
                    view.startAnimation(AnimationModel.filterClick());
                    // Copies the entry's names and email into localStorage and stores its list
                    // position in AppInfo.editIndex before opening PaymentForm. Unlike the other
                    // exits, this path does not call savePaymentList.
                    PaymentModels.PaymentModel payment = paymentList.get(position);
                    Main.localStorageW.putString("userFirstName", payment.firstName);
                    Main.localStorageW.putString("userLastName", payment.lastName);
                    Main.localStorageW.putString("userEmail", payment.email);
                    Main.localStorageW.apply();
                    AppInfo.editIndex = position;
                    Main.navigate("PaymentForm", 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the size live from the shared list, so it reflects removals once the adapter
            // is notified.
            return paymentList.size();
        }
    }
}
