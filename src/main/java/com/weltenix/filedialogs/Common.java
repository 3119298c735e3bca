package com.weltenix.filedialogs;

import android.text.TextUtils;

import java.io.File;

public class Common {
    public static String getFileExtension(File file) {
        if(file==null)
            return null;

        return getFileExtension(file.getName());
    }

    public static String getFileExtension(String fileName) {
        // Gives null when there is no usable extension, so "notes" and "notes." both give null,
        // and "a.tar.gz" gives "gz".
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".") || fileName.endsWith("."))
            return null;

        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    public static String getBaseFileName(String fileName) {
        if (TextUtils.isEmpty(fileName) || !fileName.contains("."))
            return fileName;

        if(fileName.endsWith("."))
            fileName.replace(".", "");

        // Without a slash, lastIndexOf gives -1, so the name starts at index 0. A name with no dot
        // of its own, as in "a.b/notes", is kept whole.
        int start = fileName.lastIndexOf("/")+1;
        int end = fileName.lastIndexOf(".");
        return fileName.substring(start, end < start ? fileName.length() : end);
    }
}
