/*
 * Holds the folder, relative to external storage, where compressed screenshots are stored.
 */
package com.hm.baoma.utils;

public class StaticFactory {

    /** 压缩后的截图存放目录（相对外部存储） */
    public static final String IMAGE_PATH = "/baoma/images/";
}
