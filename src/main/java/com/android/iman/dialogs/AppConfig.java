/*
 * Holds process-wide state as public static fields that any class can read or overwrite: app
 * context, OAuth tokens, the signed-in account, pending navigation and change flags. It also
 * defines REST endpoint constants built once from a base URL. The fields start as null, false or
 * zero until other code assigns them.
 */
package com.android.iman.dialogs;

import android.app.PendingIntent;
import android.content.Context;

import com.android.iman.api.model.Account;

public class AppConfig {
	public static Context appContext = null;
	public static int versionCode;
	public static String accessToken = null;
	public static String refreshToken = null;
	public static Account account = null;
	public static boolean loggedIn = false;
	public static PendingIntent pendingIntent = null;
	/**
	 * Unlike the other reference fields, this starts as an empty string rather than null.
	 */
	public static String pendingUrl = "";
	public static PageRoute currentRoute = null;

	public static com.google.android.gms.common.api.m apiClient;
	public static String userAgent = null;
	/** Chat id of the chat open on screen. */
	public static String activeChatId = null;
	public static int currentNavPosition;
	public static Account pendingAccount = null;
	public static boolean profileChanged = false;
	public static boolean settingsChanged = false;
	public static String localIpAddress = null;

	/** REST base URL, set with the system property son.api.url. */
	private static final String BASE = System.getProperty("son.api.url", "https://api.service.example/v1/");
	/**
	 * Each constant is concatenated once, when the class is initialized, so setting the system
	 * property later does not change these values.
	 */
	public final static String ACCOUNT_URL  					= BASE + "account";
	public final static String MATCHES_URL  					= BASE + "matches";
	/**
	 * The %s placeholder takes an identifier; formatting with 42 yields BASE followed by
	 * matches/42.
	 */
	public final static String MATCH_URL  					= BASE + "matches/%s";
	public final static String COUPLES_URL  					= BASE + "couples";
	public final static String COUPLE_URL  						= BASE + "couples/%s";
	public final static String COUPLE_DETAIL_URL  				= BASE + "couples/%s";
	public final static String ACCESS_TOKEN_URL 				= BASE + "oauth/access-token";
	public final static String TEMPORARY_ACCESS_TOKEN_URL 		= BASE + "oauth/access-token-temporal";
	public final static String REGISTER_URL 					= BASE + "account/register";
	public final static String RECOVER_PASSWORD_URL 			= BASE + "account/recover_password";
	public final static String PHOTO_URL						= BASE + "account/photo";
	public final static String EXTERNAL_PHOTO_URL				= BASE + "account/external_photo";
	public final static String PHOTO_ITEM_URL					= BASE + "account/photo/%s";
	public final static String USER_CLAIMS_URL					= BASE + "users/%s/claims";
	public final static String APP_VERSION_URL					= BASE + "help/version/%s";
	/**
	 * These three pages use a separate site root rather than BASE, so the system property does not
	 * change them.
	 */
	public final static String TERMS_URL 						= "http://website.example/" + "terms";
	public final static String PRIVACY_URL 						= "http://website.example/" + "privacy";
	public final static String CONTACT_URL 						= "http://website.example/" + "contact";
	public final static String COUNTRY_RANKINGS_URL 			= BASE + "rankings/countries";
	/**
	 * The %s follows "rankings" with no slash, so the substituted text must supply any leading
	 * slash or query string itself.
	 */
	public final static String RANKINGS_URL 					= BASE + "rankings%s";
}
