package com.app.utils;

/**
 * State of the user signing up or signed in, shared by the screens. Text values start as "".
 */
public class GetSet {
    private static String first_name = "";
    private static String email = "";
    private static String password = "";
    private static String dob = "";
    private static String gender = "";
    private static String gender_type = "";
    private static String slider_image = "";
    private static String imageUrl = "";
    private static String user_image = "";
    private static String userId = "";
    private static String userName = "";
    private static String token = "";
    private static boolean logged;
    private static boolean premium;
    private static String adUnitId = "";
    private static boolean bannerEnable;
    private static boolean hideAds;
    private static boolean likeNotification;
    private static boolean msgNotification;
    private static String location = "";

    public static String getFirst_name() {
        return first_name;
    }

    public static void setFirst_name(String first_name) {
        GetSet.first_name = first_name;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        GetSet.email = email;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        GetSet.password = password;
    }

    public static String getDob() {
        return dob;
    }

    public static void setDob(String dob) {
        GetSet.dob = dob;
    }

    public static String getGender() {
        return gender;
    }

    public static void setGender(String gender) {
        GetSet.gender = gender;
    }

    public static void setGender_type(String gender_type) {
        GetSet.gender_type = gender_type;
    }

    public static String getSlider_image() {
        return slider_image;
    }

    public static void setSlider_image(String slider_image) {
        GetSet.slider_image = slider_image;
    }

    public static String getImageUrl() {
        return imageUrl;
    }

    public static void setImageUrl(String imageUrl) {
        GetSet.imageUrl = imageUrl;
    }

    public static void setUser_image(String user_image) {
        GetSet.user_image = user_image;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        GetSet.userId = userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        GetSet.userName = userName;
    }

    public static void setToken(String token) {
        GetSet.token = token;
    }

    public static void setLogged(boolean logged) {
        GetSet.logged = logged;
    }

    public static void setPremium(boolean premium) {
        GetSet.premium = premium;
    }

    public static void setAdUnitId(String adUnitId) {
        GetSet.adUnitId = adUnitId;
    }

    public static void setBannerEnable(boolean bannerEnable) {
        GetSet.bannerEnable = bannerEnable;
    }

    public static void setHideAds(boolean hideAds) {
        GetSet.hideAds = hideAds;
    }

    public static void setLikeNotification(boolean likeNotification) {
        GetSet.likeNotification = likeNotification;
    }

    public static void setMsgNotification(boolean msgNotification) {
        GetSet.msgNotification = msgNotification;
    }

    public static void setLocation(String location) {
        GetSet.location = location;
    }
}
