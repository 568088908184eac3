/*
 * Holds the picture folder's path and decodes a file into a Bitmap at full size, without scaling.
 */
package hsl.p2pipcam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * Where the app keeps its pictures, and their decoding.
 */
public class FileHelper {
	/**
	 * Downloaded pictures, in the app's folder of the external storage.
	 */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/hsl.cam360/files/image/";

	/**
	 * Returns the picture in that file, or null when there is none.
	 */
	public static Bitmap decodeImage(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
