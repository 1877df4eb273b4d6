package com.talrero.parafaithhlibrary.framework;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends SOAP calls to the site server and returns the web method's result. A SOAP fault or a
 * failure to reach the server is thrown with its message.
 */
public class ServerCallHandler {

	public static SoapObject performServerWSCall(Server server, String methodName, String soapAction,
			ArrayList<NameValuePair> params) throws IOException {
		SoapObject request = new SoapObject(server.getWsdlTargetNamespace(), methodName);
		if (params != null)
			for (int i = 0; i < params.size(); i++)
				request.addProperty(params.get(i).getName(), params.get(i).getValue());
		return (SoapObject) call(server, soapAction, request, new SoapSerializationEnvelope(SoapEnvelope.VER11));
	}

	/**
	 * Params may hold objects (MachineDTO, HubDTO, ProductsFilterParams); typeMapping pairs each
	 * SOAP type name with an instance of the class written under it.
	 */
	public static Object performGenericComplexParamsWSCall(Server server, String methodName, String soapAction,
			LinkedHashMap<String, Object> params, LinkedHashMap<String, Object> typeMapping) throws IOException {
		SoapObject request = new SoapObject(server.getWsdlTargetNamespace(), methodName);
		ArrayList<String> paramNames = new ArrayList<String>(params.keySet());
		for (int i = 0; i < paramNames.size(); i++)
			request.addProperty(paramNames.get(i), params.get(paramNames.get(i)));
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		ArrayList<String> typeNames = new ArrayList<String>(typeMapping.keySet());
		for (int i = 0; i < typeNames.size(); i++)
			envelope.addMapping(server.getWsdlTargetNamespace(), typeNames.get(i), typeMapping.get(typeNames.get(i)).getClass());
		return call(server, soapAction, request, envelope);
	}

	private static Object call(Server server, String soapAction, SoapObject request,
			SoapSerializationEnvelope envelope) throws IOException {
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(server.getUrl(), server.getTimeout());
		for (int attempt = 0;; attempt++) {
			try {
				transport.call(soapAction, envelope);
				return envelope.getResponse();
			} catch (SoapFault fault) {
				throw fault;
			} catch (IOException e) {
				if (attempt >= server.getRetryCount())
					throw e;
			}
		}
	}
}
