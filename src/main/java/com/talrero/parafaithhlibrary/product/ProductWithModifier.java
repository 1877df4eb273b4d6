/*
 * Holds a product sold on its own together with its modifier sets, kept as the list given. One
 * constructor carries the GetProducts fields with tax fixed at 0.0; the other carries a tax
 * percentage and leaves the barcode, remarks and card-number text null and the registration flag
 * false.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.util.ArrayList;

/**
 * A product sold on its own, with the modifier sets that go with it (null when it has none).
 */
public class ProductWithModifier extends Product {
	private ArrayList<PurchasableModifierSet> modifierSetList;

	/**
	 * As GetProducts sends it; no tax.
	 */
	public ProductWithModifier(int productId, String productName, String productDescription, String productType,
			String productPrice, String displayGroup, int displayGroupId, ProductCategory productCategory,
			String buttonColor, String textColor, String displayInPos, boolean isCardProduct,
			String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber,
			String trxHeaderRemarksMandatory, String trxRemarksMandatory, String barcode,
			ArrayList<PurchasableModifierSet> modifierSetList) {
		// Product's protected constructor fixes tax at 0.0 and stores the five extra GetProducts
		// fields.
		super(productId, productName, productDescription, productType, productPrice, displayGroup, displayGroupId,
				productCategory, buttonColor, textColor, displayInPos, isCardProduct, productImageFileName,
				isInvokeCustomerRegistration, autoGenerateCardNumber, trxHeaderRemarksMandatory,
				trxRemarksMandatory, barcode);
		this.modifierSetList = modifierSetList;
	}

	/**
	 * With tax, without the customer registration, card number, remarks and barcode fields.
	 */
	public ProductWithModifier(int productId, String productName, String productDescription, String productType,
			String productPrice, double taxPercentage, String buttonColor, String textColor, int displayGroupId,
			String displayGroup, ProductCategory productCategory, String displayInPos, boolean isCardProduct,
			String productImageFileName, ArrayList<PurchasableModifierSet> modifierSetList) {
		// Product's public constructor stores the tax percentage; a product built here has no
		// barcode, so compareBarcode is always false for it.
		super(productId, productName, productDescription, productType, productPrice, taxPercentage, buttonColor,
				textColor, displayGroupId, displayGroup, productCategory, displayInPos, isCardProduct,
				productImageFileName);
		this.modifierSetList = modifierSetList;
	}

	/**
	 * Returns the stored list itself, or null when null was passed in.
	 */
	public ArrayList<PurchasableModifierSet> getModifierSetList() {
		return modifierSetList;
	}
}
