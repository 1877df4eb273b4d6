/*
 * Holds a product catalogue in one in-memory list, filled either from SOAP web-service replies or
 * from the JSON text that getGsonString produces. The fetch methods call the service and turn each
 * returned element into a ProductWithModifier or a ComboProduct. They then run two passes over the
 * whole list. The first pass gives modifier entries the names, types, descriptions and sometimes
 * prices of the catalogue products with the same id. The second pass makes each combo's member
 * products copy details and modifier sets from theirs. Later lookups read the same list:
 * getProductById and getCategoryProducts hand out rebuilt copies, while get,
 * getDisplayGroupProducts and getProduct return the stored objects.
 */
package com.talrero.parafaithhlibrary.product;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.product.category.ComboProductCategory;
import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Instances are mutable and are never cleared between fetches, so each fetch appends to the same
 * list that every lookup reads.
 */
public class ProductList {
	/**
	 * Duplicate ids are possible because fetches append. Lookups resolve them differently:
	 * populateModifiers, the combo pass and getProduct take the first match, while getProductById
	 * keeps the last.
	 */
	private List<Product> productList = new ArrayList<Product>();

	/**
	 * Starts with an empty list; one of the fetch methods fills it.
	 */
	public ProductList() {

	}

	/**
	 * Rebuilds a list from the text made by getGsonString. That text is an outer JSON array of two
	 * strings: the first is a JSON array of ProductWithModifier and the second a JSON array of
	 * ComboProduct. Null or empty text leaves the list empty. After reloading, all
	 * ProductWithModifier entries come before all ComboProduct entries, whatever their order
	 * before saving, so positions given by get or indexOf can differ after a round trip.
	 */
	public ProductList(String productsString) {
		this();
		if (productsString != null
				&& productsString.compareTo("") != 0) {
			// The outer level is decoded as plain strings because each element is itself a JSON
			// document that has to be decoded again with its own element type.
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> productsGsonData = new Gson().fromJson(
					productsString, type);

			// Separate TypeTokens keep the generic element type at run time, so Gson builds real
			// ProductWithModifier and ComboProduct objects rather than generic maps.
			Type productWithModifierType = new TypeToken<ArrayList<ProductWithModifier>>() {
			}.getType();
			Type comboProductType = new TypeToken<ArrayList<ComboProduct>>() {
			}.getType();
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// The text must hold at least two elements, since get(1) is read unconditionally;
			// nothing in this constructor catches the resulting exception.
			ArrayList<ProductWithModifier> selectedProductsList = gson
					.fromJson(productsGsonData.get(0), productWithModifierType);
			ArrayList<ComboProduct> selectedCombosList = gson
					.fromJson(productsGsonData.get(1), comboProductType);
			productList.addAll(selectedProductsList);
			productList.addAll(selectedCombosList);
		}
	}

	/**
	 * Asks the GetUpSellProduct operation for one product that matches the filter and returns it
	 * without adding it to the list. A ProductId of "-1" in the reply means there is no up-sell
	 * product. The caller then gets a bare Product holding that id and two empty strings instead
	 * of null, so callers test the id, not null. Any exception, including one from a malformed
	 * reply, is rethrown as ProductListException with "Exception : " before the cause's message.
	 */
	public Product fetchUpSellProduct(Server server,
			ProductsFilterParams productsFilterParams)
					throws ProductListException {
		try {
			// Keyed by the argument name sent to the operation; LinkedHashMap keeps entries in
			// insertion order for the call handler.
			LinkedHashMap<String, Object> productDetailsFetchParams = new LinkedHashMap<String, Object>();
			productDetailsFetchParams.put("productsFilterParams",
					productsFilterParams);
			// Pairs the element name with a fresh ProductsFilterParams instance, which the call
			// handler receives next to the argument map. The field values actually sent come from
			// the productsFilterParams argument, not from this instance.
			LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
			mapping.put("ProductsFilterParams",
					new ProductsFilterParams());
			// The reply is cast straight to SoapObject; a reply of any other kind raises
			// ClassCastException, which the catch below wraps.
			SoapObject responseFromWS = (SoapObject) ServerCallHandler
					.performGenericComplexParamsWSCall(server,
							"GetUpSellProduct",
							"http://semnox.com/GetUpSellProduct",
							productDetailsFetchParams, mapping);
			Product product = null;
			String productId = responseFromWS
					.getPrimitivePropertyAsString("ProductId");
			// Compares the id as text, so only the exact string "-1" counts as "no product".
			if (productId.compareTo("-1") == 0) {
				product = new Product(productId, "", "");
			} else {
				// Any other id is parsed the same way as a GetProducts element, but no populate
				// pass runs on it. Its modifier entries and combo members therefore keep only ids,
				// prices and quantities, with blank names.
				product = convertToProduct(responseFromWS);
			}
			return product;
		} catch (Exception ex) {
			throw new ProductList.ProductListException("Exception : "
					+ ex.getMessage());
		}
	}

	/**
	 * Calls GetProducts with the filter, appends one product per element of the reply, and then
	 * runs the two populate passes over the whole list, old entries included. The list is not
	 * cleared first, so a second call adds a second copy of every product already present. If
	 * parsing fails partway, the products appended so far stay in the list and the populate passes
	 * are skipped. An empty reply adds nothing and still runs both passes.
	 */
	public void fetchProductList(Server server,
			ProductsFilterParams productsFilterParams)
					throws ProductListException {
		try {
			LinkedHashMap<String, Object> productDetailsFetchParams = new LinkedHashMap<String, Object>();
			productDetailsFetchParams.put("productsFilterParams",
					productsFilterParams);
			LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
			mapping.put("ProductsFilterParams", new ProductsFilterParams());
			// Same request shape as fetchUpSellProduct; here each child of the reply is one
			// product element.
			SoapObject responseFromWS = (SoapObject) ServerCallHandler
					.performGenericComplexParamsWSCall(server, "GetProducts",
							"http://semnox.com/GetProducts",
							productDetailsFetchParams, mapping);
			// The property count is read once before the loop; each top-level property is treated
			// as a product element and cast to SoapObject.
			int numberOfProp = responseFromWS.getPropertyCount();
			for (int i = 0; i < numberOfProp; i++) {
				SoapObject element = (SoapObject) responseFromWS.getProperty(i);
				Product product = convertToProduct(element);
				if (product != null) {
					productList.add(product);
				}
			}
			// The order matters. Modifier entries must carry their names before the combo pass
			// copies them into combo members; with the two calls swapped, the copied modifiers
			// would keep the blank names set by convertToModifierSet.
			populateManualProductModifiers();
			populateComboMainProductModifiers();
		} catch (Exception ex) {
			throw new ProductList.ProductListException("Exception : "
					+ ex.getMessage());
		}
	}

