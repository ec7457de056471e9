/*
 * Holds one category entry with the same fields, constructors and accessors as Category_1_Details,
 * but as an unrelated class, so a value of one type cannot be passed where the other is expected.
 * Either the eight-string constructor or the three-argument one with an Integer image is used.
 * Fields that the chosen constructor skips remain null.
 */
package com.fenvedex.bargain.parser;

public class Category_2_Details {
    private String id;
    private String parent_category;
    private String sub_category_name;
    private String caption;
    private String image;
    private String sub_category_name_ar;
    private String caption_ar;
    private String sub_category;

    private Integer category_image;

    /**
     * Eight strings in fixed positional order; because all share the String type, passing them out
     * of order silently swaps values.
     */
    public Category_2_Details(String id, String parent_category, String sub_category_name, String caption, String image,
                              String sub_category_name_ar, String caption_ar, String sub_category) {
        this.id = id;
        this.parent_category = parent_category;
        this.sub_category_name = sub_category_name;
        this.caption = caption;
        this.image = image;
        this.sub_category_name_ar = sub_category_name_ar;
        this.caption_ar = caption_ar;
        this.sub_category = sub_category;
    }

    /**
     * Sets only id, parent_category and category_image; the names, captions, image string and
     * sub_category remain null.
     */
    public Category_2_Details(String id, String parent_category, Integer category_image) {
        this.id = id;
        this.parent_category = parent_category;
        this.category_image = category_image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentCategory() {
        return parent_category;
    }

    public void setParentCategory(String parent_category) {
        this.parent_category = parent_category;
    }

    public String getSubCategoryName() {
        return sub_category_name;
    }

    public void setSubCategoryName(String sub_category_name) {
        this.sub_category_name = sub_category_name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSubCategoryNameAR() {
        return sub_category_name_ar;
    }

    public void setSubCategoryNameAR(String sub_category_name_ar) {
        this.sub_category_name_ar = sub_category_name_ar;
    }

    public String getCaptionAR() {
        return caption_ar;
    }

    public void setCaptionAR(String caption_ar) {
        this.caption_ar = caption_ar;
    }

    public String getSubCategory() {
        return sub_category;
    }

    public void setSubCategory(String sub_category) {
        this.sub_category = sub_category;
    }

    /**
     * Returns null unless the object came from the three-argument constructor or setCategory_image
     * was called.
     */
    public Integer getCategory_image() {
        return category_image;
    }

    public void setCategory_image(Integer category_image) {
        this.category_image = category_image;
    }
}
