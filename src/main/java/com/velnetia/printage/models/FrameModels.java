/*
 * Keeps an ordered list of frame models in which each id appears at most once, plus a process-wide
 * current list held in a static field. FrameModel carries one frame's size, border, layout and
 * per-image lists of content ids, filters, rotations, transforms, text areas and metadata. Both
 * add overloads look up the id first and overwrite the matching entry in place, so the list
 * behaves like an ordered map keyed by id. find, filter, findIndex, remove and maxBy take small
 * callback interfaces and scan in index order. getInstance, resetInstance, newInstance and
 * updateInstance manage the shared current list; only resetInstance empties the same object that
 * existing holders already reference.
 */
package com.velnetia.printage.models;

import java.util.ArrayList;

public class FrameModels extends ArrayList<FrameModels.FrameModel> {
    /**
     * resetInstance sets this back to 0. Nothing in this class reads or increments it.
     */
    public int lastId = 0;
    public static class FrameModel {
        /**
         * This is the key both add overloads compare, so adding a second model with the same id
         * replaces the first rather than appending.
         */
        public int id = 0;
        public int width = 0;
        public int height = 0;
        public BorderImg borderImg = new BorderImg();
        public String addOnImg = "";
        public String thumbURL = null;
        public Layout layout = new Layout();
        public int layoutId = 0;
        public ArrayList<Integer> contentImg = new ArrayList<>();
        public ArrayList<FilterParams> filterImg = new ArrayList<>();
        public ArrayList<Integer> rotateImg = new ArrayList<>();
        public ArrayList<TransformImg> transformImg = new ArrayList<>();
        public ArrayList<ContentTxt> contentTxt = new ArrayList<>();
        public ArrayList<ImgArea> imgAreas = new ArrayList<>();
        public ArrayList<Integer> image_ISO = new ArrayList<>();
        public ArrayList<String> model_name = new ArrayList<>();
        public ArrayList<Integer> original_width = new ArrayList<>();
        public ArrayList<Integer> original_height = new ArrayList<>();
        public ArrayList<String> date_time = new ArrayList<>();

        /**
         * Starts at 1, not 0, unlike the other numeric fields here.
         */
        public int count = 1;
        public boolean checked = false;
        public boolean uploaded = false;
        public boolean lowRes = false;
        public boolean needUpdate = false;
        public boolean thumbNeedUpdate = false;
        public int borderId = 0;

        public static class BorderImg{
            public boolean net = false;
            public String name = "";

            public BorderImg(boolean net, String name){
                this.net = net;
                this.name = name;
            }
            public BorderImg(){
            }
        }

        public static class ImgArea {
            public float left=0f, top=0f, width=0f, height=0f;

            public ImgArea(float left, float top, float width, float height) {
                this.left = left;
                this.top = top;
                this.width = width;
                this.height = height;
            }
        }

        public static class TransformImg {
            public int x=0, y=0, w=0, h=0;
            public int wo=0, ho=0, wf=0, hf=0;
            public float r=1f;

            public TransformImg(int x, int y, int w, int h, int wo, int ho, int wf, int hf, float r) {
                this.x = x;
                this.y = y;
                this.w = w;
                this.h = h;
                this.wo = wo;
                this.ho = ho;
                this.wf = wf;
                this.hf = hf;
                this.r = r;
            }
        }

        public static class ContentTxt {
            public String text = "";
            public String font = "";
            public int size = 0;
            public String color = "";
            public String align = "";

            public ContentTxt(String txt, String font, int size, String color, String algin) {
                this.text = txt;
                this.font = font;
                this.size = size;
                this.color = color;
                this.align = algin;
            }
        }

        /**
         * The type defaults index AppInfo.filterType and AppInfo.basicType at construction, so
         * both arrays must be initialised and non-empty before any FilterParams is created.
         * Strength starts at 256 and the other four adjustments start at 128.
         */
        public static class FilterParams {
            public String type = AppInfo.filterType[0];
            public String basicType = AppInfo.basicType[0];
            public int strength = 256;
            public int contrast = 128;
            public int brightness = 128;
            public int saturation = 128;
            public int temperature = 128;
        }
    }
    public static class Layout {
        public Size size = new Size();
        /**
         * The three outline arrays stay null until assigned, unlike the clip arrays, which each
         * start as four zeros.
         */
        public int[] outlineImg;
        public int[] outlineImgL;
        public int[] outlineImgR;
        /**
         * Three separate four-element arrays, so writing into one clip never changes the others.
         */
        public float[]clipL = {0, 0, 0, 0}, clipR=new float[]{0, 0, 0, 0}, clip=new float[]{0, 0, 0, 0};
        public String outlineNameL = "";
        public String outlineNameR = "";
        public String outlineName = "";

        public String image = "";
        public String type = "";
        public ArrayList<ImgPos> imgPos = new ArrayList<>();
        public ArrayList<TextPos> textPos= new ArrayList<>();

        public int sid = 0;
        public String borderName = "";

        public static class Size {
            public int width = 0;
            public int height = 0;
        }