	/**
	 * Builds one Product from a product element. The ProductType text picks the subtype: COMBO
	 * gives a ComboProduct with member products and category entries, MANUAL gives a
	 * ProductWithModifier with modifier sets, and any other type gives a ProductWithModifier with
	 * no modifier sets. Every branch assigns a product, so the result is not null. ProductId,
	 * CategoryId and the numeric combo fields must parse, or the NumberFormatException reaches the
	 * fetch method's catch.
	 */
	private Product convertToProduct(SoapObject element) throws Exception {
		int productId = Integer.parseInt(element
				.getPropertyAsString("ProductId"));
		String productName = element.getPropertyAsString("ProductName");
		String productDescription = "";
		// "anyType{}" is the text the reply carries for an element with no value; each optional
		// text field checked this way falls back to a default, here an empty description.
		if (element.getPropertyAsString("ProductDescription").compareTo(
				"anyType{}") != 0) {
			productDescription = element
					.getPropertyAsString("ProductDescription");
		}
		String productType = element.getPropertyAsString("ProductType");

		// Products without a display group name go under "Others". DisplayGroupId is read
		// separately and stays -1 when absent, so the name and the id are not tied to each other.
		String displayGroup = "Others";
		if (element.getPropertyAsString("DisplayGroup").compareTo(
				"anyType{}") != 0) {
			displayGroup = element.getPropertyAsString("DisplayGroup");
		}
		// CategoryId has no empty-value fallback, unlike CategoryName below; it must always be
		// numeric text.
		int categoryId = Integer.parseInt(element
				.getPropertyAsString("CategoryId"));
		String categoryName = "";
		if (element.getPropertyAsString("CategoryName").compareTo(
				"anyType{}") != 0) {
			categoryName = element.getPropertyAsString("CategoryName");
		}
		String displayInPos = element.getPropertyAsString("DisplayInPos");
		String cardProduct = element.getPropertyAsString("CardSale");

		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, "Y"
		// included, gives false. The QuantityPrompt and CardSale flags below instead count only an
		// exact, case-sensitive "Y".
		boolean isGroupMeal = Boolean.parseBoolean(element
				.getPropertyAsString("IsGroupMeal"));

		String quantityPrompt = element.getPropertyAsString("QuantityPrompt");
		boolean isQuantityPrompt = false;
		if (quantityPrompt.compareTo("Y") == 0) {
			isQuantityPrompt = true;
		}
		boolean isCardProduct = false;
		if (cardProduct.compareTo("Y") == 0) {
			isCardProduct = true;
		}
		String imageFileName = "";
		if (element.getPropertyAsString("ProductImage").compareTo(
				"anyType{}") != 0) {
			imageFileName = element.getPropertyAsString("ProductImage");
		}
		// Read for every product but passed on only in the last branch; COMBO and MANUAL products
		// get a fixed "N" instead.
		String autoGenerateCardNumber = element
				.getPropertyAsString("AutoGenerateCardNumber");
		boolean isInvokeCustomerRegistration = Boolean
				.parseBoolean(element
						.getPropertyAsString("IsInvokeCustomerRegistration"));

		String buttonColor = "";
		if (element.getPropertyAsString("ButtonColor").compareTo(
				"anyType{}") != 0) {
			buttonColor = element.getPropertyAsString("ButtonColor");
		}

		String textColor = "";
		if (element.getPropertyAsString("TextColor").compareTo("anyType{}") != 0) {
			textColor = element.getPropertyAsString("TextColor");
		}

		// DisplayGroupId and Barcode are the only fields checked with hasProperty, so these two
		// may be absent from an element; every other field is read directly.
		int displayGroupId = -1;
		if (element.hasProperty("DisplayGroupId")) {
			displayGroupId = Integer.parseInt(element.getProperty(
					"DisplayGroupId").toString());
		}

		// An empty price becomes 0.0. The constructors below receive String.valueOf(price), so
		// 12.5 becomes "12.5" and a whole 10 becomes "10.0".
		double price = 0.0;
		if (element.getPropertyAsString("Price").compareTo("anyType{}") != 0) {
			price = Double
					.parseDouble(element.getProperty("Price").toString());
		}
		// Both remarks flags are passed on as raw text, with no empty-value check and no
		// conversion to boolean.
		String trxHeaderRemarksMandatory = element
				.getPropertyAsString("TrxHeaderRemarksMandatory");
		String trxRemarksMandatory = element
				.getPropertyAsString("TrxRemarksMandatory");

		String barcode = "";
		if (element.hasProperty("Barcode")
				&& element.getPropertyAsString("Barcode").compareTo(
						"anyType{}") != 0) {
			barcode = element.getPropertyAsString("Barcode");
		}

		Product product = null;
		// A case-sensitive comparison on the raw ProductType text, so "combo" in lower case falls
		// through to the last branch.
		if (element.getPropertyAsString("ProductType").compareTo("COMBO") == 0) {
			// Both lists stay null, not empty, when the element has no member of that kind; later
			// code tests them for null.
			ArrayList<ComboProductWithModifier> comboProductList = null;
			ArrayList<ComboProductCategory> comboProductCategories = null;
			if (element.hasProperty("ComboProducts")) {
				SoapObject comboProductsObject = (SoapObject) element
						.getProperty("ComboProducts");
				int noOfCombos = comboProductsObject.getPropertyCount();
				for (int j = 0; j < noOfCombos; j++) {
					SoapObject combo = (SoapObject) comboProductsObject
							.getProperty(j);
					// Each child is either a fixed member product ("ComboProduct") or a category
					// entry ("ComboCategory"); children with any other ProductType are skipped
					// without error.
					if (combo.getPropertyAsString("ProductType").compareTo(
							"ComboProduct") == 0) {
						if (comboProductList == null) {
							comboProductList = new ArrayList<ComboProductWithModifier>();
						}
						// Only the member's id and quantity are known here. Name, type and
						// category are placeholders until populateComboMainProductModifiers copies
						// them from the catalogue product with the same id. The quantity is parsed
						// as a double, so "1.5" is accepted.
						comboProductList
								.add(new ComboProductWithModifier(
										Integer.parseInt(combo
												.getPropertyAsString("ProductId")),
												"", "", "", "0",
												new ProductCategory(-1, ""),
												"", null, null, Double
												.parseDouble(combo
														.getPropertyAsString("ProductQuantity"))));
					} else if (combo.getPropertyAsString("ProductType")
							.compareTo("ComboCategory") == 0) {
						if (comboProductCategories == null) {
							comboProductCategories = new ArrayList<ComboProductCategory>();
						}
						// Category entries parse their quantity as an int, so "2" works but "2.0"
						// throws NumberFormatException and aborts the whole fetch.
						comboProductCategories.add(new ComboProductCategory(Integer
								.parseInt(combo
										.getPropertyAsString("ProductId")),
										combo.getPropertyAsString("ProductName"),
										Integer.parseInt(combo
												.getPropertyAsString("ProductQuantity"))));
					}
				}
			}
			// The category object is rebuilt from the separate CategoryId and CategoryName fields
			// of the element.
			product = new ComboProduct(productId, productName,
					productDescription, productType, String.valueOf(price),
					displayGroup, displayGroupId, new ProductCategory(
							categoryId, categoryName), buttonColor, textColor,
							displayInPos, isCardProduct, imageFileName,
							isInvokeCustomerRegistration, "N",
							trxHeaderRemarksMandatory, trxRemarksMandatory,
							barcode, isGroupMeal, isQuantityPrompt,
							comboProductList, comboProductCategories);
		} else if (element.getPropertyAsString("ProductType").compareTo(
				"MANUAL") == 0) {
			// Stays null when the element has no ModifierSets property, and becomes an empty list
			// when the property exists with no children.
			ArrayList<PurchasableModifierSet> modifierSets = null;
			if (element.hasProperty("ModifierSets")) {
				modifierSets = new ArrayList<PurchasableModifierSet>();
				SoapObject modifierSetsObject = (SoapObject) element
						.getProperty("ModifierSets");
				int noOfModifierSets = modifierSetsObject.getPropertyCount();
				for (int msIterator = 0; msIterator < noOfModifierSets; msIterator++) {
					SoapObject modifierSetObject = (SoapObject) modifierSetsObject
							.getProperty(msIterator);
					PurchasableModifierSet modifierSet = convertToModifierSet(modifierSetObject);
					// A set with a parentModifierSet child is rebuilt so that it carries the
					// parsed parent. Only one level is read, because the parent is parsed by
					// convertToModifierSet, which does not look for a parent of its own.
					if (modifierSetObject.hasProperty("parentModifierSet")) {
						SoapObject parentModifierSetObject = (SoapObject) modifierSetObject
								.getProperty("parentModifierSet");
						PurchasableModifierSet parentModifierSet = convertToModifierSet(parentModifierSetObject);
						modifierSet = new PurchasableModifierSet(
								modifierSet.getModifierSetName(),
								modifierSet.getModifierSetId(),
								modifierSet.getModifierShowInPos(),
								modifierSet.getMinSelectableModsCount(),
								modifierSet.getMaxSelectableModsCount(),
								modifierSet.getFreeModsCount(),
								parentModifierSet,
								modifierSet.getModifierProductList());
					}
					modifierSets.add(modifierSet);
				}
			}
			// modifierSets may be null or empty here; the populate passes test only for null, so
			// an empty list passes through and simply yields no modifiers.
			product = new ProductWithModifier(productId, productName,
					productDescription, productType, String.valueOf(price),
					displayGroup, displayGroupId, new ProductCategory(
							categoryId, categoryName), buttonColor, textColor,
							displayInPos, isCardProduct, imageFileName,
							isInvokeCustomerRegistration, "N",
							trxHeaderRemarksMandatory, trxRemarksMandatory,
							barcode, modifierSets);
		} else {
			// Every other type keeps the reply's AutoGenerateCardNumber and gets null modifier
			// sets.
			product = new ProductWithModifier(productId, productName,
					productDescription, productType, String.valueOf(price),
					displayGroup, displayGroupId, new ProductCategory(
							categoryId, categoryName), buttonColor, textColor,
							displayInPos, isCardProduct, imageFileName,
							isInvokeCustomerRegistration,
							autoGenerateCardNumber,
							trxHeaderRemarksMandatory, trxRemarksMandatory,
							barcode, null);
		}
		return product;
	}

