/*
 * Holds a combo product: the Product fields plus the products it includes and the categories the
 * buyer picks from, each list kept exactly as passed in. The two constructors reach different
 * Product constructors, so they decide whether tax or the GetProducts extras, such as barcode, are
 * set.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ComboProductCategory;
import com.talrero.parafaithhlibrary.product.category.ProductCategory;

import java.util.ArrayList;

/**
 * A combo: the products it includes and the categories the buyer chooses from. Either list is null
 * when the combo has no entries of that kind.
 */
public class ComboProduct extends Product {
	/**
	 * Set only by the GetProducts constructor; the tax constructor leaves both false.
	 */
	private boolean isGroupMeal;
	private boolean isQuantityPrompt;
	private ArrayList<ComboProductWithModifier> comboProducts;
	private ArrayList<ComboProductCategory> comboSelectionList;

	/**
	 * As GetProducts sends it; no tax.
	 */
	public ComboProduct(int productId, String productName, String productDescription, String productType,
			String productPrice, String displayGroup, int displayGroupId, ProductCategory productCategory,
			String buttonColor, String textColor, String displayInPos, boolean isCardProduct,
			String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber,
			String trxHeaderRemarksMandatory, String trxRemarksMandatory, String barcode, boolean isGroupMeal,
			boolean isQuantityPrompt, ArrayList<ComboProductWithModifier> comboProducts,
			ArrayList<ComboProductCategory> comboSelectionList) {
		// Product's protected constructor sets tax to 0.0 and stores the registration, card
		// number, remarks and barcode fields.
		super(productId, productName, productDescription, productType, productPrice, displayGroup, displayGroupId,
				productCategory, buttonColor, textColor, displayInPos, isCardProduct, productImageFileName,
				isInvokeCustomerRegistration, autoGenerateCardNumber, trxHeaderRemarksMandatory,
				trxRemarksMandatory, barcode);
		this.isGroupMeal = isGroupMeal;
		this.isQuantityPrompt = isQuantityPrompt;
		this.comboProducts = comboProducts;
		this.comboSelectionList = comboSelectionList;
	}

	/**
	 * With tax, without the customer registration, card number, remarks, barcode, group-meal and
	 * quantity-prompt fields.
	 */
	public ComboProduct(int productId, String productName, String productDescription, String productType,
			String productPrice, double taxPercentage, String buttonColor, String textColor, int displayGroupId,
			String displayGroup, ProductCategory productCategory, String displayInPos, boolean isCardProduct,
			String productImageFileName, ArrayList<ComboProductWithModifier> comboProducts,
			ArrayList<ComboProductCategory> comboSelectionList) {
		// Uses Product's public fourteen-argument constructor, so the barcode stays null and
		// compareBarcode matches nothing for combos built here.
		super(productId, productName, productDescription, productType, productPrice, taxPercentage, buttonColor,
				textColor, displayGroupId, displayGroup, productCategory, displayInPos, isCardProduct,
				productImageFileName);
		this.comboProducts = comboProducts;
		this.comboSelectionList = comboSelectionList;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this combo; null when null
	 * was passed in.
	 */
	public ArrayList<ComboProductWithModifier> getComboProducts() {
		return comboProducts;
	}

	/**
	 * Like getComboProducts, this returns the stored list itself, or null when null was passed in.
	 */
	public ArrayList<ComboProductCategory> getComboSelectionList() {
		return comboSelectionList;
	}
}
