/*
 * Holds six text fields for one area record, all set together in the constructor and each
 * replaceable through a setter.
 */
package com.fenvedex.bargain.parser;

public class AreaDetails {

    private String id;
    private String countryid;
    private String areacode;
    private String area;
    private String areafullname;
    private String gov_code;

    /**
     * Arguments map to fields by position, so callers must pass them in this exact order; nothing
     * is validated or trimmed.
     */
    public AreaDetails(String id, String countryid, String areacode, String area, String areafullname, String gov_code) {
        this.id = id;
        this.countryid = countryid;
        this.areacode = areacode;
        this.area = area;
        this.areafullname = areafullname;
        this.gov_code = gov_code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessor names are camel-cased while the backing fields are lower case, so getCountryId
     * returns countryid.
     */
    public String getCountryId() {
        return countryid;
    }

    public void setCountryId(String countryid) {
        this.countryid = countryid;
    }

    public String getAreaCode() {
        return areacode;
    }

    public void setAreaCode(String areacode) {
        this.areacode = areacode;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaFullName() {
        return areafullname;
    }

    public void setAreaFullName(String areafullname) {
        this.areafullname = areafullname;
    }

    public String getGovCode() {
        return gov_code;
    }

    public void setGovCode(String gov_code) {
        this.gov_code = gov_code;
    }
}
