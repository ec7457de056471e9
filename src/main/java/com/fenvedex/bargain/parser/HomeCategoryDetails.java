/*
 * Carries one category record as mutable fields that either constructor fills and the getters and
 * setters then read or replace; no method checks or converts a value. The eight-argument
 * constructor sets the text fields, with separate _ar fields beside the plain name and caption.
 * The three-argument constructor sets only id, parent_category and the Integer category_image.
 * Each path therefore leaves the other's fields null until a setter runs.
 */
package com.fenvedex.bargain.parser;

public class HomeCategoryDetails {

    private String id;
	private String parent_category;
	private String sub_category_name;
	private String caption;
	private String image;
	private String sub_category_name_ar;
	private String caption_ar;
	private String sub_category;
    /**
     * Integer rather than String, unlike image; it stays null after the eight-argument
     * constructor, and unboxing that null to int throws NullPointerException.
     */
    private Integer category_image;

	public HomeCategoryDetails(String id,
							   String parent_category,
							   String sub_category_name,
							   String caption,
							   String image,
							   String sub_category_name_ar,
							   String caption_ar,
							   String sub_category) {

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
     * Leaves the name, caption, image, _ar and sub_category fields null, so their getters return
     * null for objects built this way.
     */
    public HomeCategoryDetails(String id, String parent_category, Integer category_image) {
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

    public Integer getCategory_image() {
        return category_image;
    }

    public void setCategory_image(Integer category_image) {
        this.category_image = category_image;
    }

}
