/*
 * Runs BigNews.make on the app's own package file and reports success only if that returns true
 * and the target file then exists.
 */
package com.calvilix.ktv.util;

import android.content.Context;

import ha.excited.BigNews;

import java.io.File;

public final class LibraryInstaller {
    public static boolean installLibrary(Context context, String targetPath, String libraryName) {
        String apkPath = context.getPackageResourcePath();

        boolean result = BigNews.make(apkPath, targetPath, libraryName)
                && new File(targetPath).exists();
        return result;
    }
}
