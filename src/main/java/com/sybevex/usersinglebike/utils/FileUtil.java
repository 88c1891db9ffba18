/*
 * Splits a path string at its last File.separator and last dot into file name, name without
 * extension, and extension. Each method returns an empty string when ValidateHelper.isEmpty
 * reports the input empty.
 */
package com.sybevex.usersinglebike.utils;

import java.io.File;

public class FileUtil {

	public static String getFileName(String fileAbsPath) {
		if (ValidateHelper.isEmpty(fileAbsPath))
			return "";
		return fileAbsPath.substring(fileAbsPath
                .lastIndexOf(File.separator) + 1);
	}
	
	public static String getFileNameNoFormat(String absFileName) {
		if (ValidateHelper.isEmpty(absFileName))
			return "";

		final int start = absFileName.lastIndexOf(File.separator) + 1;
		int point = absFileName.lastIndexOf('.');
		// 文件名没有扩展名时返回整个文件名
		if (point < start)
			point = absFileName.length();
		return absFileName.substring(start, point);
	}
	
	public static String getFileFormat(String absFileName) {
		if (ValidateHelper.isEmpty(absFileName))
			return "";

		// With no dot, lastIndexOf gives -1 and substring(0) returns the whole input, so
		// "/a/readme" yields "/a/readme".
		final int point = absFileName.lastIndexOf('.');
		return absFileName.substring(point + 1);
	}
}
