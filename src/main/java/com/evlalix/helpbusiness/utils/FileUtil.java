/*
 * Tells whether anything, a file or a directory, exists at a given path.
 */
package com.evlalix.helpbusiness.utils;

import java.io.File;

public class FileUtil {

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
