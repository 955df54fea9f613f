/*
 * Shows the help page: a header, two contact buttons that open a messaging link and a mail link,
 * and a list of questions and answers from QnAInfo.qaArrayCurrent followed by one extra row with
 * the app version. The header also counts touch events, and the tenth sets
 * AppInfo.disable_upload_dialog and shows a toast. The render methods all read mView, so they run
 * only after the base class has inflated it in onCreateView. A failure while rendering restarts
 * the app.
 */
package com.velnetia.printage.views.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.QnAInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

public class QnA extends nuPhotoPage {
    View mView;
    LinearLayout rootLayout;
    LayoutInflater inflater;
    QAAdapter mAdapter;

    /**
     * Counts header touch events across the page's life; reset to 0 whenever it reaches 10.
     */
    int titleTouched;
    public QnA() {
        mPageLayoutId = R.layout.qna;
        mContentLayoutId = R.id.qna_content;

        withHeader = true;
        withFooter = false;
        showNaviBar = false;
        titleTouched = 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            renderHeader();
            renderButton();
            renderList();
        }
        catch (Exception e) {
            FragmentActivity fragmentActivity = getActivity();
            if(fragmentActivity != null) Util.restartApp(fragmentActivity);
        }
        return mView;
    }

    void renderHeader() {
        Header header = (Header) mView.findViewById(R.id.qna_header);
        header.setPrevButton(R.string.qna_headerPrev, new Header.HeaderListener() {
            @Override
            public void onClick() {
                goPrev();
            }
        })
        .setTitle(WordingModels.wordingCurrent.qna_headerTitle);
        // onTouch runs for every motion event (down, move, up), so a single tap can count more
        // than once. Returning false leaves the event unconsumed, so the header's own buttons
        // still work.
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleTouched++;
                // The tenth counted event triggers the toast and sets the flag, which is not
                // cleared here.
                if(titleTouched > 9) {
                    titleTouched = 0;
                    Toast toast = Toast.makeText(Main.mContext, "DISABLE UPLOAD DIALOG", Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background));
                    TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    tv.setTextColor(Color.WHITE);
                    toast.show();

                    AppInfo.disable_upload_dialog = true;
                }
                return false;
            }
        });
    }
    void renderButton() {
        FrameLayout qnaTalkWrapper= (FrameLayout) mView.findViewById(R.id.qna_talk_wrapper);
        LinearLayout.LayoutParams paramsTalkW = (LinearLayout.LayoutParams) qnaTalkWrapper.getLayoutParams();
        // Both contact rows are one and a half footer heights, e.g. 100 px footer gives 150 px;
        // integer division rounds down, so a 101 px footer also gives 151 * 1 = 151 px (303 / 2).
        paramsTalkW.height = DimensionInfo.layout.footerHeight * 3 / 2;

        FrameLayout qnaMailWrapper= (FrameLayout) mView.findViewById(R.id.qna_mail_wrapper);
        LinearLayout.LayoutParams paramsMailW = (LinearLayout.LayoutParams) qnaMailWrapper.getLayoutParams();
        paramsMailW.height = DimensionInfo.layout.footerHeight * 3 / 2;

        TextView qnaTalkIcon = (TextView) mView.findViewById(R.id.qna_talkIcon);
        TextView qnaTalk = (TextView) mView.findViewById(R.id.qna_talk);
        TextView qnaMailIcon = (TextView) mView.findViewById(R.id.qna_mailIcon);
        TextView qnaMail = (TextView) mView.findViewById(R.id.qna_mail);

        // For locale "JP" the talk icon uses another icon font and the line_icon glyph at spinner
        // size; other locales keep the layout's glyph at footer size.
        if(Main.localStorage.getString("localeCountry", "").equals("JP")) {
            FontManager.markAsIconContainerN(qnaTalkIcon);
            qnaTalkIcon.setText(getString(R.string.line_icon));
            qnaTalkIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.spinnerFont);
        }
        else {
            FontManager.markAsIconContainer(qnaTalkIcon);
            qnaTalkIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        }
        FontManager.markAsIconContainer(qnaMailIcon);
        qnaTalkIcon.setHeight(DimensionInfo.layout.footerHeight);
        qnaMailIcon.setHeight(DimensionInfo.layout.footerHeight);

        qnaTalkIcon.setPadding(DimensionInfo.font.footerPadding, 0, 0, 0);
        qnaTalk.setText(WordingModels.wordingCurrent.qna_talk);
        qnaTalk.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        qnaTalk.setPadding(DimensionInfo.font.footerPadding, 0, DimensionInfo.font.footerPadding, 0);

        qnaMailIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        qnaMailIcon.setPadding(DimensionInfo.font.footerPadding, 0, 0, 0);
        qnaMail.setText(WordingModels.wordingCurrent.qna_mail);
        qnaMail.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        qnaMail.setPadding(DimensionInfo.font.footerPadding, 0, DimensionInfo.font.footerPadding, 0);

        // Each click plays the filter animation on the tapped row, then opens the link text from
        // the current wording set.
        qnaTalkWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationModel.filterClick());
                Util.openLink(WordingModels.wordingCurrent.fb_msg);
            }
        });
        qnaMailWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationModel.filterClick());
                Util.openLink(WordingModels.wordingCurrent.mail_addr);
            }
        });
    }
    void renderList() {
        RecyclerView mList = (RecyclerView) mView.findViewById(R.id.qna_list);
        // Rows vary in height with answer length, so fixed size is off; disabling the item
        // animator stops the default change animations.
        mList.setHasFixedSize(false);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new QAAdapter();
        mList.setAdapter(mAdapter);
        mList.setItemAnimator(null);
    }

    /**
     * Reads QnAInfo.qaArrayCurrent on every call, so the list reflects whatever array is current
     * when it is bound.
     */
    public class QAAdapter extends RecyclerView.Adapter<QnA.ViewHolder> {
        public QAAdapter() {
        }
        @Override
        public QnA.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qna_item, parent, false);

            TextView question = (TextView) v.findViewById(R.id.qna_item_question);
            question.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.headerFont);
            // The header font size in pixels doubles as horizontal padding, and as bottom padding
            // for the answer.
            question.setPadding(DimensionInfo.font.headerFont, 0, DimensionInfo.font.headerFont, 0);

            TextView answer = (TextView) v.findViewById(R.id.qna_item_answer);
            answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
            answer.setPadding(DimensionInfo.font.headerFont, 0, DimensionInfo.font.headerFont, DimensionInfo.font.headerFont);
            return new QnA.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(QnA.ViewHolder viewHolder, int i) {
            viewHolder.setData(i);
        }

        @Override
        public int getItemCount() {
            // One more than the number of entries, to leave room for the version row.
            return QnAInfo.qaArrayCurrent.length + 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;

        private TextView question;
        private TextView answer;

        private ViewHolder(View v) {
            super(v);
            root = v;
            question = (TextView) v.findViewById(R.id.qna_item_question);
            answer = (TextView) v.findViewById(R.id.qna_item_answer);
        }

        /**
         * Indexes past the last entry show an empty question and "v." plus the app version as the
         * answer.
         */
        private void setData(int i) {
            if(i < QnAInfo.qaArrayCurrent.length) {
                question.setText(QnAInfo.qaArrayCurrent[i].question);
                answer.setText(QnAInfo.qaArrayCurrent[i].answer);
            }
            else{
                question.setText("");
                answer.setText("v." + AppInfo.appVersion);
            }
        }
    }

    /**
     * Shared by the header back button and the system back key: goes to the recorded previous
     * page, else "ChooseProduct".
     */
    void goPrev() {
        if(Main.prevPage != null) Main.navigate(Main.prevPage, -1);
        else Main.navigate("ChooseProduct", -1);
    }

    @Override
    public void onBackPressed() {
        goPrev();
    }
}
