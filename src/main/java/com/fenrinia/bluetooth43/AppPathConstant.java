/*
 * Builds the on-device storage paths from fixed names: the external storage root, then the common
 * folder under it, then the data file inside that folder.
 */
package com.fenrinia.bluetooth43;

import android.os.Environment;

public interface AppPathConstant {
    /**
     * 数据文件名称
     */
    String COMMON_DATA_FILENAME = "data.txt";

    /**
     * 主路径
     */
    String SD_MAIN_PATH = "Elite/Common/";

    /**
     * 完整的SD卡主路径
     */
    String SD_ROOT_PATH = Environment.getExternalStorageDirectory() + "/";

    /**
     * 公共目录路径
     */
    String PROJECT_SD_COMMON_PATH = SD_ROOT_PATH + SD_MAIN_PATH;

    /**
     * ca file
     */
    String CA_DATA_PATH = PROJECT_SD_COMMON_PATH + COMMON_DATA_FILENAME;
}
