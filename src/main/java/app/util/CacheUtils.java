/*
 * Helpers for the app's files directory and network fetches: downloading a URL into a file,
 * loading cached files as bitmaps, clearing the cache folder, reading a URL as text and finding
 * the API version folder, plus picking a last known location. Paths are built as the files
 * directory plus "/" plus a relative name, and ensureCacheDir returns the "cache/" prefix that
 * downloadFile takes as subDir, so a downloaded name can later be passed to fileExists or
 * loadBitmap. Only fetchText uses the stored context; the other methods are static and take a
 * context argument.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

public class CacheUtils {

	private Context context;

	public CacheUtils(Context ctx) {
		context = ctx;
	}
	
	public static Location getBestLocation(Context ctx, LocationManager locationManager) {
		String bestProvider;
		boolean isGPSEnabled, isNetworkEnabled;

		// Preference to GPS location
		if (locationManager == null) {
			locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		}
		
		if (locationManager == null) {
			return null;
		}

		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// GPS is preferred when enabled, else network; the result is that provider's last known
		// fix, which can be null, and null also comes back when neither provider is on.
		if (isNetworkEnabled || isGPSEnabled) {

			if (!isGPSEnabled) {
				bestProvider = LocationManager.NETWORK_PROVIDER;
			} else
				bestProvider = LocationManager.GPS_PROVIDER;

			return locationManager.getLastKnownLocation(bestProvider);
		}

		return null;
	}

	public static boolean downloadFile(Context context, String strUrl, String subDir) {

		// Set while the file is being written, so a broken download leaves no partial file that
		// later loads would take as cached.
		File partial = null;
		try {
			URL url = new URL(strUrl);

			// The name is the URL-decoded text after the last slash, so a URL ending in
			// /img/a%20b.png with subDir "cache/" writes cache/a b.png under the files directory;
			// subDir must end with a separator because it is joined directly to the name.
			String filename = URLDecoder.decode(strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.length()));

			File target = new File(context.getFilesDir() + "/" + subDir + filename);
			// Decoding can turn %2F or %2E%2E into path parts, so the decoded name is checked here
			// before any file is opened.
			if (!isPlainFileName(filename) || !isInsideDir(context.getFilesDir(), target)) {
				Log.w(AppConfig.TAG.getValue(), "Invalid file name in " + strUrl);
				return false;
			}

			BufferedInputStream in = new BufferedInputStream(url.openConnection().getInputStream(), 8192);
			FileOutputStream out = new FileOutputStream(target);
			partial = target;

			byte[] data = new byte[4096];
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}

			out.flush();
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.w(AppConfig.TAG.getValue(), "Error while retrieving bitmap from " + strUrl + ": " + e.toString());
			if (partial != null) {
				partial.delete();
			}
		}
		
		return false;
	}

	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	private static boolean isInsideDir(File baseDir, File target) throws java.io.IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as files2 from passing as inside files by
		// prefix alone.
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	public static String ensureCacheDir(Context context) {
		File file = new File(context.getFilesDir() + "/cache");
		
		if (!file.isDirectory())
			file.mkdir();
		
		return "cache/";
	}

	public static boolean deleteRecursive(File fileOrDirectory) {
		
		try {
			// Children are deleted depth first and the first failed child stops the walk; a null
			// argument reaches delete, throws, and ends as false.
			if (fileOrDirectory != null && fileOrDirectory.isDirectory())
				for (String child : fileOrDirectory.list())
					if (!deleteRecursive(new File(fileOrDirectory, child)))
						return false;

			return fileOrDirectory.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public static boolean fileExists(String filename, Context context) {
		return new File(context.getFilesDir() + "/" + filename).exists();
	}

	public static Bitmap loadBitmap(String source, Context context) {
		
		try (FileInputStream in = new FileInputStream(context.getFilesDir() + "/" + source)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError f) {
			Log.e(AppConfig.TAG.getValue(), "OUTOFMEMORY - LOADING:" + source);
		}
		
		return null;
	}

	public static void clearCachedImages(Context context) {
		Log.d(AppConfig.TAG.getValue(), ">CLEARED CACHED IMAGES<");

		File dir = new File(context.getFilesDir() + "/cache");

		if (!dir.isDirectory())
			dir.mkdir();

		// Only direct entries are deleted, and File.delete fails on a non-empty subdirectory, so
		// nested folders with content remain.
		for (File child : dir.listFiles())
			child.delete();
	}

	public String fetchText(String source) {
		
		try {
			URL url = new URL(source);

			URLConnection ucon = url.openConnection();
			BufferedInputStream in = new BufferedInputStream(ucon.getInputStream(), 8192);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			byte[] data = new byte[4096];
			int count;
			while ((count = in.read(data)) != -1) {
				buffer.write(data, 0, count);
			}

			buffer.flush();
			buffer.close();
			in.close();

			// Decodes the bytes with the platform default charset; any failure, network errors
			// included, yields null.
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public String findApiVersionDir(Context context) {
		String[] files = context.getFilesDir().list();
		String apiSubdir;
		for (int i = 0; i < files.length; i++) {
			// Matches six underscore-terminated groups of 2 to 4 digits followed by the lowercased
			// API version, for example 10_20_30_40_50_60_ plus that version; the first match in
			// list order is returned.
			apiSubdir = "^([0-9]{2,4}_){6}(" + AppConfig.APIVERSION.getValue().toLowerCase() + ")$";
			if (files[i].matches(apiSubdir))
				return files[i];
		}
		
		return null;
	}

}
