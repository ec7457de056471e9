package com.fenvedex.bargain.parser;

/**
 * Read-only package row. The name is whichever one the caller picked for the current language;
 * the cost and the number of ads stay strings, with no parsing or checks.
 */
public class Package_Details {
    private String id;
    private String packagename;
    private String cost;
    private String noofadsperpkg;

    /**
     * Four positional strings; a swapped pair compiles and silently misplaces values.
     */
    public Package_Details(String id, String packagename, String cost, String noofadsperpkg) {
        this.id = id;
        this.packagename = packagename;
        this.cost = cost;
        this.noofadsperpkg = noofadsperpkg;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packagename;
    }

    public String getCost() {
        return cost;
    }
}
