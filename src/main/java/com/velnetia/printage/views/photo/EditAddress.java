/*
 * Shows the saved shipping addresses as a one-column list where the user can pick, delete or edit
 * an address, or add a new one. The constructor sets the page layout and flags for the nuPhotoPage
 * base class, and onCreateView then fills the header, the add row and the list, in that order.
 * SwipeAdapter reads every row straight from the AddressModels instance held in addressList, so
 * picking and deleting change that shared list and its activeId in place. Going back, picking an
 * address and adding one all save the list through Util.saveAddressList before navigating. Editing
 * does not save it: it copies the chosen address into local storage and sets AppInfo.editIndex
 * before opening the Shipping page.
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
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

public class EditAddress extends nuPhotoPage {
    LayoutInflater inflater;
    View mView;
    LinearLayout rootLayout;
    RecyclerView mRecyclerView;
    SwipeAdapter mAdapter;
    /**
     * Pixel height of every list row, fixed once in the constructor and applied in
     * onCreateViewHolder.
     */
    int itemHeight;
    AddressModels addressList;

    public EditAddress(){
        this.mPageLayoutId = R.layout.edit_address;
        this.mContentLayoutId = R.id.edit_address_content;
        this.withHeader = true;
        this.withFooter = false;
        this.showNaviBar = false;
        // A row is 2.75 option heights, rounded to whole pixels; for example, an optionHeight of
        // 100 gives Math.round(275.0f) = 275.
        this.itemHeight = Math.round(DimensionInfo.layout.optionHeight * 2.75f);
        this.addressList = AddressModels.getInstance();
        // Resets the edit marker whenever the page is constructed; only the edit icon's handler
        // below sets it to a real row position before opening Shipping.
        AppInfo.editIndex = -1;
    }

    /**
     * Shared by the header back button, the system back key and row selection, so all three save
     * the address list before returning to ImagePreview.
     */
    void goPrev()
    {
        Util.saveAddressList(this.addressList);
        Util.NewLog("EditAddress", "Go Back");
        Main.navigate("ImagePreview", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates mPageLayoutId; every render method looks its views up in mView,
        // so mView must be assigned before they run.
        this.mView = super.onCreateView(inflater, container, savedInstanceState);

        // Any exception while rendering restarts the app instead of leaving a half-built page; if
        // the fragment has no activity, nothing is restarted and the partly filled view is still
        // returned.
        try {
            renderHeader();
            renderInfo();
            renderList();
        } catch (Exception e){
            FragmentActivity fragmentActivity = this.getActivity();
            if (fragmentActivity != null)
                Util.restartApp(fragmentActivity);
        }
        return this.mView;
    }

    void renderHeader(){
        Header header = mView.findViewById(R.id.edit_address_header);
        header.setPrevButton(getString(R.string.edit_address_headerPrev), new Header.HeaderListener() {
            @Override
            public void onClick() {
                goPrev();
            }
        }).setTitle(WordingModels.wordingCurrent.edit_address_headerTitle);
    }

    /**
     * Builds the add row at the top of the page; its text height is optionHeight, which renderList
     * subtracts when sizing the list.
     */
    void renderInfo(){
        TextView icon = mView.findViewById(R.id.edit_address_info_icon);
        icon.setPadding(DimensionInfo.font.footerFont, 0, DimensionInfo.font.footerFont, 0);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.smallIcon);
        icon.setTextColor(getResources().getColor(R.color.colorMain));
        FontManager.markAsIconContainer(icon);

        TextView text = mView.findViewById(R.id.edit_address_info_text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
        text.setText(WordingModels.wordingCurrent.edit_address_add);
        text.setHeight(DimensionInfo.layout.optionHeight);

        // The whole add row is clickable, not just its text; the list is saved before Shipping
        // opens.
        mView.findViewById(R.id.edit_address_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationModel.ButtonClick());
                Util.saveAddressList(addressList);
                Util.NewLog("EditAddress", "Add Address");
                Main.navigate("Shipping", 1);
            }
        });
    }

    void renderList(){
        mRecyclerView = mView.findViewById(R.id.edit_address_list);
        LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // The list takes the space left under the header and the add row; for example, pageHeight
        // 1600, headerHeight 150 and optionHeight 100 give 1350 pixels.
        rParams.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - DimensionInfo.layout.optionHeight;
        mRecyclerView.setLayoutParams(rParams);
        // The list's own size does not depend on its contents because its height is fixed just
        // above.
        mRecyclerView.setHasFixedSize(true);
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mAdapter = new SwipeAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The system back key behaves like the header back button, including the save.
     */
    @Override
    public void onBackPressed() {
        goPrev();
    }

    /**
     * Caches a row's views; defaultBackground is taken from the freshly inflated row so that
     * binding can restore it when a recycled, highlighted row is reused for an address that is not
     * active.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView name;
        TextView addr1;
        TextView addr2;
        View postcodeWrapper;
        TextView postcode;
        TextView phone;
        TextView delIcon;
        TextView editIcon;
        Drawable defaultBackground;
        private SimpleViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            defaultBackground = itemView.getBackground();
            name = itemView.findViewById(R.id.edit_address_name);
            addr1 = itemView.findViewById(R.id.edit_address_addr1);
            addr2 = itemView.findViewById(R.id.edit_address_addr2);
            postcodeWrapper = itemView.findViewById(R.id.edit_address_zipWrapper);
            postcode = itemView.findViewById(R.id.edit_address_zip);
            phone = itemView.findViewById(R.id.edit_address_phone);
            delIcon = itemView.findViewById(R.id.edit_address_del);
            editIcon = itemView.findViewById(R.id.edit_address_edit);
        }

        /**
         * Fills the row from the address at index; the name and address order depend on whether
         * both receiverCountry (default "JP") and localeCountry (default "") in local storage
         * equal "JP".
         */
        private void setData(int index) {
            AddressModels.AddressModel data = addressList.get(index);

            boolean isJapanToJapan = Main.localStorage.getString("receiverCountry", "JP").equals("JP");
            isJapanToJapan = isJapanToJapan && Main.localStorage.getString("localeCountry", "").equals("JP");

            if(isJapanToJapan){
                // JP -> JP
                String nameText = data.lastName + " " + data.firstName;
                name.setText(nameText);

                // Each non-empty region part is followed by ", " and the country comes last; for
                // example, stateSelect "Tokyo", an empty stateInput, city "Shibuya" and country
                // "Japan" give "Tokyo, Shibuya, Japan".
                String addr1Text = "";
                if(data.stateSelect.length() > 0){
                    addr1Text += data.stateSelect + ", ";
                }
                if(data.stateInput.length() > 0){
                    addr1Text += data.stateInput + ", ";
                }
                if(data.city.length() > 0){
                    addr1Text += data.city+ ", ";
                }
                addr1Text += data.country;
                addr1.setText(addr1Text);

                // In this layout the street lines come second, below the region line.
                String addr2Text = data.address1 + " " + data.address2;
                addr2.setText(addr2Text);
            }
            else{
                // Any other receiver country or locale
                String nameText = data.firstName + " " + data.lastName;
                name.setText(nameText);

                // Here the street lines come first, and the city and state form the second line.
                String addr1Text = data.address1;
                addr1Text += " " + data.address2;
                addr1.setText(addr1Text);

                String addr2Text = "";
                // For example, city "Austin" with stateSelect "TX" gives "Austin, TX"; an empty
                // city gives just "TX".
                if(data.city.length() > 0){
                    addr2Text += data.city+ ", ";
                }
                if(data.stateSelect.length() > 0){
                    addr2Text += data.stateSelect;
                }
                if(data.stateInput.length() > 0){
                    addr2Text += data.stateInput;
                }
                addr2.setText(addr2Text);
            }

            // The postcode row is hidden with GONE so that it takes no space; it is set back to
            // VISIBLE explicitly because a recycled holder may have hidden it for an earlier
            // address.
            if(data.zipCode.length() > 0){
                postcodeWrapper.setVisibility(View.VISIBLE);
                postcode.setText(data.zipCode);
            }
            else{
                postcodeWrapper.setVisibility(View.GONE);
            }

            phone.setText(data.phone);
        }
    }

    /**
     * Reads the row count and the row contents from addressList each time, so any change to that
     * list shows after the next notify.
     */
    public class SwipeAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching it gives the view non-null layout
            // params, which are then resized to the page width and itemHeight.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_address_item, parent, false);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = DimensionInfo.layout.pageWidth;
            layoutParams.height = itemHeight;
            v.setLayoutParams(layoutParams);

            // Text sizes and padding do not depend on the address, so they are set once per
            // created view rather than on every bind.
            TextView textView = v.findViewById(R.id.edit_address_name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            textView.setPadding(DimensionInfo.font.footerFont, DimensionInfo.font.unitPadding, 0, 0);

            textView = v.findViewById(R.id.edit_address_addr1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            textView.setHeight(DimensionInfo.font.titleFont);
            textView.setPadding(DimensionInfo.font.footerFont, 0, 0, 0);

            textView = v.findViewById(R.id.edit_address_addr2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            textView.setHeight(DimensionInfo.font.titleFont);
            textView.setPadding(DimensionInfo.font.footerFont, 0, 0, 0);

            textView = v.findViewById(R.id.edit_address_zipIcon);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            // The icon box is two footerFont widths plus unitPadding; for example, footerFont 40
            // and unitPadding 10 give 90, which is the 40 left padding, the 10 right padding and
            // 40 for the glyph.
            textView.setWidth(DimensionInfo.font.footerFont * 2 + DimensionInfo.font.unitPadding);
            textView.setHeight(DimensionInfo.font.footerFont);
            textView.setPadding(DimensionInfo.font.footerFont, 0, DimensionInfo.font.unitPadding, 0);
            FontManager.markAsIconContainer(textView);

            textView = v.findViewById(R.id.edit_address_zip);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            textView.setHeight(DimensionInfo.font.titleFont);

            textView = v.findViewById(R.id.edit_address_phoneIcon);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            textView.setWidth(DimensionInfo.font.footerFont * 2 + DimensionInfo.font.unitPadding);
            textView.setHeight(DimensionInfo.font.footerFont);
            textView.setPadding(DimensionInfo.font.footerFont, 0, DimensionInfo.font.unitPadding, 0);
            FontManager.markAsIconContainer(textView);

            textView = v.findViewById(R.id.edit_address_phone);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            textView.setHeight(DimensionInfo.font.titleFont);

            textView = v.findViewById(R.id.edit_address_edit);
            textView.setTextColor(getResources().getColor(R.color.darkGray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            textView.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
            FontManager.markAsIconContainer(textView);

            textView = v.findViewById(R.id.edit_address_del);
            textView.setTextColor(getResources().getColor(R.color.darkGray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            textView.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
            FontManager.markAsIconContainer(textView);

            return new SimpleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
            // Highlights the row whose id matches activeId; the else branch is needed because a
            // recycled row may still carry the highlight from another address.
            if(addressList.get(position).id == addressList.activeId){
                // Current Address
                viewHolder.root.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv_pink));
            }
            else{
                viewHolder.root.setBackgroundDrawable(viewHolder.defaultBackground);
            }

            viewHolder.setData(position);

            // Tapping a row makes its address the active one; goPrev then saves the list and
            // leaves the page. The listener uses the position captured at bind time.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.NewLog("EditAddress", "Set Address");

                    view.clearAnimation();
                    view.startAnimation(AnimationModel.filterClick());
                    addressList.activeId = addressList.get(position).id;
                    goPrev();
                }
            });

            // Deletion happens only after the user confirms with OK in the alert; Cancel leaves
            // the list untouched.
            viewHolder.delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.clearAnimation();
                    view.startAnimation(AnimationModel.filterClick());

                    new Alert("confirm").setMsg(WordingModels.wordingCurrent.edit_address_delete)
                            .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                            .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.updateLog("User click delete address");
                                    Util.NewLog("EditAddress", "Delete Address");

                                    // This is worked out before the removal, because afterwards
                                    // get(position) refers to the next address.
                                    boolean isCurrent = addressList.activeId == addressList.get(position).id;

                                    addressList.remove(position);

                                    // When the active address is deleted, the first remaining
                                    // address becomes active; if the list is now empty, activeId
                                    // keeps its old value.
                                    if(isCurrent && addressList.size() > 0){
                                        addressList.activeId = addressList.get(0).id;
                                    }

                                    // The row plays a 150 ms removal animation, and the list is
                                    // refreshed only after the same delay so that the animation
                                    // can finish; the full refresh also rebinds the other rows
                                    // with their new positions.
                                    viewHolder.root.startAnimation(AnimationModel.removeListItem(150));
                                    Util.setTimeout(new Util.timeoutCallback() {
                                        @Override
                                        public void runCallback() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, 150);
                                }
                            }).show();
                }
            });

            viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.NewLog("EditAddress", "Edit Address");

                    view.clearAnimation();
                    view.startAnimation(AnimationModel.filterClick());

                    // Copies the address into the receiver* keys that Shipping reads. The full
                    // state name (stateSelectFull) is stored, not the stateSelect text shown in
                    // the list, and countryCode goes into receiverCountry, the same key setData
                    // reads.
                    AddressModels.AddressModel addr = addressList.get(position);

                    Main.localStorageW.putString("receiverFirstName", addr.firstName);
                    Main.localStorageW.putString("receiverLastName", addr.lastName);
                    Main.localStorageW.putString("receiverAddress1", addr.address1);
                    Main.localStorageW.putString("receiverAddress2", addr.address2);
                    Main.localStorageW.putString("receiverCountry", addr.countryCode);
                    Main.localStorageW.putString("receiverCity", addr.city);
                    Main.localStorageW.putString("receiverStateSelectFull", addr.stateSelectFull);
                    Main.localStorageW.putString("receiverStateInput", addr.stateInput);
                    Main.localStorageW.putString("receiverZIPCode", addr.zipCode);
                    Main.localStorageW.putString("receiverPhone", addr.phone);
                    // All ten values are written together by a single apply.
                    Main.localStorageW.apply();

                    // Tells Shipping which list entry is being edited; unlike the other exits,
                    // this one does not save the list before navigating.
                    AppInfo.editIndex = position;
                    Main.navigate("Shipping", 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the list's current size, so the refresh after a deletion sees one row fewer.
            return addressList.size();
        }
    }
}
