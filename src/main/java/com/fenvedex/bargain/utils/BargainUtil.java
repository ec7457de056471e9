/*
 * Holds the web-service addresses the app calls, as static strings built once when the class is
 * first loaded. A base server address comes from a system property with a fixed default, a shared
 * service root is appended to it, and each endpoint adds its own path to that root. Because every
 * value is computed at class initialization in declaration order, the property must be set before
 * the class is first used. Reassigning the base later does not update the root or any endpoint.
 */
package com.fenvedex.bargain.utils;

public class BargainUtil {

    // The "bargain.server" setting points the app at another server, such as the stand-in in stubs/server.
    public static String IMAGE_URL = System.getProperty("bargain.server", "http://shop.example/");

    /**
     * The base must end with "/", since the root is joined with no separator; base B gives B +
     * "webservices/bargain/". The root must stay declared after the base, or it would read a null
     * base.
     */
    public static String MAIN = IMAGE_URL + "webservices/bargain/";
    /**
     * Each endpoint is root plus one path segment, so a base B gives B +
     * "webservices/bargain/advertisement" here.
     */
    public static String ADVERTISEMENT_BANNER_URL = MAIN + "advertisement";
    public static String COUNTRIES_URL = MAIN + "countries";
    public static String AREA_URL = MAIN + "citiesofcountry";
    public static String USER_SIGN_UP_URL = MAIN + "usersignup";
    public static String USER_REGISTRATION_URL = MAIN + "registernameemail";
    public static String USER_PROFILE_URL = MAIN + "myprofile";
    public static String EDIT_USER_PROFILE_URL = MAIN + "updateprofile";

    /**
     * These strings are copied when the class loads, so reassigning the root afterwards does not
     * change any endpoint.
     */
    public static String HOME_SLIDING_BANNERS_URL = MAIN + "slidingbanners";
    public static String HOME_PAGE_URL = MAIN + "homepage";
    public static String DEALERS_URL = MAIN + "dealers";
    public static String DEALERS_NEAR_BY_URL = MAIN + "dealersnearby";
    public static String CATEGORIES_URL = MAIN + "categories";
    public static String SUB_CATEGORIES_URL = MAIN + "getsubcats";
    public static String SUB_SUB_CATEGORIES_URL = MAIN + "getsubsubcats";
    public static String PRODUCTS_LIST_URL = MAIN + "adsbycat";
    public static String DEALERS_PRODUCTS_LIST_URL = MAIN + "dealerads";
    public static String ADD_DESCRIPTION_URL = MAIN + "addetails";

    public static String ADD_FAVORITE_URL = MAIN + "addtofavs";
    public static String REMOVE_FAVORITE_URL = MAIN + "unfavourite";
    public static String MY_POSTS_URL = MAIN + "adsbymyself";
    public static String MY_FAVOURITE_POSTS_URL = MAIN + "myfavads";

    public static String SEARCH_RESULTS_URL = MAIN + "globalsearch";
    public static String CARS_BY_MODEL_URL = MAIN + "carsbymodel";
    public static String CAR_MODELS_URL = MAIN + "carmodels";
    public static String CAR_YEAR_MODELS_URL = MAIN + "model";

    public static String PRODUCTS_LIST_BY_BEST_MATCH_URL = MAIN + "bestmatch";

    public static String PACKAGES_URL = MAIN + "packageforusers";
    public static String MAKE_A_SUGGEST_URL = MAIN + "suggestions";
    public static String CONTACT_US_URL = MAIN + "contactus";
    public static String REPORT_US_URL = MAIN + "reportad";
    public static String PRIVACY_POLICY_URL = MAIN + "privacypolicy";
    public static String LEGAL_INFORMATION_URL = MAIN + "legalinfo";

    public static String POST_AD_URL = MAIN + "postad";

    public static String CHAT_LIST_URL = MAIN + "chats";
    public static String CHAT_DETAILS_URL = MAIN + "chatdetails";
    public static String SEND_MESSAGE_URL = MAIN + "chatinput";

    public static String OTP_URL = MAIN + "otpScreen";
    public static String RESEND_OTP_URL = MAIN + "resendotp";
    public static String DELETE_ADD_URL = MAIN + "deletead";
    public static String TERMS_AND_CONDITIONS_URL = MAIN + "termsandcond";
}
