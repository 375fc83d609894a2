/*
 * Holds the server base URL, the endpoint URLs built on it, and string keys and values for use
 * across the app. Each endpoint is the base followed by a script path. Interface fields are
 * implicitly public, static and final.
 */
package com.app.onconnect;

public interface Constants {
	static final String WEB_URL = "https://app.example/onconnectapp/";
	/**
	 * An alias of WEB_URL, so every endpoint below resolves against the same base.
	 */
	static final String WEB_URL_S = WEB_URL;
	public static final String STATUS = "status";
	
	// Google project id
			static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

			/**
			 * URLs ending in bulk_data=[ stop at an opening bracket, so each is a prefix for
			 * further text rather than a complete request URL. REGISTATION and SET_PASSWORD
			 * resolve to the same script.
			 */
			public static final String REGISTATION = WEB_URL_S+"ws/set_password.php?bulk_data=[" ;
			public static final String SEND_ARTICLE_REQUEST = WEB_URL_S+"ws/send_article_request.php?bulk_data=[" ;
			public static final String SEND_Email_ARTICLE = WEB_URL_S+"ws/send_email_article_request.php?bulk_data=[" ;
			public static final String RESOURCES = WEB_URL_S+"ws/resources.php" ;
			public static final String PDF_RES = WEB_URL_S+"ws/pdf_resources.php" ;
			public static final String PPT_RES = WEB_URL_S+"ws/ppt_resources.php" ;
			public static final String JOURNAL_BUTTON = WEB_URL_S+"ws/journals.php" ;
			public static final String JOURNAL_DETAILS = WEB_URL_S+"ws/journal_articles.php?bulk_data=[" ;
			public static final String NEW_ARTICLE_REQUEST = WEB_URL_S+"ws/new_article_request.php?bulk_data=[" ;
			
			/**
			 * Resolves to the same script and query prefix as NEW_ARTICLE_REQUEST.
			 */
			public static final String NEW_PPT_ARTICLE_REQUEST = WEB_URL_S+"ws/new_article_request.php?bulk_data=[" ;
			public static final String SEND_REQ_COLLECTION = WEB_URL_S+"ws/request_from_collection.php?bulk_data=[" ;
			
			public static final String SET_PASSWORD = WEB_URL_S+"ws/set_password.php?bulk_data=[" ;
			public static final String CONFIRM_PASSWORD = WEB_URL_S+"ws/confirm_password.php?bulk_data=[" ;
			public static final String FETCH_PUSH_DATA = WEB_URL_S+"ws/fetch_push_data.php?bulk_data=[" ;
			public static final String UPDATE_DEVICE_DETAILS = WEB_URL_S+"ws/update_device.php?bulk_data=[" ;
			public static final String UPDATE_DEVICE_ID_FOR_REG_USER = WEB_URL_S+"ws/update_device_id_for_reg_user.php?bulk_data=[" ;
			
		
			
			
			/**
			 * From here on, most constants are plain key or value strings rather than URLs.
			 */
			public static final String FALSE = "false";
			public static final String IS_REGISTRATION = "is_registration_new";
			public static final String LATEST_SECTION = "latest_section";
			public static final String Bryxta_SECTION = "bryxta_section";
			public static final String RESIHANCE_SECTION = "resihance_section";
			public static final String CHEMOTHERAPY_PROTOCOLS_SECTION = "chemotherapy_protocols_section";
			public static final String CHEMOTHERAPY_PROTOCOLS_SUB_SECTION = "chemotherapy_protocols_sub_section";
			public static final String CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION = "chemotherapy_protocols_sub_sub_section";
			public static final String BRYXTA = WEB_URL_S+"ws/bryxta.php";
			public static final String W_RESIHANCE = WEB_URL_S+"ws/resihance.php";
			public static final String URL_CHEMOTHERAPY_PROTOCOLS = WEB_URL_S+"ws/chemotherapy_protocols.php";
			public static final String URL_CHEMOTHERAPY_PROTOCOLS_SUB = WEB_URL_S+"ws/chemotherapy_protocols_sub.php?bulk_data=[";
			public static final String URL_CHEMOTHERAPY_PROTOCOLS_SUB_SUB = WEB_URL_S+"ws/chemotherapy_protocols_sub_sub.php?bulk_data=[";
			/**
			 * Unlike the endpoints above, this one does not build on WEB_URL_S and uses plain
			 * http.
			 */
			public static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php";
			public static final String REG_ID ="reg_id";
			
			public static final String GCM_ID ="gcm_id";
			public static final String PWD ="pwd";
			public static final String MOBILE_NO ="mobile_no";
			public static final String VIVITRA_API = WEB_URL_S+"ws/vivitra.php";
}
