package com.velnetia.printage.models;

/**
 * Border margins cut from book page spreads, ordered left, right, top, bottom. The values are the
 * page clips ImagePreview gives these books.
 */
public class ClipInfo {
    public static class Clip {
        public int[] left;
        public int[] right;

        Clip(int[] left, int[] right) {
            this.left = left;
            this.right = right;
        }
    }

    // productIds 2 and 4
    public static Clip book2 = new Clip(new int[]{50, 0, 25, 25}, new int[]{0, 50, 25, 25});
    // productIds 3 and 6
    public static Clip book3 = new Clip(new int[]{50, 50, 25, 25}, new int[]{50, 50, 25, 25});
}
