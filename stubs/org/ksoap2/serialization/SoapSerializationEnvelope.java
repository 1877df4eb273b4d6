/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry here).
 * Writes the request as SOAP 1.1 XML and reads the reply into SoapObjects and SoapPrimitives,
 * with the javax.xml parser that both Android and a plain JVM have.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the request as SOAP 1.1 text and reads the reply into nested SoapObjects and
 * SoapPrimitives or a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** Class of a mapped parameter type -> {namespace, SOAP type name}. */
	private final HashMap<Object, String[]> mappings = new HashMap<Object, String[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void addMapping(String namespace, String name, Class clazz) {
		mappings.put(clazz, new String[] { namespace, name });
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The web method's result: the first child of the reply's response element. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject response = (SoapObject) bodyIn;
		// Only the first child is returned, while ksoap2 returns all of them in a Vector when the
		// response holds more than one.
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	public void write(OutputStream out) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		xml.append("<v:Header /><v:Body><").append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		writeChildren(xml, request);
		xml.append("</").append(request.name).append("></v:Body></v:Envelope>");
		out.write(xml.toString().getBytes("UTF-8"));
	}

	private void writeChildren(StringBuilder xml, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++)
			writeProperty(xml, object.propertyNames.get(i), object.getProperty(i), null);
	}

	private void writeProperty(StringBuilder xml, String name, Object value, Object type) {
		// An unmapped value gets no i:type here, while ksoap2 by default writes an XML Schema type
		// for plain values.
		String[] mapping = mappings.get(type != null ? type : value == null ? null : value.getClass());
		xml.append('<').append(name);
		if (mapping != null)
			xml.append(" i:type=\"n0:").append(mapping[1]).append("\" xmlns:n0=\"").append(escape(mapping[0])).append('"');
		if (value == null) {
			xml.append(" i:nil=\"true\" />");
			return;
		}
		xml.append('>');
		if (value instanceof SoapObject)
			writeChildren(xml, (SoapObject) value);
		else if (value instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) value;
			for (int i = 0; i < object.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(i, null, info);
				writeProperty(xml, info.name, object.getProperty(i), info.type);
			}
		} else
			xml.append(escape(value.toString()));
		xml.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads a reply: the body's first element, or a SoapFault when the body holds a fault. */
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			List<Element> envelopeParts = childElements(factory.newDocumentBuilder().parse(in).getDocumentElement());
			Element body = envelopeParts.get(envelopeParts.size() - 1);
			Element first = childElements(body).get(0);
			if ("Fault".equals(first.getLocalName())) {
				String faultString = "";
				for (Element part : childElements(first))
					if ("faultstring".equals(part.getLocalName()))
						faultString = part.getTextContent();
				bodyIn = new SoapFault(faultString);
			} else
				bodyIn = toObject(first);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
		}
	}

	/** An element with children or with no text is a SoapObject; one with text a SoapPrimitive. */
	private static Object toObject(Element element) {
		List<Element> children = childElements(element);
		String text = element.getTextContent();
		if (children.isEmpty() && text.trim().length() > 0)
			return new SoapPrimitive(text);
		// Replies ignore addMapping here and stay generic, while ksoap2 builds the mapped class.
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		for (Element child : children)
			object.addProperty(child.getLocalName(), toObject(child));
		return object;
	}

	private static List<Element> childElements(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE)
				children.add((Element) node);
		return children;
	}
}
