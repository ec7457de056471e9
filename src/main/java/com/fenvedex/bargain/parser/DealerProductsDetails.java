/*
 * Holds either a full listing record of twenty-five text fields or a short product record,
 * depending on which constructor is called. The short record has an id, name, price and an Integer
 * image. The two constructors fill disjoint sets of fields and leave the other set null. Listing
 * fields are reached through get_/set_ methods, while the short ones use getProduct_ names. Every
 * value, including price, coordinates and view count, is kept as text with no parsing or checks.
 */
package com.fenvedex.bargain.parser;

public class DealerProductsDetails {
    /**
     * Short-record fields, set only by the four-argument constructor or their setters; on a
     * listing built with the long constructor they stay null.
     */
    private String product_id;
    private String product_name;
    private String product_price;
    /**
     * Stored as an Integer, unlike every image field of the listing set, which are strings.
     */
    private Integer product_image;

    /**
     * Listing fields, set together by the twenty-five-argument constructor; a short record leaves
     * all of them null.
     */
    private String id;
    private String cat_id;
    private String post_name;
    private String model;
    /**
     * Five fixed image slots with separate accessors and no collection form, so code that walks
     * the images must call get_Image1 through get_Image5 in turn.
     */
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String image5;
    private String video;
    private String price;
    private String area;
    private String governorate;
    private String country;
    /**
     * Coordinates are kept as strings, so any numeric use requires the caller to parse them.
     */
    private String latitudes;
    private String longitudes;
    private String posted_by;
    private String user_type;
    private String description;
    private String show_phone;
    private String can_send_msg;
    private String posted_on;
    private String no_of_views;
    private String categories_path;
    private String packages;

    /**
     * All parameters are Strings in one long positional list, so the compiler cannot catch two
     * swapped arguments; every caller must match this exact order.
     */
    public DealerProductsDetails(String id, String cat_id, String post_name, String model, String image1,
                                 String image2, String image3, String image4, String image5, String video,
                                 String price, String area, String governorate, String country, String latitudes,
                                 String longitudes, String posted_by, String user_type, String description,
                                 String show_phone, String can_send_msg, String posted_on, String no_of_views,
                                 String categories_path, String packages){
        this.id = id;
        this.cat_id = cat_id;
        this.post_name = post_name;
        this.model = model;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.image5 = image5;
        this.video = video;
        this.price = price;
        this.area = area;
        this.governorate = governorate;
        this.country = country;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.posted_by = posted_by;
        this.user_type = user_type;
        this.description = description;
        this.show_phone = show_phone;
        this.can_send_msg = can_send_msg;
        this.posted_on = posted_on;
        this.no_of_views = no_of_views;
        this.categories_path = categories_path;
        this.packages = packages;
    }

    /**
     * The get_/set_ accessors pair with the long constructor's fields; on a short record each of
     * them returns null until it is set.
     */
    public String get_Id() {
        return id;
    }

    public void set_Id(String id) {
        this.id = id;
    }

    public String get_Cat_id() {
        return cat_id;
    }

    public void set_Cat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String get_Post_name() {
        return post_name;
    }

    public void set_Post_name(String post_name) {
        this.post_name = post_name;
    }

    public String get_Model() {
        return model;
    }

    public void set_Model(String model) {
        this.model = model;
    }

    public String get_Image1() {
        return image1;
    }

    public void set_Image1(String image1) {
        this.image1 = image1;
    }

    public String get_Image2() {
        return image2;
    }

    public void set_Image2(String image2) {
        this.image2 = image2;
    }

    public String get_Image3() {
        return image3;
    }

    public void set_Image3(String image3) {
        this.image3 = image3;
    }

    public String get_Image4() {
        return image4;
    }

    public void set_Image4(String image4) {
        this.image4 = image4;
    }

    public String get_Image5() {
        return image5;
    }

    public void set_Image5(String image5) {
        this.image5 = image5;
    }

    public String get_Video() {
        return video;
    }

    public void set_Video(String video) {
        this.video = video;
    }

    public String get_Price() {
        return price;
    }

    public void set_Price(String price) {
        this.price = price;
    }

    public String get_Area() {
        return area;
    }

    public void set_Area(String area) {
        this.area = area;
    }

    public String get_Governorate() {
        return governorate;
    }

    public void set_Governorate(String governorate) {
        this.governorate = governorate;
    }

    public String get_Country() {
        return country;
    }

    public void set_Country(String country) {
        this.country = country;
    }

    public String get_Latitudes() {
        return latitudes;
    }

    public void set_Latitudes(String latitudes) {
        this.latitudes = latitudes;
    }

    public String get_Longitudes() {
        return longitudes;
    }

    public void set_Longitudes(String longitudes) {
        this.longitudes = longitudes;
    }

    public String get_Posted_by() {
        return posted_by;
    }

    public void set_Posted_by(String posted_by) {
        this.posted_by = posted_by;
    }

    public String get_User_type() {
        return user_type;
    }

    public void set_User_type(String user_type) {
        this.user_type = user_type;
    }

    public String get_Description() {
        return description;
    }

    public void set_Description(String description) {
        this.description = description;
    }

    public String get_Show_phone() {
        return show_phone;
    }

    public void set_Show_phone(String show_phone) {
        this.show_phone = show_phone;
    }

    public String get_Can_send_msg() {
        return can_send_msg;
    }

    public void set_Can_send_msg(String can_send_msg) {
        this.can_send_msg = can_send_msg;
    }

    public String get_Posted_on() {
        return posted_on;
    }

    public void set_Posted_on(String posted_on) {
        this.posted_on = posted_on;
    }

    public String get_No_of_views() {
        return no_of_views;
    }

    public void set_No_of_views(String no_of_views) {
        this.no_of_views = no_of_views;
    }

    public String get_Categories_path() {
        return categories_path;
    }

    public void set_Categories_path(String categories_path) {
        this.categories_path = categories_path;
    }

    public String get_Packages() {
        return packages;
    }

    public void set_Packages(String packages) {
        this.packages = packages;
    }

    /**
     * Sets only the four short-record fields. The other twenty-five, including id and price, stay
     * null, so get_Id and get_Price return null on such an object.
     */
    public DealerProductsDetails(String product_id, String product_name, String product_price, Integer product_image) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_price = product_price;
        this.product_image = product_image;
    }

    /**
     * Reads product_id, not the listing id field; the two ids are independent, and each
     * constructor sets only one of them.
     */
    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public Integer getProduct_image() {
        return product_image;
    }

    public void setProduct_image(Integer product_image) {
        this.product_image = product_image;
    }
}
