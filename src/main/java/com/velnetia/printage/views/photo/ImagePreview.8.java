package com.velnetia.printage.views.photo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends nuPhotoPage {

  static View mView;

  int meshNum;
  OrderModel order;
  int deliverType;

  Animation fixFlicker;
  FrameLayout mStripeWrapper;
  Animation showStripeWrapper, hideStripeWrapper;

  boolean stripeInit;
  String dollarSign;
  CardMultilineWidget paymentCardTextField;
  boolean currencyTruncate;
  String userCardInfo, userStripeId;

  /* === UI code === */
  String getDeliveryInfo() {
    // Up to AppInfo.usShipNum items, the text depends on whether a shipping choice is offered.
    // Fewer than 3 items, or deliverType 0, gets the normal-choice text. Above usShipNum the
    // us_fast text is used whatever deliverType is.
    return meshNum <= AppInfo.usShipNum
        ? (!AppInfo.showShippingChoice
            ? WordingModels.wordingCurrent.canvas_preview_shipping_info_us
            : ((deliverType == 0 || meshNum < 3)
                ? WordingModels.wordingCurrent.canvas_preview_shipping_info_normal_choice
                : WordingModels.wordingCurrent.canvas_preview_shipping_info_fast_choice))
        : WordingModels.wordingCurrent.canvas_preview_shipping_info_us_fast;
  }

  boolean hideShippingChoice() {
    // This must match getDeliveryInfo: the choice is shown only when AppInfo.showShippingChoice is
    // set and meshNum is between 3 and usShipNum inclusive.
    return !AppInfo.showShippingChoice || meshNum < 3 || meshNum > AppInfo.usShipNum;
  }

  /* === init or update functions && init events === */
  void initStripeWrapper() {
    // Runs its body only once, so the listeners and layout changes are not added again when this
    // is called repeatedly.
    if (!stripeInit) {
      stripeInit = true;

      Header header = mView.findViewById(R.id.stripe_wrapper_header);
      header.setPrevButton(
              R.string.stripe_wrapper_headerPrev,
              new Header.HeaderListener() {
                @Override
                public void onClick() {
                  Util.dismissKeyboard();
                  Util.updateLog("Stripe SDK Cancel");
                  mStripeWrapper.startAnimation(hideStripeWrapper);
                }
              })
          .setTitle(WordingModels.wordingCurrent.stripe_wrapper_header_title)
          .setNextButton(
              WordingModels.wordingCurrent.stripe_wrapper_header_next,
              new Header.HeaderListener() {
                @Override
                public void onClick() {
                  Util.dismissKeyboard();
                  // A stored customer id wins over whatever is typed in the card widget. A new
                  // card is only tokenized when every widget field passes validation.
                  if (Main.localStorage.getString("userStripeId", "").length() > 0) {
                    userStripeId = Main.localStorage.getString("userStripeId", "");
                    initStripe();
                  } else if (paymentCardTextField.validateAllFields()) createCard();
                }
              });

      View wrapperBody = mView.findViewById(R.id.stripe_wrapper_body);
      LinearLayout.LayoutParams bodyParams =
          (LinearLayout.LayoutParams) wrapperBody.getLayoutParams();
      // The body fills the page below the header.
      bodyParams.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight;
      wrapperBody.setLayoutParams(bodyParams);
      wrapperBody.setPadding(0, 0, 0, 0);

      mStripeWrapper = mView.findViewById(R.id.image_preview_stripe_wrapper);
      FrameLayout.LayoutParams mParams =
          (FrameLayout.LayoutParams) mStripeWrapper.getLayoutParams();
      mParams.width = DimensionInfo.layout.pageWidth;
      mParams.height = DimensionInfo.layout.pageHeight;
      // The top margin of one page height parks the wrapper just below the visible page until it
      // is shown.
      mParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
      mStripeWrapper.setLayoutParams(mParams);

      // A TranslateAnimation moves only the drawing, not the layout. That is why onAnimationEnd
      // sets the margin to the position the animation ended at.
      showStripeWrapper =
          new TranslateAnimation(0, 0, 0, -DimensionInfo.layout.pageHeight);
      showStripeWrapper.setDuration(
          getContext().getResources().getInteger(R.integer.animationShort));
      showStripeWrapper.setInterpolator(new AccelerateInterpolator(1.0f));
      showStripeWrapper.setAnimationListener(
          new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
              mStripeWrapper.startAnimation(fixFlicker);
              FrameLayout.LayoutParams mParams =
                  (FrameLayout.LayoutParams) mStripeWrapper.getLayoutParams();
              mParams.setMargins(0, 0, 0, 0);
              mStripeWrapper.setLayoutParams(mParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
          });

      // This mirrors the show animation. It slides down by one page height and puts the top margin
      // back to pageHeight afterwards.
      hideStripeWrapper =
          new TranslateAnimation(0, 0, 0, DimensionInfo.layout.pageHeight);
      hideStripeWrapper.setDuration(
          getContext().getResources().getInteger(R.integer.animationShort));
      hideStripeWrapper.setInterpolator(new AccelerateInterpolator(1.0f));
      hideStripeWrapper.setAnimationListener(
          new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
              mStripeWrapper.startAnimation(fixFlicker);
              FrameLayout.LayoutParams mParams =
                  (FrameLayout.LayoutParams) mStripeWrapper.getLayoutParams();
              mParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
              mStripeWrapper.setLayoutParams(mParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
          });

      FrameLayout stripePaymentWrapper =
          mStripeWrapper.findViewById(R.id.stripe_payment_wrapper);
      LinearLayout.LayoutParams spwLp =
          (LinearLayout.LayoutParams) stripePaymentWrapper.getLayoutParams();
      spwLp.height = DimensionInfo.layout.optionHeight;
      stripePaymentWrapper.setPadding(
          DimensionInfo.font.footerFont, 0, DimensionInfo.font.footerFont, 0);

      TextView stripePaymentTitle = mStripeWrapper.findViewById(R.id.stripe_payment_title);
      stripePaymentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
      stripePaymentTitle.setText(WordingModels.wordingCurrent.stripe_payment_title);

      TextView stripePaymentCost = mStripeWrapper.findViewById(R.id.stripe_payment_cost);
      stripePaymentCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);

      FrameLayout stripePaymentInputWrapper =
          mStripeWrapper.findViewById(R.id.stripe_payment_input_wrapper);
      stripePaymentInputWrapper.setPadding(
          DimensionInfo.font.footerFont,
          0,
          DimensionInfo.font.footerFont,
          DimensionInfo.font.footerPadding);

      paymentCardTextField = mStripeWrapper.findViewById(R.id.stripe_payment_input_widget);

      FrameLayout stripePaymentInfoWrapper =
          mStripeWrapper.findViewById(R.id.stripe_payment_info_wrapper);
      LinearLayout.LayoutParams spiwLp =
          (LinearLayout.LayoutParams) stripePaymentInfoWrapper.getLayoutParams();
      spiwLp.height = DimensionInfo.layout.optionHeight;
      stripePaymentInfoWrapper.setPadding(
          DimensionInfo.font.footerFont, 0, DimensionInfo.font.footerFont, 0);

      TextView stripePaymentInfo = mStripeWrapper.findViewById(R.id.stripe_payment_info);
      stripePaymentInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);

      Button stripeDelete = new Button(getContext(), WordingModels.wordingCurrent.stripe_card_delete);
      // Integer arithmetic, so a footerFont of 45 gives 40, truncated rather than rounded.
      stripeDelete.setButtonTextStyle(DimensionInfo.font.footerFont * 9 / 10, R.color.colorMain);
      stripeDelete.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      stripePaymentInfoWrapper.addView(stripeDelete);
      stripeDelete.setListener(
          new Button.onClickListener() {
            @Override
            public void onClick() {
              Util.dismissKeyboard();
              // Clears both the fields and local storage, so updateStripeWrapper reads an empty id
              // and switches back to the card input.
              userCardInfo = "";
              userStripeId = "";
              Main.localStorageW.putString("userCardInfo", userCardInfo);
              Main.localStorageW.putString("userStripeId", userStripeId);
              Main.localStorageW.apply();
              updateStripeWrapper();
            }
          });
    }
  }

  void updateStripeWrapper() {
    // Local storage, not the userStripeId field, decides which panel is visible.
    boolean hasStripeId = Main.localStorage.getString("userStripeId", "").length() > 0;
    TextView stripePaymentCost = mStripeWrapper.findViewById(R.id.stripe_payment_cost);
    // Locale.US keeps '.' as the decimal separator. With dollarSign "$" and a cost of 12.5, ".2f"
    // gives "$12.50" and ".0f" gives "$13", because Formatter rounds half up.
    String costFormat = currencyTruncate ? ".0f" : ".2f";
    stripePaymentCost.setText(
            String.format(Locale.US, "%s%" + costFormat, dollarSign, order.cost));
    mStripeWrapper
        .findViewById(R.id.stripe_payment_input_wrapper)
        .setVisibility(hasStripeId ? View.GONE : View.VISIBLE);
    mStripeWrapper
        .findViewById(R.id.stripe_payment_info_wrapper)
        .setVisibility(hasStripeId ? View.VISIBLE : View.GONE);
    if (hasStripeId) {
      TextView stripePaymentInfo = mStripeWrapper.findViewById(R.id.stripe_payment_info);
      stripePaymentInfo.setText(Main.localStorage.getString("userCardInfo", ""));
    }
  }

  void createCard() {
    // Stored card data is wiped before tokenizing, so a failure anywhere below leaves no earlier
    // card id behind.
    Main.localStorageW.putString("userCardInfo", "");
    Main.localStorageW.putString("userStripeId", "");
    Main.localStorageW.apply();
    Main.mSpinner.start();

    // The card details are read now because the callbacks run later and use them to build the
    // saved card text.
    Card card = paymentCardTextField.getCard();
    String lastCardCode = card.getLast4();
    int cardMonthF = card.getExpMonth();
    int cardYearF = card.getExpYear();
    String cardName;
    // This name is used only in the event logs. Brands not listed here log as "UNKNOWN". A null
    // brand would make this String switch throw NullPointerException.
    switch (card.getBrand()) {
      case "Visa":
        cardName = "visa";
        break;
      case "American Express":
        cardName = "amex";
        break;
      case "MasterCard":
        cardName = "mastercard";
        break;
      case "Discover":
        cardName = "discover";
        break;
      case "JCB":
        cardName = "jcb";
        break;
      case "Diners Club":
        cardName = "dinersclub";
        break;
      default:
        cardName = "UNKNOWN";
    }
    final String finalCardName = cardName;
    String userEmail = Main.localStorage.getString("userEmail", "").trim();

    Stripe stripe =
        new Stripe(getContext(), PaymentConfiguration.getInstance().getPublishableKey());
    stripe.createToken(
            card,
            new TokenCallback() {
              @Override
              public void onSuccess(Token token) {
                String tokenId = token.getId();
                String email = userEmail;
                // The customer description has the form "<hostId>, <first name> <last name>".
                // Missing names leave empty parts.
                String desc =
                    AppInfo.hostId
                        + ", "
                        + Main.localStorage.getString("userFirstName", "")
                        + " "
                        + Main.localStorage.getString("userLastName", "");

                Map<String, String> body = new HashMap<>(3);
                body.put("token", tokenId);
                body.put("email", email);
                body.put("desc", desc);
                // EventLog
                Util.stripeEventLog("token", email, "id=" + tokenId + ", " + finalCardName, "success");
                Util.ajax(
                        new Util.ajaxArgs(ServerURL.CREATE_STRIPE_CUSTOMER, body, null, 0),
                        new Util.ajaxCallback() {
                          @Override
                          public void complete() {}

                          @Override
                          public void error(int responseCode) {
                            showNetworkError(WordingModels.wordingCurrent.network_error_msg);
                          }

                          @Override
                          public void onProgress(int progress) {}

                          @Override
                          public void success(String response) {
                            Main.mSpinner.stop();
                            try {
                              JSONObject result = new JSONObject(response);
                              // flag 0 with msg means msg holds the customer id. flag 0 without
                              // msg is treated as a network error. Any other flag, or a missing
                              // flag, shows msg as an alert. If msg is missing too, getString
                              // throws and the catch shows a network error.
                              if (result.has("flag") && result.getInt("flag") == 0) {
                                if (result.has("msg")) {
                                  // success
                                  userCardInfo = String.format(Locale.US, WordingModels.wordingCurrent.stripe_cardEncryptInfo, lastCardCode, cardMonthF, cardYearF);
                                  userStripeId = result.getString("msg");
                                  Main.localStorageW.putString("userCardInfo", userCardInfo);
                                  Main.localStorageW.putString("userStripeId", userStripeId);
                                  Main.localStorageW.apply();
                                  // Continues the same way as the header's next button does once
                                  // an id is stored.
                                  initStripe();

                                } else showNetworkError(WordingModels.wordingCurrent.network_error_msg);
                              } else new Alert("alert").setMsg(result.getString("msg")).setLeftButton(WordingModels.wordingCurrent.alert_ok).show();
                            } catch (JSONException e) {
                              showNetworkError(WordingModels.wordingCurrent.network_error_msg);
                            }
                          }

                          @Override
                          public void timeout(int responseCode) {
                            showNetworkError(WordingModels.wordingCurrent.network_timeout_msg);
                          }
                        });
              }

              @Override
              public void onError(Exception exception) {
                String errorMsg = exception.getLocalizedMessage();
                // EventLog
                Util.stripeEventLog(
                    "token",
                    userEmail,
                    exception.toString() + ", " + finalCardName,
                    "fail");

                Main.mSpinner.stop();
                // Retry runs createCard again. It re-reads the widget and clears stored data
                // again.
                new Alert("confirm")
                    .setMsg(errorMsg)
                    .setLeftButton(
                        WordingModels.wordingCurrent.alert_retry,
                        new Alert.AlertJListener() {
                          @Override
                          public void onClick() {
                            createCard();
                          }
                        })
                    .setRightButton(WordingModels.wordingCurrent.alert_ok)
                    .show();
              }
            });
  }

  /**
   * Every server failure path ends here, and this is where the spinner is stopped for them. Retry
   * starts over from tokenizing, because the earlier token is not kept.
   */
  void showNetworkError(String msg) {
    Main.mSpinner.stop();
    new Alert("confirm")
        .setMsg(msg)
        .setLeftButton(
            WordingModels.wordingCurrent.alert_retry,
            new Alert.AlertJListener() {
              @Override
              public void onClick() {
                createCard();
              }
            })
        .setRightButton(WordingModels.wordingCurrent.alert_ok)
        .show();
  }
}
