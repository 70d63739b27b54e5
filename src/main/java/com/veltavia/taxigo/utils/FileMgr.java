/*
 * Builds and checks paths on external storage, and copies and deletes files. Each saved card owns
 * a folder taxigo/<id> under the storage root, holding audio.3gp and photo. Two temporary files,
 * audiorecordtest.3gp and photo, sit directly at the root, and clearTmpFiles removes them. The
 * getCur* and isCur* methods take the id from DataMgr's sCurCard, so they follow whichever card is
 * current; the other methods take the id or path as an argument. Folder deletion is recursive and
 * stops at the first failure.
 */
package com.veltavia.taxigo.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMgr {

	public static void clearTmpFiles() {
		String fileName = getAudioFilePathName();
		deleteFile(fileName);

		fileName = getPhotoPathName();
		deleteFile(fileName);
	}

	public static String getCurCardPath() {
		int cardId = DataMgr.getInstance().sCurCard.Id;

		String dstRootPathString = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Ends with a slash, unlike the folder path built in createFileDir.
		String dstPathName = dstRootPathString + "/" + "taxigo" + "/" + cardId
				+ "/";
		return dstPathName;
	}

	public static void createFileDir(int taxicardId) {
		String dstRootPathString = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String dstPathName = dstRootPathString + "/" + "taxigo" + "/" + taxicardId;

		File dstPathFile = new File(dstPathName);

		if (dstPathFile.exists() && dstPathFile.isDirectory()) {
			System.out.println("//目录存在");
		} else {
			System.out.println("//不存在");
			// mkdirs also creates the taxigo parent folder when it is missing.
			dstPathFile.mkdirs();
		}
	}

	public static String getCurDstAudioPathName() {
		int cardId = DataMgr.getInstance().sCurCard.Id;

		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String dstPathName = rootPath + "/taxigo/" + cardId + "/audio.3gp";
		return dstPathName;
	}

	public static String getCurDstPhotoPathName() {
		int cardId = DataMgr.getInstance().sCurCard.Id;

		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String dstPathName = rootPath + "/taxigo/" + cardId + "/photo";
		return dstPathName;
	}

	public static String getDstAudioPathName(int taxicardId) {
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String dstPathName = rootPath + "/taxigo/" + taxicardId + "/audio.3gp";
		return dstPathName;
	}

	public static String getDstPhotoPathName(int taxicardId) {
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		String dstPathName = rootPath + "/taxigo/" + taxicardId + "/photo";
		return dstPathName;
	}

	public static String getAudioFilePathName() {
		String
		audioFilePathName = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		audioFilePathName += "/audiorecordtest.3gp";
		return audioFilePathName;
	}

	public static String getPhotoPathName() {
		String photoFilePathName = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		photoFilePathName += "/photo";
		return photoFilePathName;
	}

	/**
	 * Copies in 1 KB chunks and overwrites dstStr; an IOException is logged and not rethrown.
	 * Both streams are closed either way.
	 */
	public static void copyFile(String srcStr, String dstStr) // 复制文件
	{
		try (FileInputStream fis = new FileInputStream(srcStr);
				FileOutputStream fos = new FileOutputStream(dstStr)) {
			byte[] cache = new byte[1024];
			int offset = 0;
			// read returns the number of bytes it filled, which can be below 1024 on the last
			// chunk, so only that many are written.
			while ((offset = fis.read(cache)) != -1) {
				fos.write(cache, 0, offset);
			}
			fos.flush();
		} catch (IOException e) {
			Log.e("", "文件没发现");
			e.printStackTrace();
		}
	}

	public static boolean isCurPhotoFileExist() {
		int cardId = DataMgr.getInstance().sCurCard.Id;
		File file = new File(getDstPhotoPathName(cardId));
		return file.exists();
	}

	public static boolean isCurAudioFileExist() {
		int cardId = DataMgr.getInstance().sCurCard.Id;
		File file = new File(getDstAudioPathName(cardId));
		return file.exists();
	}

	public static boolean isPhotoFileExist() {
		File file = new File(getPhotoPathName());
		return file.exists();
	}

	public static boolean isAudioFileExist() {
		File file = new File(getAudioFilePathName());
		return file.exists();
	}

	public static boolean isFileExist(String pathName) {
		// A null path counts as missing instead of throwing.
		if( pathName == null )
			return false;
		// 判断文件存不存在
		File file = new File(pathName);
		return file.exists();
	}

	public static boolean delete(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			System.out.println("删除文件失败：" + fileName + "文件不存在");
			return false;
		} else {
			// Dispatches on type: a plain file goes to deleteFile and a folder to deleteDirectory;
			// a missing path has already returned false.
			if (file.isFile())
				return deleteFile(fileName);
			else
				return deleteDirectory(fileName);
		}
	}

	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.isFile() && file.exists() && file.delete()) {
			System.out.println("删除单个文件" + fileName + "成功！");
			return true;
		} else {
			System.out.println("删除单个文件" + fileName + "失败！");
			return false;
		}
	}

	public static boolean deleteDirectory(String dir) {
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			System.out.println("删除目录失败" + dir + "目录不存在！");
			return false;
		}
		boolean flag = true;
		// 删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		// Deletes depth-first, files directly and subfolders by recursion, and breaks at the first
		// failure, which leaves the remaining entries and this folder in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
			// 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}

		if (!flag) {
			System.out.println("删除目录失败");
			return false;
		}

		// 删除当前目录
		if (dirFile.delete()) {
			System.out.println("删除目录" + dir + "成功！");
			return true;
		} else {
			System.out.println("删除目录" + dir + "失败！");
			return false;
		}
	}

}
