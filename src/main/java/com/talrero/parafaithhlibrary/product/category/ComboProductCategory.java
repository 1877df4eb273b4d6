package com.talrero.parafaithhlibrary.product.category;

/**
 * A category a combo lets the buyer choose from, with how many of its products the combo
 * includes.
 */
public class ComboProductCategory extends ProductCategory {
	private int purchasableQuantity;

	public ComboProductCategory(int categoryId, String categoryName, int purchasableQuantity) {
		super(categoryId, categoryName);
		this.purchasableQuantity = purchasableQuantity;
	}

	public int getPurchasableQuantity() {
		return purchasableQuantity;
	}
}