	/**
	 * Parses one modifier set element. The name, id and show-in-POS values are kept as text, and
	 * the min, max and free counts are parsed as ints. Each child of Modifiers becomes a bare
	 * Product with its ProductId, an empty name, and its Price text. populateModifiers fills in
	 * the names later. A non-integer MinQuantity, MaxQuantity or FreeQuantity throws and ends the
	 * fetch.
	 */
	private PurchasableModifierSet convertToModifierSet(
			SoapObject modifierSetObject) throws Exception {
		String modifierSetName = modifierSetObject
				.getPropertyAsString("ModifierSetName");
		String modifierSetId = modifierSetObject
				.getPropertyAsString("ModifierSetId");
		String modifierSetShowInPOS = modifierSetObject
				.getPropertyAsString("ModifierSetShowInPOS");
		int minSelectableModsCount = Integer.parseInt(modifierSetObject
				.getPropertyAsString("MinQuantity"));
		int maxSelectableModsCount = Integer.parseInt(modifierSetObject
				.getPropertyAsString("MaxQuantity"));
		int freeModsCount = Integer.parseInt(modifierSetObject
				.getPropertyAsString("FreeQuantity"));
		SoapObject modifiersObject = (SoapObject) modifierSetObject
				.getProperty("Modifiers");
		// Always a new list, possibly empty, so populateModifiers can iterate it without a null
		// check.
		ArrayList<Product> modifiers = new ArrayList<Product>();
		int noOfModifiers = modifiersObject.getPropertyCount();
		for (int m = 0; m < noOfModifiers; m++) {
			SoapObject modifierElement = (SoapObject) modifiersObject
					.getProperty(m);
			Product modifier = new Product(
					modifierElement.getPropertyAsString("ProductId"), "",
					modifierElement.getPropertyAsString("Price"));
			modifiers.add(modifier);
		}
		PurchasableModifierSet modifierSet = new PurchasableModifierSet(
				modifierSetName, modifierSetId, modifierSetShowInPOS,
				minSelectableModsCount, maxSelectableModsCount,
				freeModsCount, modifiers);
		return modifierSet;
	}

