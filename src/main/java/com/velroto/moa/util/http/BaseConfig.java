/*
 * Holds app-wide settings. SERVER_NAME starts empty and is filled only when Config() runs, from
 * the moa.server system property or a built-in default.
 */
package com.velroto.moa.util.http;

public class BaseConfig {
    /**
     * 基础配置管理文件。
     *
     */
    /**
     * 服务器配置类型
     */
    public static final int CONFIG_TYPE = 0;

    public static void Config() {
        SERVER_NAME = System.getProperty("moa.server", "https://server.example/MOA/");
    }
    /**
     * Bugly的key
     */
    public static final String BUGLY_KEY = "";
    /**
     * 服务器地址
     */
    public static String SERVER_NAME = "";
}
