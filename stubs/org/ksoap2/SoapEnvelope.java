/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is served by no registry here).
 * Holds the outgoing and incoming bodies of one SOAP 1.1 call.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	/** The request: a SoapObject named after the web method. */
	public Object bodyOut;
	/** The reply's first body element, or a SoapFault. */
	public Object bodyIn;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
