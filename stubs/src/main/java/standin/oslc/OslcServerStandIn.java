package standin.oslc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import standin.StandInHttp;
import standin.StandInHttp.Reply;

import static standin.StandInHttp.ok;
import static standin.StandInHttp.send;
import static standin.StandInHttp.serve;

/**
 * STAND-IN for an OSLC change management (CM 1.0) server, the work item tracker that 005's
 * {@code OSLCCMIntegrationProvider} raises defects in. It listens on loopback only and serves, to the
 * user it was made with (HTTP basic authentication; anyone else gets {@code 401}):
 * <ul>
 * <li>{@code /rootservices}: the root services document, naming the service provider catalog;</li>
 * <li>{@code /catalog}: the catalog, one service provider for each project area it holds;</li>
 * <li>{@code /services/AREA}: a provider's service description, with its creation dialog;</li>
 * <li>{@code /dialog/AREA}: the creation dialog, an HTML form that takes the work item's title and
 * description from the query ({@code dc:name}, {@code dc:description}) and keeps each defect posted to
 * it.</li>
 * </ul>
 *
 * <pre>java standin.oslc.OslcServerStandIn [port [user password [area...]]]</pre>
 * prints the root services URL to give the integration.
 */
public final class OslcServerStandIn implements AutoCloseable {

	private static final String NAMESPACES = " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
			+ " xmlns:dc=\"http://purl.org/dc/terms/\" xmlns:oslc_cm=\"http://open-services.net/xmlns/cm/1.0/\""
			+ " xmlns:oslc_disc=\"http://open-services.net/xmlns/discovery/1.0/\"";

	private final HttpServer server;
	private final String authorization;
	private final List<String> areas;
	private final List<String> dialogsShown = Collections.synchronizedList(new ArrayList<>());
	private final List<String> defects = Collections.synchronizedList(new ArrayList<>());

	public OslcServerStandIn(int port, String user, String password, String... areas) throws IOException {
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.areas = List.of(areas);
		server = serve(port, "/", this::handle);
	}

	/** The root services document's URL: {@code http://127.0.0.1:<port>/rootservices}. */
	public URI getRootServices() {
		return URI.create(base() + "/rootservices");
	}

	/** @return the query of each request for a creation dialog, in order */
	public List<String> getDialogsShown() {
		return new ArrayList<>(dialogsShown);
	}

	/** @return the form of each defect posted to a creation dialog, in order */
	public List<String> getDefects() {
		return new ArrayList<>(defects);
	}

	private String base() {
		return StandInHttp.base("http", server);
	}

	private void handle(HttpExchange exchange) throws IOException {
		final String form;
		try (InputStream in = exchange.getRequestBody()) {
			form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		final String path = exchange.getRequestURI().getPath();
		final String area = path.substring(path.lastIndexOf('/') + 1);
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) && !path.startsWith("/dialog/")) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"oslc\"");
			send(exchange, new Reply(401, "text/plain", "unauthorised"));
		} else if ("/rootservices".equals(path)) {
			send(exchange, ok("application/xml", "<rdf:Description" + NAMESPACES + "><dc:title>Work items</dc:title>"
					+ "<oslc_cm:cmServiceProviders rdf:resource=\"" + base() + "/catalog\"/></rdf:Description>"));
		} else if ("/catalog".equals(path)) {
			final StringBuilder catalog = new StringBuilder("<oslc_disc:ServiceProviderCatalog" + NAMESPACES + ">");
			for (String each : areas) {
				catalog.append("<oslc_disc:entry><oslc_disc:ServiceProvider><dc:title>").append(each).append("</dc:title>")
						.append("<oslc_disc:services rdf:resource=\"").append(base()).append("/services/").append(each)
						.append("\"/></oslc_disc:ServiceProvider></oslc_disc:entry>");
			}
			send(exchange, ok("application/xml", catalog.append("</oslc_disc:ServiceProviderCatalog>").toString()));
		} else if (path.startsWith("/services/") && areas.contains(area)) {
			send(exchange, ok("application/xml", "<oslc_cm:ServiceDescriptor" + NAMESPACES + "><oslc_cm:changeRequests>"
					+ "<oslc_cm:creationDialog oslc_cm:hintWidth=\"640px\" oslc_cm:hintHeight=\"480px\"><dc:title>Defect</dc:title>"
					+ "<oslc_cm:url>" + base() + "/dialog/" + area + "</oslc_cm:url></oslc_cm:creationDialog>"
					+ "</oslc_cm:changeRequests></oslc_cm:ServiceDescriptor>"));
		} else if (path.startsWith("/dialog/") && areas.contains(area) && "POST".equals(exchange.getRequestMethod())) {
			defects.add(form);
			send(exchange, ok("text/html", "<html><body>Defect " + defects.size() + " created in " + area + "</body></html>"));
		} else if (path.startsWith("/dialog/") && areas.contains(area)) {
			final String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
			dialogsShown.add(query);
			send(exchange, ok("text/html", "<html><body><h1>New defect in " + area + "</h1><form method=\"post\">"
					+ "<input name=\"dc:title\" value=\"" + html(parameter(query, "dc:name")) + "\"/><textarea name=\"dc:description\">"
					+ html(parameter(query, "dc:description")) + "</textarea><input type=\"submit\" value=\"Create\"/></form></body></html>"));
		} else {
			send(exchange, new Reply(404, "text/plain", "not found"));
		}
	}

	private static String parameter(String query, String name) {
		for (String pair : query.split("&")) {
			final String[] parts = pair.split("=", 2);
			if (URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
				return parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
			}
		}
		return "";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		final String[] areas = args.length > 3 ? java.util.Arrays.copyOfRange(args, 3, args.length) : new String[] { "Shop" };
		OslcServerStandIn standIn = new OslcServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 2 ? args[1] : "user", args.length > 2 ? args[2] : "password", areas);
		System.out.println(standIn.getRootServices());
	}
}
