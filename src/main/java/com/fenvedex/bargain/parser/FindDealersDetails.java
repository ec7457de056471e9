package com.fenvedex.bargain.parser;

/**
 * Read-only dealer row from the dealers list. All values are kept as the given strings, with no
 * parsing or checks. The image is the dealer's profile picture path, and getDealer_cat_name gives
 * the category name field.
 */
public class FindDealersDetails {
    private String id;
    private String adminid;
    private String dealername;
    private String dealerarea;
    private String governorate;
    private String country;
    private String image;
    private String username;
    private String email;
    private String dealercategory;

    /**
     * Ten positional strings; a swapped pair compiles and silently misplaces values.
     */
    public FindDealersDetails(String id, String adminid, String dealername, String dealerarea, String governorate,
                              String country, String image, String username, String email, String dealercategory) {
        this.id = id;
        this.adminid = adminid;
        this.dealername = dealername;
        this.dealerarea = dealerarea;
        this.governorate = governorate;
        this.country = country;
        this.image = image;
        this.username = username;
        this.email = email;
        this.dealercategory = dealercategory;
    }

    public String getAdminId() {
        return adminid;
    }

    public String getDealerName() {
        return dealername;
    }

    public String getDealerArea() {
        return dealerarea;
    }

    public String getImage() {
        return image;
    }

    public String getDealer_cat_name() {
        return dealercategory;
    }
}
