/*
 * Keeps app-wide album state in static fields: one list of Album per photo source, plus the
 * current selection. Each reset method clears one list and leaves curAlbum alone, so curAlbum may
 * still point at an album from a cleared list. setAlbum maps a source name to its list and picks
 * the entry at index, and Photo carries one image's paths, size and orientation.
 */
package com.velnetia.printage.models;

import java.util.ArrayList;

public class AlbumModel {

    public static ArrayList<Album> albumArray = new ArrayList<Album>();
    public static ArrayList<Album> picasaArray = new ArrayList<Album>();
    public static ArrayList<Album> fbArray = new ArrayList<Album>();
    public static ArrayList<Album> igArray = new ArrayList<Album>();
    public static ArrayList<Album> publicArray = new ArrayList<Album>();
    /**
     * Starts as an empty Album but becomes null after setAlbum(-1), so readers must check for
     * null.
     */
    public static Album curAlbum = new Album();
    public static int curAlbumIndex = 0;
    public static String curAlbumType = "Camera"; /*Camera,Selected,Facebook,Google,Instagram,Public*/
    public static String focusAlbumType = "Camera";

    public static void resetAlbum(){
        albumArray.clear();
    }
    public static void resetAlbumPicasa(){
        picasaArray.clear();
    }
    public static void resetAlbumFB(){
        fbArray.clear();
    }
    public static void resetAlbumIG(){
        igArray.clear();
    }
    public static void resetAlbumPublic(){
        publicArray.clear();
    }
    /**
     * Index -1 selects "Selected" with no album and returns true. Otherwise curAlbumType and
     * curAlbumIndex are set even when the result is false, and curAlbum keeps its previous value
     * for an unknown type or an index past the end, e.g. ("Google", 3) with two picasa albums. A
     * null albumType throws from the string switch, and an index below -1 throws from
     * ArrayList.get.
     */
    public static boolean setAlbum(String albumType, int index){
        /* Album Type */
        boolean valid = true;
        if(-1 == index){
            curAlbumType = "Selected";
            curAlbum = null;
        }else{
            curAlbumType = albumType;
            // Each case reads the list for its source: Camera uses albumArray, Google picasaArray,
            // Facebook fbArray, Instagram igArray and Public publicArray.
            switch (albumType) {
                case "Camera":
                    if (index < albumArray.size()) {
                        AlbumModel.curAlbum = albumArray.get(index);
                    } else {
                        valid = false;
                    }
                    break;
                case "Google":
                    if (index < picasaArray.size()) {
                        AlbumModel.curAlbum = picasaArray.get(index);
                    } else {
                        valid = false;
                    }
                    break;
                case "Facebook":
                    if (index < fbArray.size()) {
                        AlbumModel.curAlbum = fbArray.get(index);
                    } else {
                        valid = false;
                    }
                    break;
                case "Instagram":
                    if (index < igArray.size()) {
                        AlbumModel.curAlbum = igArray.get(index);
                    } else {
                        valid = false;
                    }
                    break;
                case "Public":
                    if (index < publicArray.size()) {
                        AlbumModel.curAlbum = publicArray.get(index);
                    } else {
                        valid = false;
                    }
                    break;
                default:
                    valid = false;
                    break;
            }
        }
        curAlbumIndex = index;
        return valid;
    }

    public static class Album {
        public String albumName;
        public String albumNameUnique;
        public String albumThumbnail;
        public String bucketID;
        public int albumThumbOrientation;
        public boolean valid;
        public int uriIndex;
        public int albumSize;
        public String albumThumbnailMini;
        public int albumThumbOrientationMini;
        public int position = 0;
        public ArrayList<Photo> preLoadList = new ArrayList<Photo>();
        public boolean preLoadListDone = false;
        public int preLoadNum = 0;
        public String googlePagination = "";
    }
    public static class Photo {
        public String fullPath;
        public String thumbPath;
        public int width;
        public int height;
        public int orientation;
        public int thumbOrientation;
        public boolean valid;
        public String title = "";
        public String subtitle = "";
        public boolean isPublic = false;

        /**
         * title and subtitle stay empty and isPublic stays false unless they are set after
         * construction.
         */
        public Photo(String fullPath, String thumbPath, int width, int height, int orientation, int thumbOrientation, boolean valid) {
            this.fullPath = fullPath;
            this.thumbPath = thumbPath;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.thumbOrientation = thumbOrientation;
            this.valid = valid;
        }
    }
}
