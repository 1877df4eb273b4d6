/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is served by no registry here).
 * An element with named properties in document order: each value is a SoapObject (an element
 * with children, or an empty element), a SoapPrimitive (an element holding text) or, in a
 * request, any object the envelope can write.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> propertyNames = new ArrayList<String>();
	final ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** The first property of that name; a missing one is an error, as in ksoap2. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index == -1)
			throw new RuntimeException("illegal property: " + name);
		return propertyValues.get(index);
	}

	public String getPropertyAsString(int index) {
		return String.valueOf(getProperty(index));
	}

	public String getPropertyAsString(String name) {
		return String.valueOf(getProperty(name));
	}

	/** The text of a text property, or "" when the property is an element. */
	public String getPrimitivePropertyAsString(String name) {
		Object property = getProperty(name);
		return property instanceof SoapPrimitive ? property.toString() : "";
	}

	public boolean hasProperty(String name) {
		return propertyNames.contains(name);
	}

	/** ksoap2's form: type{name=value; ...}, so an empty element reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyValues.size(); i++)
			text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		return text.append('}').toString();
	}
}
