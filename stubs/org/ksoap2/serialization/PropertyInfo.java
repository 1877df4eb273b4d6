/*
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is served by no registry here).
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	/** The element name the property is written under. */
	public String name;
	/** A class named in the envelope's mappings, or null to type the property by its value. */
	public Object type;
}
