/*
 * STAND-IN for the RQM quality management server, which can't run here: the server that 013's
 * RemoteRQMService talks to, for 014's execution adapter (run by the agent) and 015's export of
 * tests. It listens on loopback only and keeps everything in memory, seeded by the caller (a test, or
 * the lines of a small file given to main): users, projects (title and alias), remote scripts, and
 * tasks that run a script's test on an adapter, as a user who starts an execution makes them.
 *
 * It answers the calls that those clients make, under the base URL that it prints:
 * - form login: a request of a session that has not logged in gets the auth header "authrequired";
 *   a j_security_check form post with a known user and password logs the session in and redirects to
 *   the request that asked for it, a wrong one gets "authfailed". The base URL's page names net.jazz.
 * - under secure/service/com.ibm.rqm.integration.service.IIntegrationService/: projects (an Atom
 *   feed of titles and aliases), UUID/new (a new identifier), and under resources/ALIAS/:
 *   adapter/ID (registration), instructions/ID (whether work waits for the adapter),
 *   tasks/?adapterId=ID (the adapter's tasks not taken yet), tasks/ID (read, claimed, completed),
 *   executionresult/ID (a task's result), and every other type (testcase, remotescript...) stored as
 *   written and read one by one or as an Atom feed;
 * - under secure/service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/: file
 *   uploads of a project, each read back by its id.
 *
 * <pre>java standin.rqm.RqmServerStandIn [seed-file [port]]</pre> prints the base URL to give as the
 * server URL. Seed lines: user NAME PASSWORD | project ALIAS TITLE... |
 * script ALIAS ID PROJECT TEST-PATH ENVIRONMENT [NAME=VALUE...] | task ALIAS ADAPTER SCRIPT-ID.
 */
package standin.rqm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.StandInHttp;
import standin.StandInHttp.Refusal;
import standin.StandInHttp.Reply;

import static standin.StandInHttp.a;
import static standin.StandInHttp.base;
import static standin.StandInHttp.ok;
import static standin.StandInHttp.parse;
import static standin.StandInHttp.query;
import static standin.StandInHttp.serve;

public final class RqmServerStandIn implements AutoCloseable {

	private static final String QM = "http://jazz.net/xmlns/alm/qm/v0.1/";
	private static final String DC = "http://purl.org/dc/elements/1.1/";
	private static final String RS = "http://jazz.net/xmlns/alm/qm/remotescript/v0.1/";
	private static final String JZALM = "http://jazz.net/xmlns/alm/v0.1/";
	private static final String ADAPTER = "http://jazz.net/xmlns/alm/qm/qmadapter/v0.1";
	private static final String TASK = "http://jazz.net/xmlns/alm/qm/qmadapter/task/v0.1";
	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String RESULT = "http://schema.ibm.com/rqm/2007#executionresult";
	private static final String AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";
	private static final String BASE_PATH = "/qm/";
	private static final String INTEGRATION = "secure/service/com.ibm.rqm.integration.service.IIntegrationService/";
	private static final String ATTACHMENTS = "secure/service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/";
	private static final String XML = "application/xml";

	private static final class Project {
		final String alias, title;
		/** The documents of each resource type by id, as last written. */
		final Map<String, Map<String, String>> resources = new HashMap<>();
		/** The adapter that each task is for. */
		final Map<String, String> taskAdapters = new LinkedHashMap<>();

		Project(String alias, String title) {
			this.alias = alias;
			this.title = title;
		}

		Map<String, String> of(String type) {
			return resources.computeIfAbsent(type, t -> new LinkedHashMap<>());
		}
	}

	/** A client's session: its user once logged in, and the request that the login answers. */
	private static final class Session {
		String user, pending;
	}

	private final HttpServer server;
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, Project> projects = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	/** The content of each uploaded file by its id. */
	private final Map<String, String> attachments = new HashMap<>();
	private int nextId = 1;

	public RqmServerStandIn(int port) throws IOException {
		server = serve(port, "/", this::handle);
	}

