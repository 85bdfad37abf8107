/*
 * Classifies file names by extension and formats byte counts as text; PIC_FILE_TEMP fixes where a
 * taken photo is written.
 */
package org.team.logic;

import android.os.Environment;

import java.text.DecimalFormat;

public class FileLogic {

	/** The file the camera writes a taken photo to. */
	public static final String PIC_FILE_TEMP = Environment.getExternalStorageDirectory().getPath()
			+ "/riguankong/temp/pic_temp.jpg";

	/** 0 doc, 1 xls, 2 ppt, 3 pdf, 4 any other file, by the name's extension. */
	public int getFileType(String name) {
		// Case is ignored, so "A.PDF" gives 3; null is treated as an empty name and gives 4.
		String s = name == null ? "" : name.toLowerCase();
		if (s.endsWith(".doc") || s.endsWith(".docx")) {
			return 0;
		} else if (s.endsWith(".xls") || s.endsWith(".xlsx")) {
			return 1;
		} else if (s.endsWith(".ppt") || s.endsWith(".pptx")) {
			return 2;
		} else if (s.endsWith(".pdf")) {
			return 3;
		}
		return 4;
	}

	/** A size text: 512B, 1.50KB, 2.00MB, 1.00GB. */
	public String getFormetFileSize(long size) {
		// Each unit starts at 1024 of the one below; e.g. 1536 bytes gives 1.50KB, while 1023
		// bytes stays 1023B without decimals.
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
