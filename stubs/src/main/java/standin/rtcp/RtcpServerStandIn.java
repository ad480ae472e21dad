/*
 * STAND-IN for the VIE/RTCP server, which can't run here: the server that the Ant tasks of 004
 * (com.talnoro.ghTester.ant.vie.*), the server commands of the command line (008 start-stub,
 * stop-stub, start-scenario, stop-scenario, unlock-environment, update-managed-stub,
 * start-managed-stub, stop-managed-stub) and publish-stubs talk to over HTTP, and the server of the
 * engines that agents start for it (RunTests with -controlledBy and -instanceUUID, whose project's
 * automation server it is, or with -remoteWorkspace -ghServerURL). It listens on loopback only and
 * keeps everything in memory: domains, environments (with their locks and tags), stubs with versions
 * and their running instances, scenarios and managed stubs, published projects, the engines' routing
 * rules and stub metrics, and the instructions queued for the agents' engine instances with the
 * status and the errors that they report, seeded by the caller (a test, or the lines of a small file
 * given to main).
 *
 * It answers the calls that those clients make: the XML resources under rest/environments/,
 * rest/stubs/ and rest/scenarios/, and the JSON API under api/ (domains, managed stubs). A start
 * creates instances that report RUNNING, a stop removes them; an environment locked by another user
 * refuses with 423 unless the request forces it; an unknown domain or environment gives 412. A
 * published project (rest/domains/) adds the stubs of its metadata to its environment, at the
 * project's version. The engines' calls under rest/projects/ and rest/agent/ are described at
 * {@link #engines} and {@link #agents}. It issues no access token (rest/tokens/ is not served), so
 * nothing that needs one from the server is licensed by it.
 *
 * <pre>java standin.rtcp.RtcpServerStandIn [seed-file [port [key-store password]]]</pre> prints the
 * base URL to give as serverUrl and, with a key store, the https URL to give a project as its
 * automation server (whose client speaks only https). Seed lines: environment D E | stub D E ID NAME
 * VERSION [COMPONENT [OPERATION...]] | scenario D E ID NAME OWNER STUB-ID... | managed-stub D E ID
 * NAME | lock D E USER | agent ATTRIBUTE... | administrator USER | start-task AGENT INSTANCE
 * RESOURCE-ID ENVIRONMENT TASK-INSTANCE-ID.
 */
package standin.rtcp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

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

public final class RtcpServerStandIn implements AutoCloseable {

	private static final class StubVersion {
		final String id, name, version, component;
		final List<String> operations;

		StubVersion(String id, String name, String version, String component, List<String> operations) {
			this.id = id;
			this.name = name;
			this.version = version;
			this.component = component;
			this.operations = operations;
		}
	}

	private static final class Instance {
		final int number;
		final StubVersion stub;
		final Scenario scenario;
		final String status = "RUNNING";

		Instance(int number, StubVersion stub, Scenario scenario) {
			this.number = number;
			this.stub = stub;
			this.scenario = scenario;
		}
	}

	private static final class Scenario {
		final String id, name, owner;
		final List<StubVersion> stubs = new ArrayList<>();
		String status = "STOPPED";

		Scenario(String id, String name, String owner) {
			this.id = id;
			this.name = name;
			this.owner = owner;
		}
	}

	private static final class Lock {
		final String user, duration, reason;
		final long start = System.currentTimeMillis();

		Lock(String user, String duration, String reason) {
			this.user = user;
			this.duration = duration;
			this.reason = reason;
		}
	}

	private static final class Env {
		final String domain, name;
		String description, base;
		Lock lock;
		final Map<String, String> tags = new TreeMap<>();
		final List<StubVersion> stubs = new ArrayList<>();
		final Map<Integer, Instance> instances = new LinkedHashMap<>();
		final Map<String, Scenario> scenarios = new LinkedHashMap<>();
		final Map<String, ObjectNode> managedStubs = new LinkedHashMap<>();

		Env(String domain, String name) {
			this.domain = domain;
			this.name = name;
		}
	}

	/** A routing rule that an engine created for one of its stub executions (its CommandRequest), and the heartbeats that kept it. */
	private static final class Rule {
		final String id, engine, execution;
		final UnknownFieldSet request;
		int heartbeats;

		Rule(String id, String engine, String execution, UnknownFieldSet request) {
			this.id = id;
			this.engine = engine;
			this.execution = execution;
			this.request = request;
		}
	}

	private static final String PROTOBUF = "application/x-protobuf";
	private static final String DEPLOYMENT = "xmlns:deployment=\"http:///com/greenhat/vie/comms/deployment1.ecore\"";
	private static final String XSI = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";

	private final ObjectMapper json = new ObjectMapper();
	private final HttpServer server;
	private HttpsServer httpsServer;
	private final Map<String, Map<String, Env>> domains = new LinkedHashMap<>();
	/** The attributes of each agent that can run stubs; one plain agent to begin with. */
	private final List<Set<String>> agents = new ArrayList<>(List.of(Set.of()));
	/** Users who may remove a lock that another user holds. */
	private final Set<String> administrators = new HashSet<>();
	private int nextInstance = 1;
	/** The metadata of each project version published to a domain, as the root element of its METADATA.xml. */
	private final Map<String, List<Element>> projects = new HashMap<>();
	private final Map<String, Rule> rules = new LinkedHashMap<>();
	private int nextRule = 1;
	/** The stub metrics that the engines of each project sent last. */
	private final Map<String, JsonNode> metrics = new HashMap<>();
	/** The runtime state (RuntimeReady) that each stubs runtime of a project sent last, by "project/runtime". */
	private final Map<String, UnknownFieldSet> deployments = new HashMap<>();
	/** For each agent's engine instance ("agent/instance"): the instructions it has still to fetch, and the status it sent last. */
	private final Map<String, Deque<String>> instructions = new HashMap<>();
	private final Map<String, Element> statuses = new HashMap<>();
	/** The errors that the agents' engines logged, as "task-instance-id message". */
	private final List<String> agentLog = new ArrayList<>();

