/*
 * Stand-in for ksoap2's KvmSerializable (ksoap2 is served by no registry here).
 * An object that SoapSerializationEnvelope writes as a nested element, one child per property.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	int getPropertyCount();

	Object getProperty(int index);

	/** Fills in the name (and, for a mapped type, the class) of property index. */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
