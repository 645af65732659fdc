package com.fentaria.bases.utils;

import android.Manifest;

/**
 * 常量
 */
public class ConstantUtils {

    /** 读写存储卡的权限 */
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