	public RtcpServerStandIn(int port) throws IOException {
		server = serve(port, "/", this::handle);
	}

	/**
	 * Answers the same calls over https too (the automation server's clients speak only https), on a
	 * loopback port of its own, with the first key in the key store.
	 */
	public synchronized RtcpServerStandIn https(String keyStore, String password) throws IOException, GeneralSecurityException {
		final KeyStore store = KeyStore.getInstance(new File(keyStore), password.toCharArray());
		final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password.toCharArray());
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
		httpsServer.createContext("/", this::handle);
		httpsServer.start();
		return this;
	}

	/** The URL to give the clients as serverUrl. */
	public String getUrl() {
		return base("http", server) + "/";
	}

	/** The https URL, once {@link #https} has started it. */
	public String getHttpsUrl() {
		return base("https", httpsServer) + "/";
	}

	@Override
	public void close() {
		server.stop(0);
		if (httpsServer != null) {
			httpsServer.stop(0);
		}
	}

	// ---- seeding --------------------------------------------------------------------------------

	public synchronized RtcpServerStandIn environment(String domain, String environment) {
		domains.computeIfAbsent(domain, d -> new LinkedHashMap<>()).computeIfAbsent(environment, e -> new Env(domain, e));
		return this;
	}

	public synchronized RtcpServerStandIn stub(String domain, String environment, String id, String name, String version,
			String component, String... operations) {
		environment(domain, environment);
		env(domain, environment, 412).stubs.add(new StubVersion(id, name, version, component, Arrays.asList(operations)));
		return this;
	}

	/** A scenario that runs the newest version of each of the given stubs of its environment. */
	public synchronized RtcpServerStandIn scenario(String domain, String environment, String id, String name, String owner,
			String... stubIds) {
		environment(domain, environment);
		final Env env = env(domain, environment, 412);
		final Scenario scenario = new Scenario(id, name, owner);
		for (String stubId : stubIds) {
			StubVersion newest = null;
			for (StubVersion stub : env.stubs) {
				if (stub.id.equals(stubId) && (newest == null || compareVersions(stub.version, newest.version) > 0)) {
					newest = stub;
				}
			}
			if (newest == null) {
				throw new IllegalArgumentException("No stub " + stubId + " in " + environment);
			}
			scenario.stubs.add(newest);
		}
		env.scenarios.put(id, scenario);
		return this;
	}

	public synchronized RtcpServerStandIn managedStub(String domain, String environment, String id, String name) {
		environment(domain, environment);
		final ObjectNode stub = json.createObjectNode().put("id", id).put("name", name).put("state", "stopped");
		stub.putObject("configuration");
		env(domain, environment, 412).managedStubs.put(id, stub);
		return this;
	}

	public synchronized RtcpServerStandIn lock(String domain, String environment, String user) {
		environment(domain, environment);
		env(domain, environment, 412).lock = new Lock(user, null, null);
		return this;
	}

	/** Adds an agent with the given attributes. */
	public synchronized RtcpServerStandIn agent(String... attributes) {
		agents.add(new HashSet<>(Arrays.asList(attributes)));
		return this;
	}

	public synchronized RtcpServerStandIn administrator(String user) {
		administrators.add(user);
		return this;
	}

	/** Queues an instruction for the engine instance of the agent: run the resource (a test, stub or suite) in the environment. */
	public synchronized RtcpServerStandIn startTask(String agent, String instance, String resourceId, String environment, String taskInstanceId) {
		instructions.computeIfAbsent(agent + "/" + instance, k -> new ArrayDeque<>()).add("<agent:Instruction xmlns:agent=\"http:///com/greenhat/vie/comms1/agent.ecore\" "
				+ XSI + "><commands xsi:type=\"agent:StartTask\" uuid=\"" + a(resourceId) + "\" environmentName=\"" + a(environment)
				+ "\" taskInstanceId=\"" + a(taskInstanceId) + "\"/></agent:Instruction>");
		return this;
	}

	/** Seeds from lines of the form that main's file holds. */
	public RtcpServerStandIn load(List<String> lines) {
		for (String line : lines) {
			final String[] w = line.trim().split("\\s+");
			switch (w[0].startsWith("#") ? "" : w[0]) {
			case "": break;
			case "environment": environment(w[1], w[2]); break;
			case "stub": stub(w[1], w[2], w[3], w[4], w[5], w.length > 6 ? w[6] : null, Arrays.copyOfRange(w, Math.min(w.length, 7), w.length)); break;
			case "scenario": scenario(w[1], w[2], w[3], w[4], w[5], Arrays.copyOfRange(w, 6, w.length)); break;
			case "managed-stub": managedStub(w[1], w[2], w[3], w[4]); break;
			case "lock": lock(w[1], w[2], w[3]); break;
			case "agent": agent(Arrays.copyOfRange(w, 1, w.length)); break;
			case "administrator": administrator(w[1]); break;
			case "start-task": startTask(w[1], w[2], w[3], w[4], w[5]); break;
			default: throw new IllegalArgumentException("Unknown seed line: " + line);
			}
		}
		return this;
	}

	// ---- state ----------------------------------------------------------------------------------

	/** The status of each running instance of the stub, as "version status", in start order. */
	public synchronized List<String> instances(String domain, String environment, String stubId) {
		final List<String> result = new ArrayList<>();
		for (Instance instance : env(domain, environment, 412).instances.values()) {
			if (instance.stub.id.equals(stubId)) {
				result.add(instance.stub.version + " " + instance.status);
			}
		}
		return result;
	}

	public synchronized String lockOwner(String domain, String environment) {
		final Lock lock = env(domain, environment, 412).lock;
		return lock == null ? null : lock.user;
	}

	public synchronized Set<String> environments(String domain) {
		return new HashSet<>(domains.getOrDefault(domain, Map.of()).keySet());
	}

	public synchronized Map<String, String> tags(String domain, String environment) {
		return new TreeMap<>(env(domain, environment, 412).tags);
	}

	public synchronized String scenarioStatus(String domain, String environment, String scenarioId) {
		return env(domain, environment, 412).scenarios.get(scenarioId).status;
	}

	/** The stubs of the environment, as "name version", in the order they were added. */
	public synchronized List<String> stubs(String domain, String environment) {
		final List<String> result = new ArrayList<>();
		for (StubVersion stub : env(domain, environment, 412).stubs) {
			result.add(stub.name + " " + stub.version);
		}
		return result;
	}

	/** The routing rules of the stub execution that the server holds, each with the number of heartbeats that named it. */
	public synchronized Map<String, Integer> rules(String execution) {
		final Map<String, Integer> result = new TreeMap<>();
		rules.values().stream().filter(rule -> rule.execution.equals(execution)).forEach(rule -> result.put(rule.id, rule.heartbeats));
		return result;
	}

	/** The stub metrics that the project's engines sent last, or null. */
	public synchronized JsonNode metrics(String project) {
		return metrics.get(project);
	}

	/** The stubs in the runtime state that the project's stubs runtime sent last, as "version stub-id environment", in its order. */
	public synchronized List<String> deployment(String project, String runtime) throws IOException {
		final List<String> result = new ArrayList<>();
		final UnknownFieldSet ready = deployments.getOrDefault(project + "/" + runtime, UnknownFieldSet.getDefaultInstance());
		for (ByteString stub : field(ready, 4)) {
			final UnknownFieldSet fields = UnknownFieldSet.parseFrom(stub);
			result.add(ready.getField(2).getVarintList().get(0) + " " + text(fields, 1) + " " + text(fields, 2));
		}
		return result;
	}

	/** The tasks in the status that the agent's engine instance sent last, as "task-instance-id resource-id". */
	public synchronized List<String> tasks(String agent, String instance) {
		final List<String> result = new ArrayList<>();
		for (Element task : children(statuses.get(agent + "/" + instance), "tasks")) {
			result.add(task.getAttribute("taskInstanceId") + " " + task.getAttribute("uuid"));
		}
		return result;
	}

	/** The errors that the agents' engines logged, as "task-instance-id message". */
	public synchronized List<String> agentLog() {
		return new ArrayList<>(agentLog);
	}

	/** The managed stub as the API lists it, with its configuration. */
	public synchronized JsonNode managedStub(String id) {
		return managed(id).deepCopy();
	}

	// ---- HTTP -----------------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		StandInHttp.handle(exchange, this, (request, body) -> route(request.getRequestMethod(), request.getRequestURI(),
				request.getRequestHeaders().getFirst("X-User"), body));
	}

	private Reply route(String method, URI uri, String user, byte[] bytes) throws Exception {
		final String body = new String(bytes, StandardCharsets.UTF_8);
		final List<String> p = new ArrayList<>();
		for (String segment : uri.getPath().split("/")) {
			if (!segment.isEmpty()) {
				p.add(segment);
			}
		}
		final Map<String, String> q = query(uri);
		final String resource = p.size() >= 2 ? p.get(0) + "/" + p.get(1) : "";
		final List<String> rest = p.subList(Math.min(2, p.size()), p.size());
		switch (resource) {
		case "rest/environments": return environments(method, rest, q, user, body);
		case "rest/stubs": return stubs(method, rest, q, user, body);
		case "rest/scenarios": return scenarios(method, rest, q, user, body);
		case "api/domains": return ok("application/json", domainsJson());
		case "api/stubs": return managedStubs(method, rest, q, body);
		case "rest/domains": return projects(method, rest, bytes);
		case "rest/projects":
		case "rest/spaces": return engines(method, rest, q, bytes);
		case "rest/agent": return agents(method, rest, body);
		default: throw new Refusal(404, "Nothing at " + uri.getPath());
		}
	}

	// ---- environments and locks -----------------------------------------------------------------

	private Reply environments(String method, List<String> p, Map<String, String> q, String user, String body) throws Exception {
		if (p.isEmpty() && method.equals("GET")) {
			final StringBuilder xml = new StringBuilder("<environments>");
			for (Env env : domain(q.get("domain")).values()) {
				if (q.get("env") == null || q.get("env").equals(env.name)) {
					xml.append("<environment name=\"").append(a(env.name)).append("\" href=\"").append(a(href(env))).append("\"/>");
				}
			}
			return ok("application/xml", xml.append("</environments>").toString());
		}
		if (p.size() == 1 && method.equals("POST")) {
			return createEnvironment(p.get(0), parse(body));
		}
		if (p.size() < 2) {
			throw new Refusal(404, "No such environment resource");
		}
		final Env env = env(p.get(0), p.get(1), 404);
		if (p.size() == 2 && method.equals("GET")) {
			return ok("application/xml", environmentXml(env));
		}
		if (p.size() == 2 && method.equals("PUT")) {
			checkLock(env, user, u -> false);
			final Element root = parse(body);
			if (!root.getNodeName().equals("environment")) {
				throw new Refusal(400, "An environment document is expected");
			}
			if (root.hasAttribute("description")) {
				env.description = root.getAttribute("description");
			}
			env.tags.clear();
			for (Element tag : children(child(root, "tags"), "tag")) {
				env.tags.put(tag.getAttribute("name"), tag.getAttribute("value"));
			}
			return ok("application/xml", environmentXml(env));
		}
		if (p.size() == 2 && method.equals("DELETE")) {
			final String force = q.get("force");
			checkLock(env, user, forcing("all".equals(force), force == null || "all".equals(force) ? null : force, q.get("forceUnless")));
			if (!env.instances.isEmpty()) {
				throw new Refusal(420, "Stubs are running in environment " + env.name);
			}
			domains.get(env.domain).remove(env.name);
			return new Reply(204, "text/plain", "");
		}
		if (p.size() == 3 && p.get(2).equals("lock")) {
			return lock(method, env, user, body);
		}
		throw new Refusal(404, "No such environment resource");
	}

	private Reply createEnvironment(String domain, Element root) {
		final Map<String, Env> envs = domain(domain);
		final Element baseElement = child(root, "base-environment");
		final Env base = baseElement == null ? null : envs.get(baseElement.getAttribute("name"));
		if (base == null) {
			throw new Refusal(412, "The base environment was not found");
		}
		int n = 1;
		while (envs.containsKey(base.name + "-" + n)) {
			n++;
		}
		final Env env = new Env(domain, base.name + "-" + n);
		env.base = base.name;
		env.description = root.hasAttribute("description") ? root.getAttribute("description") : null;
		env.tags.putAll(base.tags);
		env.stubs.addAll(base.stubs);
		envs.put(env.name, env);
		return new Reply(201, "application/xml", environmentXml(env));
	}

	private String environmentXml(Env env) {
		final StringBuilder xml = new StringBuilder("<environment name=\"").append(a(env.name)).append('"');
		if (env.description != null) {
			xml.append(" description=\"").append(a(env.description)).append('"');
		}
		xml.append('>');
		if (env.base != null) {
			xml.append("<base-environment name=\"").append(a(env.base)).append("\" href=\"")
					.append(a("/rest/environments/" + seg(env.domain) + "/" + seg(env.base) + "/")).append("\"/>");
		}
		if (!env.tags.isEmpty()) {
			xml.append("<tags>");
			env.tags.forEach((name, value) -> xml.append("<tag name=\"").append(a(name)).append("\" value=\"").append(a(value)).append("\"/>"));
			xml.append("</tags>");
		}
		return xml.append("<lock locked=\"").append(env.lock != null).append("\" href=\"").append(a(href(env) + "lock/"))
				.append("\"/></environment>").toString();
	}

	private Reply lock(String method, Env env, String user, String body) throws Exception {
		switch (method) {
		case "GET":
			if (env.lock == null) {
				throw new Refusal(404, "Environment " + env.name + " is not locked");
			}
			return ok("application/xml", lockXml(env));
		case "POST":
			if (user == null) {
				throw new Refusal(400, "No user given");
			}
			if (env.lock != null && !env.lock.user.equalsIgnoreCase(user)) {
				throw new Refusal(409, "Environment " + env.name + " is locked by " + env.lock.user);
			}
			final Element root = parse(body);
			final Element time = child(root, "time");
			final Element reason = child(root, "reason");
			env.lock = new Lock(user, time == null ? null : time.getAttribute("expected-duration"),
					reason == null ? null : reason.getTextContent());
			return new Reply(201, "application/xml", lockXml(env));
		case "DELETE":
			if (env.lock == null) {
				throw new Refusal(404, "Environment " + env.name + " is not locked");
			}
			if (user == null || !(env.lock.user.equalsIgnoreCase(user) || administrators.contains(user))) {
				throw new Refusal(403, "The lock of " + env.name + " is held by " + env.lock.user);
			}
			env.lock = null;
			return new Reply(204, "text/plain", "");
		default:
			throw new Refusal(405, method + " is not allowed on a lock");
		}
	}

	private String lockXml(Env env) {
		final Lock lock = env.lock;
		return "<lock user=\"" + a(lock.user) + "\" href=\"" + a(href(env) + "lock/") + "\"><time start=\"" + lock.start + "\""
				+ (lock.duration == null || lock.duration.isEmpty() ? "" : " expected-duration=\"" + a(lock.duration) + "\"")
				+ "/><reason>" + a(lock.reason == null ? "" : lock.reason) + "</reason></lock>";
	}

	/** Refuses with 423 when another user holds the environment's lock and the request does not force past it. */
	private static void checkLock(Env env, String user, Predicate<String> forced) {
		if (env.lock != null && !env.lock.user.equalsIgnoreCase(String.valueOf(user)) && !forced.test(env.lock.user)) {
			throw new Refusal(423, "Environment " + env.name + " is locked by " + env.lock.user);
		}
	}

	/** Forces past every lock, past the locks of the listed users, or past all but theirs (lists split on spaces or commas). */
	private static Predicate<String> forcing(boolean all, String ifUsers, String unlessUsers) {
		if (all) {
			return u -> true;
		}
		if (ifUsers != null && !ifUsers.isBlank()) {
			return u -> Arrays.asList(ifUsers.split("[\\s,]+")).contains(u);
		}
		if (unlessUsers != null && !unlessUsers.isBlank()) {
			return u -> !Arrays.asList(unlessUsers.split("[\\s,]+")).contains(u);
		}
		return u -> false;
	}

	// ---- stubs and their instances --------------------------------------------------------------

	private Reply stubs(String method, List<String> p, Map<String, String> q, String user, String body) throws Exception {
		if (p.isEmpty() && method.equals("GET")) {
			final StringBuilder xml = new StringBuilder("<stubs>");
			for (Env env : environments(q)) {
				for (StubVersion stub : env.stubs) {
					if (matches(q.get("comp"), stub.component) && matches(q.get("id"), stub.id) && matches(q.get("stub"), stub.name)
							&& matches(q.get("version"), stub.version)) {
						for (String operation : stub.operations.isEmpty() ? Collections.<String>singletonList(null) : stub.operations) {
							if (matches(q.get("op"), operation)) {
								xml.append("<stub id=\"").append(a(stub.id)).append("\" name=\"").append(a(stub.name))
										.append("\" version=\"").append(a(stub.version)).append("\" href=\"").append(a(href(env, stub))).append('"')
										.append(stub.component == null ? "" : " component=\"" + a(stub.component) + "\"")
										.append(operation == null ? "" : " operation=\"" + a(operation) + "\"").append("/>");
							}
						}
					}
				}
			}
			return ok("application/xml", xml.append("</stubs>").toString());
		}
		if (p.size() < 4) {
			throw new Refusal(404, "No such stub resource");
		}
		final Env env = env(p.get(0), p.get(1), 412);
		StubVersion stub = null;
		for (StubVersion candidate : env.stubs) {
			if (candidate.id.equals(p.get(2)) && candidate.version.equals(p.get(3))) {
				stub = candidate;
			}
		}
		if (stub == null) {
			throw new Refusal(404, "No stub " + p.get(2) + " version " + p.get(3));
		}
		if (p.size() == 4 && method.equals("POST")) {
			return startStub(env, stub, user, parse(body));
		}
		if (p.size() >= 5 && p.get(4).equals("instances")) {
			if (p.size() == 5 && method.equals("GET")) {
				final StringBuilder xml = new StringBuilder("<instances>");
				for (Instance instance : env.instances.values()) {
					if (instance.stub == stub) {
						xml.append(instanceXml(env, instance));
					}
				}
				return ok("application/xml", xml.append("</instances>").toString());
			}
			final Instance instance = p.size() == 6 ? env.instances.get(Integer.valueOf(p.get(5))) : null;
			if (instance == null || instance.stub != stub) {
				throw new Refusal(404, "No such instance");
			}
			if (method.equals("GET")) {
				return ok("application/xml", instanceXml(env, instance));
			}
			if (method.equals("DELETE")) {
				checkLock(env, user, u -> false);
				env.instances.remove(instance.number);
				return new Reply(204, "text/plain", "");
			}
		}
		throw new Refusal(405, method + " is not allowed here");
	}

	/** Starts one instance on each of the agents asked for (count, attributes), once the lock allows it. */
	private Reply startStub(Env env, StubVersion stub, String user, Element startStub) {
		final Element force = child(startStub, "force");
		checkLock(env, user, force == null ? u -> false
				: forcing(!force.hasAttribute("if") && !force.hasAttribute("unless"), force.getAttribute("if"), force.getAttribute("unless")));
		final Element agent = child(child(startStub, "agents"), "agent");
		final int count = agent != null && agent.hasAttribute("count") ? Integer.parseInt(agent.getAttribute("count")) : 1;
		final Set<String> wanted = new HashSet<>();
		for (Element attribute : children(child(agent, "attributes"), "attribute")) {
			wanted.add(attribute.getAttribute("value"));
		}
		int matching = 0;
		for (Set<String> attributes : agents) {
			matching += attributes.containsAll(wanted) ? 1 : 0;
		}
		if (matching < count) {
			throw new Refusal(412, "No agent with attributes " + wanted + " is available");
		}
		final StringBuilder xml = new StringBuilder("<instances>");
		for (int i = 0; i < count; i++) {
			xml.append(instanceXml(env, run(env, stub, null)));
		}
		return new Reply(201, "application/xml", xml.append("</instances>").toString());
	}

	private Instance run(Env env, StubVersion stub, Scenario scenario) {
		final Instance instance = new Instance(nextInstance++, stub, scenario);
		env.instances.put(instance.number, instance);
		return instance;
	}

	private String instanceXml(Env env, Instance instance) {
		return "<instance href=\"" + a(href(env, instance.stub) + "instances/" + instance.number) + "\" status=\"" + instance.status + "\"/>";
	}

	// ---- scenarios ------------------------------------------------------------------------------

	private Reply scenarios(String method, List<String> p, Map<String, String> q, String user, String body) throws Exception {
		if (p.isEmpty() && method.equals("GET")) {
			final StringBuilder xml = new StringBuilder("<scenarios>");
			for (Env env : environments(q)) {
				for (Scenario scenario : env.scenarios.values()) {
					if (matches(q.get("scenarioName"), scenario.name) && matches(q.get("scenarioId"), scenario.id)
							&& matches(q.get("owner"), scenario.owner)) {
						xml.append("<scenario id=\"").append(a(scenario.id)).append("\" name=\"").append(a(scenario.name))
								.append("\" href=\"").append(a(href(env, scenario))).append("\"/>");
					}
				}
			}
			return ok("application/xml", xml.append("</scenarios>").toString());
		}
		final Env env = p.size() == 3 ? env(p.get(0), p.get(1), 412) : null;
		final Scenario scenario = env == null ? null : env.scenarios.get(p.get(2));
		if (scenario == null) {
			throw new Refusal(404, "No such scenario");
		}
		switch (method) {
		case "GET":
			return ok("application/xml", scenarioXml(env, scenario));
		case "POST":
			checkLock(env, user, u -> false);
			for (Scenario other : env.scenarios.values()) {
				if (other.status.equals("RUNNING")) {
					throw new Refusal(409, "Scenario " + other.name + " is already running in " + env.name);
				}
			}
			final Element stopStubs = child(child(child(parse(body), "settings"), "before"), "stop-stubs");
			final String option = stopStubs == null ? "NONE" : stopStubs.getAttribute("option");
			env.instances.values().removeIf(instance -> option.equals("ALL") || option.equals("OPERATIONS")
					&& scenario.stubs.stream().anyMatch(s -> !Collections.disjoint(s.operations, instance.stub.operations)));
			for (StubVersion stub : scenario.stubs) {
				run(env, stub, scenario);
			}
			scenario.status = "RUNNING";
			return ok("application/xml", scenarioXml(env, scenario));
		case "DELETE":
			checkLock(env, user, u -> false);
			env.instances.values().removeIf(instance -> instance.scenario == scenario);
			scenario.status = "STOPPED";
			return new Reply(204, "text/plain", "");
		default:
			throw new Refusal(405, method + " is not allowed on a scenario");
		}
	}

	private String scenarioXml(Env env, Scenario scenario) {
		final StringBuilder xml = new StringBuilder("<scenario id=\"").append(a(scenario.id)).append("\" name=\"").append(a(scenario.name))
				.append("\" owner=\"").append(a(scenario.owner)).append("\" status=\"").append(scenario.status).append("\"><stubs>");
		for (StubVersion stub : scenario.stubs) {
			xml.append("<stub id=\"").append(a(stub.id)).append("\" name=\"").append(a(stub.name)).append("\" version=\"")
					.append(a(stub.version)).append("\" href=\"").append(a(href(env, stub))).append("\"/>");
		}
		return xml.append("</stubs></scenario>").toString();
	}

	// ---- published projects ---------------------------------------------------------------------

	/**
	 * rest/domains/D/projects/: a project published as a zip (POST), whose META-INF/METADATA.xml names
	 * the environment, the version and the stubs; they join the environment's stubs.
	 * rest/domains/D/projects/UUID/: the metadata of each version of the project published (GET).
	 */
	private Reply projects(String method, List<String> p, byte[] body) throws Exception {
		final Map<String, Env> envs = domain(p.isEmpty() ? null : p.get(0));
		if (p.size() < 2 || !p.get(1).equals("projects")) {
			throw new Refusal(404, "No such domain resource");
		}
		final List<Element> published = projects.computeIfAbsent(p.get(0), d -> new ArrayList<>());
		if (p.size() == 3 && method.equals("GET")) {
			final StringBuilder xml = new StringBuilder("<deployment:ProjectMetadataContainer " + DEPLOYMENT + " " + XSI + ">");
			for (Element metadata : published) {
				if (child(metadata, "projectDetails").getAttribute("projectUUID").equals(p.get(2))) {
					final StringWriter out = new StringWriter();
					final Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					transformer.transform(new DOMSource(metadata), new StreamResult(out));
					xml.append(out);
				}
			}
			return ok("application/xml", xml.append("</deployment:ProjectMetadataContainer>").toString());
		}
		if (p.size() != 2 || !method.equals("POST")) {
			throw new Refusal(405, method + " is not allowed here");
		}
		String xml = null;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().equals("META-INF/METADATA.xml")) {
					xml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		if (xml == null) {
			throw new Refusal(400, "The project has no META-INF/METADATA.xml");
		}
		final Element metadata = parse(xml);
		final String environment = child(child(metadata, "domain"), "environments").getAttribute("name");
		environment(p.get(0), environment);
		for (Element component : children(metadata, "components")) {
			publish(envs.get(environment), component, component.getAttribute("name"), release(metadata));
		}
		published.removeIf(old -> release(old).equals(release(metadata))
				&& child(old, "projectDetails").getAttribute("projectUUID").equals(child(metadata, "projectDetails").getAttribute("projectUUID")));
		published.add((Element) metadata.getOwnerDocument().renameNode(metadata, null, "projectMetadatas"));
		return new Reply(201, "text/plain", "");
	}

	/** The version of published metadata, "major.minor" (the model leaves out a minor version of 0). */
	private static String release(Element metadata) {
		final Element details = child(metadata, "projectDetails");
		return details.getAttribute("versionMajor") + "." + (details.hasAttribute("versionMinor") ? details.getAttribute("versionMinor") : "0");
	}

	/** Adds the stubs of the component, of its operations and of its children to the environment, replacing the same versions. */
	private static void publish(Env env, Element component, String name, String version) {
		final List<Element> holders = new ArrayList<>(List.of(component));
		holders.addAll(children(component, "operations"));
		for (Element holder : holders) {
			for (Element stub : children(holder, "stubs")) {
				env.stubs.removeIf(old -> old.id.equals(stub.getAttribute("uuid")) && old.version.equals(version));
				env.stubs.add(new StubVersion(stub.getAttribute("uuid"), stub.getAttribute("name"), version, name,
						holder == component ? List.of() : List.of(holder.getAttribute("name"))));
			}
		}
		for (Element child : children(component, "children")) {
			publish(env, child, name, version);
		}
	}

	// ---- engines: routing rules, heartbeats, metrics ----------------------------------------

	/**
	 * rest/projects/P/virtualization/X: the routing rules that engines create for their stub executions
	 * (enginerules: protobuf CreateRules, answered with the new ids; DELETE by executionId or ruleId),
	 * their status (rules?stubsRuntimeId=ENGINE, JSON: synchronized at once, as the stand-in routes
	 * through no proxy), their heartbeats (enginerulesheartbeat: the ids the server does not hold come
	 * back), the stub metrics (metrics, JSON) and the state of a stubs runtime (deployment: protobuf
	 * RuntimeReady, kept and applied at once, each of its stubs' routing conditions a rule that rules?
	 * lists under the condition's id). A rule whose activity has an id keeps it as its own (a
	 * new rule with that id replaces the old one); one rule as a protobuf CommandResponse
	 * (enginerulescommand/ID: it has passed no calls, as no proxy routes through the stand-in); and
	 * rest/spaces/S/virtualization/engineruleslist?proxyType=T: the rules of that proxy type as a
	 * protobuf RuleList.
	 */
	private Reply engines(String method, List<String> p, Map<String, String> q, byte[] body) throws Exception {
		switch (p.size() >= 3 && p.get(1).equals("virtualization") ? method + " " + p.get(2) : "") {
		case "POST enginerules": {
			final UnknownFieldSet create = UnknownFieldSet.parseFrom(body);
			final String engine = text(create, 1);
			final UnknownFieldSet.Field.Builder ids = UnknownFieldSet.Field.newBuilder();
			for (ByteString stubRule : field(create, 2)) {
				final UnknownFieldSet request = message(UnknownFieldSet.parseFrom(stubRule), 2);
				String id = "rule-" + nextRule++;
				for (int activity = 2; activity <= 5; activity++) {
					final String own = text(message(message(request, 8), activity), 1);
					id = own.isEmpty() ? id : own;
				}
				final Rule rule = new Rule(id, engine, text(UnknownFieldSet.parseFrom(stubRule), 1), request);
				rules.put(rule.id, rule);
				ids.addLengthDelimited(ByteString.copyFromUtf8(rule.id));
			}
			return new Reply(200, PROTOBUF, UnknownFieldSet.newBuilder().addField(1, ids.build()).build().toByteArray());
		}
		case "DELETE enginerules":
			rules.values().removeIf(rule -> rule.id.equals(q.get("ruleId")) || rule.execution.equals(q.get("executionId")));
			return new Reply(204, "text/plain", "");
		case "GET rules": {
			final ArrayNode list = json.createArrayNode();
			for (Rule rule : rules.values()) {
				if (rule.engine.equals(q.get("stubsRuntimeId"))) {
					list.addObject().put("id", rule.id).put("executionId", rule.execution).put("status", "SYNCHRONIZED").putArray("intercepts");
				}
			}
			for (String condition : conditions(deployments.get(p.get(0) + "/" + q.get("stubsRuntimeId")))) {
				list.addObject().put("id", condition).put("executionId", condition.split(";")[0]).put("status", "SYNCHRONIZED").putArray("intercepts");
			}
			return ok("application/json", list.toString());
		}
		case "POST enginerulesheartbeat": {
			final UnknownFieldSet.Field.Builder unknown = UnknownFieldSet.Field.newBuilder();
			for (ByteString id : field(UnknownFieldSet.parseFrom(body), 2)) {
				final Rule rule = rules.get(id.toStringUtf8());
				if (rule == null) {
					unknown.addLengthDelimited(id);
				} else {
					rule.heartbeats++;
				}
			}
			return new Reply(200, PROTOBUF, UnknownFieldSet.newBuilder().addField(1, UnknownFieldSet.Field.newBuilder().addVarint(1).build())
					.addField(2, unknown.build()).build().toByteArray());
		}
		case "GET enginerulescommand": {
			final Rule rule = rules.get(p.get(p.size() - 1));
			if (rule == null) {
				throw new Refusal(404, "No rule " + p.get(p.size() - 1));
			}
			return new Reply(200, PROTOBUF, UnknownFieldSet.newBuilder().addField(1, lengthDelimited(ByteString.copyFromUtf8(rule.id)))
					.addField(2, lengthDelimited(ByteString.copyFromUtf8("SYNCHRONIZED"))).build().toByteArray());
		}
		case "GET engineruleslist": {
			final UnknownFieldSet.Field.Builder list = UnknownFieldSet.Field.newBuilder();
			for (Rule rule : rules.values()) {
				final List<Long> type = rule.request.hasField(2) ? rule.request.getField(2).getVarintList() : List.of(0L);
				if (type.get(0) == List.of("HTTP", "JDBC", "CTG", "SAP_RFC", "SIB").indexOf(q.get("proxyType"))) {
					list.addLengthDelimited(UnknownFieldSet.newBuilder().addField(1, lengthDelimited(ByteString.copyFromUtf8(rule.id)))
							.addField(5, lengthDelimited(message(rule.request, 6).toByteString())).addField(6, lengthDelimited(message(rule.request, 7).toByteString()))
							.addField(7, lengthDelimited(message(rule.request, 8).toByteString())).build().toByteString());
				}
			}
			return new Reply(200, PROTOBUF, UnknownFieldSet.newBuilder().addField(1, list.build()).build().toByteArray());
		}
		case "POST deployment": {
			final UnknownFieldSet ready = UnknownFieldSet.parseFrom(body);
			deployments.put(p.get(0) + "/" + text(ready, 1), ready);
			final UnknownFieldSet.Field.Builder states = UnknownFieldSet.Field.newBuilder();
			for (String condition : conditions(ready)) {
				final ByteString id = ByteString.copyFromUtf8(condition);
				states.addLengthDelimited(UnknownFieldSet.newBuilder().addField(1, lengthDelimited(id)).addField(2, lengthDelimited(id))
						.addField(3, lengthDelimited(ByteString.copyFromUtf8("/rest/projects/" + seg(p.get(0)) + "/virtualization/rules?stubsRuntimeId="
								+ seg(text(ready, 1))))).build().toByteString());
			}
			return new Reply(200, PROTOBUF, UnknownFieldSet.newBuilder().addField(1, UnknownFieldSet.Field.newBuilder().addVarint(1).build())
					.addField(2, states.build()).build().toByteArray());
		}
		case "POST metrics":
			metrics.put(p.get(0), json.readTree(body));
			return new Reply(204, "text/plain", "");
		default:
			throw new Refusal(404, "No such engine resource");
		}
	}

	/** The condition ids of the stubs in a runtime state (RuntimeReady), none for null. */
	private static List<String> conditions(UnknownFieldSet ready) throws IOException {
		final List<String> ids = new ArrayList<>();
		for (ByteString stub : ready == null ? List.<ByteString>of() : field(ready, 4)) {
			for (ByteString condition : field(UnknownFieldSet.parseFrom(stub), 3)) {
				ids.add(text(UnknownFieldSet.parseFrom(condition), 1));
			}
		}
		return ids;
	}

	private static List<ByteString> field(UnknownFieldSet message, int number) {
		return message.hasField(number) ? message.getField(number).getLengthDelimitedList() : List.of();
	}

	/** The embedded message of the field, empty when it has none. */
	private static UnknownFieldSet message(UnknownFieldSet message, int number) throws IOException {
		return field(message, number).isEmpty() ? UnknownFieldSet.getDefaultInstance() : UnknownFieldSet.parseFrom(field(message, number).get(0));
	}

	private static UnknownFieldSet.Field lengthDelimited(ByteString value) {
		return UnknownFieldSet.Field.newBuilder().addLengthDelimited(value).build();
	}

	private static String text(UnknownFieldSet message, int number) {
		final List<ByteString> values = field(message, number);
		return values.isEmpty() ? "" : values.get(0).toStringUtf8();
	}

	// ---- agents' engine instances ---------------------------------------------------------------

	/**
	 * rest/agent/A/instance/U/instructions: the next instruction queued for the engine instance (204
	 * when there is none); rest/agent/A/status: the status of one of its engine instances, with its
	 * tasks; rest/agent/log/: an error that an engine logged.
	 */
	private Reply agents(String method, List<String> p, String body) throws Exception {
		if (method.equals("GET") && p.size() == 4 && p.get(1).equals("instance") && p.get(3).equals("instructions")) {
			final Deque<String> queue = instructions.get(p.get(0) + "/" + p.get(2));
			return queue == null || queue.isEmpty() ? new Reply(204, "text/plain", "") : ok("application/xml", queue.poll());
		}
		if (method.equals("POST") && p.size() == 2 && p.get(1).equals("status")) {
			final Element status = parse(body);
			statuses.put(p.get(0) + "/" + status.getAttribute("uuid"), status);
			return ok("application/xml", "");
		}
		if (method.equals("POST") && p.size() == 1 && p.get(0).equals("log")) {
			final Element error = parse(body);
			agentLog.add(error.getAttribute("taskInstanceId") + " " + error.getAttribute("errorMessage"));
			return ok("application/xml", "");
		}
		throw new Refusal(404, "No such agent resource");
	}

	// ---- managed stubs (JSON) -------------------------------------------------------------------

	private String domainsJson() {
		final ArrayNode list = json.createArrayNode();
		domains.forEach((name, envs) -> {
			final ArrayNode environments = list.addObject().put("name", name).putArray("environments");
			envs.keySet().forEach(env -> environments.addObject().put("name", env));
		});
		return list.toString();
	}

	private Reply managedStubs(String method, List<String> p, Map<String, String> q, String body) throws Exception {
		if (p.isEmpty() && method.equals("GET")) {
			final ArrayNode list = json.createArrayNode();
			final Map<String, Env> envs = domains.getOrDefault(q.get("domainName"), Map.of());
			final Env env = envs.get(q.get("environment"));
			for (ObjectNode stub : env == null ? Collections.<ObjectNode>emptyList() : env.managedStubs.values()) {
				if (matches(q.get("definitionName"), stub.get("name").asText())) {
					list.addObject().put("id", stub.get("id").asText()).put("name", stub.get("name").asText()).put("state", stub.get("state").asText());
				}
			}
			return ok("application/json", list.toString());
		}
		if (p.size() != 2 || !method.equals("POST")) {
			throw new Refusal(404, "No such managed-stub resource");
		}
		final ObjectNode stub = managed(p.get(0));
		switch (p.get(1)) {
		case "start": stub.put("state", "running"); break;
		case "stop": stub.put("state", "stopped"); break;
		case "save":
			final JsonNode update = json.readTree(body);
			if (!update.isObject()) {
				throw new Refusal(400, "A JSON object is expected");
			}
			if (update.get("configuration") instanceof ObjectNode) {
				((ObjectNode) stub.get("configuration")).setAll((ObjectNode) update.get("configuration"));
			}
			if (update.has("name")) {
				stub.set("name", update.get("name"));
			}
			if (update.has("version")) {
				stub.set("version", update.get("version"));
			}
			break;
		default: throw new Refusal(404, "No such managed-stub action: " + p.get(1));
		}
		return ok("application/json", stub.toString());
	}

	private ObjectNode managed(String id) {
		for (Map<String, Env> envs : domains.values()) {
			for (Env env : envs.values()) {
				if (env.managedStubs.containsKey(id)) {
					return env.managedStubs.get(id);
				}
			}
		}
		throw new Refusal(404, "No managed stub " + id);
	}

	// ---- helpers --------------------------------------------------------------------------------

	private Map<String, Env> domain(String domain) {
		final Map<String, Env> envs = domains.get(domain);
		if (envs == null) {
			throw new Refusal(412, "Unknown domain: " + domain);
		}
		return envs;
	}

	private Env env(String domain, String environment, int statusIfMissing) {
		final Env env = domain(domain).get(environment);
		if (env == null) {
			throw new Refusal(statusIfMissing, "Unknown environment: " + environment);
		}
		return env;
	}

	/** The environments that a list query names: its env, or every one of its domain. */
	private Collection<Env> environments(Map<String, String> q) {
		return q.get("env") == null ? domain(q.get("domain")).values() : List.of(env(q.get("domain"), q.get("env"), 412));
	}

	private static boolean matches(String filter, String value) {
		return filter == null || filter.equals(value);
	}

	private static String href(Env env) {
		return "/rest/environments/" + seg(env.domain) + "/" + seg(env.name) + "/";
	}

	private static String href(Env env, StubVersion stub) {
		return "/rest/stubs/" + seg(env.domain) + "/" + seg(env.name) + "/" + seg(stub.id) + "/" + seg(stub.version) + "/";
	}

	private static String href(Env env, Scenario scenario) {
		return "/rest/scenarios/" + seg(env.domain) + "/" + seg(env.name) + "/" + seg(scenario.id) + "/";
	}

	/** One path segment, percent-encoded where a URI needs it (as part of an absolute path, where a colon is no scheme's end). */
	private static String seg(String name) {
		try {
			return new URI(null, null, "/" + name, null).getRawPath().substring(1).replace("/", "%2F");
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Element child(Element parent, String name) {
		final List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		final List<Element> found = new ArrayList<>();
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				found.add((Element) node);
			}
		}
		return found;
	}

	/** Orders dot-separated versions part by part, numerically where both parts are numbers. */
	private static int compareVersions(String a, String b) {
		final String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			final int c = x[i].matches("\\d+") && y[i].matches("\\d+") ? Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i])) : x[i].compareTo(y[i]);
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.length, y.length);
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		final RtcpServerStandIn standIn = new RtcpServerStandIn(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		if (args.length > 0) {
			standIn.load(Files.readAllLines(Paths.get(args[0])));
		}
		System.out.println(standIn.getUrl());
		if (args.length > 3) {
			System.out.println(standIn.https(args[2], args[3]).getHttpsUrl());
		}
	}
}
