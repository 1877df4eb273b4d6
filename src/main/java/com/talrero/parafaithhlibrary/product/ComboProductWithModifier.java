/*
 * Holds one product inside a combo, with the quantity of it the combo includes and its own
 * modifier sets. Its category and modifier sets can be replaced after construction, and neither
 * constructor sets a barcode or the other GetProducts extras.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.util.ArrayList;

/**
 * A product included in a combo, with how many of it the combo includes and its own copy of the
 * product's modifier sets. It lives only in its combo, so it is not a ProductWithModifier.
 */
public class ComboProductWithModifier extends Product {
	private ArrayList<PurchasableModifierSet> modifierSetList;
	private double purchasableQuantity;

	/**
	 * Without tax, colours and display group (id -1).
	 */
	public ComboProductWithModifier(int productId, String productName, String productDescription,
			String productType, String productPrice, ProductCategory productCategory, String displayInPos,
			String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList,
			double purchasableQuantity) {
		// Product's ten-argument constructor takes the display group fifth and the price eighth;
		// here the display group is "" and the card flag false, and Product then fills in tax 0.0,
		// empty colours and display group id -1.
		super(productId, productName, productDescription, productType, "", productCategory, displayInPos,
				productPrice, false, productImageFileName);
		this.modifierSetList = modifierSetList;
		this.purchasableQuantity = purchasableQuantity;
	}

	public ComboProductWithModifier(int productId, String productName, String productDescription,
			String productType, String productPrice, double taxPercentage, String buttonColor, String textColor,
			int displayGroupId, String displayGroup, ProductCategory productCategory, String displayInPos,
			boolean isCardProduct, String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList,
			double purchasableQuantity) {
		super(productId, productName, productDescription, productType, productPrice, taxPercentage, buttonColor,
				textColor, displayGroupId, displayGroup, productCategory, displayInPos, isCardProduct,
				productImageFileName);
		this.modifierSetList = modifierSetList;
		this.purchasableQuantity = purchasableQuantity;
	}

	/**
	 * Writes Product's protected fields directly, replacing the id and name copied from the
	 * ProductCategory at construction.
	 */
	public void setProductCategory(int categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public ArrayList<PurchasableModifierSet> getModifierSetList() {
		return modifierSetList;
	}

	/**
	 * Replaces the stored reference; getModifierSetList then returns the list passed here.
	 */
	public void setModifierSetList(ArrayList<PurchasableModifierSet> modifierSetList) {
		this.modifierSetList = modifierSetList;
	}

	public double getPurchasableQuantity() {
		return purchasableQuantity;
	}
}
