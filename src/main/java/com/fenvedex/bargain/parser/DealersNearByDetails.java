package com.fenvedex.bargain.parser;

/**
 * Read-only dealer row with the dealer list's ten fields plus a position. Everything is kept as a
 * string and fixed at construction, so the coordinates must be parsed by the caller.
 */
public class DealersNearByDetails {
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
    private String latitudes;
    private String longitudes;

    /**
     * Twelve positional strings; a swapped pair, such as latitudes and longitudes, compiles and
     * silently misplaces values.
     */
    public DealersNearByDetails(String id, String adminid, String dealername, String dealerarea, String governorate,
                                String country, String image, String username, String email, String dealercategory,
                                String latitudes, String longitudes) {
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
        this.latitudes = latitudes;
        this.longitudes = longitudes;
    }

    public String getAdminId() {
        return adminid;
    }

    public String getDealerName() {
        return dealername;
    }

    public String getGovernorate() {
        return governorate;
    }

    public String getImage() {
        return image;
    }

    public String getLatitudes() {
        return latitudes;
    }

    public String getLongitudes() {
        return longitudes;
    }
}
