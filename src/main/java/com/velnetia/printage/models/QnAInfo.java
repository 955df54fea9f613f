/*
 * Holds question-and-answer lists as static arrays: two built-in sets created by initQA, and
 * replacements that updateQA reads from the JSON arrays "qa_default" and "qa_jp" in
 * AppInfo.appCaps. qaArrayCurrent only references one of the two sets, chosen by country: "JP"
 * selects the Japanese set, and anything else selects the default. Replacing a set creates a new
 * array, so the current reference must be reselected afterwards, and updateQAContent does this by
 * reading the stored locale country. initQA must come first, because it rebuilds both sets from
 * the built-ins and would discard lists loaded earlier.
 */
package com.velnetia.printage.models;

import com.velnetia.printage.Main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QnAInfo {
    /**
     * Shares the array object of qaArrayDefault or qaArrayJP instead of copying it, so it goes
     * stale when either of those is reassigned.
     */
    public static QAItem[] qaArrayCurrent;
    public static QAItem[] qaArrayDefault;
    public static QAItem[] qaArrayJP;

    public static class QAItem {
        public String question;
        public String answer;

        public QAItem(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    /**
     * Loads the default key before the Japanese one. Each load is independent, so a failure in one
     * keeps the result of the other.
     */
    public static void updateQA() {
        updateQAContent("qa_default");
        updateQAContent("qa_jp");
    }
    static void updateQAContent(String qaName) {
        // Without the key in appCaps, the set is left as it was.
        if (AppInfo.appCaps.has(qaName)) {
            try {
                JSONArray jsonArray = AppInfo.appCaps.getJSONArray(qaName);
                // A zero-length array is skipped, so an empty list never replaces the existing set
                // and an empty array can never become current.
                if (jsonArray.length() > 0) {
                    switch (qaName) {
                        case "qa_default":
                            // Assigned after filling. If getJSONObject or getString throws
                            // midway, the previous array stays in place.
                            QAItem[] defaultItems = new QAItem[jsonArray.length()];
                            // getJSONObject and getString throw JSONException when an entry is not
                            // an object or lacks a "q" or "a" string; that ends parsing for this
                            // key and drops the whole new list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject qaEntry = jsonArray.getJSONObject(i);
                                defaultItems[i] = new QAItem(qaEntry.getString("q"), qaEntry.getString("a"));
                            }
                            qaArrayDefault = defaultItems;
                            break;
                        case "qa_jp":
                            // Built the same way as the default list, and assigned only after
                            // every entry has parsed.
                            QAItem[] jpItems = new QAItem[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject qaEntry = jsonArray.getJSONObject(i);
                                jpItems[i] = new QAItem(qaEntry.getString("q"), qaEntry.getString("a"));
                            }
                            qaArrayJP = jpItems;
                            break;
                    }
                }
            } catch (JSONException je) {
            }
        }
        // Parse failures are swallowed above so that this reselection still runs, repointing
        // qaArrayCurrent at whichever array now holds the chosen set.
        setCurrentQA(Main.localStorage.getString("localeCountry", ""));
    }

    /**
     * A null country, which would make a string switch throw, is routed to the default set here;
     * setCurrentQA has no such guard.
     */
    public static void initQA(String country) {
        initQADefault();
        initQAJP();
        if (country != null) {
            switch (country) {
                case "JP":
                    qaArrayCurrent = qaArrayJP;
                    break;
                default:
                    qaArrayCurrent = qaArrayDefault;
                    break;
            }
        } else {
            qaArrayCurrent = qaArrayDefault;
        }
    }

    public static void setCurrentQA(String country) {
        // Matching is case-sensitive, so only the exact string "JP" selects the Japanese set, and
        // a null country throws NullPointerException.
        switch (country) {
            case "JP":
                qaArrayCurrent = qaArrayJP;
                break;
            default:
                qaArrayCurrent = qaArrayDefault;
                break;
        }
    }

    /**
     * Fourteen built-in pairs. Each call creates a new array, so qaArrayCurrent keeps pointing at
     * the old one until a country is selected again.
     */
    public static void initQADefault() {
        qaArrayDefault = new QAItem[]{
                new QAItem("How much does MeshCanvas cost?",
                        "Three canvases cost $46. Each additional canvas (beyond three) is $10. So for example, 6 canvases would be $76."),
                new QAItem("How big are the canvases?",
                        "We offer two shapes: Rectangle (8 inches by " +
                                "12 inches for landscape and 12 inches by 8 inches for portrait) and Square (8 inches by 8 inches). Both sizes are just under an " +
                                "inch thick. Split panel sizes: 24 inches by 8 inches, 36 inches by 8 inches, and 24 inches x 12 inches."),
                new QAItem("How to make one photo with three canvases (Split Panel)?",
                        "At the canvas review page, simply tap on the photos you would like to create as split panel canvases."),
                new QAItem("How to select different sizes?",
                        "At the canvas review page, tap on the photos and size options will appear on the left hand side of the screen."),
                new QAItem("How fast will my order arrive?",
                        "6 – 11 days."),
                new QAItem("How do canvases stick?",
                        "There are four mounting squares on the back of each canvas. You peel the protective paper off each square and stick the canvas to the wall. " +
                                "Peel. Stick. Decorate."),
                new QAItem("Can I remove the canvases?",
                        "Yes! MeshCanvas is designed to be removable. " +
                                "Just twist them off the wall and stick them somewhere else. You can try out different layouts. So unleash your creativity."),
                new QAItem("Will MeshCanvas damage my walls?",
                        "Nope, we love walls. So no damage!"),
                new QAItem("Do the mounting squares wear out?",
                        "It almost never happens. However, if they do wear out, let us know and we’ll send you new ones."),
                new QAItem("Is there a minimum photo resolution recommended?",
                        "It should be at least 600 by 600 pixels. Lower resolution photos will result in blurry and grainy canvases."),
                new QAItem("Can I edit and adjust my photos?",
                        "Of course! On the editing page, select any canvas to adjust which part to be printed."),
                new QAItem("Which browser and operating systems does MeshCanvas support?",
                        "We support Android, iOS, and Google Chrome for desktop."),
                new QAItem("Do you ship internationally?",
                        "Yes, MeshCanvas ships internationally. And it’s always free."),
                new QAItem("Have other questions?",
                        "Reach us at support@shop.example or facebook.com/exampleshop")
        };
    }

    /**
     * Mirrors the default set with fourteen Japanese pairs; as with initQADefault, a rebuild
     * leaves qaArrayCurrent on the old array until it is reselected.
     */
    public static void initQAJP() {
        qaArrayJP = new QAItem[]{
                new QAItem("MESHキャンバスはいくらかかるのでしょうか？",
                        "3個以上同時購入で3個をなんと$ 46！1個追加ごとに$ 10プラス。例えば、6個買うと合計$76となります。"),
                new QAItem("キャンバスの大きさはどのくらいですか？",
                        "キャンバスのサイズを長方形タイプ(20×30cm風景写真に適す/30×20cmポートレートに適す)と正方形タイプ(20×20cm)の2種類から選択できます。立体感があり、1.9センチの厚みはある。3パネルのキャンバスプリント：60x 20cm/90x 20cm/60x 30cm。"),
                new QAItem("どうやって1枚の写真で、3パネルのキャンバスプリントを構成しますか？",
                        "ページ上に表示されている画像からお気に入りの写真を選択してください。"),
                new QAItem("サイズはどうやって選びますか？",
                        "キャンバス評論ページの画面左側に「写真」と「サイズ」の選択肢が表示されます。"),
                new QAItem("注文は早くて何日で届きますか？",
                        "お届けは、ご注文後４〜８日間です。"),
                new QAItem("どうやって壁に MeshCanvasをかけますか？",
                        "キャンバスの裏面には四つの粘着テープが付いているため、粘着テープの剥離紙を剥がして、直接壁にキャンバスプリントを取り付けます。"),
                new QAItem("キャンバスは移動することは可能でしょうか？",
                        "MeshCanvasは移動できるようなデザインで、壁から下ろして別のところに移すことが可能です。"),
                new QAItem("壁を傷つけないのか？",
                        "はい、壁を大切にします。壁を傷つけずに飾ります。"),
                new QAItem("粘着テープの汚れや破損を発見したら、どうしたらよいですか？",
                        "ほとんどなかった。 粘着テープの汚れや破損を発見したら、お問い合わせより遠慮なく連絡して下さい。"),
                new QAItem("画素数はどのくらいまで対応してますか？",
                        "画像は600 × 600pxで作っておけばいいかなと思っています。画像を下げると画質が悪くなることがある。"),
                new QAItem("写真の編集調整はできますか？",
                        "可能です。編集ページ内に画像を選択して、調整することができます。"),
                new QAItem("MeshCanvasの推奨動作環境は何ですか？",
                        "Android、iOSおよび Google Chromeデスクトップ環境をサポートします。"),
                new QAItem("国際郵便で発送しますか？",
                        "はい、MeshCanvasを國際郵便で発送します。国際送料無料。"),
                new QAItem("他に何か質問ありますか？",
                        "support@shop-jp.exampleまたはfacebook.com/exampleshopjpまで連絡してね。")
        };
    }
}
