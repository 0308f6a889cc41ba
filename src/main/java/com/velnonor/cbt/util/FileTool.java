/*
 * Keeps one log file at the fixed name playLogDataFilePath and picks its location on each call
 * from the current external storage state, so a file written while media is mounted is not seen by
 * a later call made while it is unmounted, and the reverse. appendWrite adds text, readFile
 * returns its non-comment lines and deleteFile removes it; appendWrite and deleteFile lock on the
 * class, readFile does not.
 */
package com.velnonor.cbt.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads, appends to and deletes a log file. The file sits under the external storage root when
 * media is mounted and under the app's private files otherwise (its name without the leading
 * slash, which a private file name may not hold).
 */
public class FileTool {

	/**
	 * The leading slash lets it be joined to the storage root; the private-file branches strip it
	 * with substring(1).
	 */
	public static final String playLogDataFilePath = "/ehi-prm-play-log-data.ehi-prm";

	/**
	 * 按行读取
	 * */
	public static List<String> readFile(Context context, String filePath) {
		// Any failure, including a missing file, is printed and the lines read so far are
		// returned, so callers get a possibly empty list rather than an exception.
		List<String> fileContentList = new ArrayList<String>();
		FileInputStream fis = null;
		BufferedReader br = null;
		String line = "";
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				fis = new FileInputStream(sdCardDir.getCanonicalPath()
						+ playLogDataFilePath);

				br = new BufferedReader(new InputStreamReader(fis));
				while (true) {
					line = br.readLine();
					// 文件是否已经结束
					if (line == null) {
						br.close();
						fis.close();
						break;
					}
					// 判断该行是否为注释（//）开始
					if (!StrUtil.isEmpty(line) && !line.startsWith("//")) {
						fileContentList.add(line);
					}
				}

			} else {
				fis = context.openFileInput(playLogDataFilePath.substring(1));
				br = new BufferedReader(new InputStreamReader(fis));
				while (true) {
					line = br.readLine();
					// 文件是否已经结束
					if (line == null) {
						br.close();
						fis.close();
						break;
					}
					// 判断该行是否为注释（//）开始
					if (!StrUtil.isEmpty(line) && !line.startsWith("//")) {
						fileContentList.add(line);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileContentList;
	}

	public synchronized static void appendWrite(Context context,
			String filePath, String content) {
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File sdCardDir = Environment.getExternalStorageDirectory();

				File targetFile = new File(sdCardDir.getCanonicalPath()
						+ playLogDataFilePath);
				RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
				try {
					// Seeking to the current length makes the write an append; the content goes in
					// as given with no line break, unlike the private branch where println adds
					// one, so readFile sees separate lines only if the caller ends each content
					// with a newline.
					raf.seek(targetFile.length());
					raf.write(content.getBytes());
				} finally {
					raf.close();
				}

			} else {
				FileOutputStream fos = context.openFileOutput(
						playLogDataFilePath.substring(1), Context.MODE_APPEND);
				PrintStream ps = new PrintStream(fos);
				ps.println(content);
				ps.flush();
				ps.close();
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static void deleteFile(Context context, String filePath) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				File targetFile = new File(sdCardDir.getCanonicalPath()
						+ playLogDataFilePath);
				targetFile.delete();
			} else {
				context.deleteFile(playLogDataFilePath.substring(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
