package com.velnetia.printage.libs;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.velnetia.printage.Main;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Util {
    /**
     * Arguments for one image query; the four-argument constructor leaves googlePhotoRecursive
     * false.
     */
    public static class customArgs {
        int uriIndex;
        String bucketID;
        int position;
        int updateNum;
        boolean googlePhotoRecursive = false;

        public customArgs(int uriIndex, String bucketID, int position, int updateNum) {
            this.uriIndex = uriIndex;
            this.bucketID = bucketID;
            this.position = position;
            this.updateNum = updateNum;
        }

        public customArgs(int uriIndex, String bucketID, int position, int updateNum, boolean googlePhotoRecursive) {
            this.uriIndex = uriIndex;
            this.bucketID = bucketID;
            this.position = position;
            this.updateNum = updateNum;
            this.googlePhotoRecursive = googlePhotoRecursive;
        }
    }

    public static class getImage extends AsyncTask<customArgs, Void, AlbumModel.Photo[]> {
        public interface AsyncResponse {
            void processFinish(AlbumModel.Photo[] photos);
        }

        /**
         * Must be set before the task finishes, since onPostExecute calls it without a null check.
         */
        public AsyncResponse delegate = null;

        @Override
        protected void onPostExecute(AlbumModel.Photo[] photos) {
            delegate.processFinish(photos);
        }

        // Throws any throwable without declaring it as checked
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Builds one Album per image bucket from the internal store and then the external store, so
     * the same bucket name can appear twice with different uriIndex values.
     */
    public static class getAlbum extends AsyncTask<Void, Void, ArrayList<AlbumModel.Album>> {
        public interface AsyncResponse {
            void processFinish(ArrayList<AlbumModel.Album> albums);
        }

        public AsyncResponse delegate = null;

        public getAlbum(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected ArrayList<AlbumModel.Album> doInBackground(Void... args) {
            String[] projection_albums = {Media.BUCKET_DISPLAY_NAME, Media.BUCKET_ID};
            String[] projection_photos = {Media._ID, Media.DATA, Media.WIDTH, Media.HEIGHT};
            Uri[] imageUriArray = {Media.INTERNAL_CONTENT_URI, Media.EXTERNAL_CONTENT_URI};
            Cursor cursorAlbums, cursorPhotos, cursorMiniThumbnail;
            ArrayList<AlbumModel.Album> albums = new ArrayList<>();
            String albumThumbnail = "";
            String albumThumbnailMiniPath = "";
            int albumThumbOrientation = 0;
            int albumThumbOrientationMini = 0;
            String albumName = "";
            String uniqueAlbumName = "";
            int imageHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so decoding fills outWidth/outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;

            for (int i = 0; i < imageUriArray.length; i++) {
                Uri imageUri = imageUriArray[i];
                // The "distinct" parameter asks the provider for one row per bucket instead of one
                // per image; the rows come back sorted by display name.
                cursorAlbums = Main.mContext.getContentResolver().query(imageUri.buildUpon().appendQueryParameter("distinct", "true").build(), projection_albums, null, null, Media.BUCKET_DISPLAY_NAME);
                if (cursorAlbums != null) {
                    cursorAlbums.moveToFirst();
                    while (!cursorAlbums.isAfterLast()) {
                        AlbumModel.Album album = new AlbumModel.Album();
                        albumName = cursorAlbums.getString(cursorAlbums.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                        String bucketId = cursorAlbums.getString(cursorAlbums.getColumnIndex(Media.BUCKET_ID));
                        // Newest photos come first, so the thumbnail is the most recent image in
                        // the bucket that yields a width.
                        cursorPhotos = Main.mContext.getContentResolver().query(imageUri, projection_photos, Media.BUCKET_ID + " = " + bucketId, null, Media.DATE_TAKEN + " DESC");
                        if (cursorPhotos != null) {
                            cursorPhotos.moveToFirst();
                            int imageWidth = 0;
                            // Stops at the first photo with a non-zero width; a failed bounds
                            // decode sets width to -1, which also ends the search and leaves the
                            // album invalid.
                            while (imageWidth == 0 && !cursorPhotos.isAfterLast()) {
                                albumThumbnail = cursorPhotos.getString(cursorPhotos.getColumnIndex(Media.DATA));
                                if (albumThumbnail != null) {
                                    // The folder part of the path tells apart buckets that share a
                                    // display name, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
                                    // "/sdcard/DCIM/Camera".
                                    int lastIndexOf = albumThumbnail.lastIndexOf("/");
                                    if (lastIndexOf < 0) {
                                        uniqueAlbumName = albumThumbnail;
                                    } else {
                                        uniqueAlbumName = albumThumbnail.substring(0, lastIndexOf);
                                    }
                                    imageWidth = cursorPhotos.getInt(cursorPhotos.getColumnIndex(Media.WIDTH));
                                    imageHeight = cursorPhotos.getInt(cursorPhotos.getColumnIndex(Media.HEIGHT));
                                    // The store can report 0 for dimensions, so they are read from
                                    // the file header instead.
                                    if (imageWidth == 0 || imageHeight == 0) {
                                        try {
                                            FileInputStream fis = new FileInputStream(new File(albumThumbnail));
                                            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
                                            imageWidth = options.outWidth;
                                            imageHeight = options.outHeight;
                                            fis.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Column 0 is Media._ID because it is first in
                                    // projection_photos; kind 1 is MINI_KIND.
                                    cursorMiniThumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(Main.mContext.getContentResolver(), cursorPhotos.getLong(0), 1, null);
                                    if (cursorMiniThumbnail != null) {
                                        if (cursorMiniThumbnail.getCount() > 0) {
                                            cursorMiniThumbnail.moveToFirst();
                                            albumThumbnailMiniPath = cursorMiniThumbnail.getString(cursorMiniThumbnail.getColumnIndex(Media.DATA));
                                        } else {
                                            albumThumbnailMiniPath = "";
                                        }
                                        cursorMiniThumbnail.close();
                                    } else {
                                        albumThumbnailMiniPath = "";
                                    }
                                    // 1 is the EXIF "normal" orientation and stays the value if no
                                    // reader sets another.
                                    albumThumbOrientation = 1;
                                    try {
                                        // The metadata-extractor library is tried only for paths
                                        // containing ".jpg" or ".jpeg", and only when
                                        // AppInfo.noMetaReader is off; everything else goes
                                        // straight to ExifInterface.
                                        if (!AppInfo.noMetaReader && (albumThumbnail.toLowerCase().contains(".jpg") || albumThumbnail.toLowerCase().contains(".jpeg"))) {
                                            try {
                                                Metadata metadata = ImageMetadataReader.readMetadata(new File(albumThumbnail));
                                                ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                                                try {
                                                    if (directory != null) {
                                                        albumThumbOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                                                    } else {
                                                        albumThumbOrientation = 0;
                                                    }
                                                } catch (MetadataException e) {
                                                    e.printStackTrace();
                                                    albumThumbOrientation = 0;
                                                }

                                            } catch (ImageProcessingException e) {
                                                e.printStackTrace();
                                                albumThumbOrientation = 0;
                                            } catch (Exception e) {
                                                ExifInterface exif = new ExifInterface(albumThumbnail);
                                                albumThumbOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                            }
                                        } else {
                                            ExifInterface exif = new ExifInterface(albumThumbnail);
                                            albumThumbOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        albumThumbOrientation = 1;
                                    } catch (Exception e) {
                                        albumThumbnail = "";
                                        albumThumbnailMiniPath = "";
                                        imageWidth = 0;
                                    }

                                    // EXIF orientation runs 1 to 8; a missing tag (0) or a larger
                                    // value becomes 1.
                                    if (albumThumbOrientation == 0 || albumThumbOrientation >= 9)
                                        albumThumbOrientation = 1;
                                    // Without a mini thumbnail the full image is used; its
                                    // orientation is kept only for the mirrored values 2, 4, 5 and
                                    // 7, and plain rotations become 1.
                                    if (albumThumbnailMiniPath.length() == 0) {
                                        if (albumThumbOrientation == 2 || albumThumbOrientation == 4 || albumThumbOrientation == 5 || albumThumbOrientation == 7) {
                                            albumThumbnailMiniPath = albumThumbnail;
                                            albumThumbOrientationMini = albumThumbOrientation;
                                        } else {
                                            albumThumbnailMiniPath = albumThumbnail;
                                            albumThumbOrientationMini = 1;
                                        }
                                    } else {
                                        try {
                                            albumThumbOrientationMini = new ExifInterface(albumThumbnailMiniPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                            // The mini thumbnail keeps only mirrored orientations;
                                            // 1, 3, 6 and 8 collapse to 1.
                                            if (albumThumbOrientationMini == 1 || albumThumbOrientationMini == 3 || albumThumbOrientationMini == 6 || albumThumbOrientationMini == 8)
                                                albumThumbOrientationMini = 1;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            albumThumbOrientationMini = 1;
                                        }
                                    }
                                    // A mini orientation of 0 or above 8 takes the main image's
                                    // orientation.
                                    if (albumThumbOrientationMini == 0 || albumThumbOrientationMini >= 9)
                                        albumThumbOrientationMini = albumThumbOrientation;
                                }
                                cursorPhotos.moveToNext();
                            }
                            album.uriIndex = i;
                            album.bucketID = bucketId;
                            // Counts every photo in the bucket, not just those scanned for a
                            // thumbnail.
                            album.albumSize = cursorPhotos.getCount();
                            album.albumName = albumName;
                            album.albumNameUnique = uniqueAlbumName;
                            album.albumThumbnail = albumThumbnail;
                            album.albumThumbOrientation = albumThumbOrientation;
                            album.albumThumbnailMini = albumThumbnailMiniPath;
                            album.albumThumbOrientationMini = albumThumbOrientationMini;
                            // An album is valid only when some photo gave a positive width.
                            album.valid = imageWidth > 0;
                            albums.add(album);
                            cursorPhotos.close();
                            cursorAlbums.moveToNext();
                        }
                    }
                    cursorAlbums.close();
                }
            }
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumModel.Album> result) {
            // Runs on the UI thread with the delegate passed to the constructor; it must not be
            // null.
            delegate.processFinish(result);
        }

    }

}
