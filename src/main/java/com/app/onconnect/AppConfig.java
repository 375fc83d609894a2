/*
 * Holds a mutable static counter and string list reachable from any class.
 */
package com.app.onconnect;

import java.util.ArrayList;

public class AppConfig {
    public static int mCount = 0;
    public static ArrayList<String> mMessage = new ArrayList<>();
}
