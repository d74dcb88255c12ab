/*
 * Builds upload paths and file names, resolves and creates the app's storage folders, saves and
 * shrinks bitmaps, and deletes files or measures folder sizes. Most folder lookups go through
 * resolveDirectory, which picks the external cache when external storage is mounted and the
 * internal cache otherwise. It then creates the folder with ensureDirectory and yields an empty
 * string if that fails. The share-image path chains decodeSampledBitmap, compressBitmap,
 * saveBitmap and getExistingImagePath, so its output always lands in the cache folder as
 * shareicon.jpg.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.usuallyModel.DLPlistSkuModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils2 {
	
	/**
	 *     
	 * 文件名，保持生成的文件名形式，以日期命名
	 * 格式：yyyyMMddrandomTime_and+文件后缀
	 *        
	 * @param orignName 原文件名
	 */
	public static String generateFileName(String orignName) {
		// An empty or null name yields an empty string and no random part is drawn.
		if (TextUtils.isEmpty(orignName))
			return "";
		String fileName = "";
		int random;
		long timeTicket;
		String type;
		// Math.random() lies in [0, 1), so the value falls in [1000, 10000) and truncates to a
		// four-digit number from 1000 to 9999.
		random = (int) ((Math.random() * 9.0 + 1.0) * 1000.0);
		timeTicket = System.currentTimeMillis();
		int index = orignName.lastIndexOf(".");
		// The suffix keeps its dot, so "a.png" gives ".png" and a name with no dot gives no
		// suffix; the result looks like yyyyMMdd + four digits + epoch millis + "_and.png".
		type = index < 0 ? "" : orignName.substring(index);
		fileName = getTodayCompact() + random + timeTicket + "_and" + type;
		return fileName;
	}


	/**
	 * 图片上传服务器的路径
	 *
	 * @param isThumbnail 是否是缩略图
	 * @param friendType  动态类型（0：post，1：reply）
	 */
	public static String buildFacePath(boolean isThumbnail, String fileName, int friendType) {
		// Only types 0 and 1 map to a folder; any other value returns an empty path.
		if (friendType == 0) {
			if (!isThumbnail) {
				return "mobile/face/post/" + getDatePath() + "/" + fileName;
			} else {
				return "mobile/face/post/" + getDatePath() + "/thumb/" + fileName;
			}
		} else if (friendType == 1) {
			if (!isThumbnail) {
				return "mobile/face/reply/" + getDatePath() + "/" + fileName;
			} else {
				return "mobile/face/reply/" + getDatePath() + "/thumb/" + fileName;
			}
		} else {
			return "";
		}
	}

	public static String buildTikuPath(boolean isThumbnail, String fileName) {
		// Uses the compact yyyyMMdd form, unlike the slash-separated yyyy/MM/dd folders of
		// buildFacePath.
		String dateStr = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		if (!isThumbnail) {
			return "mobile/tiku/souti/" + dateStr + "/" + fileName;
		} else {
			return "mobile/tiku/souti/" + dateStr + "/thumb/" + fileName;
		}
	}

	public static String getDatePath() {
		String ret = "";
		Calendar calendar = Calendar.getInstance();
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, hence the +1; March gives "3", which the check below
		// pads to "03".
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (month.length() != 2) {
			month = "0" + month;
		}

		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if (day.length() != 2) {
			day = "0" + day;
		}

		ret = year + "/" + month + "/" + day;
		return ret;
	}

	public static String getTodayCompact() {
		String bkDate = "";
		Calendar calendar = Calendar.getInstance();

		String year = String.valueOf(calendar.get(Calendar.YEAR));

		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if (month.length() != 2)
			month = "0" + month;
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if (day.length() != 2)
			day = "0" + day;

		// Same padding as getDatePath but with no separators, e.g. year, "03" and "07" join into
		// yyyy0307.
		bkDate = year + month + day;
		return bkDate;
	}

	static void saveDefaultIcon() {
		// The launcher icon is written to the icon folder at JPEG quality 70 only when iconpic.jpg
		// is absent, so an existing file is never overwritten.
		File file = new File(getIconPath(), "iconpic.jpg");
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				Bitmap b = BitmapFactory.decodeResource(CommonUtils.getAppResources(), R.drawable.ic_launcher);
				fos = new FileOutputStream(file);
				if (b.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
					fos.flush();
					fos.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				AppUtils.closeQuietly(fos);
			}
		}
	}

	/**
	 * 按扩展名判断是否图片文件
	 */
	public static boolean isImageFile(String fileName) {
		// A null name is treated as empty and so is never an image; lowercasing with Locale.US
		// makes ".JPG" match.
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
	}

	public static String getIconPicPath() {
		File file = new File(getIconPath(), "iconpic.jpg");
		return file.getAbsolutePath();
	}

	public static String getIconPath() {
		String path;
		path = resolveDirectory("icon");
		return path;
	}

	/**
	 * 保存图片至本地cache目录下
	 *
	 * @param fileName 文件名
	 */
	public static void saveBitmap(Bitmap b, String fileName) {
		// Existing files are overwritten; only IOException is caught here, so other exceptions
		// reach the caller.
		File file = new File(getCachePath(), fileName);
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				if (file.createNewFile())
					LogUtil.info("gaokao", "文件创建成功！");
			}
			FileOutputStream fo = new FileOutputStream(file);
			fos = fo;
			b.compress(Bitmap.CompressFormat.JPEG, 70, fo);
			fos.flush();
		} catch (IOException e) {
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


    /**
     * 返回cache目录的下的图片
     */
    public static String getExistingImagePath(String iconpic) {

        // Returns null when external storage is not mounted, even if getCachePath fell back to the
        // internal cache.
        String imagePath = null;
        String sdCardExist = Environment.getExternalStorageState();

        if (sdCardExist.equals(Environment.MEDIA_MOUNTED)) {
            File icPicFile = new File(getCachePath(), iconpic);
            if (icPicFile.exists()) {
                LogUtil.info("图片的大小：","图片的大小："+icPicFile.length());
                imagePath = icPicFile.getAbsolutePath();
            } else {
                imagePath = null;
            }
        }

        return imagePath;

    }

    /**
     * 处理图片的宽度和质量，失败时返回原路径
     * @param path 图片路径
     * @param width 图片保存的长或者宽
     * @param quality 图片的质量kb
     */
    public static String  prepareShareImage(String path, int width, int height,   int quality) {
        // Any Throwable leaves the original path as the result; after a successful save, the
        // result is whatever getExistingImagePath reports for the cache copy.
        String imagePath = path;
        try {
            Bitmap bitmap =decodeSampledBitmap(path, width);
            saveBitmap(compressBitmap(bitmap, quality), "shareicon.jpg");
            imagePath = getExistingImagePath("shareicon.jpg");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return imagePath;
    }


    /**
     * 压缩图片品质
     */
    public  static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        int options = 100;//压缩的品质
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // The first pass at quality 100 only measures the size; each loop pass then re-encodes at
        // a lower quality, dropping by 10 each time, until the JPEG is at most maxSize KB.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > maxSize) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }


	/**
	 * 压缩图片宽度
	 * @param imagePath 图片路径
	 * @param prefWidth 保存图片的宽度
	 */
	public static Bitmap decodeSampledBitmap(String imagePath, float prefWidth) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions and returns no pixels; the second decode
			// below loads the real bitmap.
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
			int outWidth = opts.outWidth;
			int outHeight = opts.outHeight;
			// The ratio uses the longer side, e.g. 4000x3000 with prefWidth 800 gives 4000/800 =
			// 5.
			if (outWidth > outHeight) {
				opts.inSampleSize = (int) (outWidth / prefWidth);
			} else {
				opts.inSampleSize = (int) (outHeight / prefWidth);
			}
			// An image smaller than prefWidth gives a ratio below 1, which truncates to 0 and is
			// raised to 1 so the image loads at full size.
			if (opts.inSampleSize <= 0) {
				opts.inSampleSize = 1;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
		}catch (Error e){
            e.printStackTrace();
        }
		return bitmap;
	}

	/**
	 * 返回数据缓存路径
	 */
	public static String getCachePath() {
		String dataCachePath;
		dataCachePath = resolveDirectory("cache");
		return dataCachePath;
	}

	/**
	 * 解析路径
	 *
	 * @param dirName 文件夹名
	 * @return 数据缓存路径
	 */
	private static String resolveDirectory(String dirName) {
		String dir;
		// Each folder name is resolved the same way, so "cache", "icon" and "temp" end up under
		// one cache root.
		if (isExternalStorageMounted()) {
			// 外存路径
			dir = getExternalCachePath(dirName);
		} else {
			// 内存路径
			dir = getInternalCachePath(dirName);
		}
		return dir;
	}

	/**
	 * 返回外存cache文件夹路径
	 */
	private static String getExternalCachePath(String dirName) {
		File file = GKApplication.getInstance().getExternalCacheDir();
		// getExternalCacheDir can return null, in which case the internal cache root is used
		// instead.
		if (null == file) {
			file = GKApplication.getInstance().getCacheDir();
		}
		String path = file.getAbsolutePath();
		String cachePath = path + File.separator + dirName + File.separator;
		return ensureDirectory(cachePath) ? cachePath : "";
	}

	/**
	 * 判断外存是否已经挂载
	 *
	 * @return true, 已经挂载；false，未挂载。
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 确保目录存在，若不存在，则创建目录
	 */
	private static boolean ensureDirectory(String name) {
		File file = new File(name);
		// An existing directory counts as success; otherwise mkdirs decides, so a plain file with
		// that name gives false.
		return file != null && (file.exists() && file.isDirectory()) ? true : file.mkdirs();
	}

	/**
	 * 删除某个文件
	 */
	public static void deleteRecursively(File file) {
		if (null == file)
			return;
		try {
			// Children are removed first so that the directory can be deleted once it is empty.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (null != files) {
					for (File child : files) {
						deleteRecursively(child);
					}
				}
			}
			if (!file.isDirectory()) {
				if (file.delete()) {
					LogUtil.info("gaokao", "文件删除成功！");
				}
			} else {
				// A directory is removed only if every child went away; one leftover file keeps it
				// and its parents.
				if (file.listFiles().length == 0) {
					if (file.delete()) {
						LogUtil.info("gaokao", "文件删除成功！");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回temp路径
	 */
	public static String getTempPath() {
		String tmpPath;
		tmpPath = resolveDirectory("temp");
		return tmpPath;
	}

	/**
	 * 返回内存cache文件路径
	 */
	public static String getInternalCachePath(String dirName) {
		String path = GKApplication.getInstance().getCacheDir().getAbsolutePath();
		String cachePath = path + File.separator + dirName + File.separator;
        LogUtil.debug("cachepath getDataCache", cachePath);
        return ensureDirectory(cachePath) ? cachePath : "";
    }

	/**
	 * 获取文件夹大小
	 */
	public static long getDirectorySize(File file) {
		long size = 0;
		try {
			// 遍历目录下的文件
			File[] fileList = file.listFiles();
			// listFiles returns null for a non-directory or an unreadable one, which then adds
			// nothing.
			if (null != fileList) {
				for (File f : fileList) {
					if (f.isDirectory()) {
						size += getDirectorySize(f);
					} else {
						// 获取文件大小
						size += f.length();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception discards the whole total for this level, not just the failing entry.
			size = 0;
		}
		return size;
	}

	/**
	 * 获取缓存的数据大小
	 */
	public static String getCacheSizeText(Context context) {
		String result = "0";
		try {
			File filesDir = new File(context.getCacheDir().getPath());

			// Sums three roots: the internal cache, the "cache" folder under the external cache,
			// and the gaokao folder on external storage.
			long cacheSize =
                    getDirectorySize(filesDir) + getDirectorySize( new File(context.getExternalCacheDir(), "cache")) +
                            getDirectorySize(new File(Environment.getExternalStorageDirectory(), "gaokao"));
			result = formatSize(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 转换文件大小
	 */
	private static String formatSize(double size) {
		String fileSizeString = "";
		double kiloByte = size / 1024;
		// Below 1024 bytes the raw double is printed, so 512 bytes reads "512.0Byte".
		if (kiloByte < 1) {
			fileSizeString = size + "Byte";
			return fileSizeString;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Each unit rounds half-up to two places, e.g. 1536 bytes is 1.5 KB and reads
			// "1.50KB".
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			fileSizeString = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
			return fileSizeString;
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			fileSizeString = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
			return fileSizeString;
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			fileSizeString = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
			return fileSizeString;
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		fileSizeString = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString() + "TB";
		return fileSizeString;
	}

    /**  *发送广播通知文件更新     * @param broadcastFile    广播文件     */
    public static void scanMediaFile(File broadcastFile){
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to index the
        // given file.
        Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri =Uri.fromFile(broadcastFile);
        intent.setData(uri);
        GKApplication.getInstance().sendBroadcast(intent);
    }


	public static String getGaokaoDirectory() {
		String uaTempDir = null;
		// Returns null when storage is not mounted or the folder cannot be created; a valid result
		// ends with a separator.
		if (isExternalStorageMounted()) {
			String tmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gaokao" + File.separator;
			if (ensureDirectory(tmpDir)) {
				uaTempDir = tmpDir;
			}
		}
		return uaTempDir;
	}


	public static void deleteFileByPath(String filePath) {
		// Empty or null paths are ignored.
		if (TextUtils.isEmpty(filePath))
			return;
		File file = new File(filePath);
		deleteFile(file);
	}

	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Deletes a single entry only; a non-empty directory is left in place.
		if (file.delete()) {
			LogUtil.info("gaokao", "文件删除成功！");
		}
	}


	/**
	 * 返回fm的存储路径
	 */
	public static String getGkbFmPath() {
		// Not created here and has no trailing separator, unlike getLessonPath below.
		return Environment.getExternalStorageDirectory() + "/gkb_fm/fm";
	}

	/**
	 * 返回公开课下载路径
	 */
	public static String getLessonPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/hwl/gkb/lesson/";
	}


	/**
	 * 删除已缓存的文件
	 */
	public static void deleteLessonFiles(List<DLPlistSkuModel> lstDataSet) {
		// Deletes each model's lesson_dl_path; entries with empty paths are skipped by
		// deleteFileByPath.
		if (!AppUtils.isCollectionEmpty(lstDataSet)) {
			for (DLPlistSkuModel model : lstDataSet) {
				deleteFileByPath(model.lesson_dl_path);
			}
		}
	}


    /**
     * 文件是否存在
     */
    public static boolean isExistingPath(String lessonPath) {
        // Empty or null paths count as missing.
        return !TextUtils.isEmpty(lessonPath) && fileExists(new File(lessonPath));
    }

    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }

}
