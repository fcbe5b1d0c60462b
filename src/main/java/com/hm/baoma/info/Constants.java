/*
 * Builds the server endpoints and the cipher settings from backend.properties when the class
 * loads, and defines the broadcast action names used to ask screens to refresh.
 */
package com.hm.baoma.info;

import java.io.InputStream;
import java.util.Properties;

/** 接口地址、加密密钥和广播名称 */
public class Constants {

    /** 服务器地址写在 backend.properties 里，可由系统属性 baoma.server 改写 */
    private static final Properties SETTINGS = new Properties();
    static {
        // Static initializers run in textual order, so this block must stay above the fields that
        // read SETTINGS.
        try (InputStream in = Constants.class.getResourceAsStream("backend.properties")) {
            SETTINGS.load(in);
        } catch (Exception e) {
            // A missing file or read error is only printed and leaves SETTINGS empty, so every
            // property lookup returns null.
            e.printStackTrace();
        }
    }

    /**
     * The system property takes precedence over the file; the file value is the fallback.
     */
    private static final String server = System.getProperty("baoma.server", SETTINGS.getProperty("server"));

    public static final String key = SETTINGS.getProperty("key");
    public static final String iv = SETTINGS.getProperty("iv");
    public static final String new_url = server + "/api";
    public static final String requestUrl = server + "/upload";

    public static final String FLUSH_ACTION = "com.hm.baoma.FLUSH_ACTION";
    public static final String FLUSH_TASK_ACTION = "com.hm.baoma.FLUSH_TASK_ACTION";
    public static final String FLUSH_RUNNING_TASK_ACTION = "com.hm.baoma.FLUSH_RUNNING_TASK_ACTION";
    public static final String FLUSH_FINISHED_TASK_ACTION = "com.hm.baoma.FLUSH_FINISHED_TASK_ACTION";
    public static final String FLUSH_PERSON_INFO_ACTION = "com.hm.baoma.FLUSH_PERSON_INFO_ACTION";
    public static final String FLUSH_USER_MSG_ACTION = "com.hm.baoma.FLUSH_USER_MSG_ACTION";
    public static final String FLUSH_WECHAT_ACTION = "com.hm.baoma.FLUSH_WECHAT_ACTION";
    public static final String FLUSH_ADDRESS_ACTION = "com.hm.baoma.FLUSH_ADDRESS_ACTION";
    public static final String FLUSH_CONVERTED_COMMODITY_ACTION = "com.hm.baoma.FLUSH_CONVERTED_COMMODITY_ACTION";
}
