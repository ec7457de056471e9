package com.fenvedex.bargain.parser;

/**
 * Read-only search history entry: the id is the entry's 1-based position, the name the searched
 * text and desc the scope label. All three are kept as the given strings.
 */
public class SearchDetails {
    private String id;
    private String search_name;
    private String desc;

    /**
     * Three positional strings; a swapped pair compiles and silently misplaces values.
     */
    public SearchDetails(String id, String search_name, String desc) {
        this.id = id;
        this.search_name = search_name;
        this.desc = desc;
    }

    public String getSearch_name() {
        return search_name;
    }

    public String getDesc() {
        return desc;
    }
}
