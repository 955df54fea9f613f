/*
 * Keeps an ordered list of image models in which each id appears at most once, plus a process-wide
 * current list held in a static field. Both add overloads and replace look up the id first and
 * overwrite a matching entry in place instead of appending a duplicate. getEmptyImage lazily
 * builds a single shared placeholder model, and replaceIdSet is a static holder for an int array.
 * Lookup, swap, filtering, counting and removal scan the list in index order.
 */
package com.velnetia.printage.models;

import java.util.ArrayList;

public class ImageModels extends ArrayList<ImageModels.ImageModel> {
    public static ImageModels curImageModels = null;

    public interface modelCallback {
        boolean callback(ImageModel model);
    }

    /**
     * Built once by getEmptyImage and then shared, so mutating the returned model changes it for
     * every caller.
     */
    public static ImageModels.ImageModel emptyImage = null;
    /**
     * Stored and returned by reference with no copy, so changes to the caller's array show here.
     * It is null until setReplaceIdSet is called.
     */
    public static int[] replaceIdSet = null;

    public static class ImageModel {
        public int id = 0;
        public String name = "";
        public int width = 0;
        public int height = 0;
        public String orientation = "";
        public int exifOrientation = 1;
        public int thumbOrientation = 1;
        public String fullPath = null;
        public String thumbPath = null;
        public String URL = null;

        public String text = "";
        public String albumName = "";
        public int image_ISO = 0;
        public String model_name = "";
        public int original_width = 0;
        public int original_height = 0;
        public boolean chosen = true;

        public float ratio = 1.0f;
        public boolean isPublic = false;
    }

    /**
     * The placeholder uses id 99999, so adding it to a list overwrites any real image that has the
     * same id.
     */
    public static ImageModel getEmptyImage() {
        if (emptyImage == null) {
            emptyImage = new ImageModel();
            emptyImage.id = 99999;
            emptyImage.name = "empty";
            emptyImage.width = 100;
            emptyImage.height = 100;
            emptyImage.orientation = "S";
            emptyImage.URL = "misc/empty.png";
            emptyImage.fullPath = "/android_asset/misc/empty.png";
            emptyImage.thumbPath = "/android_asset/misc/empty.png";
            emptyImage.exifOrientation = 1;
            emptyImage.thumbOrientation = 1;

            emptyImage.text = "";
            emptyImage.image_ISO = 0;
            emptyImage.model_name = "";
            emptyImage.original_width = 100;
            emptyImage.original_height = 100;
        }
        return emptyImage;
    }

    public static void updateInstance(ImageModels imageModels) {
        curImageModels = imageModels;
    }
    public static ImageModels getInstance() {
        if (curImageModels == null) {
            curImageModels = new ImageModels();
        }
        return curImageModels;
    }
    public static ImageModels resetInstance() {
        if (curImageModels != null) {
            curImageModels.clear();
        }
        else {
            curImageModels = new ImageModels();
        }
        return curImageModels;
    }
    public static ImageModels newInstance() {
        curImageModels = null;
        curImageModels = new ImageModels();
        return curImageModels;
    }

    public static void setReplaceIdSet(int[] idSet) {
        replaceIdSet = idSet;
    }

    public static int[] getReplaceIdSet() {
        return replaceIdSet;
    }

    /**
     * Returns the first model with this id, or null when none exists.
     */
    public ImageModel getById(int id) {
        for (int i=0; i<size(); i++) {
            ImageModel model = get(i);
            if (model.id == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Both ids must be present, because a missing one leaves its index at -1 and get(-1) throws.
     * Example: with ids [1, 2, 3], swap(1, 3) gives [3, 2, 1]. When idA equals idB, both indexes
     * match and the list is unchanged.
     */
    public void swap(int idA, int idB) {
        int indexA = -1, indexB = -1;
        for (int i=0; i<size(); i++) {
            ImageModel model = get(i);
            if (model.id == idA) {
                indexA = i;
            }
            if (model.id == idB) {
                indexB = i;
            }
            if (indexA != -1 && indexB != -1) {
                break;
            }
        }
        ImageModel swapModel = get(indexA);
        set(indexA, get(indexB));
        set(indexB, swapModel);
    }

    /**
     * Throws on an empty list, because it reads index -1.
     */
    public ImageModel last() {
        return get(size()-1);
    }

    /**
     * Has the same upsert behaviour as add(ImageModel) but appends through super.add directly.
     */
    public void replace(ImageModel model) {
        final ImageModel newModel = model;
        int i = findIndex(new modelCallback(){
            @Override
            public boolean callback(ImageModels.ImageModel model) {
                return model.id == newModel.id;
            }
        });
        if (i == -1) {
            super.add(model);
        }
        else {
            set(i, model);
        }
    }

    public ArrayList<ImageModel> filter(modelCallback callback) {
        ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();
        for (int i=0; i<size(); i++) {
            if (callback.callback(get(i))) {
                imageModels.add(get(i));
            }
        }
        return imageModels;
    }

    /**
     * Counts matches without building a list, so it returns the same number as
     * filter(callback).size().
     */
    public int filterNumber(modelCallback callback) {
        int number = 0;
        for (int i=0; i<size(); i++) {
            if (callback.callback(get(i))) {
                number++;
            }
        }
        return number;
    }

    // Adding an image whose id already exists replaces the existing entry
    @Override
    public boolean add(ImageModel model) {
        // Example: with ids [4, 8], adding id 8 overwrites index 1, while adding id 9 appends it.
        // The method returns true in both cases.
        final ImageModel newModel = model;
        int i = findIndex(new modelCallback(){
            @Override
            public boolean callback(ImageModel model) {
                return model.id == newModel.id;
            }
        });
        if (i == -1) {
            super.add(model);
        }
        else {
            set(i, model);
        }
        return true;
    }
    @Override
    public void add(int i, ImageModel model) {
        // When the id already exists, the position argument is ignored and the existing entry is
        // overwritten where it sits.
        final ImageModel newModel = model;
        int index = findIndex(new modelCallback(){
            @Override
            public boolean callback(ImageModel model) {
                return model.id == newModel.id;
            }
        });
        if (index == -1) {
            super.add(i, model);
        }
        else {
            set(index, model);
        }
    }

    /**
     * Returns the first matching index, or -1 on no match or an empty list.
     */
    public int findIndex(modelCallback callback) {
        int i=0;
        for (i=0; i<size(); i++) {
            if (callback.callback(get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The loop walks backwards so each removal leaves the indexes still to be checked unchanged.
     */
    public void remove(modelCallback callback) {
        for (int i=size()-1; i>=0; i--) {
            if (callback.callback(get(i))) {
                this.remove(i);
            }
        }
    }

}
