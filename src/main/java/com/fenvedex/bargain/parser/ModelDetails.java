package com.fenvedex.bargain.parser;

/**
 * Read-only car model row. The model name is whichever one the caller picked for the current
 * language; all values are kept as the given strings, with no parsing or checks.
 */
public class ModelDetails {
    private String id;
    private String carcategory;
    private String model_name;

    /**
     * Three positional strings; a swapped pair compiles and silently misplaces values.
     */
    public ModelDetails(String id, String carcategory, String model_name) {
        this.id = id;
        this.carcategory = carcategory;
        this.model_name = model_name;
    }

    public String getId() {
        return id;
    }

    public String getModel_name() {
        return model_name;
    }
}