	/** The base URL to give the clients as the server URL. */
	public String getUrl() {
		return base("http", server) + BASE_PATH;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	// ---- seeding --------------------------------------------------------------------------------

	public synchronized RqmServerStandIn user(String name, String password) {
		users.put(name, password);
		return this;
	}

	public synchronized RqmServerStandIn project(String alias, String title) {
		projects.put(alias, new Project(alias, title));
		return this;
	}

	/** A remote script of the tool's test, in the form that 015's export writes. */
	public synchronized RqmServerStandIn script(String alias, String id, String project, String testPath, String environment,
			Map<String, String> variables) {
		final StringBuilder xml = new StringBuilder("<qm:remotescript xmlns:qm=\"").append(QM).append("\" xmlns:dc=\"").append(DC)
				.append("\" xmlns:rs=\"").append(RS).append("\">").append(element("dc:identifier", id))
				.append(element("dc:title", testPath + " (" + environment + ")")).append(variables(variables))
				.append(element("rs:ghtProject", project)).append(element("rs:ghtTestPath", testPath))
				.append(element("rs:ghtEnvironment", environment));
		project(alias).of("remotescript").put(id, xml.append("</qm:remotescript>").toString());
		return this;
	}

	/**
	 * A task that runs the script's test on the adapter, with the script's tool properties and
	 * variables, and its execution work item and the place of its result.
	 *
	 * @return the task's id
	 */
	public synchronized String task(String alias, String adapter, String scriptId) throws Exception {
		final Project project = project(alias);
		final String script = project.of("remotescript").get(scriptId);
		if (script == null) {
			throw new IllegalArgumentException("No remote script " + scriptId + " in " + alias);
		}
		final String id = String.valueOf(nextId++);
		final StringBuilder xml = new StringBuilder("<task:task xmlns:task=\"").append(TASK).append("\" xmlns:qmadapter=\"").append(ADAPTER)
				.append("\" xmlns:dc=\"").append(DC).append("\" xmlns:jzalm=\"").append(JZALM).append("\" xmlns:qm=\"").append(QM)
				.append("\" xmlns:rs=\"").append(RS).append("\">").append(element("dc:identifier", id))
				.append("<qmadapter:task href=\"").append(a(href(project, "tasks", id))).append("\"/>")
				.append(element("jzalm:state", "com.ibm.rqm.executionframework.common.requeststate.nottaken"))
				.append(element("task:taken", "false")).append(element("task:progress", "0"))
				.append("<qm:executionworkitem href=\"").append(a(href(project, "executionworkitem", id))).append("\"/>")
				.append("<qm:remotescript href=\"").append(a(href(project, "remotescript", scriptId))).append("\"/>")
				.append("<task:resultURL href=\"").append(a(href(project, "executionresult", id))).append("\"/>");
		final Map<String, String> variables = new LinkedHashMap<>();
		for (Node node = parse(script, true).getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && RS.equals(node.getNamespaceURI())) {
				xml.append(element("rs:" + node.getLocalName(), node.getTextContent()));
			} else if (node instanceof Element && QM.equals(node.getNamespaceURI()) && "variables".equals(node.getLocalName())) {
				for (Node variable = node.getFirstChild(); variable != null; variable = variable.getNextSibling()) {
					if (variable instanceof Element) {
						variables.put(text((Element) variable, QM, "name"), text((Element) variable, QM, "value"));
					}
				}
			}
		}
		project.of("tasks").put(id, xml.append(variables(variables)).append("</task:task>").toString());
		project.of("executionworkitem").put(id, "<qm:executionworkitem xmlns:qm=\"" + QM + "\" xmlns:dc=\"" + DC + "\">"
				+ element("dc:identifier", id) + "<qm:remotescript href=\"" + a(href(project, "remotescript", scriptId)) + "\"/></qm:executionworkitem>");
		project.taskAdapters.put(id, adapter);
		return id;
	}

	/** Seeds from lines of the form that main's file holds. */
	public RqmServerStandIn load(List<String> lines) throws Exception {
		for (String line : lines) {
			final String[] w = line.trim().split("\\s+");
			switch (w[0].startsWith("#") ? "" : w[0]) {
			case "": break;
			case "user": user(w[1], w[2]); break;
			case "project": project(w[1], String.join(" ", Arrays.copyOfRange(w, 2, w.length))); break;
			case "script":
				final Map<String, String> variables = new LinkedHashMap<>();
				for (String pair : Arrays.copyOfRange(w, 6, w.length)) {
					variables.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
				script(w[1], w[2], w[3], w[4], w[5], variables);
				break;
			case "task": task(w[1], w[2], w[3]); break;
			default: throw new IllegalArgumentException("Unknown seed line: " + line);
			}
		}
		return this;
	}

	// ---- state ----------------------------------------------------------------------------------

	/** The document last written to the project's resource, or null. */
	public synchronized String resource(String alias, String type, String id) {
		return project(alias).of(type).get(id);
	}

	/** The ids of the project's resources of the type, in the order they were first written. */
	public synchronized List<String> ids(String alias, String type) {
		return new ArrayList<>(project(alias).of(type).keySet());
	}

	/** The content of an uploaded file, or null. */
	public synchronized String attachment(String id) {
		return attachments.get(id);
	}

	// ---- HTTP -----------------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		StandInHttp.handle(exchange, this, (request, body) -> route(request, new String(body, StandardCharsets.UTF_8)));
	}

