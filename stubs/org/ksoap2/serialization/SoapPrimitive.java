/*
 * Stand-in for ksoap2's SoapPrimitive (ksoap2 is served by no registry here).
 * A reply element that holds text only; its string form is that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
