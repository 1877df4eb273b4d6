package com.talrero.parafaithhlibrary.product.category;

/**
 * A product category; -1 as the id means no category.
 */
public class ProductCategory {
	private int categoryId;
	private String categoryName;

	public ProductCategory(int categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