	private Reply route(HttpExchange exchange, String body) throws Exception {
		final URI uri = exchange.getRequestURI();
		if (!uri.getPath().startsWith(BASE_PATH)) {
			throw new Refusal(404, "Nothing at " + uri.getPath());
		}
		final String path = uri.getPath().substring(BASE_PATH.length());
		final String method = exchange.getRequestMethod();
		final Map<String, String> q = query(uri);
		final Session session = session(exchange);
		if (path.endsWith("j_security_check")) {
			final Map<String, String> form = method.equals("POST") ? query(URI.create("?" + body)) : Map.of();
			if (form.get("j_username") == null || !Objects.equals(users.get(form.get("j_username")), form.get("j_password"))) {
				exchange.getResponseHeaders().set(AUTH_HEADER, "authfailed");
				return new Reply(200, "text/html", "<html><body>The user name or password is wrong.</body></html>");
			}
			session.user = form.get("j_username");
			exchange.getResponseHeaders().set("Location", session.pending == null ? BASE_PATH : session.pending);
			session.pending = null;
			return new Reply(302, "text/plain", "");
		}
		if (session.user == null) {
			session.pending = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			exchange.getResponseHeaders().set(AUTH_HEADER, "authrequired");
			return new Reply(200, "text/html", "<html><body>Log in to continue.</body></html>");
		}
		if (path.isEmpty()) {
			return ok("text/html", "<html><head><meta name=\"generator\" content=\"net.jazz.web.app\"/></head><body>"
					+ projects.size() + " project areas</body></html>");
		}
		if (path.startsWith(INTEGRATION)) {
			return integration(method, path.substring(INTEGRATION.length()), q, body);
		}
		if (path.startsWith(ATTACHMENTS)) {
			return attachments(method, path.substring(ATTACHMENTS.length()), q, body, exchange.getRequestHeaders().getFirst("Content-Type"));
		}
		throw new Refusal(404, "Nothing at " + uri.getPath());
	}

