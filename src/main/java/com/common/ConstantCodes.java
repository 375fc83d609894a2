/*
 * Holds the app's shared string keys, its server endpoint URLs and its feature-availability flags
 * as mutable static fields. Every endpoint is built by appending a script name to SERVER_URL when
 * the class initializes.
 */
package com.common;

public class ConstantCodes {

    public static String PREF_CARDIOLOGY_UPDATES = "pref_cardiology_updates";
    public static String PREF_ARTICLE_UPDATES = "pref_article_updates";
    public static String PREF_SMS_NO = "pref_sms_no";
    public static String CONFERENCE_CALENDAR_SECTION = "conference_calendar_section";
    public static String LATEST_UPDATE_SECTION = "latest_update_section";
    public static String ARTICLE_REQUEST_SECTION = "article_request_section";
    public static String RESOURCES_SECTION = "resources_section";
    public static String VIVITRA_SECTION = "vivitra_section";
    public static String SMS_NO_SECTION = "sms_no_section";

    public static String SERVER_URL = "https://api.example/onconnectapp/ws/";
    public static String SERVER_FILE_URL = "https://api.example/onconnectapp/";
    /**
     * Concatenated once at class initialization, so reassigning SERVER_URL later does not change
     * this or the other derived URLs.
     */
    public static String SMSURL = SERVER_URL + "smsnos.php";
    public static String NewsURL = SERVER_URL + "xtra_update.php";

    public static String LATEST_UPDATE = SERVER_URL + "latest_update.php";
    public static String CONFERENCE_CALENDAR = SERVER_URL + "conference_calendar.php";
    public static String ARTICLE_REQUEST = SERVER_URL + "article_request.php";
    /**
     * Ends in "bulk_data=" so that a caller appends the parameter's value directly; the same holds
     * for QuizURL and UPDATEURL.
     */
    public static String GuidelinesURL = SERVER_URL + "patient_education.php?bulk_data=";
    public static String QuizURL = SERVER_URL + "quiz.php?bulk_data=";
    public static String UPDATEURL = SERVER_URL + "update_notifications.php?bulk_data=";

    /**
     * All six flags start true and are not final, so other code can switch a feature off at
     * runtime.
     */
    public static boolean isNewsAvailable = true;
    public static boolean isConCalAvailable = true;
    public static boolean isCMESlideAvailable = true;
    public static boolean isEbooksAvailable = true;
    public static boolean isGuideLinesAvailable = true;
    public static boolean isQuizAvailable = true;

    public static String STATUS = "status";
    public static String ANDROID_VERSION = "android_version";
    public static String ANDROID_PATH = "android_path";

}
