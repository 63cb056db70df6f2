/*
 * Builds the path of a nested folder under external storage once, when the interface is
 * initialized. It ends with "/" so file names can be appended directly.
 */
package com.solraria.paid.utils;

import android.os.Environment;

public interface Constants {
    public static String videosFolderPath = Environment
            .getExternalStorageDirectory()
            + "/"+"Library"+"/"+"Library_w"+"/"+"Library_w"+"/";
}
