/*
 * Holds build switches as mutable static fields with built-in defaults, and can overwrite them
 * through reflection from same-named static fields of BuildConfig. MobileKTVApplication calls
 * initFromBuildConfig at start-up and then reads these fields to set up logging, the network model
 * and the storage root. valuesToString renders the current values as one line of text.
 */
package com.cynonex.MobileKTV;

/**
 * KmBuild类，用来标识一些编译的开关。 开关中的值可通过initFromBuildConfig从BuildConfig中读取
 */
public class KmBuildConfig {
    // revision所在版本
    public static int SVN_REVISION = -1;
    // 编译类型，默认为release
    public static String BUILD_TYPE = "release";
    // 编译日期的格式为yyyyMMdd
    public static String BUILD_DATE = "20141211";
    // 是否为内部版本
    public static boolean IS_INTERNAL_MODEL = false;
    // 是否为测试版本
    public static boolean IS_TEST_MODEL = true;

    // log保存到文件的路径，相对路径
    public static String LOG_2_FILE_PATH = "/KtvLog.txt";

    // 是否将log输出到文件
    public static boolean LOG_2_FILE_ENABLE = false;

    // 是否设置log输出的等级为ASSERT
    public static boolean SET_LOG_LEVEL_ASSERT_ENABLE = true;

    /**
     * 应用在外部存储器的根目录路径，即本地存储根目录路径。
     */
    public static String APP_STORAGE_ROOT_DIR = "/MobileKTV";

    /**
     * 通过BuildConfig中的内容对KmBuildConfig中内容进行赋值
     */
    public static void initFromBuildConfig() {
        // Each field is looked up by its exact name, and get(cls) passes the class as the object,
        // which is ignored for static fields. The assignments run in order, so the first
        // NoSuchFieldException stops the rest, and later fields keep their current values. A type
        // mismatch throws an exception that is not caught here.
        Class<?> cls = BuildConfig.class;
        try {
            BUILD_TYPE = (String) cls.getDeclaredField("BUILD_TYPE").get(cls);
            BUILD_DATE = (String) cls.getDeclaredField("BUILD_DATE").get(cls);
            SVN_REVISION = cls.getDeclaredField("SVN_REVISION").getInt(cls);
            IS_INTERNAL_MODEL = cls.getDeclaredField("IS_INTERNAL_MODEL").getBoolean(cls);
            IS_TEST_MODEL = cls.getDeclaredField("IS_TEST_MODEL").getBoolean(cls);
            LOG_2_FILE_PATH = (String) cls.getDeclaredField("LOG_2_FILE_PATH").get(cls);
            LOG_2_FILE_ENABLE = cls.getDeclaredField("LOG_2_FILE_ENABLE").getBoolean(cls);
            SET_LOG_LEVEL_ASSERT_ENABLE = cls.getDeclaredField("SET_LOG_LEVEL_ASSERT_ENABLE")
                    .getBoolean(cls);
            APP_STORAGE_ROOT_DIR = (String) cls.getDeclaredField("APP_STORAGE_ROOT_DIR").get(cls);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces "NAME = value" pairs in a fixed order, separated by ", ", with no separator after
     * the last one, e.g. "BUILD_TYPE = release, ..." with the defaults.
     */
    public static String valuesToString() {
        StringBuffer result = new StringBuffer();
        result.append("BUILD_TYPE").append(" = ").append(BUILD_TYPE).append(", ");
        result.append("BUILD_DATE").append(" = ").append(BUILD_DATE).append(", ");
        result.append("SVN_REVISION").append(" = ").append(SVN_REVISION).append(", ");
        result.append("IS_INTERNAL_MODEL").append(" = ").append(IS_INTERNAL_MODEL).append(", ");
        result.append("IS_TEST_MODEL").append(" = ").append(IS_TEST_MODEL).append(", ");
        result.append("LOG_2_FILE_PATH").append(" = ").append(LOG_2_FILE_PATH).append(", ");
        result.append("LOG_2_FILE_ENABLE").append(" = ").append(LOG_2_FILE_ENABLE).append(", ");
        result.append("SET_LOG_LEVEL_ASSERT_ENABLE").append(" = ")
                .append(SET_LOG_LEVEL_ASSERT_ENABLE).append(", ");
        result.append("APP_STORAGE_ROOT_DIR").append(" = ").append(APP_STORAGE_ROOT_DIR);
        return result.toString();
    }
}
