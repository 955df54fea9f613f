/*
 * Holds the app's user-visible text as public String fields of WordingModel, in two instances: one
 * keeps the English defaults and one is filled with Japanese text by initWordingJP. initWording
 * builds both, then points wordingCurrent at one of them by country code. updateWording then
 * overwrites fields by name from JSON sections of AppInfo.appCaps and picks the model again from
 * the stored country. setCurrentWording switches language at runtime and saves the choice, and
 * every selection also swaps AppInfo.filterType and AppInfo.filterName. initWording must run
 * before updateWording, because the JSON override writes into model objects that must already
 * exist.
 */
package com.velnetia.printage.models;

import com.velnetia.printage.Main;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class WordingModels {

    /**
     * One complete set of texts, one field per message. updateWordingContent matches each field
     * name against a JSON key, so a field's name is its external key: renaming a field silently
     * stops server overrides for it. Only String-typed fields are considered for override. A new
     * instance starts with the English values written here, and any field a translation does not
     * assign keeps them.
     */
    public static class WordingModel {

        public String spinner_defaultTitle = "Loading...";
        public String spinner_uploading = "Uploading Images...";
        public String spinner_uploadOrder = "Uploading Order...";
        public String spinner_uploadLog = "Updating Data...";
        public String spinner_checkCoupon = "Checking Coupon...";
        public String spinner_checkDelivery = "Checking Delivery...";
        public String spinner_access_network_albums = "Accessing Albums...";
        /**
         * network_error_msg and alert_networkErrorMsg (and several later network messages) read
         * almost the same but are separate fields. A JSON override or a translation of one leaves
         * the others unchanged, so each has to be changed on its own.
         */
        public String network_error_msg = "Network error. Please make sure your internet is working and restart app again.";
        public String network_timeout_msg = "Network timeout. Please make sure your internet is working and restart app again.";
        public String network_no_browser = "Please install browser app before viewing web pages";

        public String alert_ok = "OK";
        public String alert_cancel = "Cancel";
        public String alert_leave = "Leave";
        public String alert_error_code = "error code";
        public String font_not_support = "The selected font is not supported by your device.";
        public String alert_networkErrorMsg = "Network error. Please make sure your internet is working and try again.";
        public String alert_retry = "Retry";
        /**
         * The single %s takes a string argument. When formatted with java.util.Formatter, calling
         * it with no argument throws MissingFormatArgumentException, while extra arguments are
         * ignored.
         */
        public String alert_token_expired = "Your access token for %s is expired. Pleased re-authenticate.";
        /**
         * %d takes an integer and %% prints a literal percent sign. For example, formatting with
         * 45 yields "Loading photo...45%". Passing a floating-point value to %d throws
         * IllegalFormatConversionException, so callers must hand in an integer type.
         */
        public String alert_downloading = "Loading photo...%d%%";
        public String util_get_account = "Printage would like to access your account to log-in into Google Photos";

        public String main_leave_app = "Press back again to exit Printage";

        public String choose_product_video_title = "Made ready to attach.\nNo more holes.";
        public String choose_product_video_text_icon = "\uf00c";
        public String choose_product_video_text = " Free Shipping";
        /**
         * %.2f rounds to two decimals. For example, 12.5 becomes "$12.50" and 7.456 becomes
         * "$7.46". It needs a float or double, and an Integer argument makes Formatter throw.
         */
        public String choose_product_other_price = "$%.2f";
        /**
         * %1$ and %2$ select arguments by position, so a translation may reorder them without
         * changing the call. For example, formatting with 24.9 and 20 gives "$24.90 20p".
         */
        public String choose_product_book_price = "$%1$.2f %2$dp";
        public String choose_product_listFooter = "";
        public String choose_product_appMsgTitle = "Message";
        public String choose_product_next = "Create";
        public String choose_product_order = "Order History";
        public String choose_product_type = "Pick a product";
        public String choose_product_customer_gallery_title = "";
        public String choose_product_customer_gallery_text = "Our customers love our products. Tag \n@sampleshop on FB & IG to be featured!";
        public String choose_product_same_id_warn = "You may have used your own referral link by accident which did not qualify for a free tile. Please reinstall this app using a different referral link.";
        public String choose_product_review_title = "What Our Clients Say About Us";
        /**
         * Five repetitions of the same Private Use Area code point. How they look depends on the
         * font used to display them.
         */
        public String choose_product_review_fivestar = "\uf005\uf005\uf005\uf005\uf005";
        /**
         * A fixed sentence with no format specifiers. Changing the figures inside it takes a code
         * edit or a JSON override under the key choose_product_review_text.
         */
        public String choose_product_review_text = "271 5 Stars Reviews out of 320";
        public String choose_product_server_info = "Due to system upgrades and maintenance, the service is suspended until AM3:30 Saturday. Sorry for the inconvenience.";
        public String choose_product_request_album = "Printage would like to access your photos";


        public String qna_headerTitle = "Help";
        public String qna_talk = "Talk to us";
        public String qna_mail = "Email us";

        public String product_intro_headerNext = "Next";
        /**
         * The surrounding spaces belong to the value and widen the rendered label. The Japanese
         * model pads its own text with four spaces on each side.
         */
        public String product_intro_button = "  Next  ";
        /**
         * The default model is used for every country code other than "JP", so the text in this
         * field and the next one is shown in those locales exactly as written.
         */
        public String product_intro_bookSize = "請選擇相片書尺寸";
        public String product_intro_bookPrefix = "大";

        /**
         * %1$s receives a string, and \n splits the title over two lines. For example, formatting
         * with "Camera" gives "Photos" on the first line and "(Camera)" on the second.
         */
        public String choose_album_title = "Photos\n(%1$s)";
        public String choose_album_chosenFolder = "Selected";
        public String choose_album_noAlbumFound = "No albums are found on the device. Please ensure that the SD card works properly. If the retry keeps failing, please reboot your device and restart Printage.";
        public String choose_album_noAlbumRetry = "Retry";
        public String choose_album_get_auth_empty = "Fail to get authentication to access %s.";
        public String choose_album_sign_out = "Sign out";

        public String choose_photo_headerNext = "Next";
        /**
         * %d takes the selection count. For example, 12 gives "Selected 12 Photos".
         */
        public String choose_photo_headerTitlePhoto = "Selected %d Photos";
        public String choose_photo_headerTitlePhotosticker = "Selected %d Sets";
        public String choose_photo_headerTitleOtherCover = "Front Cover";
        public String choose_photo_headerTitleOtherBackCover = "Back Cover";

        /**
         * %1$d takes an integer and %2$s a string, and the two cannot be swapped without making
         * Formatter throw.
         */
        public String choose_photo_hearderTitleCalendar = "選擇第%1$d月份%2$s照片";
        public String choose_photo_hearderTitleFront = "Front";
        public String choose_photo_hearderTitleBack = "Back";

        /**
         * For example, formatting with 3 and the value of choose_photo_hearderTitleBookLeft gives
         * "Page 3(Left)". There is no space before the parenthesis, so any spacing has to come
         * from the arguments.
         */
        public String choose_photo_hearderTitleBook = "Page %1$d(%2$s)";
        public String choose_photo_hearderTitleBookLeft = "Left";
        public String choose_photo_hearderTitleBookRight = "Right";

        public String choose_photo_headerTitleKeychain = "選擇第%1$d個%2$s照片";
        public String choose_photo_headerTitleComplete = "Select Complete";
        /**
         * Two integers in order. For example, 3 and 10 give "3/10 selected".
         */
        public String choose_photo_headerTitleAdd = "%1$d/%2$d selected";


        public String choose_photo_checkImageIntegrityError = "Some of selected photos are removed or the file path is changed. Please re-select photos.";
        /**
         * For example, formatting with 20 and 40 gives "We suggest choosing up to 20 pages(40
         * photos), ...". Both arguments must be integers.
         */
        public String choose_photo_suggestPageNumMsg = "We suggest choosing up to %1$d pages(%2$d photos), to have the ideal album book thickness";
        public String choose_photo_chooseMore = "Add more photos";
        public String choose_photo_noThanks = "No more photos";
        public String choose_photo_limitReachMsg = "Reached the maximum number of photos allowed for %s";
        public String choose_photo_goEdit = "Next";
        public String choose_photo_keepChoose = "Continue Selecting Photos";
        public String choose_photo_noImageWarn = "No photo selected";
        public String choose_photo_notPairWarn = "請選 雙數 張照片，例如 2, 4, 6, ..., 才可以製作(一個鑰匙圈需要兩張照片)";
        public String choose_photo_alreadyChosen = "This photo has already been selected.";
        public String choose_photo_exchangeImage = "This photo has already been selected ans used in other page. Click OK to exchange the selected and original photo.";
        public String choose_photo_exchangeImageSame = "This photo has already been selected.";
        public String choose_photo_unsupportFormatTitle = "Unsupported Format";
        /**
         * %d takes the photo number. The text after it is fixed, so no further arguments are
         * consumed.
         */
        public String choose_photo_unsupportFormatMsg = "Please check if photo #%d is properly shown (Android 4.1 and below doesn't support CMYK format, and we don't suggest printing it.)";
        public String choose_photo_unsupportFormatCurrentMsg = "Please check if the selected photo is properly shown (Android 4.1 and below doesn't support CMYK format, and we don't suggest printing it.)";
        public String choose_photo_errorDecodeTitle = "Unsupported Format";
        public String choose_photo_errorDecodeMsg = "Error encountered while decoding photo #%d. Please re-select photos.";
        public String choose_photo_errorDecodeCurrentMsg = "Error encounted while decoding selected photo. Please re-select photos.";
        public String choose_photo_processImage = "Processing...";
        public String choose_photo_getImage = "Adding photos...";
        public String choose_photo_deselectAllMsg = "Are you sure to remove all selected photos in current album?";
        public String choose_photo_selectAllMsg = "Are you sure to select all supported photos in current album?";
        public String choose_photo_sizeCheckTitle = "Notice";
        /**
         * Both dimensions are integers, in the order width then height. For example, 400 and 300
         * give "(width: 400, height: 300)". choose_photo_badAspectRatio takes the same two
         * arguments in the same order.
         */
        public String choose_photo_sizeTooSmall = "Image resolution is too low to print (width: %1$d, height: %2$d).";
        public String choose_photo_badAspectRatio = "Image aspect ratio is not suitable for printing (width: %1$d, height: %2$d). Please adjust image at edit page.";
        public String choose_photo_sizeCheckCancel = "Cancel";
        public String choose_photo_sizeCheckContinue = "I like it. Just print it";
        public String choose_photo_clearFrameList = "Clear text and frame setting?";
        public String choose_photo_clearFrameListOk = "OK";
        public String choose_photo_clearFrameListNo = "Cancel";
        public String choose_photo_insertImage = "Add Photo";
        public String choose_photo_replaceImage = "Replace Photo";
        public String choose_photo_canvas_format_invalid = "Only jpg and png file format is supported.";
        /**
         * %s receives an already formatted string, so the price text has to be built before this
         * call. \n breaks the label after "Order".
         */
        public String choose_photo_footer_next = "Review Your Order \n(each extra one is %s)";
        /**
         * The argument types are mixed: %1$d must be an integer count and %2$s a string. For
         * example, 2 and "$30" give "Select 2 more" on one line and "(3 for $30)" on the next.
         */
        public String choose_photo_footer_more = "Select %1$d more \n(3 for %2$s)";

        public String choose_border_color_headerNext = "Next";
        /**
         * A single %d for the month count. This and the next several fields carry the same text in
         * both models.
         */
        public String choose_border_color_calendarInfo = "請選擇桌曆月份（共%d個月）使用台灣地區國定假日";
        public String choose_border_color_calendarPicker = "桌曆月份";
        public String choose_border_color_calendarSwitch = "桌曆是否包含農曆";
        public String choose_border_color_book5Info = "請選擇 預設 邊框版型（編輯畫面可以再調整）";
        public String choose_border_color_book5Picker = "月曆月份";
        public String choose_border_color_book5PhotoLayout = "照片 版面（無月曆）";
        public String choose_border_color_book5MemoLayout = "記事 版面（含月曆）";
        public String choose_border_color_layoutInfo = "Select default frame setting. You can also select each individually.";
        public String choose_border_color_canvaslayoutInfo = "Select default canvas frame setting.";
        public String choose_border_color_canvas5layoutInfo = "Select default side color.";
        public String choose_border_color_warnInfo = " ";
        public String choose_border_color_useDate = "Print Date";
        public String choose_border_color_fontInfo = "Default Font";
        /**
         * Four integers. %02d pads to at least two digits with a leading zero. For example,
         * arguments 1, 2, 3, 4 give "1年02月-3年04月", while a value of 12 prints unchanged as "12".
         */
        public String choose_border_color_date = "%1$d年%2$02d月-%3$d年%4$02d月";

        public String manual_headerPrev = "No Show";
        public String manual_headerNext = "Next";
        public String manual_headerTitle = "Manual";

        public String image_preview_headerNext = "Upload";
        public String image_preview_makeTypePhoto = "Qty";
        public String image_preview_makeUnitPhoto = " ";
        public String image_preview_makeTypeOther = "Qty";
        public String image_preview_makeUnitSticker = " ";
        public String image_preview_makeUnitMagnet = " ";
        public String image_preview_pageNumPickerTitle = "Page num";
        public String image_preview_pagePickerPhotoTitle = "Jump to";
        public String image_preview_pagePickerOtherTitle = "Jump to";
        public String image_preview_countPickerTitle = "Choose Quantity";
        public String image_preview_borderFixMsg = "照片鑰匙圈形狀，無法在此修改，若要修改請至前一頁修改，正反面將一併修改";
        public String image_preview_borderMismatchMsg = "Colors of the back and front covers don't match. If you need to edit, please proceed to the front covers to change colors.";
        public String image_preview_singleLayoutMsg = "Only one layout for this design";
        public String image_preview_textInputTitleSingle = "Text";
        public String image_preview_textInputTitleMulti1 = "Title";
        public String image_preview_textInputTitleMulti2 = "Subtitle";
        public String image_preview_textInputTitleMulti3 = "Spine subtitle or author";
        /**
         * &#160; is the numeric character reference for a non-breaking space, and it becomes one
         * only if the text is parsed as HTML.
         */
        public String image_preview_textSettingTitle = "&#160;Setting";
        public String image_preview_textSettingColor = "Color";
        public String image_preview_textSettingSize = "Size";
        public String image_preview_textSettingFont = "Font";
        public String image_preview_textSettingAlign = "Align";
        public String image_preview_textSettingApplyAll = "Apply All";
        public String image_preview_textSettingApplyAllMsg = "Apply this font setting to all of the photos?";
        public String image_preview_uploadErrorMsg = "Network error while uploading. Please make sure your internet is working and try again.";
        public String image_preview_uploadTimeoutErrorMsg = "Network timeout while uploading. Please try again.";
        public String image_preview_cover = "Front Cover";
        public String image_preview_back = "Back Cover";
        /**
         * %d plus \n, so the page number and the side label sit on separate lines. For example, 5
         * gives "Page 5" on one line and "(Left)" on the next.
         */
        public String image_preview_leftPage = "Page %d\n(Left)";
        public String image_preview_rightPage = "Page %d\n(Right)";
        public String image_preview_frontPage = "%1$d年%2$d月\n(正面)";
        public String image_preview_backPage = "%1$d年%2$d月\n(背面)";
        /**
         * %1$s is a string and %2$d an integer. For example, "3" and 12 give "3 of 12", while the
         * Japanese model renders the same arguments as "3 / 12".
         */
        public String image_preview_photoPage = "%1$s of %2$d";
        public String image_preview_keychainFrontPage = "第%d個(正面)";
        public String image_preview_keychainBackPage = "第%d個(反面)";
        /**
         * This value starts with the same character reference as image_preview_textSettingTitle,
         * so both must go through the same HTML handling. Without it, the six characters of the
         * reference are shown literally.
         */
        public String image_preview_pageUnit = "&#160;pages";
        /**
         * The %s is filled with a part name. For example, the value of image_preview_noTitleCover
         * gives "No title text on book title. If this was intentional, please click Upload."
         */
        public String image_preview_noTitleWarnMsg = "No title text on book %s. If this was intentional, please click Upload.";
        public String image_preview_noTitleCover = "title";
        public String image_preview_noTitleSpine = "spine";
        public String image_preview_noTitleBack = "Edit";
        public String image_preview_noTitleGo = "Upload";
        public String image_preview_noTextWarnMsg = "您沒有打字喔\n如果不打字，請輸入空格鍵";
        public String image_preview_deleteImage = "Remove this photo?";
        public String image_preview_switchImage = "Replace this photo?";
        /**
         * A single integer. For example, 20 gives "A minimum of 20 photos are required."
         */
        public String image_preview_notEnoughPhoto = "A minimum of %d photos are required.";
        public String image_preview_notEnoughPage = "A minimum of %d pages are required.";
        public String image_preview_emptyImageFound = "Empty images found at page %s, please insert new images.";
        public String image_preview_uncheckImageFound = "Unchecked page: %s, please review all the images to make sure everything is correct.";
        /**
         * %1$s takes a string page label and %2$d an integer, so the page range is passed as two
         * arguments of different types.
         */
        public String image_preview_uncheckImageIgnore = "Unchecked page: %1$s ~ %2$d, please review this page to make sure everything is correct. Click Upload to ignore browsing.";
        public String image_preview_keepBrowse = "Browsing";
        public String image_preview_ignore = "Upload";
        public String image_preview_errorImageFound = "Corrupt images found at page %s. They are removed automatically. Please select a new image.";
        public String image_preview_sizeErrorFound = "Abnormal file size found, please confirm image content is normal. If not, please change or delete image. Otherwise, simply click Upload to proceed.";
        public String image_preview_confirmUpload = "What you see here is exactly what will be printed. Please make sure all the cropping are correct. They can't be altered once you upload and place your order.";
        public String image_preview_keepUpload = "Upload";
        public String image_preview_changeImage = "Change";
        public String image_preview_trimWarn = "Image outside of the pink frame may be cropped, please double check to avoid cropping out important content.";
        public String image_preview_downloadBorder = "Downloading...";
        public String image_preview_magnet_stock_overflow = "選購數量超過庫存，請重新設定製作數量";
        public String image_preview_magnet_circle = "大圓 照片磁鐵\n約 7.5 x 7.5 公分";
        public String image_preview_magnet_rect = "長方形 照片磁鐵\n約 4.0 x 6.0 公分";
        public String image_preview_magnet_square = "正方形 照片磁鐵\n約 3.7 x 3.7 公分";
        public String image_preview_magnet_ellipse = "橢圓形 照片磁鐵\n約 4.5 x 6.9 公分";
        public String image_preview_keychain_rect = "長方形 照片鑰匙圈\n約 3.3 x 5.2 公分";
        public String image_preview_keychain_circle = "圓形 照片鑰匙圈\n約 4.1 x 4.1 公分";
        public String image_preview_keychain_flower = "梅花 照片鑰匙圈\n約 4.5 x 4.5 公分";
        public String image_preview_keychain_clothes = "小衣服 照片鑰匙圈\n約 3.7 x 3.2 公分";
        /**
         * \" is a Java escape for a double quote. The stored text is therefore 8" x 8", where the
         * quote mark stands for inches.
         */
        public String image_preview_canvas_square = "8\" x 8\"";
        public String image_preview_canvas_rect_port = "12\" x 8\"";
        public String image_preview_canvas_rect_land = "8\" x 12\"";
        public String image_preview_canvas_square_pano = "Split Panel: 8\" x 8\" (3)";
        public String image_preview_canvas_rect_port_pano = "Split Panel: 12\" x 8\" (3)";
        public String image_preview_canvas_rect_land_pano = "Split Panel: 8\" x 12\" (3)";
        public String image_preview_net_border_not_found = "The frame is downloaded from Printage server. Please make sure your internet is working and restart app again.";
        public String image_preview_net_border_no_network = "The frame needs to be downloaded from Printage server. Please make sure your internet is working and try again.";
        public String image_preview_net_border_retry = "The frame needs to be downloaded from Printage server. Please make sure your internet is working and try again.";
        public String image_preview_checkUplodErrorMsg = "Integrity check error while uploading. Please try again.";
        public String image_preview_addToCartMsg = "Successfully added to cart";
        public String image_preview_uploadOrderErrorMsg = "Server response error while uploading order. Please try again.";
        public String image_preview_uploadOrderNetworkErrorMsg = "Network error while uploading order. Please try again.";
        public String image_preview_reviewRequestTitle = "Review App";
        public String image_preview_reviewRequestMsg = "Thank you for enjoying Printage. Support us and rate Printage on Google Play.";
        public String image_preview_reviewRequestOk = "Rate Printage";
        public String image_preview_reviewRequestNextTime = "Remind Me Later";
        public String image_preview_reviewRequestNo = "NO";
        public String image_preview_no_text_input = "Current frame doesn't support text input";
        public String image_preview_lowResolution = "Please adjust resizing ratio by pinch zoom or choose a different image. If you are fine with the resolution, you can still edit and keep this image.";
        public String image_preview_adjust = "Adjust";
        public String image_preview_panoramaWarning = "This design creates 3 tiles from a single image. To prevent cropping of important contents, please avoid them from being near the black lines.";
        public String image_preview_panoramaWarning2 = "This design creates 3 canvases from a single image. To prevent cropping of important contents, please avoid them from being near the black lines.";
        /**
         * The Japanese model assigns only image_preview_panoramaWarning, so panoramaWarning2,
         * panoramaWarning4 and panoramaWarning5 show this English text in both locales unless JSON
         * overrides them.
         */
        public String image_preview_panoramaWarning4 = "This design creates 3 panels from a single image. To prevent cropping of important contents, please avoid them from being near the black lines.";
        public String image_preview_panoramaWarning5 = "This design creates 3 blocks from a single image. To prevent cropping of important contents, please avoid them from being near the black lines.";
        public String image_preview_noAppCaps = "Unable to obtain price infomation. Please make sure your internet is working and restart app.";
        public String image_preview_noAppCaps_edit = "Keep Editing";
        public String image_preview_noAppCaps_restart = "Restart App";
        public String image_preview_paypal_invalid = "Payment is invalid. Please make sure the data is correct and try again or email us.";
        public String image_preview_paypal_contact = "Email Us";
        public String image_preview_stripe_network_error = "Network error. Please make sure your internet is working and try again.";
        public String image_preview_stripe_network_timeout = "Network timeout. Please make sure your internet is working and restart app again.";
        public String image_preview_empty_canvasParam = "System memory is not enough. Please reboot your phone to release memory and start app again.";
        public String image_preview_coupon_not_enough_canvas = "Please choose more photos";
        /**
         * No Japanese value is assigned for this field, so the English sentence appears under "JP"
         * as well.
         */
        public String image_preview_canvas6_apply_all = "All your photos will be the same style and color per this order.";


        public String rearrange_headerTitle = "Rearrange";
        public String rearrange_headerNext = "Next";
        public String rearrange_instruction = "Touch and hold to drag photo";
        public String rearrange_resetList = "Some of selected photos are removed or the file path is changed. Please re-select photos.";

        public String canvas_preview_headerTitle = "Review & Adjust";
        public String canvas_preview_customer_info = "SHIPPING";
        public String canvas_preview_payment = "Add User Info";
        public String canvas_preview_shipping = "Add Shipping Address";
        /**
         * Inline markup with a red colour in standard hex notation, a size tag and a \n inside the
         * tags. The tags show as plain text unless the displaying code parses them.
         */
        public String canvas_preview_payment_prefix = "<font color='#ff0000'><size ratio='#0.75'>User:\n</size></font>";
        public String canvas_preview_shipping_prefix = "<font color='#ff0000'><size ratio='#0.75'>Shipping to:\n</size></font>";
        public String canvas_preview_price_info = "TOTAL";
        /**
         * %d is the count and %s a suffix appended with no separator. For example, 5 and "
         * (extra)" give "5 tiles (extra)". item_info2 to item_info6 take the same two arguments.
         */
        public String canvas_preview_item_info = "%d tiles%s";
        public String canvas_preview_item_info2 = "%d canvases%s";
        public String canvas_preview_item_info3 = "%d frames%s";
        public String canvas_preview_item_info4 = "%d panels%s";
        public String canvas_preview_item_info5 = "%d blocks%s";
        public String canvas_preview_item_info6 = "%d frames%s";
        /**
         * A single integer. For example, 2 gives "2 free tiles".
         */
        public String canvas_preview_reward_format = "%d free tiles";
        public String canvas_preview_couponDiscount = "Discount";
        public String canvas_preview_tax_info = "Tax";
        public String canvas_preview_coupon = "COUPON (Optional)";
        public String canvas_preview_coupon_input = "Input coupon";
        public String canvas_preview_checkCoupon = "Check code";
        public String canvas_preview_confirm_order = "Confirm Order";
        public String canvas_preview_noPayment = "Please input user info";
        public String canvas_preview_noPayment_incorrectName = "Please input valid user name";
        public String canvas_preview_noPayment_incorrectEmail = "Please input valid email";
        public String canvas_preview_noAddress = "Please input address";
        public String canvas_preview_noAddress_incorrectName = "Please input valid receiver name";
        public String canvas_preview_noAddress_incorrectAddress = "Please input valid address";
        public String canvas_preview_noAddress_incorrectPhone = "Please input valid phone number";
        public String canvas_preview_tap_hint = "Tap to Edit";
        public String canvas_preview_shipping_info = "Arrives in 4-8 business days";
        public String canvas_preview_shipping_info_us = "Arrives in 6-11 business days";
        public String canvas_preview_shipping_info_us_fast = "Arrives in business 4-8 days";
        /**
         * %.0f rounds to a whole number, so 4.99 prints as "$5". The rest of the value is fixed
         * markup, with a \n before the coloured line.
         */
        public String canvas_preview_shipping_fast = "Expedited Shipping + $%.0f\n<font color='#ff0000'><size ratio='#0.75'>Arrives in 4-7 business days</size></font>";
        public String canvas_preview_shipping_info_normal_choice = "Arrives in 7-11 business days";
        public String canvas_preview_shipping_info_fast_choice = "Arrives in 4-7 business days";
        /**
         * The same %.0f rounding as canvas_preview_shipping_fast. For example, 9.6 gives " + $10
         * (expedited shipping)", with the leading space kept so the text can be appended directly.
         */
        public String canvas_preview_shipping_price = " + $%.0f (expedited shipping)";
        /**
         * Six near-identical variants follow, one per product wording. The Japanese model assigns
         * only the first three, so variants 4 to 6 stay in English there.
         */
        public String canvas_preview_notEnoughCanvas = "Choose more than 3 tiles to check out.";
        public String canvas_preview_notEnoughCanvas2 = "Choose more than 3 canvases to check out.";
        public String canvas_preview_notEnoughCanvas3 = "Choose more than 3 frames to check out.";
        public String canvas_preview_notEnoughCanvas4 = "Choose more than 3 panels to check out.";
        public String canvas_preview_notEnoughCanvas5 = "Choose more than 3 blocks to check out.";
        public String canvas_preview_notEnoughCanvas6 = "Choose more than 3 frames to check out.";
        public String canvas_preview_moreCanvas = "Choose More Photos";
        public String canvas_preview_addMorePhotos = "Add\nMore\nPhotos \u2295";
        public String canvas_preview_addMorePhotosSL = "Add More Photos \u2295";

        public String stripe_wrapper_header_title = "Payment";
        public String stripe_wrapper_header_next = "Done";
        public String stripe_payment_title = "Printage";
        public String stripe_card_number = "Card Number";
        public String stripe_card_date = "MM / YY";
        public String stripe_card_code = "CVV";
        public String stripe_card_delete = "Delete";
        public String stripe_cardEncryptInfo = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022%s Valid Date %02d/%02d";

        public String edit_address_headerTitle = "Shipping Addresses";
        public String edit_address_add = "New Shipping Address";
        public String edit_address_delete = "Delete address?";

        public String edit_payment_headerTitle = "User Info";
        public String edit_payment_add = "New User";
        public String edit_payment_delete = "Delete user?";

        public String login_form_headerTitleA = "Sign Up";
        public String login_form_headerTitleB = "Log In";
        public String login_form_loginInfo = " ";
        public String login_form_userFirstName = "First Name";
        public String login_form_userFirstNameExample = "Input First Name";
        public String login_form_userLastName = "Last Name";
        public String login_form_userLastNameExample = "Input Last Name";
        public String login_form_userEmail = "Email";
        public String login_form_userEmailExample = "email@example.com";
        public String login_form_userPassword = "Password";
        /**
         * Eight numeric character references for the bullet character. They become bullets only
         * when the value is parsed as HTML, and otherwise the raw entity text is displayed.
         */
        public String login_form_userPasswordExample = "&#8226;&#8226;&#8226;&#8226;&#8226;&#8226;&#8226;&#8226;";
        public String login_form_signup = "SIGN UP";
        public String login_form_login = "LOG IN";
        public String login_form_signupTab = "Sign up";
        public String login_form_loginTab = "Log in";
        public String login_form_queryPassword = "Forgot";
        public String login_form_noNetworkMsg = "Network error. Please make sure your internet is working and try again.";
        public String login_form_or = "OR";
        public String login_form_errorEmailFormat = "Incorrect Email format";
        public String login_form_emptyPassword = "Password field is empty";
        public String login_form_loginNetworkErrorTitle = "Error";
        public String login_form_signupNetworkErrorMsg = "Sign up failed. Please make sure your internet is working and try again.";
        public String login_form_signupNetworkTimeoutMsg = "Sign up timeout. Please make sure your internet is working and try again.";
        public String login_form_loginNetworkErrorMsg = "Log in failed. Please make sure your internet is working and try again.";
        public String login_form_loginNetworkTimeoutMsg = "Log in timeout. Please make sure your internet is working and try again.";
        public String login_form_loginFail = "Log in failed!";
        public String login_form_signupFail = "Sign up failed!";
        public String login_form_noFBEmail = "Can't get email from FB account, please sign up instead";
        public String login_form_noFBFirstName = "Can't get first name from FB account, please sign up instead";
        public String login_form_noFBLastName = "Can't get last name from FB account, please sign up instead";
        public String login_form_noFirstName = "Please input user's first name";
        public String login_form_noLastName = "Please input user's last name";
        public String login_form_suspiciousEmail = "Email address seems invalid. Proceed anyway?";


        public String shipping_title = "Shipping";
        public String shipping_title2 = "Add Shipping Address";
        public String shipping_title3 = "Edit Shipping Address";
        public String shipping_headerNext = "Next";
        public String shipping_button = "CONTINUE";
        public String shipping_button2 = "DONE";
        public String shipping_firstName = "First Name";
        public String shipping_lastName = "Last Name";
        public String shipping_country = "Country";
        public String shipping_address1 = "Address 1";
        public String shipping_address2 = "Address 2";
        public String shipping_city = "City";
        public String shipping_state = "State";
        public String shipping_postcode = "Postal Code";
        public String shipping_zipcode = "ZIP Code";
        /**
         * %s is placed straight after a plus sign. For example, "1" gives "Mobile Phone (+1)", so
         * the argument must not carry its own plus.
         */
        public String shipping_phone = "Mobile Phone (+%s)";
        public String shipping_phone_s = "Mobile Phone";
        public String shipping_inputFirstName = "Recipient's First Name";
        public String shipping_inputLastName = "Recipient's Last Name";
        public String shipping_selectCountry = "Select Country";
        public String shipping_inputAddress1 = "House Number / Street Name";
        public String shipping_inputAddress1J = "Input Address";
        public String shipping_inputAddress2 = "Apt / Unit (Optional)";
        /**
         * These shipping_input and shipping_select values take one string, typically a field
         * label. For example, formatting with the value of shipping_city gives "Input City".
         */
        public String shipping_inputCity = "Input %s";
        public String shipping_inputCityJ = "Input %s";
        public String shipping_inputState = "Input %s";
        public String shipping_selectState = "Select %s";
        public String shipping_inputZipcode = "Input %s";
        public String shipping_inputZipcodeEx = "Example %s";
        public String shipping_inputZipcodeExJ = "Example %s";
        /**
         * A string followed by an integer, with no space between them. For example, "Enter " and
         * 10 give "Enter 10 digits".
         */
        public String shipping_inputPhone = "%1$s%2$d digits";
        public String shipping_phoneInfoMsg = "We will only use the telephone number you provided in the case we cannot reach you via email that is regarding an order. Your phone number will not be used for the purpose of telemarketing and we will not share it with third parties.";
        public String shipping_goBack = "Go back ?";
        public String shipping_goBack2 = "Save or Quit?";
        public String shipping_goBackAdd = "Save";
        public String shipping_goBackQuit = "Quit";
        public String shipping_noRecFirstName = "Please input recipient's first name";
        public String shipping_noRecLastName = "Please input recipient's last name";
        public String shipping_noAddress = "Please input Address line 1";
        public String shipping_noCity = "Please input %s";
        public String shipping_noState = "Please input %s";
        public String shipping_noStateSelect = "Please select %s";
        public String shipping_noPhone = "Please input valid phone number";
        public String shipping_wrongZip = "Please input valid zip code (5-digit number)";
        public String shipping_checkCodeError = "Unable to obtain country information, please try again later.";
        public String shipping_numberOnly = "Please type in numbers.";
        public String shipping_noSupportPO = "Sorry, POST BOX address is not supported.";

        public String payment_form_title = "Add User Info";
        public String payment_form_title2 = "Edit User Info";
        public String payment_form_goBack = "Save or Quit?";
        public String payment_form_goBackAdd = "Save";
        public String payment_form_goBackQuit = "Quit";
        public String payment_form_button = "DONE";
        public String payment_form_firstName = "First Name";
        public String payment_form_lastName = "Last Name";
        public String payment_form_inputFirstName = "Input First Name";
        public String payment_form_inputLastName = "Input Last Name";
        public String payment_form_userEmail = "Email";
        public String payment_form_userEmailExample = "email@example.com";
        public String payment_form_noUserFirstName = "Please input user's first name";
        public String payment_form_noUserLastName = "Please input user's last name";

        public String order_fill_headerNext = "Next";
        public String order_fill_headerTitle = "Shopping Cart";
        public String order_fill_shipping = "Shipping";
        public String order_fill_printSurface = "Print Surface";
        public String order_fill_coupon = "Coupon (Optional)";
        public String order_fill_coupon_input = "Input coupon";
        public String order_fill_checkCoupon = "Check code";
        public String order_fill_itemCost = "Items";
        /**
         * &amp; is the HTML entity for an ampersand. It shows as a single ampersand only when the
         * text is parsed as HTML.
         */
        public String order_fill_shippingCost = "Shipping &amp; Handling";
        public String order_fill_couponDiscount = "Discount";
        public String order_fill_taxCost = "Tax";
        public String order_fill_totalCost = "Total";
        public String order_fill_getDeliverFeeFailed = "Network error while getting deliver fee. Please try again.";
        public String order_fill_getCouponFailed = "Network error while checking coupon. Please try again.";
        public String order_fill_updateCouponFailed = "Network error while updating coupon. Please try again.";

        public String pay_pay_pal_headerTitle = "Credit Card/PayPal";
        public String pay_pay_pal_getTxStatusRetry = "Network is unstable, the payment is not complete. Please make sure your internet is working normally before trying again.";
        public String pay_pay_pal_paymentFailed = "Payment is failed. Please make sure the data is correct and try again.";
        public String pay_pay_pal_paymentSuccess = "Payment was successful";

        public String cart_networkErrorMsg = "Network error. Please make sure your internet is working and try again.";
        public String cart_mergeOrderErrorMsg = "Failed to query order (network error)";
        public String cart_mergeOrderTimoutMsg = "Failed to query order (network timeout)";
        public String cart_mergeOrderParseErrorMsg = "Failed to query order (server return error)";

        public String setting_headerTitle = "Account";
        public String setting_userInfo = "ACCOUNT";
        public String setting_noLogin = "Sign in";
        public String setting_alreadyLogin = "Signed in";
        public String setting_queryAccount = "Query and Modify Password";
        public String setting_logout = "Log out";
        public String setting_aboutUs = "PRINTAGE";
        public String setting_facebookFans = "Printage Facebook";
        public String setting_mailTo = "Email us";
        public String setting_visitUs = "Printage Website";
        public String setting_FAQ = "FAQ";
        /**
         * Two string arguments separated by a space. The same pattern is kept in the Japanese
         * model, so callers can pass the same pair under either locale.
         */
        public String setting_version = "Version: %1$s %2$s";
        public String setting_logoutOKMsg = "Log out ?";
        public String setting_noNetworkMsg = "Network error. Please make sure your internet is working and try again.";

        public String query_account_headerTitle = "Query";

        public String navibar_choose_product = "Shop";
        public String navibar_shopcart = "Cart";
        public String navibar_orderlist = "Orders";
        public String navibar_settings = "Account";

        public String tx_reso_low = "Image resolution is low. We don't suggest printing it. It may make blurry prints.";
        public String tx_like_print = "I like it. Just print it.";

        /**
         * Holds the language's name written in that language, "English" here and the Japanese name
         * in the other model.
         */
        public String language = "English";
        /**
         * These five labels are copied into AppInfo.basicName[0] to [4] by initWording and
         * setCurrentWording only. A JSON override of them therefore reaches that array on the next
         * setCurrentWording call, not through updateWording.
         */
        public String filter_basicNone = "None";
        public String filter_basicBrightness = "Brightness";
        public String filter_basicWarmth = "Warmth";
        public String filter_basicSaturation = "Saturation";
        public String filter_basicContrast = "Contrast";
        /**
         * This value is copied into AppInfo.albumName[0] on the same occasions as the filter
         * labels above.
         */
        public String albumName = "Photos";
        /**
         * Stored as a complete URI with the mailto scheme rather than a bare address, and each
         * model carries its own value.
         */
        public String mail_addr = "mailto:service@shop.example";
        public String mail_subject = "Customer feedback";
        public String mail_title = "Hi,\n\n";
        public String mail_order_id = "Order ID: ";
        public String mail_order_mail = "Order Email: ";
        /**
         * A full URL. The Japanese model replaces it with a different link, so the target follows
         * the selected locale.
         */
        public String fb_msg = "https://m.me/sampleshop";
    }

    /**
     * Always one of the two models below, the object itself and never a copy, so JSON overrides
     * applied to that model also show through this reference. It stays null until initWording or a
     * selection method runs.
     */
    public static WordingModel wordingCurrent = null;
    /**
     * Created by initWordingDefault and written into by updateWordingContent. Both null until
     * initWording runs.
     */
    public static WordingModel wordingDefault = null;
    public static WordingModel wordingJP = null;


    /**
     * Re-reads server-provided text for both models, refreshes the Q&A data, then selects the
     * active model again from the country saved by setCurrentWording. Unlike initWording and
     * setCurrentWording, it leaves AppInfo.basicName and AppInfo.albumName untouched, so those
     * keep the values copied earlier.
     */
    public static void updateWording() {
        // Both tags are processed whatever the current country, so switching language later needs
        // no further JSON pass. If wordingDefault or wordingJP is still null here, Field.set
        // throws NullPointerException, which neither catch handles.
        updateWordingContent("wording_default");
        updateWordingContent("wording_jp");
        // Runs after both models are updated and before the active model is chosen. QnAInfo's own
        // behaviour is outside this class.
        QnAInfo.updateQA();

        // Falls back to the default model when no country was ever saved, because any value other
        // than "JP" takes the default branch below.
        String country = Main.localStorage.getString("localeCountry", "");

        // The comparison is exact and case-sensitive: only "JP" picks the Japanese model, while
        // "jp" or "US" fall to the default.
        switch (country) {
            case "JP":
                wordingCurrent = wordingJP;
                AppInfo.filterType = AppInfo.filterTypeJP;
                AppInfo.filterName = AppInfo.filterNameJP;
                break;
            default:
                wordingCurrent = wordingDefault;
                AppInfo.filterType = AppInfo.filterTypeDefault;
                AppInfo.filterName = AppInfo.filterNameDefault;
                break;
        }
    }

    // Overrides String fields of the matching wording model with values from the app caps JSON
    static void updateWordingContent(String wordingTag) {
        // has is called on AppInfo.appCaps without a null check, so appCaps must already be
        // loaded. When the tag is missing, both models keep their current values.
        if (AppInfo.appCaps.has(wordingTag)) {
            try {
                // A JSONException thrown here, when the tag's value is not an object, or by
                // getString below is caught by the outer handler. That ends the loop for this tag:
                // fields already set keep their JSON values and the rest keep their earlier ones.
                JSONObject wordingObj = AppInfo.appCaps.getJSONObject(wordingTag);
                // Lists only the fields declared in WordingModel itself, all of them public
                // Strings. The array order is unspecified, but each field is written
                // independently.
                Field[] allFields = WordingModel.class.getDeclaredFields();
                for (Field curField : allFields) {
                    // Only String fields are touched, so a field of another type added later would
                    // never be overridden from JSON.
                    if (curField.getType() == String.class) {
                        try {
                            String curKey = curField.getName();
                            // Matching uses the exact Java field name, case included. JSON keys
                            // with no matching field are ignored.
                            if (wordingObj.has(curKey)) {
                                // Only two tags have a target model. Any other tag still walks the
                                // fields but writes nothing.
                                switch (wordingTag) {
                                    case "wording_default":
                                        // Field.set on an instance field throws
                                        // NullPointerException when the target object is null.
                                        // That is why initWording must have created wordingDefault
                                        // before this point.
                                        curField.set(wordingDefault, wordingObj.getString(curKey));
                                        break;
                                    case "wording_jp":
                                        curField.set(wordingJP, wordingObj.getString(curKey));
                                        break;
                                }
                            }
                        } catch (IllegalAccessException e) {
                            // Only access failures land here. The stack trace is printed and the
                            // loop carries on with the next field.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Creates both models fresh, discarding any earlier JSON overrides, then picks the active one
     * by country and copies the filter labels and album name into AppInfo. The arrays
     * AppInfo.basicName and AppInfo.albumName must already exist, with at least 5 and 1 slots.
     */
    public static void initWording(String country) {
        initWordingDefault();
        initWordingJP();
        // Runs before the model is chosen, so QnAInfo is set up from the country argument and not
        // from wordingCurrent.
        QnAInfo.initQA(country);

        // A switch on a null String throws NullPointerException, so a null country is routed to
        // the else branch instead.
        if (country != null) {
            switch (country) {
                case "JP":
                    wordingCurrent = wordingJP;
                    AppInfo.filterType = AppInfo.filterTypeJP;
                    AppInfo.filterName = AppInfo.filterNameJP;
                    break;
                default:
                    wordingCurrent = wordingDefault;
                    AppInfo.filterType = AppInfo.filterTypeDefault;
                    AppInfo.filterName = AppInfo.filterNameDefault;
                    break;
            }
        } else {
            // For a null country only the text model is set. AppInfo.filterType and
            // AppInfo.filterName keep whatever values they held before.
            wordingCurrent = wordingDefault;
        }

        // Copied by value into fixed slots 0 to 4. A later change to the model field does not
        // reach this array until the next initWording or setCurrentWording.
        AppInfo.basicName[0] = wordingCurrent.filter_basicNone;
        AppInfo.basicName[1] = wordingCurrent.filter_basicBrightness;
        AppInfo.basicName[2] = wordingCurrent.filter_basicWarmth;
        AppInfo.basicName[3] = wordingCurrent.filter_basicSaturation;
        AppInfo.basicName[4] = wordingCurrent.filter_basicContrast;

        // Only slot 0 of AppInfo.albumName is written.
        AppInfo.albumName[0] = wordingCurrent.albumName;
    }


    /**
     * Switches the active language at runtime and saves the choice. country must be non-null,
     * because the switch throws NullPointerException on null. Steps run in order: model and filter
     * tables, then the copied labels, Q&A, spinner size, the saved country, and finally clearing
     * the cached country info.
     */
    public static void setCurrentWording(String country) {
        // "JP" selects the Japanese model and any other value the default, matching the rule used
        // by initWording and updateWording.
        switch (country) {
            case "JP":
                wordingCurrent = wordingJP;
                AppInfo.filterType = AppInfo.filterTypeJP;
                AppInfo.filterName = AppInfo.filterNameJP;
                break;
            default:
                wordingCurrent = wordingDefault;
                AppInfo.filterType = AppInfo.filterTypeDefault;
                AppInfo.filterName = AppInfo.filterNameDefault;
                break;
        }

        // Copies labels from the model chosen just above. Moving these lines before the switch
        // would copy the previous language's labels.
        AppInfo.basicName[0] = wordingCurrent.filter_basicNone;
        AppInfo.basicName[1] = wordingCurrent.filter_basicBrightness;
        AppInfo.basicName[2] = wordingCurrent.filter_basicWarmth;
        AppInfo.basicName[3] = wordingCurrent.filter_basicSaturation;
        AppInfo.basicName[4] = wordingCurrent.filter_basicContrast;


        AppInfo.albumName[0] = wordingCurrent.albumName;
        // Receives the raw country code, including values other than "JP".
        QnAInfo.setCurrentQA(country);

        // Main.mSpinner must already exist, or this call fails with NullPointerException.
        Main.mSpinner.updateSpinnerSize(country);

        // Saved under "localeCountry", the key updateWording reads back, so a later updateWording
        // restores this choice.
        Main.localStorageW.putString("localeCountry", country).apply();

        // Cleared after the language changes, so the next reader of AppInfo.supportCountryInfo
        // finds null.
        AppInfo.supportCountryInfo = null;
    }

    /**
     * A fresh instance carries only the English values from the field initializers. Any JSON
     * override applied to the previous instance is lost.
     */
    public static void initWordingDefault() {
        wordingDefault = new WordingModel();
    }

    /**
     * Starts from a fresh WordingModel and assigns the Japanese values one field at a time. Any
     * field not assigned here keeps its English default, for example every choose_product_review
     * field and every stripe_ field.
     */
    public static void initWordingJP() {
        wordingJP = new WordingModel();
        wordingJP.spinner_defaultTitle = "読み込み中...";               //??Loading...
        wordingJP.spinner_uploading = "画像アップロード中...";         //??Uploading Images...
        wordingJP.spinner_uploadOrder = "注文受付中...";               //??Uploading Order...
        wordingJP.spinner_uploadLog = "データ更新中...";               //??Updating Data...
        wordingJP.spinner_checkCoupon = "クーポン確認中...";              //??Checking Coupon...
        wordingJP.spinner_checkDelivery = "配送状況チェック中...";          //??Checking Delivery...
        wordingJP.spinner_access_network_albums = "読み込み中...";     //??Accessing Albums...

        wordingJP.network_error_msg = "ネットワークエラーです。ネット接続を確認し、アプリを一度終了し、再度起動させてください。";                        //??Network error. Please make sure your internet is working and restart app again.
        wordingJP.network_timeout_msg = "ネットワークタイムアウトです。ネット接続を確認し、アプリを一度終了し、再度起動させてください。";                   //??Network timeout. Please make sure your internet is working and restart app again.
        wordingJP.network_no_browser = "ウェブページを閲覧する場合、ブラウザをインストールする必要があります。";                                  //??please install browser app before viewing web pages

        wordingJP.alert_ok = "OK";
        wordingJP.alert_cancel = "キャンセル";                    //??Cancel
        wordingJP.alert_leave = "離れます";                        //??leave
        wordingJP.alert_error_code = "error code";
        wordingJP.font_not_support = "選択したフォントはこのデバイスでサポートされていません";
        wordingJP.alert_networkErrorMsg = "ネットワークエラーが発生しました。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.alert_retry = "リトライ";                        //??retry
        wordingJP.alert_token_expired = "%sの接続の制限時間が終了しました。再認証してください。";         //??Your access token for %s is expired. Pleased re-authenticate.
        wordingJP.alert_downloading = "画像読み込み中...%d%%";             //??Loading photo...%d%%

        wordingJP.main_leave_app = "再度タップするとMeshCanvasから離れます。";

        // Price patterns are copied unchanged from the default, so the same numeric arguments
        // format identically in both locales.
        wordingJP.choose_product_other_price = "$%.2f";
        wordingJP.choose_product_book_price = "$%1$.2f %2$dp";
        wordingJP.choose_product_listFooter = "";
        wordingJP.choose_product_appMsgTitle = "メッセージ";            //??Message
        wordingJP.choose_product_next = "作成";                    //??Create
        wordingJP.choose_product_order = "購入履歴";         //??Order History
        // Assigned the same English text as the default. This and several fields below give the
        // Japanese model English wording explicitly.
        wordingJP.choose_product_type = "Pick a product";
        wordingJP.qna_headerTitle = "よくあるご質問";
        wordingJP.qna_talk = "お問い合わせ";                    //??Talk to us
        wordingJP.qna_mail = "お問い合わせ";             //??Email us
        wordingJP.product_intro_headerNext = "次へ";
        wordingJP.product_intro_button = "    次へ    ";
        wordingJP.product_intro_bookSize = "請選擇相片書尺寸";
        wordingJP.product_intro_bookPrefix = "大";
        // Keeps the %1$s placeholder and the \n line break from the default, so one call serves
        // both models.
        wordingJP.choose_album_title = "画像\n(%1$s)";
        wordingJP.choose_album_chosenFolder = "選択済";                    //??Selected
        wordingJP.choose_album_noAlbumFound = "アルバムがこのデバイス上で発見できませんでした。SDカードが正常に動作しているかご確認ください。もし再試行しても改善しない場合はデバイスを再スタートしてください";                 //??No albums are found on the device. Please ensure that the SD card works properly. If the retry keeps failing, please reboot your device and restart Printage.
        wordingJP.choose_album_noAlbumRetry = "リトライ";                //??Retry
        wordingJP.choose_album_get_auth_empty = "%sで本人確認エラーがでて引き継ぎができません。";        //??Fail to get authentication to access %s.
        wordingJP.choose_photo_headerNext = "次へ";
        wordingJP.choose_photo_headerTitlePhoto = "画像 %d 枚選択済";          //??Selected %d Photos
        wordingJP.choose_photo_headerTitlePhotosticker = "Selected %d Sets";
        wordingJP.choose_photo_headerTitleOtherCover = "表紙";                    //??Front Cover
        wordingJP.choose_photo_headerTitleOtherBackCover = "裏表紙";
        wordingJP.choose_photo_hearderTitleCalendar = "選擇第%1$d月份%2$s照片";
        wordingJP.choose_photo_hearderTitleFront = "前";                    //??Front
        wordingJP.choose_photo_hearderTitleBack = "後";                    //??Back
        wordingJP.choose_photo_hearderTitleBook = "ページ %1$d(%2$s)";                //??Page %1$d(%2$s)
        wordingJP.choose_photo_hearderTitleBookLeft = "左";           //??Left
        wordingJP.choose_photo_hearderTitleBookRight = "右";
        wordingJP.choose_photo_headerTitleKeychain = "選擇第%1$d個%2$s照片";
        wordingJP.choose_photo_headerTitleComplete = "Select Complete";
        wordingJP.choose_photo_headerTitleAdd = "%1$d/%2$d 選択済";
        wordingJP.choose_photo_checkImageIntegrityError = "いくつかの選択されている画像が削除されたか移動されたようです。お手数ですが、もう一度画像を選択してください。";             //??Some of selected photos are removed or the file path is changed. Please re-select photos.
        wordingJP.choose_photo_suggestPageNumMsg = "We suggest choosing up to %1$d pages(%2$d photos), to have the ideal album book thickness";         //??We suggest choosing up to %1$d pages(%2$d photos), to have the ideal album book thickness
        wordingJP.choose_photo_chooseMore = "Add more photos";
        wordingJP.choose_photo_noThanks = "No more photos";
        wordingJP.choose_photo_limitReachMsg = "Reached the maximum number of photos allowed for %s";       //??Reached the maximum number of photos allowed for %s
        wordingJP.choose_photo_goEdit = "次へ";                   //??Next
        wordingJP.choose_photo_keepChoose = "Continue Selecting Photos";     //??Continue Selecting Photos
        wordingJP.choose_photo_noImageWarn = "画像が選択されていません";
        wordingJP.choose_photo_notPairWarn = "請選 雙數 張照片，例如 2, 4, 6, ..., 才可以製作(一個鑰匙圈需要兩張照片)";
        wordingJP.choose_photo_alreadyChosen = "この画像をすでに選択されています";
        wordingJP.choose_photo_exchangeImage = "この画像はすでに選択され他のページで使用されています。OKをクリックして選択された画像を変更できます。";
        wordingJP.choose_photo_exchangeImageSame = "この画像をすでに選択されています";
        wordingJP.choose_photo_unsupportFormatTitle = "サポートされていないフォーマットです";
        wordingJP.choose_photo_unsupportFormatMsg = "画像 #%d が正しく表示されているかご確認ください(Android 4.1 以前のバージョンはCMYKフォーマットをサポートしていません。プリントを推奨しません。)";
        wordingJP.choose_photo_unsupportFormatCurrentMsg = "選択している画像が正しく表示されているかご確認ください(Android 4.1 以前のバージョンはCMYKフォーマットをサポートしていません。プリントを推奨しません。)";
        wordingJP.choose_photo_errorDecodeTitle = "サポートされていないフォーマットです";
        wordingJP.choose_photo_errorDecodeMsg = "画像 #%d を読み込み中にエラーが発生しました。画像を再選択してください。";
        wordingJP.choose_photo_errorDecodeCurrentMsg = "選択した画像を読み込み中にエラーが発生しました。画像を再選択してください。";
        wordingJP.choose_photo_processImage = "進行中...";                //??Processing
        wordingJP.choose_photo_getImage = "画像を追加中...";                     //??Adding photos...
        wordingJP.choose_photo_deselectAllMsg = "このアルバムのすべての選択済画像を削除しますか？";
        wordingJP.choose_photo_selectAllMsg = "このアルバムのすべての画像を選択しますか？";
        wordingJP.choose_photo_sizeCheckTitle = "通知";                        //??Notice
        wordingJP.choose_photo_sizeTooSmall = "画像サイズが小さすぎます (幅: %1$d, 高: %2$d).";                 //??Image resolution is too low to print (width: %1$d, height: %2$d).
        wordingJP.choose_photo_badAspectRatio = "画像の縦横比がプリントに向いていません (幅: %1$d, 高: %2$d). 編集ページで画像を編集してください。";
        wordingJP.choose_photo_sizeCheckCancel = "キャンセル";                 //??Cancel
        wordingJP.choose_photo_sizeCheckContinue = "これでプリントします";                //??I like it. Just print it
        wordingJP.choose_photo_clearFrameList = "テキストとフレーム設定をクリアしますか？";
        wordingJP.choose_photo_clearFrameListOk = "OK";            //??Ok
        wordingJP.choose_photo_clearFrameListNo = "キャンセル";                    //??Cancel
        wordingJP.choose_photo_insertImage = "画像を追加";             //??Add photo
        wordingJP.choose_photo_replaceImage = "画像を交換";         //??Replace photo
        wordingJP.choose_photo_canvas_format_invalid = "jpgとpngをサポートします。";
        // The %s placement differs from the default but the argument count is the same, so the
        // same call fits both.
        wordingJP.choose_photo_footer_next = "フォトを再確認してください。\n（1つを追加するごとに+%sとなります。）";
        // Uses the same %1$d integer and %2$s string as the default, in a different sentence
        // order.
        wordingJP.choose_photo_footer_more = "もう%1$dつ選んでください\n(3つで%2$s円です)";
        wordingJP.choose_border_color_headerNext = "次へ";
        wordingJP.choose_border_color_calendarInfo = "請選擇桌曆月份（共%d個月）使用台灣地區國定假日";
        wordingJP.choose_border_color_calendarPicker = "桌曆月份";
        wordingJP.choose_border_color_calendarSwitch = "桌曆是否包含農曆";
        wordingJP.choose_border_color_book5Info = "請選擇 預設 邊框版型（編輯畫面可以再調整）";
        wordingJP.choose_border_color_book5Picker = "月曆月份";
        wordingJP.choose_border_color_book5PhotoLayout = "照片 版面（無月曆）";
        wordingJP.choose_border_color_book5MemoLayout = "記事 版面（含月曆）";
        wordingJP.choose_border_color_layoutInfo = "基本フレーム設定を選択してください。フレーム毎に選択できます。";  //??基本フレーム設定を選択してください。フレーム毎に選択できます。
        wordingJP.choose_border_color_canvaslayoutInfo = "基本フレーム設定を選択してください。";
        wordingJP.choose_border_color_warnInfo = " ";
        wordingJP.choose_border_color_useDate = "日付プリント";
        wordingJP.choose_border_color_fontInfo = "基本フォント";
        wordingJP.choose_border_color_date = "%1$d年%2$02d月-%3$d年%4$02d月";
        wordingJP.manual_headerPrev = "No Show";
        wordingJP.manual_headerNext = "次へ";
        wordingJP.manual_headerTitle = "マニュアル";
        wordingJP.image_preview_headerNext = "アップロード";                //??アップロード
        wordingJP.image_preview_makeTypePhoto = "数量";
        wordingJP.image_preview_makeUnitPhoto = " ";
        wordingJP.image_preview_makeTypeOther = "数量";
        wordingJP.image_preview_makeUnitSticker = " ";
        wordingJP.image_preview_makeUnitMagnet = " ";
        wordingJP.image_preview_pageNumPickerTitle = "ページ数";      //??ページ数
        wordingJP.image_preview_pagePickerPhotoTitle = "移動する";                    //??移動する
        wordingJP.image_preview_pagePickerOtherTitle = "移動する";                    //??移動する
        wordingJP.image_preview_countPickerTitle = "数量を選んでください";
        wordingJP.image_preview_borderFixMsg = "照片鑰匙圈形狀，無法在此修改，若要修改請至前一頁修改，正反面將一併修改";
        wordingJP.image_preview_borderMismatchMsg = "裏表紙と表紙の色が一致していません。もし変更する場合は表紙に戻って色を変更してください。";
        wordingJP.image_preview_singleLayoutMsg = "このデザインではレイアウト選択できません";   //??このデザインではレイアウト選択できません
        wordingJP.image_preview_textInputTitleSingle = "テキスト";                 //??テキスト入力
        wordingJP.image_preview_textInputTitleMulti1 = "タイトル";                 //??タイトルテキスト入力
        wordingJP.image_preview_textInputTitleMulti2 = "Subtitle";
        wordingJP.image_preview_textInputTitleMulti3 = "Spine subtitle or author";                 //??背表紙テキスト入力
        wordingJP.image_preview_textSettingTitle = "&#160;設定";               //??設定
        wordingJP.image_preview_textSettingColor = "Color";                 //??色プレビュー設定
        wordingJP.image_preview_textSettingSize = "Size";                  //??サイズプレビュー設定
        wordingJP.image_preview_textSettingFont = "Font";
        wordingJP.image_preview_textSettingAlign = "Align";                 //??位置プレビュー設定
        wordingJP.image_preview_textSettingApplyAll = "Apply All";
        wordingJP.image_preview_textSettingApplyAllMsg = "Apply this font setting to all of the photos?";                        //??設定をすべてのプレビューページに反映しますか？
        wordingJP.image_preview_uploadErrorMsg = "アップロード中にネットワークエラーが発生しました。お手数ですがもう一度お試しください。";                    //??アップロード中にネットワークエラーが発生しました。お手数ですがもう一度お試しください。
        wordingJP.image_preview_uploadTimeoutErrorMsg = "アップロード中にネットワークタイムアウトが発生しました。お手数ですがもう一度お試しください。";               //??アップロード中にネットワークタイムアウトが発生しました。お手数ですがもう一度お試しください。
        wordingJP.image_preview_cover = "表紙";                    //??表紙
        wordingJP.image_preview_back = "裏表紙";                    //??裏表紙
        wordingJP.image_preview_leftPage = "ページ %d\n(左)";                 //??ページ %d\n(左)
        wordingJP.image_preview_rightPage = "ページ %d\n(右)";                //??ページ %d\n(右)
        wordingJP.image_preview_frontPage = "%1$d年%2$d月\n(正面)";
        wordingJP.image_preview_backPage = "%1$d年%2$d月\n(背面)";
        wordingJP.image_preview_photoPage = "%1$s / %2$d";
        wordingJP.image_preview_keychainFrontPage = "第%d個(正面)";
        wordingJP.image_preview_keychainBackPage = "第%d個(反面)";
        wordingJP.image_preview_pageUnit = "&#160;ページ";
        wordingJP.image_preview_noTitleWarnMsg = "ブック %sにタイトルがありません。間違いがなければ、アップロードをクリックしてください。";//??提示タイトルが無いアルバム
        wordingJP.image_preview_noTitleCover = "タイトル";                //??タイトル
        wordingJP.image_preview_noTitleSpine = "背表紙";                   //??背表紙
        wordingJP.image_preview_noTitleBack = "編集";                   //??戻る
        wordingJP.image_preview_noTitleGo = "アップロード";                    //??アップロード！
        wordingJP.image_preview_noTextWarnMsg = "您沒有打字喔\n如果不打字，請輸入空格鍵";
        wordingJP.image_preview_deleteImage = "この写真を削除しますか？";  //??この画像を削除しますか？
        wordingJP.image_preview_switchImage = "この画像を置き換えますか？"; //??この画像を置き換えますか？
        wordingJP.image_preview_notEnoughPhoto = "少なくとも %d 枚の画像が必要です。";  //??少なくとも %d 枚の画像が必要です。
        wordingJP.image_preview_notEnoughPage = "少なくとも %d ページが必要です。";    //??少なくとも %d ページが必要です。
        wordingJP.image_preview_emptyImageFound = " %s ページが空です。画像選択をクリックして画像を挿入してください。";  //??空の画像がページ %s、画像を挿入して下さい。
        wordingJP.image_preview_uncheckImageFound = "ページ %s がチェックされていません。このページを確認してください。";
        wordingJP.image_preview_uncheckImageIgnore = "ページ %1$s ~ %2$d 確認されていません。間違いがないかご確認ください。アップロードをクリックすると閲覧を無視します。";
        wordingJP.image_preview_keepBrowse = "閲覧";              //??閲覧を続ける
        wordingJP.image_preview_ignore = "アップロード";                     //??無視
        wordingJP.image_preview_errorImageFound = "ページ %sが壊れています。自動的に取り除かれます。新しい画像を選択してください。";
        wordingJP.image_preview_sizeErrorFound = "異常なファイルサイズを検知しました。画像が正常かご確認ください。正常でない場合、画像を削除するか変更してください。正常であればアップロードをクリックして進めてください。";
        wordingJP.image_preview_confirmUpload = "テキスト、レイアウト、画像の切り出し範囲が全て意図通りでしょうか？注文後の変更はできません。";
        wordingJP.image_preview_keepUpload = "アップロード";                   //??アップロード
        wordingJP.image_preview_changeImage = "変更";                    //??変更
        wordingJP.image_preview_trimWarn = "ピンクのフレームの外の部分は切り取られてしまうかもしれません。重要なコンテンツが切り取られないようにご確認をお願いします。";
        wordingJP.image_preview_downloadBorder = "ダウンロード中...";
        wordingJP.image_preview_magnet_stock_overflow = "選購數量超過庫存，請重新設定製作數量";                    //??選購數量超過庫存，請重新設定製作數量
        wordingJP.image_preview_magnet_circle = "大圓 照片磁鐵\n約 7.5 x 7.5 公分";                    //??大圓 照片磁鐵\n約 7.5 x 7.5 公分
        wordingJP.image_preview_magnet_rect = "長方形 照片磁鐵\n約 4.0 x 6.0 公分";                    //??長方形 照片磁鐵\n約 4.0 x 6.0 公分
        wordingJP.image_preview_magnet_square = "正方形 照片磁鐵\n約 3.7 x 3.7 公分";                    //??正方形 照片磁鐵\n約 3.7 x 3.7 公分
        wordingJP.image_preview_magnet_ellipse = "橢圓形 照片磁鐵\n約 4.5 x 6.9 公分";                    //??橢圓形 照片磁鐵\n約 4.5 x 6.9 公分
        wordingJP.image_preview_keychain_rect = "長方形 照片鑰匙圈\n約 3.3 x 5.2 公分";                    //??長方形 照片鑰匙圈\n約 3.3 x 5.2 公分
        wordingJP.image_preview_keychain_circle = "圓形 照片鑰匙圈\n約 4.1 x 4.1 公分";                    //??圓形 照片鑰匙圈\n約 4.1 x 4.1 公分
        wordingJP.image_preview_keychain_flower = "梅花 照片鑰匙圈\n約 4.5 x 4.5 公分";                    //??梅花 照片鑰匙圈\n約 4.5 x 4.5 公分
        wordingJP.image_preview_keychain_clothes = "小衣服 照片鑰匙圈\n約 3.7 x 3.2 公分";                    //??小衣服 照片鑰匙圈\n約 3.7 x 3.2 公分
        // The Japanese canvas sizes are metric strings with no format specifiers. The default
        // model writes the sizes in inches.
        wordingJP.image_preview_canvas_square = "20cm x 20cm";
        wordingJP.image_preview_canvas_rect_port = "30cm x 20cm";
        wordingJP.image_preview_canvas_rect_land = "20cm x 30cm";
        wordingJP.image_preview_canvas_square_pano = "パネルのキャンバスプリント\n60cm x 20cm";
        wordingJP.image_preview_canvas_rect_port_pano = "パネルのキャンバスプリント\n90cm x 20cm";
        wordingJP.image_preview_canvas_rect_land_pano = "パネルのキャンバスプリント\n60cm x 30cm";
        wordingJP.image_preview_net_border_not_found = "Printageサーバーからフレームがダウンロードされます。インターネット接続を確認しアプリを再起動してください。";
        wordingJP.image_preview_net_border_no_network = "Printageサーバーからフレームがダウンロードされます。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.image_preview_net_border_retry = "Printageサーバーからフレームがダウンロードされます。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.image_preview_checkUplodErrorMsg = "アップロード中に整合性エラーが発生しました。お手数ですがもう一度お試しください。";
        wordingJP.image_preview_addToCartMsg = "カートに追加されました";
        wordingJP.image_preview_uploadOrderErrorMsg = "注文中にサーバー応答エラーが発生しました。お手数ですがもう一度お試しください。";
        wordingJP.image_preview_uploadOrderNetworkErrorMsg = "注文中にネットワークエラーが発生しました。お手数ですがもう一度お試しください。";
        wordingJP.image_preview_reviewRequestTitle = "アプリをレビューする";
        wordingJP.image_preview_reviewRequestMsg = "Printageをご利用頂きありがとうございます。よろしければGoogle PlayでPrintageをご評価ください。 ";
        wordingJP.image_preview_reviewRequestOk = "Printageを評価してください"; //??Printageを評価してください
        wordingJP.image_preview_reviewRequestNextTime = "あとでお知らせ";    //??あとでお知らせ
        wordingJP.image_preview_reviewRequestNo = "いいえ";                    //??いいえ
        wordingJP.image_preview_no_text_input = "Current frame doesn't support text input";
        wordingJP.image_preview_lowResolution = "画像の拡大率を調整するか違う画像を選んでください。この解像度で問題ない場合は編集を続けてください。";
        wordingJP.image_preview_adjust = "調整";
        // The two literals are joined at compile time into one string value, so the field holds a
        // single sentence.
        wordingJP.image_preview_panoramaWarning = "このデザインは1枚の画像から3枚のキャンバスを作成します。" +
                "重要なコンテンツが切り取られることを防ぐために、黒い線の近くに重要なコンテンツを配置しないようにしてください";
        wordingJP.image_preview_noAppCaps = "値段が表示されない場合、ネット接続を確認し、アプリを再度起動させてください。";
        wordingJP.image_preview_noAppCaps_edit = "編集を続ける";
        wordingJP.image_preview_noAppCaps_restart = "アプリのリセット";
        wordingJP.image_preview_paypal_invalid = "無効なお支払い方法です。入力内容を再確認し、メールアドレスまでお願い致します。";
        wordingJP.image_preview_paypal_contact = "お問い合わせ";
        wordingJP.image_preview_empty_canvasParam = "メモリ空き容量が不足しています。スマホを再起動し、再度アプリをひらいてインストールをお試しください。";
        wordingJP.image_preview_coupon_not_enough_canvas = "写真の枚数を増やす増やしてください。";
        wordingJP.rearrange_headerTitle = "Rearrange";
        wordingJP.rearrange_headerNext = "Next";
        wordingJP.rearrange_instruction = "Touch and hold to drag photo";
        wordingJP.rearrange_resetList = "Some of selected photos are removed or the file path is changed. Please re-select photos.";
        wordingJP.canvas_preview_headerTitle = "ご注文一覧";
        wordingJP.canvas_preview_customer_info = "お客様の情報";
        wordingJP.canvas_preview_payment = "ユーザー情報の確認・変更";
        wordingJP.canvas_preview_shipping = "配送先の確認・変更";
        // The default value "TOTAL" has no specifier, while this one has a %s. Under Formatter,
        // the Japanese text shows "%s" literally if used unformatted and throws
        // MissingFormatArgumentException if formatted with no argument.
        wordingJP.canvas_preview_price_info = "合計 %s";
        // Has one %d where the default has %d and %s. Formatter ignores surplus arguments, so a
        // call passing a count and a suffix drops the suffix here.
        wordingJP.canvas_preview_item_info = "%d 枚フォトパネル";
        wordingJP.canvas_preview_item_info2 = "%d 枚キャンバスプリント";
        wordingJP.canvas_preview_item_info3 = "%d 枚木製フォトフレーム";
        wordingJP.canvas_preview_reward_format = "%d free tiles";
        wordingJP.canvas_preview_couponDiscount = "割引";
        wordingJP.canvas_preview_tax_info = "税金";
        wordingJP.canvas_preview_coupon = "クーポン (任意)";
        wordingJP.canvas_preview_coupon_input = "クーポンコードを入力";
        wordingJP.canvas_preview_checkCoupon = "クーポン適用";
        wordingJP.canvas_preview_confirm_order = "注文内容の確認";
        wordingJP.canvas_preview_noPayment = "ユーザー情報を編集する";
        wordingJP.canvas_preview_noPayment_incorrectName = "有効な名前入力してください";
        wordingJP.canvas_preview_noPayment_incorrectEmail = "有効なemail入力してください";
        wordingJP.canvas_preview_noAddress = "有効な住所入力してください";
        wordingJP.canvas_preview_noAddress_incorrectName = "有効な名前入力してください";
        wordingJP.canvas_preview_noAddress_incorrectAddress = "有効な住所入力してください";
        wordingJP.canvas_preview_noAddress_incorrectPhone = "有効な電話番号入力してください";
        wordingJP.canvas_preview_tap_hint = "タップ";
        // Only this shipping sentence is translated. The _us and _choice variants keep their
        // English values.
        wordingJP.canvas_preview_shipping_info = "(約4-8営業日程度で出荷)";
        wordingJP.canvas_preview_notEnoughCanvas = "3枚以上の写真を増やしてください。";
        wordingJP.canvas_preview_notEnoughCanvas2 = "3枚以上の写真を増やしてください。";
        wordingJP.canvas_preview_notEnoughCanvas3 = "3枚以上の写真を増やしてください。";
        wordingJP.canvas_preview_moreCanvas = "写真の枚数を増やしてください。";
        wordingJP.edit_address_headerTitle = "配送先リスト";
        wordingJP.edit_address_add = "新規配送先追加";
        wordingJP.edit_address_delete = "住所を削除しますか？";
        wordingJP.edit_payment_headerTitle = "ユーザーの情報";
        wordingJP.edit_payment_add = "ユーザーの追加";
        wordingJP.edit_payment_delete = "ユーザーを削除しますか？";
        wordingJP.login_form_headerTitleA = "サインアップ";
        wordingJP.login_form_headerTitleB = "ログイン";
        wordingJP.login_form_loginInfo = " ";
        wordingJP.login_form_userFirstName = "名";
        wordingJP.login_form_userFirstNameExample = "お名前(名)を入力してください";
        wordingJP.login_form_userLastName = "姓";
        wordingJP.login_form_userLastNameExample = "お名前(姓)を入力してください";
        wordingJP.login_form_userEmail = "email";
        wordingJP.login_form_userEmailExample = "email@example.com";
        wordingJP.login_form_userPassword = "パスワード";
        wordingJP.login_form_userPasswordExample = "&#8226;&#8226;&#8226;&#8226;&#8226;&#8226;&#8226;&#8226;";
        wordingJP.login_form_signup = "サインアップ";
        wordingJP.login_form_login = "ログイン";
        wordingJP.login_form_signupTab = "サインアップ";
        wordingJP.login_form_loginTab = "ログイン";
        wordingJP.login_form_queryPassword = "忘れた場合";
        wordingJP.login_form_noNetworkMsg = "ネットワークエラーが発生しました。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.login_form_or = "OR";
        wordingJP.login_form_errorEmailFormat = "emailが正しくありません";
        wordingJP.login_form_emptyPassword = "パスワードが空です";
        wordingJP.login_form_loginNetworkErrorTitle = "エラー";
        wordingJP.login_form_signupNetworkErrorMsg = "サインアップ失敗。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.login_form_signupNetworkTimeoutMsg = "サインアップタイムアウト。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.login_form_loginNetworkErrorMsg = "ログイン失敗。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.login_form_loginNetworkTimeoutMsg = "ログインタイムアウト。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.login_form_loginFail = "ログイン失敗!";
        wordingJP.login_form_signupFail = "サインアップ!";
        wordingJP.login_form_noFBEmail = "Facebookアカウントからe-mailが取得できませんでした。サインアップしてください。";
        wordingJP.login_form_noFBFirstName = "Facebookアカウントからお名前(名)が取得できませんでした。サインアップしてください。";
        wordingJP.login_form_noFBLastName = "Facebookアカウントからお名前(苗字)が取得できませんでした。サインアップしてください。";
        wordingJP.login_form_noFirstName = "お名前(名)を入力してください";
        wordingJP.login_form_noLastName = "お名前(姓)を入力してください";
        wordingJP.login_form_suspiciousEmail = "e-mailが無効な形式のようです。進めますか？";
        wordingJP.shipping_title = "配送";
        wordingJP.shipping_title2 = "配送先を登録";
        wordingJP.shipping_title3 = "配送先編集";
        wordingJP.shipping_headerNext = "次へ";
        wordingJP.shipping_button = "続き";
        wordingJP.shipping_button2 = "完了";
        wordingJP.shipping_firstName = "名";
        wordingJP.shipping_lastName = "姓";
        wordingJP.shipping_country = "国";
        wordingJP.shipping_address1 = "住所1";
        wordingJP.shipping_address2 = "住所2";
        wordingJP.shipping_city = "市区町村";
        wordingJP.shipping_state = "都道府県";
        wordingJP.shipping_postcode = "郵便番号";
        wordingJP.shipping_zipcode = "郵便番号";
        wordingJP.shipping_phone = "携帯電話番号 (+%s)";
        wordingJP.shipping_phone_s = "携帯電話番号";
        wordingJP.shipping_inputFirstName = "お名前(名)を入力";
        wordingJP.shipping_inputLastName = "お名前(姓)を入力";
        wordingJP.shipping_selectCountry = "国を入力してください";
        wordingJP.shipping_inputAddress1 = "住所を入力してください";
        wordingJP.shipping_inputAddress1J = "例）1-2-3";
        wordingJP.shipping_inputAddress2 = "任意";
        wordingJP.shipping_inputCity = "%s 入力してください";
        wordingJP.shipping_inputCityJ = "例）渋谷区○○町";
        wordingJP.shipping_inputState = "%s 入力してください";
        wordingJP.shipping_selectState = "%s 選択してください";
        wordingJP.shipping_inputZipcode = "%s 入力してください";
        wordingJP.shipping_inputZipcodeEx = "Example %s";
        wordingJP.shipping_inputZipcodeExJ = "例）132-0001";
        // Contains no specifiers, so the string and integer that the default pattern consumes are
        // ignored when this value is formatted.
        wordingJP.shipping_inputPhone = "電話番号を入力";
        wordingJP.shipping_phoneInfoMsg = "注文に関する連絡がe-mailで取れない場合のみ、電話番号が使われます";
        wordingJP.shipping_goBack = "戻りますか？";
        wordingJP.shipping_goBack2 = "保存しますか？";
        wordingJP.shipping_goBackAdd = "保存";
        wordingJP.shipping_goBackQuit = "キャンセル";
        wordingJP.shipping_noRecFirstName = "お受け取りの方のお名前(名)を入力してください";
        wordingJP.shipping_noRecLastName = "お受け取りの方のお名前(姓)を入力してください";
        wordingJP.shipping_noAddress = "住所1を入力してください";
        wordingJP.shipping_noCity = "%s 入力してください";
        wordingJP.shipping_noState = "%s 入力してください";
        wordingJP.shipping_noStateSelect = "%s 選択してください";
        wordingJP.shipping_noPhone = "有効な電話番号を入力してください";
        wordingJP.shipping_checkCodeError = "国情報が取得できません。お手数ですが後ほどもう一度お試しください。";
        wordingJP.shipping_numberOnly = "半角数字を入力ください";
        wordingJP.shipping_noSupportPO = "申し訳ありませんが、私書箱は受付ておりません。";
        wordingJP.payment_form_title = "ユーザー情報編集";
        wordingJP.payment_form_title2 = "ユーザー情報を編集する";
        wordingJP.payment_form_goBack = "保存しますか？";
        wordingJP.payment_form_goBackAdd = "保存";
        wordingJP.payment_form_goBackQuit = "キャンセル";
        wordingJP.payment_form_button = "完了";
        wordingJP.payment_form_firstName = "名";
        wordingJP.payment_form_lastName = "姓";
        wordingJP.payment_form_inputFirstName = "お名前(名)を入力";
        wordingJP.payment_form_inputLastName = "お名前(姓)を入力";
        wordingJP.payment_form_userEmail = "email";
        wordingJP.payment_form_userEmailExample = "email@example.com";
        wordingJP.payment_form_noUserFirstName = "お名前(名)を入力してください";
        wordingJP.payment_form_noUserLastName = "お名前(姓)を入力してください";
        wordingJP.order_fill_headerNext = "次へ";
        wordingJP.order_fill_headerTitle = "買い物かご";
        wordingJP.order_fill_shipping = "配送";
        wordingJP.order_fill_printSurface = "プリント表面";
        wordingJP.order_fill_coupon = "クーポン (任意)";
        wordingJP.order_fill_coupon_input = "Input coupon";
        wordingJP.order_fill_checkCoupon = "コード確認";
        wordingJP.order_fill_itemCost = "Items";
        wordingJP.order_fill_shippingCost = "発送および手数料";
        wordingJP.order_fill_couponDiscount = "割引";
        wordingJP.order_fill_taxCost = "税金";
        wordingJP.order_fill_totalCost = "合計";
        wordingJP.order_fill_getDeliverFeeFailed = "配送料を確認中にネットワークエラーが発生しました。お手数ですがもう一度お試しください。";
        wordingJP.order_fill_getCouponFailed = "クーポンを確認中にネットワークエラーが発生しました。お手数ですがもう一度お試しください。";
        wordingJP.order_fill_updateCouponFailed = "クーポンを確認中にネットワークエラーが発生しました。お手数ですがもう一度お試しください。";
        wordingJP.pay_pay_pal_headerTitle = "Credit Card/PayPal";
        wordingJP.pay_pay_pal_getTxStatusRetry = "ネットワーク接続が安定していないため、支払いが完了しませんでした。お手数ですがインターネット接続をご確認し、もう一度お試しください。";
        wordingJP.pay_pay_pal_paymentFailed = "支払いができませんでした。お手数ですが情報が正しいことを確認し、もう一度お試しください。";
        wordingJP.pay_pay_pal_paymentSuccess = "支払い完了!";
        wordingJP.cart_networkErrorMsg = "ネットワークエラーが発生しました。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.cart_mergeOrderErrorMsg = "オーダー処理失敗(ネットワークエラー)";
        wordingJP.cart_mergeOrderTimoutMsg = "オーダー処理失敗(ネットワークタイムアウト)";
        wordingJP.cart_mergeOrderParseErrorMsg = "オーダー処理失敗(サーバー応答エラー)";
        wordingJP.setting_headerTitle = "アカウント";
        wordingJP.setting_userInfo = "アカウント";
        wordingJP.setting_noLogin = "サインイン";
        wordingJP.setting_alreadyLogin = "サインイン中";
        wordingJP.setting_queryAccount = "パスワード変更";
        wordingJP.setting_logout = "ログアウト";
        wordingJP.setting_aboutUs = "PRINTAGE";
        wordingJP.setting_facebookFans = "Printage Facebook";
        wordingJP.setting_mailTo = "お問い合わせ";
        wordingJP.setting_visitUs = "Printage ウェブサイト";
        wordingJP.setting_FAQ = "よくある質問";
        wordingJP.setting_version = "Version: %1$s %2$s";
        wordingJP.setting_logoutOKMsg = "ログアウトしますか？";
        wordingJP.setting_noNetworkMsg = "ネットワークエラーが発生しました。お手数ですがインターネット接続を確認し、もう一度お試しください。";
        wordingJP.query_account_headerTitle = "Query";
        wordingJP.navibar_choose_product = "Shop";
        wordingJP.navibar_shopcart = "Cart";
        wordingJP.navibar_orderlist = "Orders";
        wordingJP.navibar_settings = "Account";
        wordingJP.tx_reso_low = "画像の解像度が低いです。このままプリントするとボケたプリントになってしまいます。";
        wordingJP.tx_like_print = "これでプリントします";
        // Holds the Japanese name of the language, matching the role of the default's "English".
        wordingJP.language = "日本語";
        wordingJP.filter_basicNone = "なし";
        wordingJP.filter_basicBrightness = "ブライトネス";
        wordingJP.filter_basicWarmth = "色温度";
        wordingJP.filter_basicSaturation = "彩度";
        wordingJP.filter_basicContrast = "コントラスト";
        // Copied into AppInfo.albumName[0] when this model is selected.
        wordingJP.albumName = "写真";
        wordingJP.mail_addr = "mailto:service@shop-jp.example";
        wordingJP.mail_subject = "お問合せ";
        wordingJP.mail_title = "お問合せ内容\n\n";
        wordingJP.mail_order_id = "注文 ID: ";
        wordingJP.mail_order_mail = "注文メールアドレス: ";
        // The link differs from the default's, so the contact target switches with the locale.
        wordingJP.fb_msg = "https://line.me/R/ti/p/%40sampleline";
    }

}
