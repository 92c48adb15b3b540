package ddriver.qtec.com.ddiver.zip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ddriver.qtec.com.ddiver.manager.AppManager;

/**
 * Keeps the photos to upload as JPEG files in the app's cache directory.
 */
public class ZipManager {
	private static ZipManager mThis;

	public static synchronized ZipManager getInstance() {
		if (mThis == null) mThis = new ZipManager();
		return mThis;
	}

	private File getFile(String name) {
		return new File(AppManager.getInstance().getActivity().getCacheDir(), name);
	}

	/** Writes the photo as a JPEG file of the given name and returns it, or null on a write error. */
	public File compress(byte[] image, String name) {
		File file = getFile(name);
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			else out.write(image);
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public boolean delete(String name) {
		return name != null && getFile(name).delete();
	}
}
