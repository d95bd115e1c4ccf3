/*
 * Keeps downloaded, uploaded and saved files on device storage and finds them again by bare file
 * name. At class load it fixes a search list made of the app's external cache folder, when storage
 * is mounted, followed by its internal files folder. Each write instead goes to whichever of the
 * two has more than 10 MB free, external first. loadFile returns a cached copy or downloads and
 * stores one, uploadFile sends a file and keeps a copy under the server's name, and saveFile
 * rewrites a text file on a background thread; getExtSDCardPath separately lists SD card mount
 * points from the mount command.
 */
package com.velroto.moa.util.file;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.MyApp;
import com.velroto.moa.util.http.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCacheUtil {
	/**
	 * Subfolder name passed to getExternalFilesDir, so external cache files land in a folder of
	 * this name under the app-specific external files folder.
	 */
	private static String external_file_dir = "moa_cache_fle";
	// 文件质量
	private static int FILE_COMPRESS_QUALITY = 90;
	private static List<File> cacheFleList;
	static {
		// Built once, so if external storage is mounted only later, its folder is not searched by
		// findFileInCache until the process restarts.
		cacheFleList = getCacheFieDir();
	}

	/**
	 * Runs the shell mount command and reads each output line. A line is dropped if it contains
	 * any of the excluded words; otherwise, if it mentions fat, fuse or ntfs, its second
	 * space-separated column is kept when that column contains "sd" and is not already listed.
	 * Matching is by substring, so "sys" also rejects any line mentioning "system". For the line
	 * "dev /mnt/sdext vfat rw" the result gains "/mnt/sdext". Errors are printed and whatever was
	 * collected so far is returned, and the process is destroyed in every case.
	 */
	public static List<String> getExtSDCardPath() {
		List<String> lResult = new ArrayList<String>();
		Process proc = null;
		BufferedReader br = null;
		try {
			Runtime rt = Runtime.getRuntime();
			proc = rt.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;
				if (line.contains("media"))
					continue;
				if (line.contains("system"))
					continue;
				if (line.contains("cache"))
					continue;
				if (line.contains("sys"))
					continue;
				if (line.contains("data"))
					continue;
				if (line.contains("tmpfs"))
					continue;
				if (line.contains("shell"))
					continue;
				if (line.contains("root"))
					continue;
				if (line.contains("acct"))
					continue;
				if (line.contains("proc"))
					continue;
				if (line.contains("misc"))
					continue;
				if (line.contains("obb"))
					continue;
				if (line.contains("fat") || line.contains("fuse") || line.contains("ntfs")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						String element = columns[1];
						if (element != null && !lResult.contains(element) && element.contains("sd"))
							lResult.add(columns[1]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (proc != null) {
				proc.destroy();
			}
		}
		return lResult;
	}

	/**
	 * @param loadedImage
	 * @param file_name
	 *            图片不存在，异步缓存
	 */
	private static void asyncCacheFile(final Bitmap loadedImage, final String file_name) {
		// Runs on a new thread and returns at once: the caller gets no result or error, and the
		// file may not exist yet.
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncCacheFile(loadedImage, file_name);
			}
		}).start();
	}

	/**
	 * @param loadedImage
	 * @param file_name
	 *            图片存在，同步缓存
	 */
	private static void syncCacheFile(Bitmap loadedImage, String file_name) {
		// 找出可用路径
		File cache_dir = getAvailableCacheFieDir();
		// When no folder has more than 10 MB free, the image is silently not cached.
		if (cache_dir == null) {
			return;
		}
		String cache_dir_path = cache_dir.getAbsolutePath();
		try {
			// Opening the stream replaces any existing cache file with the same name.
			File file = new File(cache_dir_path, file_name);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				loadedImage.compress(Bitmap.CompressFormat.PNG, FILE_COMPRESS_QUALITY, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param file
	 * @param file_name
	 *            图片文件存在，异步缓存
	 */

	private static void asyncCacheFile(final File file, final String file_name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncCacheFile(file, file_name);
			}
		}).start();
	}

	/**
	 * @param file
	 * @param file_name
	 *            图片文件存在，同步缓存
	 */
	private static void syncCacheFile(File file, String file_name) {

		// Copies the source file in 1444-byte chunks into the chosen cache folder; if the copy
		// fails, any partly written file stays in place, while the stream variant below deletes
		// its partial file.
		File cache_dir = getAvailableCacheFieDir();
		if (cache_dir == null) {
			return;
		}
		String cache_dir_path = cache_dir.getAbsolutePath();
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			File fileNew = new File(cache_dir_path, file_name);
			fos = new FileOutputStream(fileNew);
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1444];
			int length = 0;
			while ((length = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * @param file
	 * @param fis
	 *            图片文件存在，同步缓存
	 */
	private static void syncCacheFile(File file, InputStream fis) {
		// Returns without writing when no directory has room. The input stream is closed here in
		// every case, so callers must not reuse it.
		File cache_dir = getAvailableCacheFieDir();
		if (cache_dir == null) {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		FileOutputStream fos = null;
		try {

			// The target file comes from the caller; the folder lookup above only decides whether
			// there is enough space.
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1444];
			int length = 0;
			while ((length = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial download so that findFileInCache does not return a truncated
			// file.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * @param json
	 * @param file_name
	 *            异步保存文件
	 */

	public static void saveFile(final String json, final String file_name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The old copy is deleted first because lookups search the external folder before
				// the internal one, so a stale copy left in one folder could hide the new one
				// written to the other.
				String exist_path = findFileInCache(file_name);
				if (!CommonUtils.isEmpty(exist_path)) {
					File file = new File(exist_path);
					if (file.exists()) {
						file.delete();
					}
				}
				File cache_dir = getAvailableCacheFieDir();
				if (cache_dir == null) {
					return;
				}
				String cache_dir_path = cache_dir.getAbsolutePath();
				FileOutputStream fos = null;
				try {
					File file = new File(cache_dir_path, file_name);
					fos = new FileOutputStream(file);
					// The bytes use the platform default charset, and the write happens on the
					// background thread, so a read made right after saveFile returns may still
					// find no file.
					fos.write(json.getBytes());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	public static Map uploadFile(String url_str, File upload_file, String content_type) {
		Log.d("FileCacheUtil", "1111");
		Map<String, String> upload_file_map = new HashMap<String, String>();

		// An empty or null content type falls back to image/jpeg.
		if (CommonUtils.isEmpty(content_type)) {
			content_type = "image/jpeg";
		}
		String send_result = HttpUtil.uploadFile(url_str, upload_file, content_type);
		// An empty server reply yields an empty map, so the server_file_name key is absent.
		if (CommonUtils.isEmpty(send_result)) {
			return upload_file_map;
		}
		// The reply is parsed into a map and its ret_data entry is taken as the server's file
		// name, which is stored in the result even when it is empty.
		Map<String, String> resultmap = CommonUtils.handleMsg(send_result, Map.class);
		String server_file_name = resultmap.get("ret_data");

		upload_file_map.put("server_file_name", server_file_name);
		Log.d("FileCacheUtil", String.valueOf(server_file_name));
		if (CommonUtils.isEmpty(server_file_name)) {
			return upload_file_map;
		}
		// Both content types take the same path: the uploaded local file is copied in the
		// background into the cache under the last path segment of the server name, so a later
		// loadFile with that name is served locally.
		if ("audio/amr".equals(content_type)) {
			asyncCacheFile(upload_file, getFileName(server_file_name));
		} else {
			asyncCacheFile(upload_file, getFileName(server_file_name));
		}
		return upload_file_map;
	}

	// 修改文件的名称
	private static String renameFileName(File file, String newFileName) {
		File nowFile = new File(file.getAbsoluteFile(), newFileName);

		if (!nowFile.exists()) {
			try {
				nowFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		file.renameTo(nowFile);

		return file.getAbsolutePath() + File.separator + newFileName;
	}

	/**
	 * Returns the part after the last slash: "img/a/b.png" gives "b.png", a name without a slash
	 * comes back unchanged, and a trailing slash gives an empty string.
	 */
	public static String getFileName(String server_file_name) {
		int start = server_file_name.lastIndexOf("/");
		if (start > -1) {
			start++;
			return server_file_name.substring(start);
		}
		return server_file_name;
	}

	/**
	 * The external folder is added before the internal one, which fixes the lookup order used by
	 * findFileInCache.
	 */
	private static List<File> getCacheFieDir() {
		List<File> cacheFleList = new ArrayList<File>();
		if (externalMemoryAvailable()) {
			File file = MyApp.getContext().getExternalFilesDir(external_file_dir);
			cacheFleList.add(file);
		}

		File filesDir = MyApp.getContext().getFilesDir();
		cacheFleList.add(filesDir);

		return cacheFleList;
	}

	/**
	 * Sizes are in whole MB. External size is -1 when storage is not mounted, so that case falls
	 * through to the internal check, and null means neither side has more than 10 MB free.
	 */
	private static File getAvailableCacheFieDir() {
		if (getAvailableExternalMemorySize() > 10) {
			File file = MyApp.getContext().getExternalFilesDir(external_file_dir);
			return file;
		} else if (getAvailableInternalMemorySize() > 10) {
			return MyApp.getContext().getFilesDir();
		} else {
			return null;
		}
	}

	public static File loadFile(String url_path, String file_name) {
		// A cached copy is returned without any network access.
		if (cacheFleList != null) {
			String exist_path = findFileInCache(file_name);
			if (!CommonUtils.isEmpty(exist_path)) {
				return new File(exist_path);
			}
		}
		InputStream resultInputStream = HttpUtil.syncdownloadFile(url_path);
		if (resultInputStream != null) {
			// dir may be null when space is short; syncCacheFile then closes the stream without
			// writing, and the null check below keeps the name resolved without a folder from
			// being returned.
			File dir = getAvailableCacheFieDir();
			File file = new File(dir, file_name);
			syncCacheFile(file, resultInputStream);
			return dir != null && file.exists() ? file : null;
		} else {
			return null;
		}

	}

	public static String findFileInCache(String file_name) {
		if (file_name == null || file_name.trim().equals("")) {
			return null;
		}
		// The first folder that holds the name wins, so an external copy hides an internal one
		// with the same name.
		for (File file_dir : cacheFleList) {
			File file = new File(file_dir.getAbsoluteFile() + File.separator + file_name);
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/* 返回内部存储可用空间 MB */
	private static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block count times block size gives bytes, truncated to MB: 2,621,440 blocks of 4096
		// bytes give 10,737,418,240 bytes, which is 10240 MB. The product is a long, so large
		// volumes do not overflow.
		return availableBlocks * blockSize / 1024 / 1024;
	}

	/* 返回内部存储总空间 MB */
	private static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize / 1024 / 1024;
	}

	// 外部存储是否可用
	private static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			// Measures the volume that holds the app's external cache folder, the same folder
			// getAvailableCacheFieDir writes to.
			File mfile = MyApp.getContext().getExternalFilesDir(external_file_dir);
			StatFs stat = new StatFs(mfile.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize / 1024 / 1024;
		} else {
			return -1;// 表明外置存储不可用
		}
	}

	private static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			// Unlike the available-size method, this measures the root of external storage rather
			// than the app folder.
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize / 1024 / 1024;
		} else {
			return -1;// 表明外置存储不可用
		}
	}
}