	/**
	 * For every combo in the list, finds each member product's catalogue entry by id (first match)
	 * and copies its name, description, type and category onto the member. When that entry has
	 * modifier sets, the member gets new sets holding new Product objects for every modifier and
	 * parent modifier. Changing a combo member's modifiers therefore does not touch the catalogue
	 * product's own modifier objects. Members whose id matches no product keep their placeholder
	 * blanks.
	 */
	private void populateComboMainProductModifiers() {
		for (int pIterator = 0; pIterator < productList.size(); pIterator++) {
			if (productList.get(pIterator) instanceof ComboProduct) {
				ComboProduct comboProduct = (ComboProduct) productList
						.get(pIterator);
				ArrayList<ComboProductWithModifier> comboProducts = comboProduct
						.getComboProducts();
				// Combos without fixed members have a null list and are skipped; category entries
				// are not touched by this pass.
				if (comboProducts != null) {
					for (int cpIterator = 0; cpIterator < comboProducts.size(); cpIterator++) {
						ComboProductWithModifier comboMainProduct = comboProducts
								.get(cpIterator);
						boolean mainProductFound = false;
						for (int plIterator = 0; plIterator < productList
								.size() && !mainProductFound; plIterator++) {
							// The matched entry is cast to ProductWithModifier, so a member's id
							// is expected to belong to a product of that type.
							if (productList.get(plIterator).getProductId() == comboMainProduct
									.getProductId()) {
								ProductWithModifier actualProduct = (ProductWithModifier) productList
										.get(plIterator);
								comboMainProduct
								.setProductName(actualProduct
										.getProductName());
								comboMainProduct
								.setProductDescription(actualProduct
										.getProductDescription());
								comboMainProduct
								.setProductType(actualProduct
										.getProductType());
								comboMainProduct
								.setProductCategory(actualProduct
										.getCategoryId(),
										actualProduct.getCategoryName());
								// When the catalogue product has no modifier sets, the member
								// keeps whatever list it had, which after parsing is null.
								if (actualProduct.getModifierSetList() != null) {
									ArrayList<PurchasableModifierSet> populatedModifierSet = new ArrayList<PurchasableModifierSet>();
									for (int msIterator = 0; msIterator < actualProduct
											.getModifierSetList().size(); msIterator++) {
										PurchasableModifierSet modifierSet = actualProduct
												.getModifierSetList().get(
														msIterator);
										ArrayList<Product> modifiers = modifierSet
												.getModifierProductList();
										ArrayList<Product> populatedModifiers = new ArrayList<Product>();
										int mIterator;
										for (mIterator = 0; mIterator < modifiers
												.size(); mIterator++) {
											Product modifier = modifiers
													.get(mIterator);
											// The copy keeps id, name, description, price and
											// image. It passes empty text, a ProductCategory(-1,
											// ""), and false for the remaining arguments.
											populatedModifiers
											.add(new Product(
													modifier.getProductId(),
													modifier.getProductName(),
													modifier.getProductDescription(),
													"",
													"",
													new ProductCategory(
															-1,
															""),
															"",
															modifier.getProductPrice(),
															false,
															modifier.getProductImageFileName()));
										}
										// A parent set is copied the same way, but through the
										// constructor without a parent argument, so the copied
										// parent carries no parent of its own.
										PurchasableModifierSet parentModifierSet = null;
										if (modifierSet.hasParent()) {
											PurchasableModifierSet existingParentMSet = modifierSet
													.getParentModifierSet();
											ArrayList<Product> parentModifiers = existingParentMSet
													.getModifierProductList();
											ArrayList<Product> populatedParentModifiers = new ArrayList<Product>();
											for (mIterator = 0; mIterator < parentModifiers
													.size(); mIterator++) {
												Product parentModifier = parentModifiers
														.get(mIterator);
												populatedParentModifiers
												.add(new Product(
														parentModifier
														.getProductId(),
														parentModifier
														.getProductName(),
														parentModifier
														.getProductDescription(),
														"",
														"",
														new ProductCategory(
																-1,
																""),
																"",
																parentModifier
																.getProductPrice(),
																false,
																parentModifier
																.getProductImageFileName()));
											}
											parentModifierSet = new PurchasableModifierSet(
													existingParentMSet
													.getModifierSetName(),
													existingParentMSet
													.getModifierSetId(),
													existingParentMSet
													.getModifierShowInPos(),
													existingParentMSet
													.getMinSelectableModsCount(),
													existingParentMSet
													.getMaxSelectableModsCount(),
													existingParentMSet
													.getFreeModsCount(),
													populatedParentModifiers);
										}
										populatedModifierSet
										.add(new PurchasableModifierSet(
												modifierSet
												.getModifierSetName(),
												modifierSet
												.getModifierSetId(),
												modifierSet
												.getModifierShowInPos(),
												modifierSet
												.getMinSelectableModsCount(),
												modifierSet
												.getMaxSelectableModsCount(),
												modifierSet
												.getFreeModsCount(),
												parentModifierSet,
												populatedModifiers));
									}
									comboMainProduct
									.setModifierSetList(populatedModifierSet);
								}
								// Ends the search at the first product with a matching id.
								mainProductFound = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs populateModifierSets over every ProductWithModifier whose modifier sets are not null.
	 * Combos are skipped here because their members receive modifiers in the following combo pass.
	 * It edits the stored modifier objects in place.
	 */
	private void populateManualProductModifiers() {
		for (int pIterator = 0; pIterator < productList.size(); pIterator++) {
			if (productList.get(pIterator) instanceof ProductWithModifier) {
				ProductWithModifier productWithModifier = (ProductWithModifier) productList
						.get(pIterator);
				ArrayList<PurchasableModifierSet> modifierSets = productWithModifier
						.getModifierSetList();
				if (modifierSets != null) {
					populateModifierSets(modifierSets);
				}
			}
		}
	}

	/**
	 * For each set, fills in its own modifiers and, when it has a parent set, that parent's
	 * modifiers as well.
	 */
	private void populateModifierSets(
			ArrayList<PurchasableModifierSet> modifierSets) {
		for (int msIterator = 0; msIterator < modifierSets.size(); msIterator++) {
			PurchasableModifierSet modifierSet = modifierSets.get(msIterator);
			ArrayList<Product> modifiers = modifierSet.getModifierProductList();
			if (modifiers != null) {
				populateModifiers(modifiers);
			}
			if (modifierSet.hasParent()) {
				PurchasableModifierSet parentModifierSet = modifierSet
						.getParentModifierSet();
				populateModifiers(parentModifierSet.getModifierProductList());
			}
		}
	}

	/**
	 * Looks up each modifier by product id among all products in the list, taking the first match,
	 * and overwrites the modifier's name, type and description with the catalogue values. The
	 * price is replaced only when the modifier's price text is exactly "-1". For example, a
	 * modifier priced "-1" whose catalogue product costs "4.5" ends at "4.5", while one priced "0"
	 * or "2.0" keeps its own price. Modifiers with no match keep their parsed values and empty
	 * names.
	 */
	private void populateModifiers(ArrayList<Product> modifiers) {
		for (int mIterator = 0; mIterator < modifiers.size(); mIterator++) {
			Product modifier = modifiers.get(mIterator);
			boolean productFound = false;
			for (int plIterator = 0; plIterator < productList.size()
					&& !productFound; plIterator++) {
				Product elementProduct = productList.get(plIterator);
				if (elementProduct.getProductId() == modifier.getProductId()) {
					modifier.setProductName(elementProduct.getProductName());
					modifier.setProductType(elementProduct.getProductType());
					// A text comparison, so "-1.0" does not count as the replace marker.
					if (modifier.getProductPrice().compareTo("-1") == 0) {
						modifier.setProductPrice(elementProduct.getProductPrice());
					}
					modifier.setProductDescription(elementProduct
							.getProductDescription());
					productFound = true;
				}
			}
		}
	}

	/**
	 * Fetches from the same GetProducts operation as fetchProductList, but also reads
	 * TaxPercentage and uses the constructors that take a tax value. It keeps only COMBO and
	 * MANUAL products and skips elements of any other type. Modifier sets are parsed inline
	 * without parent sets, and their modifiers get price "0", so populateModifiers never replaces
	 * those prices with catalogue prices. Like fetchProductList, it appends to the existing list
	 * and then runs both populate passes.
	 */
	public void fetchFnBProductList(Server server,
			ProductsFilterParams productsFilterParams)
					throws ProductListException {
		try {
			LinkedHashMap<String, Object> productDetailsFetchParams = new LinkedHashMap<String, Object>();
			productDetailsFetchParams.put("productsFilterParams",
					productsFilterParams);
			LinkedHashMap<String, Object> mapping = new LinkedHashMap<String, Object>();
			mapping.put("ProductsFilterParams", new ProductsFilterParams());
			SoapObject responseFromWS = (SoapObject) ServerCallHandler
					.performGenericComplexParamsWSCall(server, "GetProducts",
							"http://semnox.com/GetProducts",
							productDetailsFetchParams, mapping);
			// This error is thrown inside the try block, so the catch wraps it again and the
			// caller sees "Exception : Product list empty, please check setups..".
			if (responseFromWS == null || responseFromWS.getPropertyCount() == 0) {
				throw new ProductListException(
						"Product list empty, please check setups..");
			}

			int numberOfProp = responseFromWS.getPropertyCount();
			for (int i = 0; i < numberOfProp; i++) {
				SoapObject element = (SoapObject) responseFromWS.getProperty(i);
				Product product = null;
				int productId = Integer.parseInt(element
						.getPropertyAsString("ProductId"));
				String productName = element.getPropertyAsString("ProductName");
				String productDescription = "";
				if (element.getPropertyAsString("ProductDescription")
						.compareTo("anyType{}") != 0) {
					productDescription = element
							.getPropertyAsString("ProductDescription");
				}
				String productType = element.getPropertyAsString("ProductType");
				double price = 0.0;
				if (element.getPropertyAsString("Price").compareTo("anyType{}") != 0) {
					price = Double.parseDouble(element.getProperty("Price")
							.toString());
				}
				// TaxPercentage has no empty-value fallback, unlike Price; text that does not
				// parse as a number throws and ends the whole fetch.
				double taxPercentage = Double.parseDouble(element.getProperty(
						"TaxPercentage").toString());
				String buttonColor = "";
				if (element.getPropertyAsString("ButtonColor").compareTo(
						"anyType{}") != 0) {
					buttonColor = element.getPropertyAsString("ButtonColor");
				}
				String textColor = "";
				if (element.getPropertyAsString("TextColor").compareTo(
						"anyType{}") != 0) {
					textColor = element.getPropertyAsString("TextColor");
				}
				int displayGroupId = -1;
				if (element.hasProperty("DisplayGroupId")) {
					displayGroupId = Integer.parseInt(element.getProperty(
							"DisplayGroupId").toString());
				}
				String displayGroup = "Others";
				if (element.getPropertyAsString("DisplayGroup").compareTo(
						"anyType{}") != 0) {
					displayGroup = element.getPropertyAsString("DisplayGroup");
				}
				int categoryId = Integer.parseInt(element
						.getPropertyAsString("CategoryId"));
				String categoryName = "";
				if (element.getPropertyAsString("CategoryName").compareTo(
						"anyType{}") != 0) {
					categoryName = element.getPropertyAsString("CategoryName");
				}
				String displayInPos = element.getPropertyAsString("DisplayInPos");
				String cardProduct = element.getPropertyAsString("CardSale");

				boolean isCardProduct = false;
				if (cardProduct.compareTo("Y") == 0) {
					isCardProduct = true;
				}
				String imageFileName = "";
				if (element.getPropertyAsString("ProductImage").compareTo(
						"anyType{}") != 0) {
					imageFileName = element.getPropertyAsString("ProductImage");
				}
				if (element.getPropertyAsString("ProductType").compareTo(
						"COMBO") == 0) {
					ArrayList<ComboProductWithModifier> comboProductList = null;
					ArrayList<ComboProductCategory> comboProductCategories = null;
					if (element.hasProperty("ComboProducts")) {
						SoapObject comboProductsObject = (SoapObject) element
								.getProperty("ComboProducts");
						int noOfCombos = comboProductsObject.getPropertyCount();
						for (int j = 0; j < noOfCombos; j++) {
							SoapObject combo = (SoapObject) comboProductsObject
									.getProperty(j);
							if (combo.getPropertyAsString("ProductType")
									.compareTo("ComboProduct") == 0) {
								if (comboProductList == null) {
									comboProductList = new ArrayList<ComboProductWithModifier>();
								}
								// Placeholder member as in convertToProduct, this time through the
								// constructor that also takes a tax value; name, type and category
								// are filled in later by populateComboMainProductModifiers.
								comboProductList
								.add(new ComboProductWithModifier(
										Integer.parseInt(combo
												.getPropertyAsString("ProductId")),
												"", "", "", "0.0",
												0.0, "", "", -1, "",
												new ProductCategory(
														-1, ""), "", false,
														null, null,
														Double.parseDouble(combo
																.getPropertyAsString("ProductQuantity"))));
							} else if (combo.getPropertyAsString("ProductType")
									.compareTo("ComboCategory") == 0) {
								if (comboProductCategories == null) {
									comboProductCategories = new ArrayList<ComboProductCategory>();
								}
								comboProductCategories
								.add(new ComboProductCategory(Integer
										.parseInt(combo
												.getPropertyAsString("ProductId")),
												combo.getPropertyAsString("ProductName"),
												Integer.parseInt(combo
														.getPropertyAsString("ProductQuantity"))));
							}
						}
					}
					// The argument order differs from the combo constructor in convertToProduct:
					// tax follows price, and the display group id comes before its name.
					product = new ComboProduct(productId, productName,
							productDescription, productType,
							String.valueOf(price), taxPercentage, buttonColor,
							textColor, displayGroupId, displayGroup,
							new ProductCategory(categoryId, categoryName),
							displayInPos, isCardProduct, imageFileName,
							comboProductList, comboProductCategories);
				} else if (element.getPropertyAsString("ProductType")
						.compareTo("MANUAL") == 0) {
					ArrayList<PurchasableModifierSet> modifierSets = null;
					if (element.hasProperty("ModifierSets")) {
						modifierSets = new ArrayList<PurchasableModifierSet>();
						SoapObject modifierSetsObject = (SoapObject) element
								.getProperty("ModifierSets");
						int noOfModifierSets = modifierSetsObject
								.getPropertyCount();
						for (int msIterator = 0; msIterator < noOfModifierSets; msIterator++) {
							SoapObject modifierSetObject = (SoapObject) modifierSetsObject
									.getProperty(msIterator);
							String modifierSetName = modifierSetObject
									.getPropertyAsString("ModifierSetName");
							String modifierSetId = modifierSetObject
									.getPropertyAsString("ModifierSetId");
							String modifierSetShowInPOS = modifierSetObject
									.getPropertyAsString("ModifierSetShowInPOS");
							int minSelectableModsCount = Integer
									.parseInt(modifierSetObject
											.getPropertyAsString("MinQuantity"));
							int maxSelectableModsCount = Integer
									.parseInt(modifierSetObject
											.getPropertyAsString("MaxQuantity"));
							int freeModsCount = Integer.parseInt(modifierSetObject
									.getPropertyAsString("FreeQuantity"));
							SoapObject modifiersObject = (SoapObject) modifierSetObject
									.getProperty("Modifiers");
							ArrayList<Product> modifiers = new ArrayList<Product>();
							int noOfModifiers = modifiersObject
									.getPropertyCount();
							for (int m = 0; m < noOfModifiers; m++) {
								SoapObject modifierElement = (SoapObject) modifiersObject
										.getProperty(m);
								// Only the id comes from the reply; the name comes from
								// populateModifiers, and the price stays "0" because it is not
								// "-1".
								Product modifier = new Product(
										modifierElement
										.getPropertyAsString("ProductId"),
										"", "0");
								modifiers.add(modifier);
							}
							PurchasableModifierSet modifierSet = new PurchasableModifierSet(
									modifierSetName, modifierSetId,
									modifierSetShowInPOS,
									minSelectableModsCount,
									maxSelectableModsCount,
									freeModsCount, modifiers);
							modifierSets.add(modifierSet);
						}
					}
					product = new ProductWithModifier(productId, productName,
							productDescription, productType,
							String.valueOf(price), taxPercentage, buttonColor,
							textColor, displayGroupId, displayGroup,
							new ProductCategory(categoryId, categoryName),
							displayInPos, isCardProduct, imageFileName,
							modifierSets);
				}
				// Null only for elements whose type is neither COMBO nor MANUAL; those are
				// dropped.
				if (product != null) {
					productList.add(product);
				}
			}
			populateManualProductModifiers();
			populateComboMainProductModifiers();
		} catch (Exception ex) {
			throw new ProductListException("Exception : " + ex.getMessage());
		}
	}

	/**
	 * Rounds half up from the decimal text of the double, not from its binary value. round(2.345,
	 * 2) gives 2.35 and round(1.005, 2) gives 1.01, whereas a BigDecimal built directly from the
	 * double 1.005 would round down to 1.00. A negative decimalPlaces rounds to tens, hundreds and
	 * so on: round(1250.0, -2) gives 1300.0. It does not use the product list.
	 */
	public Double round(Double d, int decimalPlaces) {
		return new BigDecimal(Double.toString(d)).setScale(decimalPlaces,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Returns the stored object itself, not a copy; an index at or past the end gives null instead
	 * of an exception.
	 */
	public Product get(int index) {
		return index < productList.size() ? productList.get(index) : null;
	}

	/**
	 * Returns a newly built copy of the product with this id. Modifier sets, modifiers, parent
	 * sets, combo members and combo categories are all rebuilt as new objects, so callers can
	 * change the copy's selections without changing the list. In the copy, empty lists become
	 * null. The loop does not stop at a match, so with duplicate ids the last ProductWithModifier
	 * or ComboProduct wins. The result is null when neither type has this id.
	 */
	public Product getProductById(int productId) {
		Product product = null;
		for (int pIterator = 0; pIterator < productList.size(); pIterator++) {
			if (productList.get(pIterator).getProductId() == productId) {
				if (productList.get(pIterator) instanceof ProductWithModifier) {
					ProductWithModifier productElement = (ProductWithModifier) productList
							.get(pIterator);
					ArrayList<PurchasableModifierSet> modifierSets = null;
					if (productElement.getModifierSetList() != null
							&& productElement.getModifierSetList().size() > 0) {
						// Built only for a non-empty source list, so a product with zero sets
						// yields null here rather than an empty list.
						modifierSets = new ArrayList<PurchasableModifierSet>();
						for (int mSIterator = 0; mSIterator < productElement
								.getModifierSetList().size(); mSIterator++) {
							ArrayList<Product> modifiers = null;
							PurchasableModifierSet elementModifierSet = productElement
									.getModifierSetList().get(mSIterator);
							if (elementModifierSet.getModifierProductList() != null
									&& elementModifierSet
									.getModifierProductList().size() > 0) {
								modifiers = new ArrayList<Product>();
								for (int mIterator = 0; mIterator < elementModifierSet
										.getModifierProductList().size(); mIterator++) {
									Product modifier = elementModifierSet
											.getModifierProductList().get(
													mIterator);
									modifiers
									.add(new Product(modifier.getProductId(),
											modifier.getProductName(),
											modifier.getProductDescription(),
											"", "", new ProductCategory(-1, ""), "",
											modifier.getProductPrice(), false,
											modifier.getProductImageFileName()));
								}
							}
							PurchasableModifierSet parentModifierSet = null;
							// A parent set is copied together with its modifiers, but through the
							// constructor without a parent argument.
							if (elementModifierSet.hasParent()) {
								ArrayList<Product> parentModifiers = null;
								PurchasableModifierSet parentModifierSetElement = elementModifierSet
										.getParentModifierSet();
								if (parentModifierSetElement.getModifierProductList() != null
										&& parentModifierSetElement
										.getModifierProductList()
										.size() > 0) {
									parentModifiers = new ArrayList<Product>();
									for (int mIterator = 0; mIterator < parentModifierSetElement
											.getModifierProductList().size(); mIterator++) {
										Product modifier = parentModifierSetElement
												.getModifierProductList().get(
														mIterator);
										parentModifiers
										.add(new Product(modifier
												.getProductId(),
												modifier.getProductName(),
												modifier
												.getProductDescription(),
												"",
												"",
												new ProductCategory(
														-1, ""),
														"",
														modifier.getProductPrice(),
														false,
														modifier.getProductImageFileName()));
									}
								}
								parentModifierSet = new PurchasableModifierSet(
										parentModifierSetElement
										.getModifierSetName(),
										parentModifierSetElement
										.getModifierSetId(),
										parentModifierSetElement
										.getModifierShowInPos(),
										parentModifierSetElement
										.getMinSelectableModsCount(),
										parentModifierSetElement
										.getMaxSelectableModsCount(),
										parentModifierSetElement
										.getFreeModsCount(), parentModifiers);
							}
							modifierSets.add(new PurchasableModifierSet(
									elementModifierSet.getModifierSetName(),
									elementModifierSet.getModifierSetId(),
									elementModifierSet.getModifierShowInPos(),
									elementModifierSet
									.getMinSelectableModsCount(),
									elementModifierSet
									.getMaxSelectableModsCount(),
									elementModifierSet.getFreeModsCount(),
									parentModifierSet, modifiers));
						}
					}
					product = new ProductWithModifier(
							productElement.getProductId(),
							productElement.getProductName(),
							productElement.getProductDescription(),
							productElement.getProductType(),
							productElement.getProductPrice(),
							productElement.getTaxPercentage(),
							productElement.getButtonColor(),
							productElement.getTextColor(),
							productElement.getDisplayGroupId(),
							productElement.getDisplayGroup(),
							new ProductCategory(productElement
									.getCategoryId(),
									productElement
									.getCategoryName()),
									productElement.getDisplayInPos(),
									productElement.isCardProduct(),
									productElement.getProductImageFileName(),
									modifierSets);
				} else if (productList.get(pIterator) instanceof ComboProduct) {
					ComboProduct productElement = (ComboProduct) productList
							.get(pIterator);
					ArrayList<ComboProductWithModifier> comboProducts = null;
					if (productElement.getComboProducts() != null
							&& productElement.getComboProducts().size() > 0) {
						comboProducts = new ArrayList<ComboProductWithModifier>();
						for (int mPIterator = 0; mPIterator < productElement
								.getComboProducts().size(); mPIterator++) {
							ComboProductWithModifier comboMainProduct = productElement
									.getComboProducts().get(mPIterator);
							ArrayList<PurchasableModifierSet> modifierSetList = null;
							if (comboMainProduct.getModifierSetList() != null
									&& comboMainProduct.getModifierSetList()
									.size() > 0) {
								modifierSetList = new ArrayList<PurchasableModifierSet>();
								for (int mMSIterator = 0; mMSIterator < comboMainProduct
										.getModifierSetList().size(); mMSIterator++) {
									PurchasableModifierSet elementModifierSet = comboMainProduct
											.getModifierSetList().get(
													mMSIterator);
									ArrayList<Product> modifiers = null;
									if (elementModifierSet
											.getModifierProductList() != null
											&& elementModifierSet
											.getModifierProductList()
											.size() > 0) {
										modifiers = new ArrayList<Product>();
										for (int mIterator = 0; mIterator < elementModifierSet
												.getModifierProductList().size(); mIterator++) {
											Product modifier = elementModifierSet
													.getModifierProductList().get(
															mIterator);
											modifiers
											.add(new Product(
													modifier.getProductId(),
													modifier.getProductName(),
													modifier.getProductDescription(),
													"",
													"",
													new ProductCategory(
															-1, ""),
															"",
															modifier.getProductPrice(),
															false,
															modifier.getProductImageFileName()));
										}
									}
									modifierSetList
									.add(new PurchasableModifierSet(
											elementModifierSet
											.getModifierSetName(),
											elementModifierSet
											.getModifierSetId(),
											elementModifierSet
											.getModifierShowInPos(),
											elementModifierSet
											.getMinSelectableModsCount(),
											elementModifierSet
											.getMaxSelectableModsCount(),
											elementModifierSet
											.getFreeModsCount(),
											modifiers));
								}
							}
							// Each member copy keeps its purchasable quantity; a combo that asks
							// for 2 of a member still asks for 2 in the copy.
							comboProducts
							.add(new ComboProductWithModifier(
									comboMainProduct.getProductId(),
									comboMainProduct.getProductName(),
									comboMainProduct
									.getProductDescription(),
									comboMainProduct.getProductType(),
									comboMainProduct.getProductPrice(),
									comboMainProduct.getTaxPercentage(),
									comboMainProduct.getButtonColor(),
									comboMainProduct.getTextColor(),
									comboMainProduct
									.getDisplayGroupId(),
									comboMainProduct.getDisplayGroup(),
									new ProductCategory(
											comboMainProduct
											.getCategoryId(),
											comboMainProduct
											.getCategoryName()),
											comboMainProduct.getDisplayInPos(),
											comboMainProduct.isCardProduct(),
											comboMainProduct
											.getProductImageFileName(),
											modifierSetList,
											comboMainProduct
											.getPurchasableQuantity()));
						}
					}
					// Category entries are copied with their id, name and quantity into new
					// ComboProductCategory objects.
					ArrayList<ComboProductCategory> comboCategories = null;
					if (productElement.getComboSelectionList() != null
							&& productElement.getComboSelectionList().size() > 0) {
						comboCategories = new ArrayList<ComboProductCategory>();
						for (int cIterator = 0; cIterator < productElement
								.getComboSelectionList().size(); cIterator++) {
							ComboProductCategory productCategory = productElement
									.getComboSelectionList().get(cIterator);
							comboCategories.add(new ComboProductCategory(
									productCategory.getCategoryId(),
									productCategory.getCategoryName(),
									productCategory.getPurchasableQuantity()));
						}
					}
					product = new ComboProduct(productElement.getProductId(),
							productElement.getProductName(),
							productElement.getProductDescription(),
							productElement.getProductType(),
							productElement.getProductPrice(),
							productElement.getTaxPercentage(),
							productElement.getButtonColor(),
							productElement.getTextColor(),
							productElement.getDisplayGroupId(),
							productElement.getDisplayGroup(),
							new ProductCategory(productElement.getCategoryId(),
									productElement.getCategoryName()),
									productElement.getDisplayInPos(),
									productElement.isCardProduct(),
									productElement.getProductImageFileName(),
									comboProducts, comboCategories);
				}
			}
		}
		return product;
	}

	/**
	 * Zero for an empty list.
	 */
	public int size() {
		return productList != null ? productList.size() : 0;
	}

	/**
	 * The position comes from List.indexOf and so depends on how Product defines equals; it is -1
	 * when nothing matches. Positions can change after a JSON round trip.
	 */
	public int indexOf(Product product) {
		return productList == null ? -1 : productList.indexOf(product);
	}

	/**
	 * Collects copies of every ProductWithModifier whose category id matches; combos are never
	 * included. Main modifiers are copied with the constructor that keeps all their fields, and
	 * parent modifiers with the shorter one that blanks the display fields. The result is null
	 * rather than an empty list when nothing matches, so callers must test for null.
	 */
	public ArrayList<ProductWithModifier> getCategoryProducts(int categoryId) {
		ArrayList<ProductWithModifier> categoryProductsList = new ArrayList<ProductWithModifier>();
		for (int pIterator = 0; pIterator < productList.size(); pIterator++) {
			if (productList.get(pIterator) instanceof ProductWithModifier) {
				if (productList.get(pIterator).getCategoryId() == categoryId) {
					ProductWithModifier actualProduct = (ProductWithModifier) productList
							.get(pIterator);
					ArrayList<PurchasableModifierSet> modifierSetList = null;
					if (actualProduct.getModifierSetList() != null) {
						modifierSetList = new ArrayList<PurchasableModifierSet>();
						for (int msIterator = 0; msIterator < actualProduct
								.getModifierSetList().size(); msIterator++) {
							PurchasableModifierSet modifierSet = actualProduct
									.getModifierSetList().get(msIterator);
							ArrayList<Product> modifiers = modifierSet
									.getModifierProductList();
							ArrayList<Product> populatedModifiers = new ArrayList<Product>();
							int mIterator;
							// Iterates modifierSet's list directly, so every set reached here is
							// expected to have a non-null modifier list, which
							// convertToModifierSet always provides.
							for (mIterator = 0; mIterator < modifiers.size(); mIterator++) {
								Product modifier = modifiers.get(mIterator);
								populatedModifiers.add(new Product(modifier
										.getProductId(), modifier
										.getProductName(), modifier
										.getProductDescription(), modifier
										.getProductType(), modifier
										.getProductPrice(), modifier
										.getTaxPercentage(), modifier
										.getButtonColor(), modifier
										.getTextColor(), modifier
										.getDisplayGroupId(), modifier
										.getDisplayGroup(),
										new ProductCategory(modifier
												.getCategoryId(), modifier
												.getCategoryName()), modifier
												.getDisplayInPos(), modifier
												.isCardProduct(), modifier
												.getProductImageFileName()));
							}
							PurchasableModifierSet parentModifierSet = null;
							if (modifierSet.hasParent()) {
								PurchasableModifierSet existingParentMSet = modifierSet
										.getParentModifierSet();
								ArrayList<Product> parentModifiers = existingParentMSet
										.getModifierProductList();
								ArrayList<Product> populatedParentModifiers = new ArrayList<Product>();
								for (mIterator = 0; mIterator < parentModifiers
										.size(); mIterator++) {
									Product parentModifier = parentModifiers
											.get(mIterator);
									populatedParentModifiers.add(new Product(
											parentModifier.getProductId(),
											parentModifier.getProductName(),
											parentModifier
											.getProductDescription(),
											"",
											"",
											new ProductCategory(-1, ""),
											"",
											parentModifier.getProductPrice(),
											false,
											parentModifier
											.getProductImageFileName()));
								}
								parentModifierSet = new PurchasableModifierSet(
										existingParentMSet.getModifierSetName(),
										existingParentMSet.getModifierSetId(),
										existingParentMSet.getModifierShowInPos(),
										existingParentMSet
										.getMinSelectableModsCount(),
										existingParentMSet
										.getMaxSelectableModsCount(),
										existingParentMSet.getFreeModsCount(),
										populatedParentModifiers);
							}
							modifierSetList.add(new PurchasableModifierSet(
									modifierSet.getModifierSetName(),
									modifierSet.getModifierSetId(),
									modifierSet.getModifierShowInPos(),
									modifierSet.getMinSelectableModsCount(),
									modifierSet.getMaxSelectableModsCount(),
									modifierSet.getFreeModsCount(),
									parentModifierSet, populatedModifiers));
						}
					}
					categoryProductsList.add(new ProductWithModifier(actualProduct
							.getProductId(), actualProduct
							.getProductName(), actualProduct
							.getProductDescription(), actualProduct
							.getProductType(), actualProduct
							.getProductPrice(), actualProduct
							.getTaxPercentage(), actualProduct
							.getButtonColor(), actualProduct
							.getTextColor(),
							actualProduct.getDisplayGroupId(), actualProduct
							.getDisplayGroup(), new ProductCategory(
									actualProduct.getCategoryId(), actualProduct
									.getCategoryName()), actualProduct
									.getDisplayInPos(), actualProduct.isCardProduct(),
									actualProduct.getProductImageFileName(), modifierSetList));
				}
			}
		}
		// An empty result is turned into null here.
		if (categoryProductsList.size() <= 0) {
			categoryProductsList = null;
		}
		return categoryProductsList;
	}

	/**
	 * Serialises the list for the String constructor. Modifier products and combos are written as
	 * two separate JSON arrays so that each can be read back with its own element type. Those two
	 * JSON strings are then wrapped in an outer array, modifier products first and combos second.
	 * Products of neither subtype are left out. An empty list yields an outer array of two
	 * strings, each holding the text of an empty array, which the constructor reads back as an
	 * empty list.
	 */
	public String getGsonString() {
		ArrayList<ProductWithModifier> productWithModifiersList = new ArrayList<ProductWithModifier>();
		ArrayList<ComboProduct> comboProductsList = new ArrayList<ComboProduct>();
		for (int i = 0; i < productList.size(); i++) {
			if (productList.get(i) instanceof ProductWithModifier) {
				productWithModifiersList
				.add((ProductWithModifier) productList.get(i));
			} else if (productList.get(i) instanceof ComboProduct) {
				comboProductsList.add((ComboProduct) productList.get(i));
			}
		}
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		String products = gson.toJson(productWithModifiersList);
		String comboProducts = gson.toJson(comboProductsList);
		ArrayList<String> allProducts = new ArrayList<String>();
		allProducts.add(products);
		allProducts.add(comboProducts);
		return gson.toJson(allProducts);
	}

	/**
	 * Returns the stored objects, not copies, of every product in the given display group whose
	 * DisplayInPos is exactly "Y". Unlike getCategoryProducts, it includes combos, and it returns
	 * an empty list rather than null when none qualify.
	 */
	public ArrayList<Product> getDisplayGroupProducts(int displayGroupId) {
		ArrayList<Product> displayGroupProductsList = new ArrayList<Product>();
		for (int i = 0; i < productList.size(); i++) {
			Product productItem = productList.get(i);
			if (productItem.getDisplayGroupId() == displayGroupId
					&& productItem.getDisplayInPos().compareTo("Y") == 0) {
				displayGroupProductsList.add(productItem);
			}
		}
		return displayGroupProductsList;
	}

	/**
	 * Scans in list order and returns the first product whose compareBarcode accepts the text, or
	 * null; the loop condition stops as soon as a match is set.
	 */
	public Product getProduct(String barcode) {
		Product matchingProduct = null;
		for (int pIterator = 0; matchingProduct == null
				&& pIterator < productList.size(); pIterator++) {
			Product productItem = productList.get(pIterator);
			if (productItem.compareBarcode(barcode)) {
				matchingProduct = productItem;
			}
		}
		return matchingProduct;
	}

	/**
	 * Declared as an inner class, so constructing one needs an enclosing ProductList. Every
	 * instance thrown by this class carries only the message text of the underlying exception, not
	 * the exception itself.
	 */
	public class ProductListException extends Exception {
		private static final long serialVersionUID = 1L;

		public ProductListException() {
		}

		public ProductListException(String excepMessage) {
			super(excepMessage);
		}
	}
}
