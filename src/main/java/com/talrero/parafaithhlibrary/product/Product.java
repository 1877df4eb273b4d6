package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.product.category.ProductCategory;

/**
 * A product as the site server sells it; modifiers are plain Products. The price is kept as the
 * text it was given. Two products are equal when their ids are.
 */
public class Product {
	private int productId;
	private String productName;
	private String productDescription;
	private String productType;
	private String productPrice;
	private double taxPercentage;
	private String buttonColor;
	private String textColor;
	private int displayGroupId;
	private String displayGroup;
	protected int categoryId;
	protected String categoryName;
	private String displayInPos;
	private boolean isCardProduct;
	private String productImageFileName;
	private boolean isInvokeCustomerRegistration;
	private String autoGenerateCardNumber;
	private String trxHeaderRemarksMandatory;
	private String trxRemarksMandatory;
	private String barcode;

	/**
	 * A product known only by id and price, such as a modifier before populateModifiers fills it
	 * in. The id must be integer text.
	 */
	public Product(String productId, String productName, String productPrice) {
		this(Integer.parseInt(productId), productName, "", "", "", new ProductCategory(-1, ""), "", productPrice,
				false, "");
	}

	/**
	 * Without tax and colours, and with no display group id (-1).
	 */
	public Product(int productId, String productName, String productDescription, String productType,
			String displayGroup, ProductCategory productCategory, String displayInPos, String productPrice,
			boolean isCardProduct, String productImageFileName) {
		this(productId, productName, productDescription, productType, productPrice, 0.0, "", "", -1, displayGroup,
				productCategory, displayInPos, isCardProduct, productImageFileName);
	}

	public Product(int productId, String productName, String productDescription, String productType,
			String productPrice, double taxPercentage, String buttonColor, String textColor, int displayGroupId,
			String displayGroup, ProductCategory productCategory, String displayInPos, boolean isCardProduct,
			String productImageFileName) {
		this.productId = productId;
		this.productName = productName;
		this.productDescription = productDescription;
		this.productType = productType;
		this.productPrice = productPrice;
		this.taxPercentage = taxPercentage;
		this.buttonColor = buttonColor;
		this.textColor = textColor;
		this.displayGroupId = displayGroupId;
		this.displayGroup = displayGroup;
		this.categoryId = productCategory.getCategoryId();
		this.categoryName = productCategory.getCategoryName();
		this.displayInPos = displayInPos;
		this.isCardProduct = isCardProduct;
		this.productImageFileName = productImageFileName;
	}

	/**
	 * The fields GetProducts sends for a product to sell, in the order of the subclasses'
	 * constructors; no tax.
	 */
	protected Product(int productId, String productName, String productDescription, String productType,
			String productPrice, String displayGroup, int displayGroupId, ProductCategory productCategory,
			String buttonColor, String textColor, String displayInPos, boolean isCardProduct,
			String productImageFileName, boolean isInvokeCustomerRegistration, String autoGenerateCardNumber,
			String trxHeaderRemarksMandatory, String trxRemarksMandatory, String barcode) {
		this(productId, productName, productDescription, productType, productPrice, 0.0, buttonColor, textColor,
				displayGroupId, displayGroup, productCategory, displayInPos, isCardProduct, productImageFileName);
		this.isInvokeCustomerRegistration = isInvokeCustomerRegistration;
		this.autoGenerateCardNumber = autoGenerateCardNumber;
		this.trxHeaderRemarksMandatory = trxHeaderRemarksMandatory;
		this.trxRemarksMandatory = trxRemarksMandatory;
		this.barcode = barcode;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public String getButtonColor() {
		return buttonColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public int getDisplayGroupId() {
		return displayGroupId;
	}

	public String getDisplayGroup() {
		return displayGroup;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDisplayInPos() {
		return displayInPos;
	}

	public boolean isCardProduct() {
		return isCardProduct;
	}

	public String getProductImageFileName() {
		return productImageFileName;
	}

	/**
	 * "" or null when the product has no barcode.
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * True when the text is this product's barcode; a product without a barcode matches nothing.
	 */
	public boolean compareBarcode(String barcode) {
		return this.barcode != null && this.barcode.length() > 0 && this.barcode.equals(barcode);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Product && ((Product) other).productId == productId;
	}

	@Override
	public int hashCode() {
		return productId;
	}
}
