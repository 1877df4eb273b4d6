/*
 * Stand-in for the site's SOAP server, which is not available here.
 * Start: mvn -q compile exec:java -Dexec.mainClass=siteserver.SiteServer -Dexec.arguments=8088
 * (not -Dexec.args, which the pom's aapt exec step would also take as its arguments)
 *
 * Answers the app's web methods (any path, POST) from seed.xml, whose data it keeps in memory
 * while it runs, so an update is seen by later calls. GET /files/NAME and /images/NAME serve the
 * files beside it. Replies are shaped as the app reads them (ServerCallHandler, the list classes).
 */
package siteserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SiteServer implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The live state: seed.xml as read, changed by the calls. Requests hold this server's lock. */
	private final Document data;
	private final ArrayList<HttpServer> servers = new ArrayList<HttpServer>();

	private SiteServer(Document data) {
		this.data = data;
	}

	/**
	 * Serves on 127.0.0.1:port (0 = any free port) and, when that is free, on 127.0.0.254:80, where
	 * the launch screen's scan (last number from 255 down, default HTTP port) finds it.
	 */
	public static SiteServer start(int port) throws Exception {
		SiteServer siteServer = new SiteServer(parse(SiteServer.class.getResourceAsStream("/siteserver/seed.xml")));
		siteServer.listen(new InetSocketAddress("127.0.0.1", port));
		try {
			siteServer.listen(new InetSocketAddress("127.0.0.254", 80));
		} catch (IOException e) {
			// Taken or not allowed: the server is then reached on the first address only
		}
		return siteServer;
	}

	private void listen(InetSocketAddress address) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", this);
		server.start();
		servers.add(server);
	}

	public int getPort() {
		return servers.get(0).getAddress().getPort();
	}

	public void stop() {
		for (HttpServer server : servers)
			server.stop(0);
	}

	/** The live state; hold this server's lock (synchronized (server)) to change it while it runs. */
	public Document getData() {
		return data;
	}

	public static void main(String[] args) throws Exception {
		SiteServer siteServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		for (HttpServer server : siteServer.servers)
			System.out.println("Site server stand-in on http://" + server.getAddress().getHostString() + ":"
					+ server.getAddress().getPort() + "/Service.asmx");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		synchronized (this) {
			try {
				if ("POST".equals(exchange.getRequestMethod()))
					answerCall(exchange);
				else
					answerFile(exchange);
			} finally {
				exchange.close();
			}
		}
	}

	private void answerFile(HttpExchange exchange) throws IOException {
		// "/files/NAME" splits into "", "files", "NAME"
		String[] parts = exchange.getRequestURI().getPath().split("/");
		InputStream file = null;
		if (parts.length == 3 && (parts[1].equals("files") || parts[1].equals("images")))
			file = SiteServer.class.getResourceAsStream("/siteserver/" + parts[1] + "/" + parts[2]);
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = file.readAllBytes();
		file.close();
		String type = URLConnection.guessContentTypeFromName(parts[2]);
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private void answerCall(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Element envelope = parse(exchange.getRequestBody()).getDocumentElement();
			Element request = children(child(envelope, "Body")).get(0);
			String method = request.getLocalName();
			StringBuilder result = new StringBuilder();
			call(method, request, exchange.getRequestHeaders().getFirst("Host"), result);
			reply = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result + "</"
					+ method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(e.getMessage() != null ? e.getMessage() : e.toString()) + "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Writes the web method's result items into xml; a thrown exception becomes a SOAP fault. */
	private void call(String method, Element request, String host, StringBuilder xml) throws Exception {
		String loginId = text(request, "loginId");
		String macAddress = text(request, "macAddress");
		Element filter = child(request, "productsFilterParams");
		switch (method) {
		case "ValidateWebService":
			xml.append("<Status><Value>OK</Value></Status>");
			break;
		case "GetApkInfo": {
			Element newest = null;
			int newestVersion = Integer.parseInt(text(request, "version"));
			for (Element apk : children(section("apks"))) {
				int version = Integer.parseInt(apk.getAttribute("versionCode"));
				if (apk.getAttribute("name").equals(text(request, "apkName")) && version > newestVersion) {
					newest = apk;
					newestVersion = version;
				}
			}
			keyValue(xml, "VersionCode", newest == null ? "" : String.valueOf(newestVersion));
			keyValue(xml, "APKPath", newest == null ? "" : "http://" + host + "/files/" + newest.getAttribute("file"));
			break;
		}
		case "GetSplashScreenDetails":
			writeItems(xml, section("splashScreen"));
			break;
		case "AuthenticateUser": {
			// By login id and password, or by card number when no login id is given
			String cardNumber = text(request, "cardNumber");
			Element user = !loginId.isEmpty() ? find(section("users"), "loginId", loginId)
					: !cardNumber.isEmpty() ? find(section("users"), "cardNumber", cardNumber) : null;
			if (user == null || !loginId.isEmpty() && !user.getAttribute("password").equals(text(request, "password")))
				throw new Exception("Invalid login id or password");
			if (shift(user.getAttribute("loginId"), macAddress) == null) {
				Element shift = data.createElementNS(null, "shift");
				shift.setAttribute("loginId", user.getAttribute("loginId"));
				shift.setAttribute("macAddress", macAddress);
				shift.setAttribute("startTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
				section("shifts").appendChild(shift);
			}
			leaf(xml, "LoginId", user.getAttribute("loginId"));
			leaf(xml, "UserName", user.getAttribute("userName"));
			leaf(xml, "IsManager", user.getAttribute("isManager"));
			break;
		}
		case "GetShiftStatus": {
			Element shift = shift(loginId, macAddress);
			if (shift == null)
				throw new Exception("No open shift for " + loginId + " on this device");
			leaf(xml, "LoginId", loginId);
			leaf(xml, "ShiftStatus", "OPEN");
			leaf(xml, "ShiftStartTime", shift.getAttribute("startTime"));
			break;
		}
		case "VerifyPOS":
			leaf(xml, "Status", find(section("posDevices"), "macAddress", macAddress) != null ? "1" : "0");
			break;
		case "PerformLogout": {
			Element shift = shift(loginId, macAddress);
			if (shift != null)
				section("shifts").removeChild(shift);
			break;
		}
		case "GetTechReports":
			writeItems(xml, section("reports"));
			break;
		case "GetAPList":
			writeItems(xml, section("hubs"));
			break;
		case "RestartAP": {
			// A restart is recorded, not carried out
			String masterId = text(child(request, "accessPoint"), "masterId");
			Element hub = find(section("hubs"), "masterId", masterId);
			if (hub == null)
				throw new Exception("Hub " + masterId + " is not known");
			child(hub, "restartAP").setTextContent("true");
			break;
		}
		case "GetMachinesList":
			writeItems(xml, section("machines"));
			break;
		case "GetGamesList":
			writeItems(xml, section("games"));
			break;
		case "GetReaderThemesList":
			writeItems(xml, section("themes"));
			break;
		case "GetMachineLookupValuesDTOList":
			writeItems(xml, section("lookupValues"));
			break;
		case "GetOOSReasonCodes":
			writeItems(xml, section("oosReasonCodes"));
			break;
		case "GetOutofServiceMachines":
		case "GetNoGamePlayMarkedOutOfServiceMachines":
		case "GetNoGamePlayNotMarkedOutOfServiceMachines":
		case "GetMachinesWithNoCoinDrops":
		case "GetMachinesWithOneCoinDrop":
		case "GetMachinesWithTwoCoinDrops":
			for (Element machine : children(section("machines")))
				if (selects(method, machine))
					write(xml, machine);
			break;
		case "UpdateMachineDetails": {
			// Machine id -1 adds the machine with the next id; otherwise it replaces the stored one
			Element machine = copy(child(request, "machineObj"), "MachineDTO");
			String machineId = text(machine, "machineId");
			if (machineId.equals("-1")) {
				machineId = String.valueOf(maxId("machineId") + 1);
				child(machine, "machineId").setTextContent(machineId);
				section("machines").appendChild(machine);
			} else
				section("machines").replaceChild(machine, knownMachine(machineId));
			for (Element attribute : children(child(machine, "machineAttributes")))
				if (text(attribute, "attributeId").equals("-1"))
					child(attribute, "attributeId").setTextContent(String.valueOf(maxId("attributeId") + 1));
			leaf(xml, "MachineId", machineId);
			break;
		}
		case "UpdateMachineStatus": {
			// Only the machine's OUT_OF_SERVICE value is taken from machineObj, stored as a MACHINE attribute
			Element sent = child(request, "machineObj");
			String machineId = text(sent, "machineId");
			Element attributes = child(knownMachine(machineId), "machineAttributes");
			Element sentStatus = find(child(sent, "machineAttributes"), "attributeName", "OUT_OF_SERVICE");
			if (sentStatus == null)
				throw new Exception("Machine " + machineId + " was sent without OUT_OF_SERVICE");
			Element status = copy(sentStatus, "MachineAttributeDTO");
			Element stored = find(attributes, "attributeName", "OUT_OF_SERVICE");
			boolean storedOnMachine = stored != null && text(stored, "contextOfAttribute").equals("MACHINE");
			child(status, "attributeId").setTextContent(storedOnMachine ? text(stored, "attributeId")
					: String.valueOf(maxId("attributeId") + 1));
			child(status, "contextOfAttribute").setTextContent("MACHINE");
			if (stored != null)
				attributes.replaceChild(status, stored);
			else
				attributes.appendChild(status);
			Element entry = data.createElementNS(null, "oosEntry");
			entry.setAttribute("machineId", machineId);
			entry.setAttribute("value", text(status, "attributeValue"));
			entry.setAttribute("reason", text(request, "reason"));
			entry.setAttribute("remarks", text(request, "remarks"));
			entry.setAttribute("loginId", loginId);
			entry.setAttribute("macAddress", macAddress);
			section("oosLog").appendChild(entry);
			leaf(xml, "MachineId", machineId);
			break;
		}
		case "GetProducts":
			// -1 / "" / -1 leave that filter off
			for (Element product : children(section("products")))
				if (matches(text(filter, "ProductId"), "-1", text(product, "ProductId"))
						&& matches(text(filter, "ProductType"), "", text(product, "ProductType"))
						&& matches(text(filter, "DisplayGroupId"), "-1", text(product, "DisplayGroupId")))
					write(xml, product);
			break;
		case "GetUpSellProduct": {
			// The result is the up-sell product's own fields, or ProductId -1 when there is none
			Element upSell = find(section("upSells"), "productId", text(filter, "ProductId"));
			Element product = upSell == null ? null
					: find(section("products"), "ProductId", upSell.getAttribute("upSellProductId"));
			if (product == null)
				leaf(xml, "ProductId", "-1");
			else
				writeItems(xml, product);
			break;
		}
		default:
			throw new Exception("Unknown web method " + method);
		}
	}

	/** Whether a dashboard metric lists the machine, from its OUT_OF_SERVICE value and its meter. */
	private boolean selects(String metric, Element machine) {
		boolean outOfService = "1".equals(outOfServiceValue(machine));
		Element meter = find(section("meters"), "machineId", text(machine, "machineId"));
		int gamePlays = meter == null ? 0 : Integer.parseInt(meter.getAttribute("gamePlays"));
		int coinDrops = meter == null ? 0 : Integer.parseInt(meter.getAttribute("coinDrops"));
		switch (metric) {
		case "GetOutofServiceMachines":
			return outOfService;
		case "GetNoGamePlayMarkedOutOfServiceMachines":
			return gamePlays == 0 && outOfService;
		case "GetNoGamePlayNotMarkedOutOfServiceMachines":
			return gamePlays == 0 && !outOfService;
		case "GetMachinesWithNoCoinDrops":
			return coinDrops == 0;
		case "GetMachinesWithOneCoinDrop":
			return coinDrops == 1;
		default:
			return coinDrops == 2;
		}
	}

	/** The machine's own OUT_OF_SERVICE value if it has one, else its game's; null when neither has it. */
	private String outOfServiceValue(Element machine) {
		for (Element attribute : children(child(machine, "machineAttributes")))
			if (text(attribute, "attributeName").equals("OUT_OF_SERVICE")
					&& text(attribute, "contextOfAttribute").equals("MACHINE"))
				return text(attribute, "attributeValue");
		Element game = find(section("games"), "gameId", text(machine, "gameId"));
		Element attribute = game == null ? null : find(child(game, "gameAttributes"), "attributeName", "OUT_OF_SERVICE");
		return attribute == null ? null : text(attribute, "attributeValue");
	}

	private Element knownMachine(String machineId) throws Exception {
		Element machine = find(section("machines"), "machineId", machineId);
		if (machine == null)
			throw new Exception("Machine " + machineId + " is not known");
		return machine;
	}

	private Element shift(String loginId, String macAddress) {
		for (Element shift : children(section("shifts")))
			if (shift.getAttribute("loginId").equals(loginId) && shift.getAttribute("macAddress").equals(macAddress))
				return shift;
		return null;
	}

	private Element section(String name) {
		return child(data.getDocumentElement(), name);
	}

	/** The highest number held by an element of that name anywhere in the state. */
	private int maxId(String name) {
		int max = 0;
		NodeList ids = data.getElementsByTagNameNS("*", name);
		for (int i = 0; i < ids.getLength(); i++)
			max = Math.max(max, Integer.parseInt(ids.item(i).getTextContent()));
		return max;
	}

	/** A request element rebuilt in the state under a new name, its children by local name. */
	private Element copy(Element source, String name) {
		Element copy = data.createElementNS(null, name);
		List<Element> children = children(source);
		for (Element child : children)
			copy.appendChild(copy(child, child.getLocalName()));
		if (children.isEmpty())
			copy.setTextContent(source.getTextContent());
		return copy;
	}

	private static boolean matches(String filter, String noFilter, String value) {
		return filter.isEmpty() || filter.equals(noFilter) || filter.equals(value);
	}

	private static Document parse(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<Element>();
		if (parent != null)
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
				if (node.getNodeType() == Node.ELEMENT_NODE)
					children.add((Element) node);
		return children;
	}

	private static Element child(Element parent, String name) {
		for (Element child : children(parent))
			if (name.equals(child.getLocalName()))
				return child;
		return null;
	}

	/** A child's text; "" when it is missing, empty or nil. */
	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? "" : child.getTextContent();
	}

	/** The first item whose attribute, or else child element, of that name holds value. */
	private static Element find(Element parent, String name, String value) {
		for (Element item : children(parent))
			if (value.equals(item.hasAttribute(name) ? item.getAttribute(name) : text(item, name)))
				return item;
		return null;
	}

	private static void writeItems(StringBuilder xml, Element parent) {
		for (Element item : children(parent))
			write(xml, item);
	}

	/** An element as the client reads it: children, text, or empty meaning "no value". */
	private static void write(StringBuilder xml, Element element) {
		List<Element> children = children(element);
		if (children.isEmpty()) {
			leaf(xml, element.getLocalName(), element.getTextContent());
			return;
		}
		xml.append('<').append(element.getLocalName()).append('>');
		for (Element child : children)
			write(xml, child);
		xml.append("</").append(element.getLocalName()).append('>');
	}

	private static void leaf(StringBuilder xml, String name, String value) {
		if (value.isEmpty())
			xml.append('<').append(name).append(" />");
		else
			xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static void keyValue(StringBuilder xml, String key, String value) {
		xml.append("<KeyValue>");
		leaf(xml, "Key", key);
		leaf(xml, "Value", value);
		xml.append("</KeyValue>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
