/*
 * Fetches the site server's products once, then checks lookup, category and display-group lists,
 * barcode lookup, combo and modifier contents, the up-sell call and a round trip through the Gson
 * string. Products are matched by id alone: byId and the indexOf checks build a Product that has
 * only an id and empty text.
 */
package com.talrero.parafaithhlibrary.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;
import com.talrero.techhandheldapp.SiteServerTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProductListTest extends SiteServerTestCase {

	private static List<Integer> ids(List<? extends Product> products) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Product product : products)
			ids.add(product.getProductId());
		return ids;
	}

	/**
	 * Depends on indexOf matching by product id. An id that is not in the list gives -1, and get
	 * then throws.
	 */
	private static Product byId(ProductList products, int productId) {
		return products.get(products.indexOf(new Product(String.valueOf(productId), "", "")));
	}

	@Test
	public void fetchedProductsAreFoundAndSurviveTheGsonRoundTrip() throws Exception {
		Server site = new Server("127.0.0.1:" + server.getPort());
		ProductList products = new ProductList();
		products.fetchProductList(site, new ProductsFilterParams());
		assertEquals(8, products.size());
		assertEquals(3, products.indexOf(new Product("14", "", "")));
		assertEquals(-1, products.indexOf(new Product("99", "", "")));

		ArrayList<ProductWithModifier> food = products.getCategoryProducts(1);
		assertEquals(Arrays.asList(13, 14, 15, 16), ids(food));
		// The category list holds different instances from the main list.
		assertNotSame(byId(products, 13), food.get(0));
		// A category with no products gives null, not an empty list.
		assertNull(products.getCategoryProducts(4));
		assertEquals(Arrays.asList(13, 16, 17), ids(products.getDisplayGroupProducts(10)));
		assertEquals("Burger", products.getProduct("8901234500042").getProductName());
		// An empty barcode finds no product.
		assertNull(products.getProduct(""));

		ComboProduct meal = (ComboProduct) byId(products, 17);
		assertEquals("Burger", meal.getComboProducts().get(0).getProductName());
		assertEquals("Fries", meal.getComboProducts().get(1).getProductName());
		assertEquals("Drinks", meal.getComboSelectionList().get(0).getCategoryName());
		// Product 16 has two modifier sets. The second set's modifier costs "0", while its parent
		// set's modifier costs "0.5".
		ArrayList<PurchasableModifierSet> sets = ((ProductWithModifier) byId(products, 16)).getModifierSetList();
		Product cheese = sets.get(0).getModifierProductList().get(0);
		assertEquals("Cheese Slice", cheese.getProductName());
		assertEquals("1.0", cheese.getProductPrice());
		assertEquals("0", sets.get(1).getModifierProductList().get(0).getProductPrice());
		assertEquals("0.5", sets.get(1).getParentModifierSet().getModifierProductList().get(0).getProductPrice());

		assertEquals("Burger Meal", products.fetchUpSellProduct(site, new ProductsFilterParams(16, "", -1)).getProductName());
		// Product 12 has no up-sell, so the call returns a product with id -1 instead of null.
		assertEquals(-1, products.fetchUpSellProduct(site, new ProductsFilterParams(12, "", -1)).getProductId());

		// Rebuilding from getGsonString keeps every product findable and gives the same string
		// back.
		ProductList restored = new ProductList(products.getGsonString());
		assertEquals(products.size(), restored.size());
		for (int i = 0; i < products.size(); i++)
			assertTrue(restored.indexOf(products.get(i)) >= 0);
		assertEquals(products.getGsonString(), restored.getGsonString());
	}
}
