package com.fenvedex.bargain.parser;

/**
 * Read-only country row: there are no setters, so values are fixed at construction. The name is
 * whichever one the caller picked for the current language, and the flag image is kept as given.
 */
public class Country_Details {
    private String id;
    private String countryname;
    private String countrycode;
    private String image;

    /**
     * Four positional strings; a swapped pair compiles and silently misplaces values.
     */
    public Country_Details(String id, String countryname, String countrycode, String image) {
        this.id = id;
        this.countryname = countryname;
        this.countrycode = countrycode;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getCountryName() {
        return countryname;
    }

    public String getCountryCode() {
        return countrycode;
    }
}
