package com.velnetia.printage.views.photo;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.OutlineInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends nuPhotoPage {
    /**
     * One selectable border group. image is the icon path, imagePure is the icon file name without
     * its last four characters, net picks where the icon is loaded from, and layouts holds one
     * entry per frame id of the group.
     */
    class BorderInfo {
        String image;
        String imagePure;
        ArrayList<FrameModels.Layout> layouts;
        int net;
        int useCalendar;
        ArrayList<String> subBorder;
    }

    String borderPath;
    ArrayList<BorderInfo> curBorderInfo;
    ArrayList<BorderInfo> curBorderInfoCover;
    ArrayList<BorderInfo> curBorderInfoPage;
    ArrayList<BorderInfo> curBorderInfoBack;

    // Reads the border configuration from AppInfo.borderInfo and builds the cover, page and back border lists.
    void
    prepareBorderInfo() {
        // This needs ProductInfo.curProduct to be set before the call. Every call replaces all
        // four lists, discarding earlier results.
        int prodID = ProductInfo.curProduct.productId;
        this.curBorderInfo = new ArrayList<BorderInfo>();
        this.curBorderInfoCover = new ArrayList<BorderInfo>();
        this.curBorderInfoPage = new ArrayList<BorderInfo>();
        this.curBorderInfoBack = new ArrayList<BorderInfo>();
        // The index k ties each postfix to a list: 0 is cover, 1 is page and 2 is back. Reordering
        // this array sends groups into the wrong lists and changes which fallbacks apply at the
        // end.
        String[] postFixArray = {"", "_page", "_back"};
        for (int k = 0; k < postFixArray.length; k++) {
            String postFix = postFixArray[k];
            // Only JSONException is handled. A JSON value of the wrong type at one of the casts
            // throws ClassCastException, and that leaves the method entirely. A group that fails
            // partway is never added, but groups added before it stay.
            try {
                JSONObject json = (JSONObject)(AppInfo.borderInfo.get("product_frame"));
                // The product key is the id with the postfix appended, so id 3 reads "3", "3_page"
                // and "3_back". A missing key throws, and that postfix then yields no groups.
                JSONObject pInfo = (JSONObject)json.get(prodID + postFix);
                JSONObject frameIDs = (JSONObject)AppInfo.borderInfo.get("frame_ids");
                JSONObject rectIDs = (JSONObject)AppInfo.borderInfo.get("rect_ids");
                JSONObject txRectIDs = (JSONObject)AppInfo.borderInfo.get("tx_rect_ids");
                // The site is read again on every postfix pass, so borderPath keeps the last value
                // that was read.
                borderPath = AppInfo.borderInfo.getString("site");
                JSONArray paperSize = (JSONArray)pInfo.get("size");
                JSONArray groupIDs = (JSONArray)pInfo.get("group_ids");
                for (int i = 0; i < groupIDs.length(); i++) {
                    BorderInfo bInfo = new BorderInfo();
                    JSONObject gInfo = (JSONObject)groupIDs.get(i);
                    bInfo.useCalendar = 0;
                    if (gInfo.has("useCalendar"))
                        bInfo.useCalendar = gInfo.getInt("useCalendar");
                    bInfo.image = gInfo.getString("icon_url");
                    // The cut happens before the renames below, so imagePure comes from the
                    // original name. For example, "frame.png" gives "frame". An icon_url shorter
                    // than four characters throws StringIndexOutOfBoundsException, which this
                    // method does not catch.
                    bInfo.imagePure = bInfo.image.substring(0, bInfo.image.length() - 4);
                    bInfo.net = 0;
                    if (gInfo.has("net")) bInfo.net = gInfo.getInt("net");
                    // When net is 0, the icon comes from bundled assets and two non-ASCII names
                    // are mapped to ASCII asset names. Otherwise the icon is resolved against the
                    // site read into borderPath. Sub icons always come from assets, whatever net
                    // is.
                    if (bInfo.net == 0) {
                        if (bInfo.image.equals("週曆.png")) bInfo.image = "weekcal.png";
                        if (bInfo.image.equals("年曆.png")) bInfo.image = "yearcal.png";
                        bInfo.image = "/android_asset/icon/" + bInfo.image;
                        if (bInfo.imagePure.equals("週曆")) bInfo.imagePure = "weekcal";
                        if (bInfo.imagePure.equals("年曆")) bInfo.imagePure = "yearcal";
                    } else {
                        bInfo.image = borderPath + "/" + bInfo.image;
                    }
                    bInfo.subBorder = new ArrayList<String>();
                    if (gInfo.has("sub_icons")) {
                        JSONArray subArray = gInfo.getJSONArray("sub_icons");
                        for (int sId = 0; sId < subArray.length(); sId++) {
                            bInfo.subBorder.add("/android_asset/icon/" + subArray.getString(sId));
                        }
                    }
                    bInfo.layouts = new ArrayList<FrameModels.Layout>();
                    JSONArray frameIDArray = (JSONArray) gInfo.get("frame_ids");
                    for (int j = 0; j < frameIDArray.length(); j++) {
                        FrameModels.Layout layout = new FrameModels.Layout();
                        // Frame, rect and text-rect tables are keyed by the decimal string of the
                        // numeric id.
                        JSONObject iInfo = (JSONObject) frameIDs.get(Integer.toString(frameIDArray.getInt(j)));
                        // A missing orient is treated like orient 0, keeping the paper size as
                        // given. Any other value swaps the two sides. For example, size [1800,
                        // 1200] with orient 1 gives 1200 wide by 1800 high.
                        if (!iInfo.has("orient")) {
                            layout.size.width = paperSize.getInt(0);
                            layout.size.height = paperSize.getInt(1);
                        } else if (iInfo.getInt("orient") == 0) {
                            layout.size.width = paperSize.getInt(0);
                            layout.size.height = paperSize.getInt(1);
                        } else {
                            layout.size.width = paperSize.getInt(1);
                            layout.size.height = paperSize.getInt(0);
                        }
                        // special case, overwrite some frame size
                        if (prodID == 32) {
                            switch (frameIDArray.getInt(j)) {
                                case 8000:
                                    layout.size.width = 348;
                                    layout.size.height = 548;
                                    break;
                                case 8001:
                                    layout.size.width = 450;
                                    layout.size.height = 450;
                                    break;
                                case 8003:
                                    layout.size.width = 482;
                                    layout.size.height = 470;
                                    break;
                                case 8004:
                                    layout.size.width = 420;
                                    layout.size.height = 338;
                                    break;
                            }
                        }
                        // The left and right clips start with -1 as their first element. Only the
                        // page branches of products 2, 3, 4 and 6 replace them.
                        layout.clipL = new float[]{-1, 0, 0, 0};
                        layout.clipR = new float[]{-1, 0, 0, 0};
                        if (iInfo.has("clip")) {
                            JSONArray clip = (JSONArray) iInfo.get("clip");
                            for (int c = 0; c < clip.length(); c++) {
                                // This writes into the clip array already held by the layout
                                // rather than allocating a new one. Positions past the JSON length
                                // keep their earlier values.
                                layout.clip[c] = (float)clip.getDouble(c);
                            }
                        } else if (prodID == 5) {
                            layout.clip = new float[]{23.6f, 23.6f, 23.6f, 23.6f};
                        } else if (prodID == 0 || prodID == 35 || prodID == 36 || prodID == 37) {
                            layout.clip = new float[]{0, 0, 0, 0};
                        } else if (prodID == 19 || prodID == 20) {
                            layout.clip = new float[]{23.6f, 23.6f, 23.6f, 23.6f};
                        } else if (prodID == 3 || prodID == 6) {
                            if (postFix.length() == 0) {
                                layout.clip = new float[]{0, 35.4f, 25, 25};
                            } else if (postFix.equals("_page")) {
                                // On page spreads, frame 2000 becomes a square of 1800 by 1800
                                // with its own clips. Products 2 and 4 use mirrored clips, with a
                                // left value of 0 on one side and 50 on the other.
                                if (frameIDArray.getInt(j) == 2000) {
                                    layout.clipL = new float[]{25, 25, 25, 25};
                                    layout.clipR = new float[]{25, 25, 25, 25};
                                    layout.size.width = 1800;
                                    layout.size.height = 1800;
                                } else {
                                    layout.clipL = new float[]{50, 50, 25, 25};
                                    layout.clipR = new float[]{50, 50, 25, 25};
                                }
                            } else {
                                layout.clip = new float[]{50, 50, 25, 25};
                            }
                        } else if (prodID == 2 || prodID == 4) {
                            if (postFix.length() == 0) {
                                layout.clip = new float[]{0, 35.4f, 25, 25};
                            } else if (postFix.equals("_page")) {
                                if (frameIDArray.getInt(j) == 2000) {
                                    layout.clipL = new float[]{50, 0, 25, 25};
                                    layout.clipR = new float[]{0, 50, 25, 25};
                                    layout.size.width = 1800;
                                    layout.size.height = 1800;
                                } else {
                                    layout.clipL = new float[]{50, 50, 25, 25};
                                    layout.clipR = new float[]{50, 50, 25, 25};
                                }
                            } else {
                                layout.clip = new float[]{50, 50, 25, 25};
                            }
                        }

                        // This comes after the clip step and overrides the size derived from
                        // orient for the listed frames. Ids that fall to default keep their
                        // earlier size.
                        if (prodID == 50 ||
                                prodID == 51 ||
                                prodID == 52 ||
                                prodID == 501 ||
                                prodID == 502 ||
                                prodID == 53 ||
                                prodID == 531 ||
                                prodID == 532 ||
                                prodID == 54 ||
                                prodID == 55) {
                            // special case, overwrite additional size
                            switch (frameIDArray.getInt(j)) {
                                case 8040:
                                case 8045:
                                case 8051:
                                    layout.size.width = 1600;
                                    layout.size.height = 2400;
                                    break;
                                case 8041:
                                case 8046:
                                case 8052:
                                    layout.size.width = 2400;
                                    layout.size.height = 1600;
                                    break;
                                case 8042:
                                case 8048:
                                case 8054:
                                    layout.size.width = 2400;
                                    layout.size.height = 1200;
                                    break;
                                case 8043:
                                case 8049:
                                case 8055:
                                    layout.size.width = 4050;
                                    layout.size.height = 900;
                                    break;
                                case 8021:
                                case 8047:
                                case 8053:
                                case 8057:
                                    layout.size.width = 3600;
                                    layout.size.height = 1200;
                                    break;
                                case 8020:
                                case 8900:
                                case 8901:
                                case 8902:
                                case 8044:
                                case 8050:
                                case 8056:
                                case 8058:
                                case 8059:
                                case 8060:
                                case 8061:
                                case 8062:
                                case 8063:
                                case 8064:
                                case 8065:
                                case 8066:
                                case 8067:
                                case 8068:
                                case 8069:
                                case 8070:
                                case 8071:
                                case 8072:
                                case 8073:
                                case 8074:
                                    layout.size.width = 2000;
                                    layout.size.height = 2000;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The left and right outline names stay empty unless a page branch or
                        // product 5 sets them. The fallbacks below apply only when JSON gives no
                        // outlineName. Product 4 reuses the book3 cover and back names.
                        layout.outlineNameL = layout.outlineNameR = "";
                        if (iInfo.has("outlineName")) {
                            layout.outlineName = iInfo.getString("outlineName");
                        } else {
                            if (prodID == 2) {
                                if (postFix.length() == 0) {
                                    layout.outlineName = "book/web_book3_cover_spine.png";
                                } else if (postFix.equals("_page")) {
                                    layout.outlineNameL = "book/web_book2_page_left.png";
                                    layout.outlineNameR = "book/web_book2_page_right.png";
                                } else {
                                    layout.outlineName = "book/web_book3_back.png";
                                }
                            } else if (prodID == 3 || prodID == 6) {
                                if (postFix.length() == 0) {
                                    layout.outlineName = "book/app_book3_cover_spine.png";
                                } else if (postFix.equals("_page")) {
                                    layout.outlineNameL = "book/app_book3_page_left.png";
                                    layout.outlineNameR = "book/app_book3_page_right.png";
                                } else {
                                    layout.outlineName = "book/app_book3_back.png";
                                }
                            } else if (prodID == 4) {
                                if (postFix.length() == 0) {
                                    layout.outlineName = "book/app_book3_cover_spine.png";
                                } else if (postFix.equals("_page")) {
                                    layout.outlineNameL = "book/app_book4_page_left.png";
                                    layout.outlineNameR = "book/app_book4_page_right.png";
                                } else {
                                    layout.outlineName = "book/app_book3_back.png";
                                }
                            } else if (prodID == 5) {
                                layout.outlineNameL = "book/app_book5_background.png";
                                layout.outlineNameR = "book/app_book5_background.png";
                            } else if (prodID == 20) {
                                layout.outlineName = "calendar/calendar1_preview.png";
                            } else if (prodID == 19) {
                                layout.outlineName = "calendar/calendar2_preview.png";
                            } else if (prodID == 22) {
                                layout.outlineName = "photosticker/nuphoto_mask_7001.png";
                            } else if (prodID == 35 || prodID == 36) {
                                layout.outlineName = "photo4x4/photo4x4_background.png";
                            }
                        }
                        // For products 0 and 37, this fallback sets outlineName too. Because it
                        // runs after the outlineName step, a JSON outlineName is replaced whenever
                        // the frame has no outlineImg.
                        layout.outlineImgL = layout.outlineImgR = null;
                        if (iInfo.has("outlineImg")) {
                            JSONArray outlineImgJA = (JSONArray)iInfo.get("outlineImg");
                            layout.outlineImg = new int[outlineImgJA.length()];
                            for (int c = 0; c < outlineImgJA.length(); c++) {
                                layout.outlineImg[c] = outlineImgJA.getInt(c);
                            }
                        } else {
                            if (prodID == 0) {
                                if (!iInfo.has("orient")) {
                                    layout.outlineName = "photo4x6/IP5mask_port_0.png";
                                    layout.outlineImg = OutlineInfo.photo4x6.outlineImgP;
                                } else if (iInfo.getInt("orient") == 0) {
                                    layout.outlineName = "photo4x6/IP5mask_port_0.png";
                                    layout.outlineImg = OutlineInfo.photo4x6.outlineImgP;
                                } else {
                                    layout.outlineName = "photo4x6/IP5mask_land_0.png";
                                    layout.outlineImg = OutlineInfo.photo4x6.outlineImgL;
                                }
                            } else if (prodID == 3 || prodID == 6) {
                                if (postFix.length() == 0) {
                                    layout.outlineImg = OutlineInfo.book3.outlineImgCover;
                                } else if (postFix.equals("_page")) {
                                    layout.outlineImgL = OutlineInfo.book3.outlineImgPageL;
                                    layout.outlineImgR = OutlineInfo.book3.outlineImgPageR;
                                } else {
                                    layout.outlineImg = OutlineInfo.book3.outlineImgBack;
                                }
                            } else if (prodID == 37) {
                                if (iInfo.has("orient")) {
                                    if (iInfo.getInt("orient") == 0) {
                                        layout.outlineName = "photo5x7/photo5x7_port_background.png";
                                        layout.outlineImg = OutlineInfo.photo5x7.outlineImgP;
                                    } else {
                                        layout.outlineName = "photo5x7/photo5x7_land_background.png";
                                        layout.outlineImg = OutlineInfo.photo5x7.outlineImgL;
                                    }
                                } else {
                                    layout.outlineName = "photo5x7/photo5x7_port_background.png";
                                    layout.outlineImg = OutlineInfo.photo5x7.outlineImgP;
                                }

                            } else if (prodID == 35) {
                                if (iInfo.has("orient")) {
                                    if (iInfo.getInt("orient") == 0) {
                                        layout.outlineImg = OutlineInfo.photo4x4.outlineImgP;
                                    } else {
                                        layout.outlineImg = OutlineInfo.photo4x4.outlineImgL;
                                    }
                                } else {
                                    layout.outlineImg = OutlineInfo.photo4x4.outlineImgP;
                                }
                            } else if (prodID == 36) {
                                if (iInfo.has("orient")) {
                                    if (iInfo.getInt("orient") == 0) {
                                        layout.outlineImg = OutlineInfo.photo5x5.outlineImgP;
                                    } else {
                                        layout.outlineImg = OutlineInfo.photo5x5.outlineImgL;
                                    }
                                } else {
                                    layout.outlineImg = OutlineInfo.photo5x5.outlineImgP;
                                }
                            }
                        }
                        layout.image = iInfo.getString("url");
                        // type is the concatenation of each rect's type, in rect_ids order, with
                        // "S0" when a rect has none. For example, an untyped rect followed by one
                        // of type "S1" gives "S0S1".
                        layout.type = "";
                        layout.imgPos = new ArrayList<FrameModels.Layout.ImgPos>();
                        JSONArray imgIdArray = (JSONArray) iInfo.get("rect_ids");
                        for (int id = 0; id < imgIdArray.length(); id++) {
                            JSONObject irInfo = (JSONObject) rectIDs.get(Integer.toString(imgIdArray.getInt(id)));
                            if (!irInfo.has("type")) {
                                layout.type += "S0";
                            } else {
                                layout.type += irInfo.getString("type");
                            }
                            JSONArray rect = (JSONArray) irInfo.get("rect");
                            // Each rect is read as four integers in JSON order. A shorter array
                            // throws JSONException.
                            layout.imgPos.add(new FrameModels.Layout.ImgPos(rect.getInt(0), rect.getInt(1), rect.getInt(2), rect.getInt(3)));
                        }
                        layout.textPos = new ArrayList<FrameModels.Layout.TextPos>();
                        if (iInfo.has("tx_rect_ids")) {
                            JSONArray txIdArray = (JSONArray) iInfo.get("tx_rect_ids");
                            for (int id = 0; id < txIdArray.length(); id++) {
                                JSONObject itrInfo = (JSONObject) txRectIDs.get(Integer.toString(txIdArray.getInt(id)));
                                JSONArray rect = (JSONArray) itrInfo.get("rect");
                                JSONArray fontSize = (JSONArray) itrInfo.get("size");
                                FrameModels.Layout.TextPos txtPos = new FrameModels.Layout.TextPos();
                                txtPos.x = rect.getInt(0);
                                txtPos.y = rect.getInt(1);
                                txtPos.w = rect.getInt(2);
                                txtPos.h = rect.getInt(3);
                                // Font sizes are copied in full, so the array length follows the
                                // JSON.
                                txtPos.size = new int[fontSize.length()];
                                for (int size = 0; size < fontSize.length(); size++)
                                    txtPos.size[size] = fontSize.getInt(size);
                                if (itrInfo.has("orientation"))
                                    txtPos.orientation = itrInfo.getInt("orientation");
                                else
                                    txtPos.orientation = 0;
                                if (itrInfo.has("singleLine"))
                                    txtPos.singleLine = itrInfo.getInt("singleLine");
                                else
                                    txtPos.singleLine = 0;
                                // A negative h is how overlap is carried. Product 22 negates h a
                                // second time, so an overlapping rect there ends up positive
                                // again. For example, h 40 with overlap 1 becomes -40 and then 40.
                                if (itrInfo.has("overlap") && itrInfo.getInt("overlap") == 1)
                                    txtPos.h = -txtPos.h;
                                if (prodID == 22)
                                    txtPos.h = -txtPos.h;
                                layout.textPos.add(txtPos);
                            }
                        }
                        // Without an explicit sid, the first rect id is used. An empty rect_ids
                        // array makes getInt(0) throw, which drops this group and the rest of the
                        // postfix.
                        if (iInfo.has("sid"))
                            layout.sid = iInfo.getInt("sid");
                        else
                            layout.sid = imgIdArray.getInt(0);
                        bInfo.layouts.add(layout);
                    }
                    // Each group goes into the list chosen by k. curBorderInfo is reset above but
                    // never filled here.
                    if (k == 0) curBorderInfoCover.add(bInfo);
                    else if (k == 1) curBorderInfoPage.add(bInfo);
                    else if (k == 2) curBorderInfoBack.add(bInfo);
                }
            } catch (JSONException e) {
                // a malformed or missing entry skips the rest of this postfix
            }
        }
        // The order of these two fallbacks matters. An empty page list takes the cover list, and
        // then an empty back list takes whatever page now holds. With only a plain productId
        // entry, all three fields end up pointing at the same list object, not at copies.
        if (this.curBorderInfoPage.size() == 0) this.curBorderInfoPage = curBorderInfoCover;
        if (this.curBorderInfoBack.size() == 0) this.curBorderInfoBack = curBorderInfoPage;
    }
}
