/*
 * SERVER is computed once, when the class is initialised, and every address in AppConfig starts
 * with it. The enum also holds plain strings such as a tag, file names and API version labels, all
 * read through getValue.
 */
package com.lorvinia.mcd.core.application;

/**
 * The app's settings. Every server address starts from one setting, the system property
 * {@code mcd.server} (default {@code https://localhost:8443/}), which points the app at its server.
 */
public final class AppConstants {

    /** Base address of every server call, ending in '/'. */
    public static final String SERVER = withSlash(System.getProperty("mcd.server", "https://localhost:8443/"));

    /**
     * Private, so the class is never instantiated and only holds static members.
     */
    private AppConstants() {
    }

    /**
     * Adds one trailing slash only when it is missing, so entries can append paths directly. A
     * value ending in ':8443' becomes ':8443/', while one already ending in '/' is kept unchanged.
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Each constant wraps one string. The constants read SERVER, so the mcd.server property must
     * be set before AppConstants is first initialised; later changes are not seen.
     */
    public enum AppConfig {
        TAG("McDonalds"),
        TOKEN("mcd_token"),
        KEYCHAIN_FILENAME("mcd_keychain"),
        LOVELIST_FILENAME("mcd_lovelist"),
        WALLET_FILENAME("mcd_wallet"),
        APIVERSION("v3"),
        CONTENT_API_VERSION("v1"),
        PRODUCT_API_VERSION("v1"),
        PRODUCT_CTV_VERSION("v1"),
        MYMC_API_VERSION("v1"),
        WALLET_API_VERSION("v1"),

        /**
         * The mcdrive base with a trailing slash; the entries below it spell out their full paths
         * instead of building on it.
         */
        BURL(SERVER + "mcdrive/"),
        LOGIN_URL(SERVER + "mcdrive/login"),
        LOGOUT_URL(SERVER + "mcdrive/logout"),
        PROFILE_URL(SERVER + "mcdrive/profile"),
        EXISTS_URL(SERVER + "mcdrive/exists"),
        REGISTER_DEVICE_URL(SERVER + "mcdrive/device"),
        FORGOT_URL(SERVER + "mcdrive/forgot"),
        REGISTER_URL(SERVER + "mcdrive/register"),
        FBLOGIN_URL(SERVER + "mcdrive/fblogin"),
        /**
         * The query value is the literal text MCDRIVE_UUID; getValue returns it unchanged, and no
         * substitution happens here.
         */
        END_REGISTER_TRACKING(SERVER + "mcdrive/tracking?uuid=MCDRIVE_UUID"),
        PHOTO_PROFILE_URL(SERVER + "mcdrive/photo/"),

        CONTENT_GET(SERVER + "content"),
        PRODUCT_PRODUCTS(SERVER + "products"),
        PRODUCTS_CTV(SERVER + "products/ctv"),
        STORES_BURL(SERVER + "stores/"),
        STORES_SITES(SERVER + "stores/sites"),
        STORES_SERVICE(SERVER + "stores/services"),
        SUMMERDAY_WEBURL(SERVER + "summerdays/"),
        CUSTOMER_SERVICE_URL(SERVER + "contatti"),

        MYMC_GET_APPINFO(SERVER + "mymc/appinfo"),
        MYMC_APP_TOKEN_LOGIN(SERVER + "mymc/token"),
        MYMC_SOCIAL_CHECK(SERVER + "mymc/social/check"),
        MYMC_SOCIAL_LOGOUT(SERVER + "mymc/social"),
        MYMC_ACTIVATE_RESEND(SERVER + "mymc/activate/resend"),
        MYMC_TUTOR_RESEND(SERVER + "mymc/tutor/resend"),
        MYMC_MAIL_CHECK(SERVER + "mymc/mail/check"),
        MYMC_LOGIN(SERVER + "mymc/login"),
        MYMC_REACTIVATE_PROFILE(SERVER + "mymc/reactivate"),
        MYMC_REGISTER(SERVER + "mymc/user"),
        MYMC_FORGOT_PSW(SERVER + "mymc/password/forgot"),
        MYMC_CHANGE_PSW(SERVER + "mymc/password"),
        MYMC_SESSIONS(SERVER + "mymc/sessions"),

        PROFILE_APP_TOKEN_LOGIN(SERVER + "profiling/token"),
        PROFILE_GET_USER_ALERT(SERVER + "profiling/alert"),
        /**
         * Like the tracking entry, the query holds the literal EXCHANGETOKEN, returned as is by
         * getValue.
         */
        PROFILE_WEB_URL(SERVER + "profiling/survey?exchange=EXCHANGETOKEN"),

        WALLET_CARD_STATUS(SERVER + "wallet/status"),
        WALLET_DATA(SERVER + "wallet/data"),
        WALLET_CARD_PAY_PIN(SERVER + "wallet/pin/pay"),
        WALLET_CARD_TOPUP_PIN(SERVER + "wallet/pin/topup"),
        WALLET_TRANSACTION(SERVER + "wallet/transactions");

        private final String value;

        AppConfig(String value) {
            this.value = value;
        }

        /**
         * Returns the string given to the constant, with SERVER already applied where it was used.
         */
        public String getValue() {
            return value;
        }
    }
}
