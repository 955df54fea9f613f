package com.velnetia.printage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The device's media store, the host's part of a test: the images of the external volume in an
 * SQLite table (the columns the app reads), answering "distinct" queries as the provider does.
 * Other volumes and the thumbnails table answer nothing.
 */
public class DeviceMedia extends ContentProvider {

	SQLiteDatabase db;

	/** Registers the store under the "media" authority. */
	public static void install() {
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** Writes a w x h picture of one colour (JPEG, PNG or BMP by its name) as dir/album/name and adds it to the store. */
	public static File addPhoto(File dir, String album, String name, int w, int h, int rgb, long taken) throws IOException {
		File folder = new File(dir, album), f = new File(folder, name);
		folder.mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		v.put(MediaStore.Images.Media.WIDTH, w);
		v.put(MediaStore.Images.Media.HEIGHT, h);
		v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, width INTEGER, height INTEGER, datetaken INTEGER)");
		return true;
	}

	boolean images(Uri uri) {
		return uri.getPath().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (!images(uri)) return null;
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		q.setTables("images");
		q.setDistinct("true".equals(uri.getQueryParameter("distinct")));
		return q.query(db, projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return images(uri) ? Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values))) : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
