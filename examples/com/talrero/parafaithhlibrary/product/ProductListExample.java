/*
 * Makes one scan of the fetched list to keep the first product with modifiers, the first with a
 * non-empty barcode and the first combo, then prints details for each that was found. Only the
 * up-sell step calls the server again, once per product, until one answer has a real id. Last, it
 * rebuilds a second list from the first list's Gson text and compares the two.
 */
package com.talrero.parafaithhlibrary.product;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.product.category.ComboProductCategory;

/**
 * Fetches every product from a site server and prints a category's products, a barcode lookup,
 * a combo, an up-sell product and the Gson round trip. The ids and barcode come from the fetched
 * list. Argument: the server's address "host:port" (default 127.0.0.1:8088).
 */
public class ProductListExample {

	public static void main(String[] args) throws Exception {
		// With no argument the default address is used; a given argument is passed on unchecked.
		Server server = new Server(args.length > 0 ? args[0] : "127.0.0.1:8088");
		ProductList list = new ProductList();
		list.fetchProductList(server, new ProductsFilterParams());
		System.out.println("Fetched " + list.size() + " products");

		Product sold = null, withBarcode = null;
		ComboProduct combo = null;
		// Each pick is guarded by a null test, so later matches never replace the first one found.
		for (int i = 0; i < list.size(); i++) {
			Product product = list.get(i);
			if (sold == null && product instanceof ProductWithModifier)
				sold = product;
			// An empty barcode is skipped as well as a null one, so the lookup below always gets
			// real text.
			if (withBarcode == null && product.getBarcode() != null && product.getBarcode().length() > 0)
				withBarcode = product;
			if (combo == null && product instanceof ComboProduct)
				combo = (ComboProduct) product;
		}
		if (sold != null) {
			System.out.println("Category " + sold.getCategoryId() + " " + sold.getCategoryName() + ":");
			for (ProductWithModifier product : list.getCategoryProducts(sold.getCategoryId()))
				System.out.println("  " + product.getProductId() + " " + product.getProductName() + " "
						+ product.getProductPrice() + ", modifier sets: "
						+ (product.getModifierSetList() == null ? 0 : product.getModifierSetList().size()));
		}
		if (withBarcode != null) {
			// found is used without a null test, so the lookup must succeed for a barcode taken
			// from this same list.
			Product found = list.getProduct(withBarcode.getBarcode());
			System.out.println("Barcode " + withBarcode.getBarcode() + " -> " + found.getProductId() + " "
					+ found.getProductName());
		}
		if (combo != null) {
			System.out.println("Combo " + combo.getProductId() + " " + combo.getProductName() + " "
					+ combo.getProductPrice() + ":");
			// The product list and the category list are tested for null separately, so a combo
			// may print only one of them.
			if (combo.getComboProducts() != null)
				for (ComboProductWithModifier child : combo.getComboProducts())
					System.out.println("  product " + child.getProductName() + " x " + child.getPurchasableQuantity());
			if (combo.getComboSelectionList() != null)
				for (ComboProductCategory category : combo.getComboSelectionList())
					System.out.println("  category " + category.getCategoryName() + " x "
							+ category.getPurchasableQuantity());
		}
		// This makes at most list.size() server calls and stops at the first product that has an
		// up-sell.
		for (int i = 0; i < list.size(); i++) {
			Product upSell = list.fetchUpSellProduct(server,
					new ProductsFilterParams(list.get(i).getProductId(), "", -1));
			// A product id of -1 is taken to mean there is no up-sell, so the loop moves on to the
			// next product.
			if (upSell.getProductId() != -1) {
				System.out.println("Up-sell of " + list.get(i).getProductName() + ": " + upSell.getProductName() + " "
						+ upSell.getProductPrice());
				break;
			}
		}

		ProductList copy = new ProductList(list.getGsonString());
		int found = 0;
		// How indexOf decides that two products match is up to ProductList and Product, not to
		// this loop.
		for (int i = 0; i < list.size(); i++)
			if (copy.indexOf(list.get(i)) >= 0)
				found++;
		// Equal text means serialising the copy gives back exactly what it was built from.
		System.out.println("Gson round trip: " + copy.size() + " of " + list.size() + " products, " + found
				+ " found by indexOf, same Gson text: " + copy.getGsonString().equals(list.getGsonString()));
	}
}
