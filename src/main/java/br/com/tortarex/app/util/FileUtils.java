package br.com.tortarex.app.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app's pictures, under the shared Pictures folder; each is created when missing.
 */
public class FileUtils {

	/**
	 * Pictures/TortaRex, where the camera's photos go.
	 */
	public static File getTortaRexPicturesFolder() {
		return folder(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TortaRex"));
	}

	/**
	 * Pictures/TortaRex/Provador, where the provador's composites go.
	 */
	public static File getTortaRexSamplerFolder() {
		return folder(new File(getTortaRexPicturesFolder(), "Provador"));
	}

	private static File folder(File folder) {
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
