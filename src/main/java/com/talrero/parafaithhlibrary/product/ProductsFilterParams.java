package com.talrero.parafaithhlibrary.product;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Which products GetProducts returns, or, for GetUpSellProduct, the product whose up-sell product
 * is wanted. -1, "" and -1 mean no filter on that field. Written as a SOAP parameter with one child
 * element per field.
 */
public class ProductsFilterParams implements KvmSerializable {
	private static final String[] PROPERTY_NAMES = { "ProductId", "ProductType", "DisplayGroupId" };

	private int productId;
	private String productType;
	private int displayGroupId;

	/**
	 * No filter: every product.
	 */
	public ProductsFilterParams() {
		this(-1, "", -1);
	}

	public ProductsFilterParams(int productId, String productType, int displayGroupId) {
		this.productId = productId;
		this.productType = productType;
		this.displayGroupId = displayGroupId;
	}

	@Override
	public int getPropertyCount() {
		return PROPERTY_NAMES.length;
	}

	@Override
	public Object getProperty(int index) {
		Object[] values = { productId, productType, displayGroupId };
		return values[index];
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = PROPERTY_NAMES[index];
	}
}
