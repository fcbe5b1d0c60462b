/*
 * Describes one file part for Network_connection.post: the form field name, the file name reported
 * to the server, its content type and the file to read.
 */
package com.hm.baoma.utils;

import java.io.File;

/** 上传的文件 */
public class FormFile {

    public final String filename;
    public final File file;
    public final String parameterName;
    public final String contentType;

    public FormFile(String filename, File file, String parameterName, String contentType) {
        this.filename = filename;
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }
}
