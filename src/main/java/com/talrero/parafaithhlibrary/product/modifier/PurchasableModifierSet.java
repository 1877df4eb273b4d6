/*
 * Holds one modifier set's name, id, display flag, selection limits and modifier products, all
 * fixed at construction and read back through getters. The shorter constructor passes a null
 * parent to the longer one, so such a set reports no parent. The longer constructor can link the
 * set to a parent, forming a chain that callers walk through getParentModifierSet. The product
 * list is kept as the same ArrayList reference that was passed in, and the getter returns that
 * reference.
 */
package com.talrero.parafaithhlibrary.product.modifier;

import com.talrero.parafaithhlibrary.product.Product;

import java.util.ArrayList;

/**
 * A set of modifier products sold with a product, with how many of them may be chosen and how
 * many are free. A set may have one parent set.
 */
public class PurchasableModifierSet {
	private String modifierSetName;
	private String modifierSetId;
	private String modifierShowInPos;
	/**
	 * Neither constructor checks that min is at most max, or that the free count fits within them,
	 * so callers must keep those rules.
	 */
	private int minSelectableModsCount;
	private int maxSelectableModsCount;
	private int freeModsCount;
	private PurchasableModifierSet parentModifierSet;
	private ArrayList<Product> modifierProductList;

	public PurchasableModifierSet(String modifierSetName, String modifierSetId, String modifierShowInPos,
			int minSelectableModsCount, int maxSelectableModsCount, int freeModsCount,
			ArrayList<Product> modifierProductList) {
		// Passing null here means both constructors share one assignment path, and hasParent is
		// false for these sets.
		this(modifierSetName, modifierSetId, modifierShowInPos, minSelectableModsCount, maxSelectableModsCount,
				freeModsCount, null, modifierProductList);
	}

	/**
	 * @param parentModifierSet null when the set has no parent
	 */
	public PurchasableModifierSet(String modifierSetName, String modifierSetId, String modifierShowInPos,
			int minSelectableModsCount, int maxSelectableModsCount, int freeModsCount,
			PurchasableModifierSet parentModifierSet, ArrayList<Product> modifierProductList) {
		this.modifierSetName = modifierSetName;
		this.modifierSetId = modifierSetId;
		this.modifierShowInPos = modifierShowInPos;
		this.minSelectableModsCount = minSelectableModsCount;
		this.maxSelectableModsCount = maxSelectableModsCount;
		this.freeModsCount = freeModsCount;
		this.parentModifierSet = parentModifierSet;
		this.modifierProductList = modifierProductList;
	}

	public String getModifierSetName() {
		return modifierSetName;
	}

	public String getModifierSetId() {
		return modifierSetId;
	}

	public String getModifierShowInPos() {
		return modifierShowInPos;
	}

	public int getMinSelectableModsCount() {
		return minSelectableModsCount;
	}

	public int getMaxSelectableModsCount() {
		return maxSelectableModsCount;
	}

	public int getFreeModsCount() {
		return freeModsCount;
	}

	public ArrayList<Product> getModifierProductList() {
		return modifierProductList;
	}

	/**
	 * When this is false, getParentModifierSet returns null, so check it before following the
	 * chain.
	 */
	public boolean hasParent() {
		return parentModifierSet != null;
	}

	public PurchasableModifierSet getParentModifierSet() {
		return parentModifierSet;
	}
}
