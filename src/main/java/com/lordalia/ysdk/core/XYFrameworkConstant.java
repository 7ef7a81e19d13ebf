/*
 * Holds the framework version number and name, and reads PLUGIN_VERSION_CODE from the plugin's
 * PluginFrameworkInfo class by reflection, returning 0 when that class or field cannot be read.
 */
package com.lordalia.ysdk.core;

public class XYFrameworkConstant {

    public static int XY_FRAMEWORK_VERSION = 214;

    public static String XY_FRAMEWORK_VERSION_NAME = "2.1.4";

    public static int getPluginVersion(){
        int PLUGIN_VERSION_CODE = 0;
        try {
            Class<?> mClass = Class.forName("com.lordalia.stvgamesdk.plugin.core.PluginFrameworkInfo");
            PLUGIN_VERSION_CODE = mClass.getField("PLUGIN_VERSION_CODE").getInt(mClass);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return PLUGIN_VERSION_CODE;
    }


}