	/** The session that the request's cookie names; a new one, given to the client, if none. */
	private Session session(HttpExchange exchange) {
		final String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
			final Session session = sessions.get(cookie.trim().replaceFirst("^JSESSIONID=", ""));
			if (session != null) {
				return session;
			}
		}
		final String id = UUID.randomUUID().toString();
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=" + BASE_PATH);
		final Session session = new Session();
		sessions.put(id, session);
		return session;
	}

	private Reply integration(String method, String path, Map<String, String> q, String body) throws Exception {
		if (path.equals("projects") && method.equals("GET")) {
			final StringBuilder feed = new StringBuilder("<feed xmlns=\"").append(ATOM).append("\" xmlns:alm=\"").append(QM).append("\">");
			for (Project project : projects.values()) {
				feed.append("<entry>").append(element("title", project.title)).append(element("id", getUrl() + INTEGRATION + "resources/" + project.alias))
						.append("<content type=\"application/xml\"><alm:project>").append(element("alm:title", project.title))
						.append(element("alm:alias", project.alias)).append("</alm:project></content></entry>");
			}
			return ok(XML, feed.append("</feed>").toString());
		}
		if (path.equals("UUID/new") && method.equals("GET")) {
			return ok("text/plain", UUID.randomUUID().toString());
		}
		final String[] p = path.split("/");
		if (!p[0].equals("resources") || p.length < 3) {
			throw new Refusal(404, "No such resource: " + path);
		}
		final Project project = projects.get(p[1]);
		if (project == null) {
			throw new Refusal(404, "No project with the alias " + p[1]);
		}
		final String type = p[2];
		final Map<String, String> documents = project.of(type);
		if (p.length == 3 && method.equals("GET")) {
			return ok(XML, type.equals("tasks") ? taskFeed(project, adapter(project, q.get("adapterId"))) : feed(project, type));
		}
		final String id = p.length == 4 ? p[3] : null;
		if (id == null) {
			throw new Refusal(405, method + " is not allowed on " + path);
		}
		if (type.equals("instructions") && method.equals("GET")) {
			return ok(XML, "<qmadapter:instructions xmlns:qmadapter=\"" + ADAPTER + "\">"
					+ element("qmadapter:workavailable", String.valueOf(!untakenTasks(project, adapter(project, id)).isEmpty()))
					+ "</qmadapter:instructions>");
		}
		if (method.equals("GET")) {
			if (!documents.containsKey(id)) {
				throw new Refusal(404, "No " + type + " " + id + " in " + project.alias);
			}
			return ok(XML, documents.get(id));
		}
		if (!method.equals("POST") && !method.equals("PUT")) {
			throw new Refusal(405, method + " is not allowed on " + path);
		}
		if (type.equals("tasks") && !documents.containsKey(id)) {
			throw new Refusal(404, "No task " + id + " in " + project.alias);
		}
		parse(body, true);
		documents.put(id, body);
		final String href = href(project, type, id);
		if (type.equals("executionresult")) {
			return new Reply(201, XML, "<rqm:executionresult xmlns:rqm=\"" + RESULT + "\">" + element("rqm:resultId", id) + "</rqm:executionresult>");
		}
		if (method.equals("POST")) {
			return new Reply(201, "text/plain", href);
		}
		return ok(XML, "<entry xmlns=\"" + ATOM + "\">" + element("id", href) + "<link href=\"" + a(href) + "\"/></entry>");
	}

	private Reply attachments(String method, String id, Map<String, String> q, String body, String contentType) {
		if (method.equals("POST") && id.isEmpty()) {
			project(q.get("projectAlias"));
			final Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
			final Matcher boundary = Pattern.compile("boundary=([^;\\s]+)").matcher(contentType == null ? "" : contentType);
			final int start = body.indexOf("\r\n\r\n");
			final int end = boundary.find() ? body.lastIndexOf("\r\n--" + boundary.group(1)) : -1;
			if (!name.find() || start < 0 || end < start) {
				throw new Refusal(400, "A multipart file upload is expected");
			}
			final String attachment = String.valueOf(nextId++);
			attachments.put(attachment, body.substring(start + 4, end));
			return ok("text/html", "<html><body>File Upload Response:" + attachment + "," + name.group(1) + "," + (end - start - 4)
					+ "</body></html>");
		}
		if (method.equals("GET") && attachments.containsKey(id)) {
			return ok("text/plain", attachments.get(id));
		}
		throw new Refusal(404, "No attachment " + id);
	}

	/** The registered adapter of the project with the id. */
	private static String adapter(Project project, String id) {
		if (id == null || !project.of("adapter").containsKey(id)) {
			throw new Refusal(404, "No adapter " + id + " is registered in " + project.alias);
		}
		return id;
	}

	private List<String> untakenTasks(Project project, String adapter) throws Exception {
		final List<String> ids = new ArrayList<>();
		for (Map.Entry<String, String> task : project.taskAdapters.entrySet()) {
			if (task.getValue().equals(adapter) && "false".equals(text(parse(project.of("tasks").get(task.getKey()), true), TASK, "taken"))) {
				ids.add(task.getKey());
			}
		}
		return ids;
	}

	private String taskFeed(Project project, String adapter) throws Exception {
		final StringBuilder feed = new StringBuilder("<qmadapter:tasks xmlns:qmadapter=\"").append(ADAPTER).append("\">");
		for (String id : untakenTasks(project, adapter)) {
			feed.append("<qmadapter:task href=\"").append(a(href(project, "tasks", id))).append("\"/>");
		}
		return feed.append("</qmadapter:tasks>").toString();
	}

	private String feed(Project project, String type) {
		final StringBuilder feed = new StringBuilder("<feed xmlns=\"").append(ATOM).append("\">").append(element("title", type));
		for (String id : project.of(type).keySet()) {
			final String href = href(project, type, id);
			feed.append("<entry>").append(element("id", href)).append("<link href=\"").append(a(href)).append("\"/></entry>");
		}
		return feed.append("</feed>").toString();
	}

	private String href(Project project, String type, String id) {
		return getUrl() + INTEGRATION + "resources/" + project.alias + "/" + type + "/" + id;
	}

	private Project project(String alias) {
		final Project project = projects.get(alias);
		if (project == null) {
			throw new Refusal(404, "No project with the alias " + alias);
		}
		return project;
	}

	private static String variables(Map<String, String> variables) {
		if (variables.isEmpty()) {
			return "";
		}
		final StringBuilder xml = new StringBuilder("<qm:variables>");
		variables.forEach((name, value) -> xml.append("<qm:variable>").append(element("qm:name", name)).append(element("qm:value", value))
				.append("</qm:variable>"));
		return xml.append("</qm:variables>").toString();
	}

	/** The text of the element's first child with the namespace and name, or null. */
	private static String text(Element parent, String namespace, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && namespace.equals(node.getNamespaceURI()) && name.equals(node.getLocalName())) {
				return node.getTextContent();
			}
		}
		return null;
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + a(text) + "</" + name + ">";
	}

	public static void main(String[] args) throws Exception {
		final RqmServerStandIn standIn = new RqmServerStandIn(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		if (args.length > 0) {
			standIn.load(Files.readAllLines(Paths.get(args[0])));
		}
		System.out.println(standIn.getUrl());
	}
}
