/*
 * Static helpers for the upgrade path: numeric version comparison, building request packets and
 * writing data packets in the header layout below, package counts and temporary-file size, MD5
 * checks of a finished file, and progress reports. Header fields are big-endian, the ByteBuffer
 * default, which is also how Authenticate decodes them.
 */
package com.calvidor.mhub.virtual.upgrade.utils;

import com.calvidor.commonupgrade.DownLoader;
import com.calvidor.commonupgrade.DownloadProgressListener;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 升级工具类。
 * 包头 22 字节（DownLoader.HEAD_INFORMATIOM_SIZE）：0~1 包类型，2~5 数据长度，6~9 版本（请求）或包序号（数据包），
 * 10~19 保留，20 错误码，21 是否最后一包；包头后为数据。
 */
public class UpdateUtils {
	private static final String TAG = "UpdateUtils";
	/**
	 * Header offsets of the 4-byte data length and the 4-byte version field.
	 */
	private static final int DATA_LEN_INDEX = 2;
	private static final int VERSION_INDEX = 6;

	/**
	 * 按“.”分段逐段以数字比较版本，缺少的段按 0 计
	 * @return 大于0：第一个版本较新；0：相同；小于0：第二个较新
	 */
	public static int compareVersion(String version1, String version2) {
		String[] a = version1 == null ? new String[0] : version1.trim().split("\\.");
		String[] b = version2 == null ? new String[0] : version2.trim().split("\\.");
		// Missing parts count as 0, so 1.2 equals 1.2.0. Parts compare as numbers, so 1.10 is
		// newer than 1.9 because 10 > 9.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long diff = versionPart(a, i) - versionPart(b, i);
			if (diff != 0) {
				return diff > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * 同 compareVersion，版本号前的“v”或“V”忽略
	 */
	public static int compareVersion2(String version1, String version2) {
		return compareVersion(stripV(version1), stripV(version2));
	}

	private static String stripV(String version) {
		// A leading v is removed only after trimming, e.g. " V3.1" becomes 3.1; any other string
		// passes through unchanged.
		return version != null && version.trim().matches("[vV].*") ? version.trim().substring(1) : version;
	}

	/** 一段版本号开头的数字，无数字为 0 */
	private static long versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Keeps the leading digits of a part, so 3beta gives 3 and beta gives 0. A digit run too
		// long for a long makes parseLong throw NumberFormatException.
		String digits = parts[i].trim().replaceAll("^(\\d*).*$", "$1");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 升级文件是否已下载完整（大小与MD5都与升级信息一致）
	 */
	public static boolean checkDownloadFinish(UpgradeEntity upgradeInfo) {
		if (upgradeInfo == null || isNullOrEmpty(upgradeInfo.getFilePath())) {
			return false;
		}
		File file = new File(upgradeInfo.getFilePath());
		// The size check runs first, so the file is hashed only when its length already matches.
		return file.isFile() && file.length() == upgradeInfo.getFileSize() && checkFileMD5(upgradeInfo, file);
	}

	/**
	 * 文件分包的个数，每包最多 DownLoader.PACKAGE_SIZE 字节数据，至少一包
	 */
	public static long getPackageCountFromRealityFiles(long fileSize) {
		// Ceiling division with a floor of one: with package size P, a file of P+1 bytes needs 2
		// packages, and an empty file still counts as 1.
		return Math.max(1, (fileSize + DownLoader.PACKAGE_SIZE - 1) / DownLoader.PACKAGE_SIZE);
	}

	/**
	 * 临时文件（含每包包头）的总大小
	 */
	public static long getTmplSize(long fileSize) {
		// Each package adds one header, e.g. a 1000-byte file in a single package gives 1000 + 22
		// = 1022.
		return fileSize + DownLoader.HEAD_INFORMATIOM_SIZE * getPackageCountFromRealityFiles(fileSize);
	}

	/**
	 * 请求包：包头（包类型、数据长度、版本）+ UTF-8 的目标字符串
	 */
	public static byte[] getRequestFomatData(int packType, int version, String targetString) {
		byte[] data = (targetString == null ? "" : targetString).getBytes(Charset.forName("UTF-8"));
		ByteBuffer buffer = ByteBuffer.allocate(DownLoader.HEAD_INFORMATIOM_SIZE + data.length);
		// Absolute puts leave the position at 0, so it is moved past the header before the data is
		// appended, and header bytes not set here stay zero. For example, type 1, version 1 and
		// data abc give 25 bytes, with length 3 at offset 2.
		buffer.putShort(0, (short) packType);
		buffer.putInt(DATA_LEN_INDEX, data.length);
		buffer.putInt(VERSION_INDEX, version);
		buffer.position(DownLoader.HEAD_INFORMATIOM_SIZE);
		buffer.put(data);
		return buffer.array();
	}

	/**
	 * 把一包去掉包头后的数据写入文件，数据长度取自包头
	 */
	public static void writeFileData(byte[] buffer, FileOutputStream fos) throws IOException {
		int len = ByteBuffer.wrap(buffer).getInt(DATA_LEN_INDEX);
		// The length from the header is clamped between zero and the bytes present after the
		// header. A header claiming 5000 bytes in a packet carrying 4000 writes 4000, and a
		// negative length writes nothing.
		len = Math.max(0, Math.min(len, buffer.length - DownLoader.HEAD_INFORMATIOM_SIZE));
		fos.write(buffer, DownLoader.HEAD_INFORMATIOM_SIZE, len);
		fos.flush();
	}

	/**
	 * 文件的MD5与升级信息中的MD5是否一致（不区分大小写）
	 */
	public static boolean checkFileMD5(UpgradeEntity upgradeInfo, File file) {
		if (upgradeInfo == null || isNullOrEmpty(upgradeInfo.getMD5()) || file == null || !file.isFile()) {
			return false;
		}
		try {
			String md5 = fileMD5(file);
			Logcat.i(TAG, "file md5:" + md5 + " expected:" + upgradeInfo.getMD5());
			// fileMD5 yields lowercase hex, so the expected value is trimmed and compared ignoring
			// case. A missing expected value, a missing file or a read failure gives false.
			return md5.equalsIgnoreCase(upgradeInfo.getMD5().trim());
		} catch (IOException e) {
			Logcat.e(TAG, "checkFileMD5: " + e);
			return false;
		} catch (NoSuchAlgorithmException e) {
			Logcat.e(TAG, "checkFileMD5: " + e);
			return false;
		}
	}

	/**
	 * 文件的MD5(32位小写)
	 */
	public static String fileMD5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : digest.digest()) {
			md5.append(String.format("%02x", b & 0xff));
		}
		return md5.toString();
	}

	public static boolean deleteFile(File file) {
		// Returns false both when the file is absent and when deletion fails.
		return file != null && file.exists() && file.delete();
	}

	/**
	 * 按临时文件已接收的大小报告下载百分比；接收完后由 DownLoader 报告 100
	 */
	public static void refreshDownloadProgressBar(UpgradeEntity upgradeInfo, DownloadProgressListener listener) {
		if (upgradeInfo == null || listener == null) {
			return;
		}
		long total = getTmplSize(upgradeInfo.getFileSize());
		long received = upgradeInfo.getmTmpDownloadedSize();
		// The total includes every header. With a 1000-byte file in one package (total 1022), 511
		// received bytes report 50.0; at or beyond the total nothing is reported.
		if (received < total) {
			listener.getDownloadProgress(received * 100d / total);
		}
	}
}
