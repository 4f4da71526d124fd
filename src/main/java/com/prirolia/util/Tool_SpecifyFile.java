package com.prirolia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The camera's snapshots and recordings on external storage.
 */
public class Tool_SpecifyFile {

	private static ArrayList<String> files(String dir, String... ends) {
		ArrayList<String> list = new ArrayList<String>();
		// dir is appended directly to the storage path, so it must start with "/".
		File[] all = new File(Environment.getExternalStorageDirectory() + dir).listFiles();
		// listFiles gives null when the folder is missing or unreadable; the list is then empty.
		if (all != null)
			for (File f : all)
				for (String end : ends)
					if (f.isFile() && f.getName().toLowerCase().endsWith(end))
						list.add(f.getPath());
		return list;
	}

	/** Full paths of the pictures in the folder (relative to external storage). */
	public static ArrayList<String> getImagePathFromSD(String dir) {
		return files(dir, ".jpg", ".jpeg", ".png");
	}

	/** Full paths of the recordings in the folder (relative to external storage). */
	public static Vector<String> getVideoPathFromSD(String dir) {
		return new Vector<String>(files(dir, ".h264"));
	}

	/** The picture at the path, or null when it can't be read. */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static boolean deleteFile(String path) {
		// False when nothing was deleted, including when the file is missing.
		return new File(path).delete();
	}
}
