/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is served by no registry here).
 * A SOAP fault reply; its message is the fault string the server sent.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public final String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