        public static class ImgPos {
            public float x=0f, y=0f, w=0f, h=0f;
            public ImgPos (float x, float y, float w, float h) {
                this.x=x; this.y=y; this.w=w; this.h=h;
            }
        }

        public static class TextPos {
            public int x=0;
            public int y=0;
            public int w=0;
            public int h=0;
            /**
             * Null by default, so readers must check it before indexing.
             */
            public int size[]=null;
            public int orientation=0;
            public int singleLine = 0;
        }
    }

    /**
     * Shared by every caller of the static accessors below, and left null until one of them
     * assigns it.
     */
    public static FrameModels curFrameModels = null;

    public boolean next = false;
    public String[] pageNameList;

    /**
     * Swaps in the given list as the current one; passing null makes the next getInstance call
     * create an empty list.
     */
    public static void updateInstance(FrameModels frameModels) {
        curFrameModels = frameModels;
    }
    /**
     * Lazily creates the shared list on first use, then returns the same object every time.
     */
    public static FrameModels getInstance() {
        if (curFrameModels == null) {
            curFrameModels = new FrameModels();
        }
        return curFrameModels;
    }
    /**
     * Empties the existing list in place and zeroes lastId, so any code already holding the
     * instance sees it empty. A new list is created only when none exists yet.
     */
    public static FrameModels resetInstance() {
        if (curFrameModels != null) {
            curFrameModels.clear();
            curFrameModels.lastId = 0;
        }
        else {
            curFrameModels = new FrameModels();
        }
        return curFrameModels;
    }
    /**
     * Always installs a brand-new list. Anyone still holding the previous instance keeps its
     * contents unchanged.
     */
    public static FrameModels newInstance() {
        curFrameModels = null;
        curFrameModels = new FrameModels();
        return curFrameModels;
    }

    public interface modelCallback {
        void callback(FrameModel model);
    }

    /**
     * An overload with its own callback type, separate from Iterable.forEach. size() is re-read on
     * every pass, so elements appended by the callback are visited too.
     */
    public void forEach(modelCallback callback) {
        for (int i=0; i<size(); i++) {
            callback.callback(get(i));
        }
    }

    public interface modelCallbackBoolean {
        public boolean callback(FrameModel model);
    }
    public interface modelCallbackInt {
        public int callback(FrameModel model);
    }

    /**
     * Returns the first match in index order. When the loop finishes without a break, i equals
     * size() and null is returned; an empty list also yields null.
     */
    public FrameModel find(modelCallbackBoolean callback) {
        int i=0;
        for (i=0; i<size(); i++) {
            if (callback.callback(get(i))) {
                break;
            }
        }
        if (i == size()) {
            i = -1;
        }
        return i==-1 ? null : get(i);
    }
    /**
     * Returns a new ArrayList holding the same model objects, so edits to a returned model also
     * show in this list.
     */
    public ArrayList<FrameModel> filter(modelCallbackBoolean callback){
        ArrayList<FrameModel> tempList = new ArrayList<>();
        for (int i=0; i<size(); i++) {
            if (callback.callback(get(i))) {
                tempList.add(get(i));
            }
        }
        return tempList;
    }

    // Adding a frame whose id already exists replaces the existing entry
    @Override
    public boolean add(FrameModel model) {
        // Example: with ids [3, 5], adding id 5 overwrites index 1 and the size stays 2, while
        // adding id 7 appends it. The method returns true in both cases.
        int index = findIndex( new modelCallbackBoolean(){
            public boolean callback(FrameModel oldModel) {
                return oldModel.id == model.id;
            }
        });
        if (index == -1) {
            super.add(model);
        }
        else {
            set(index, model);
        }
        return true;
    }
    @Override
    public void add(int index, FrameModel model) {
        // When the id already exists, the given index is ignored and the existing entry is
        // overwritten where it sits. Example: with ids [3, 5], calling add(0, model with id 5)
        // leaves the order as [3, 5].
        final FrameModel frameModel = model;
        int i = findIndex(new modelCallbackBoolean(){
            public boolean callback(FrameModel model) {
                return model.id == frameModel.id;
            }
        });
        if (i == -1) {
            super.add(index, model);
        }
        else {
            set(i, model);
        }
    }

    /**
     * Returns the index of the first match, or -1 when nothing matches or the list is empty.
     */
    public int findIndex(modelCallbackBoolean callback) {
        int i=0;
        for (i=0; i<size(); i++) {
            if (callback.callback(get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The loop walks backwards so removing index i never shifts the elements still to be checked.
     * this.remove(i) resolves to ArrayList.remove(int).
     */
    public void remove(modelCallbackBoolean callback) {
        for (int i=size()-1; i>=0; i--) {
            if (callback.callback(get(i))) {
                this.remove(i);
            }
        }
    }

    /**
     * Requires a non-empty list, because element 0 is read before the loop starts. Example:
     * callback values 2, 9 and 4 give 9, and ties keep the first maximum's value.
     */
    public int maxBy(modelCallbackInt callback) {
        int max = callback.callback(get(0));
        for (int i=1; i<size(); i++) {
            int temp = callback.callback(get(i));
            if (temp > max) {
                max = temp;
            }
        }
        return max;
    }

}
