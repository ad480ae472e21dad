/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.standin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.staffware.sso.data.SWEmptyField;
import com.staffware.sso.data.SWErrorCodeType;
import com.staffware.sso.data.SWErrorGroupType;
import com.staffware.sso.data.SWFieldType;
import com.staffware.sso.data.SWProcStatusType;
import com.staffware.sso.data.SWStepType;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vField;

/**
 * A plain stand-in for an iProcess server: nodes with users, groups, work queues and procedures
 * kept in memory, seeded from the XML file named by the system property {@value #SEED_PROPERTY}
 * (or given to {@link #seed(File)}):
 *
 * <pre>
 * &lt;iprocess-standin&gt;
 *   &lt;node name="swnod" computer="localhost" ip="127.0.0.1" port="30000"&gt;
 *     &lt;user name="swadmin" password="pw" groups="CLERKS" roles="MANAGER"/&gt;
 *     &lt;group name="CLERKS" users="swadmin"/&gt;                         every user and group has a work queue
 *     &lt;procedure name="LOAN" number="LN" status="released"&gt;
 *       &lt;field name="AMOUNT" type="swNumeric" length="10"/&gt;
 *       &lt;step name="REVIEW" type="normal" description="Review" addressee="CLERKS" fields="AMOUNT" next="NOTIFY"/&gt;
 *       &lt;step name="PAID" type="event" next=""/&gt;                      steps run in order unless next= is given
 *     &lt;/procedure&gt;
 *   &lt;/node&gt;
 * &lt;/iprocess-standin&gt;
 * </pre>
 *
 * Starting a case sends it to its first (or named) step: a normal step puts a work item in the
 * addressee's queue; an automatic step is passed at once; an event step waits for its event.
 * Releasing a work item or triggering an event goes on to the next steps; with none, the case ends.
 */
public final class IProcessStandIn {
	public static final String SEED_PROPERTY = "iprocess.standin.seed";
	private static final Map<String, NodeState> NODES = new LinkedHashMap<>();
	private static File seeded;

	private IProcessStandIn() {
	}

	static vException error(String message, SWErrorCodeType code) {
		return new vException(message, code, SWErrorGroupType.swSEOServerException);
	}

	/** Replaces the nodes with those of a seed file. */
	public static synchronized void seed(File file) throws vException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NODES.clear();
			for (Element n : children(root, "node")) {
				NodeState node = new NodeState(n.getAttribute("name"), n.getAttribute("computer"), n.getAttribute("ip"),
						n.getAttribute("port").isEmpty() ? 0 : Integer.parseInt(n.getAttribute("port")));
				for (Element u : children(n, "user")) {
					node.users.put(u.getAttribute("name").toUpperCase(), new String[] { u.getAttribute("name"), u.getAttribute("password"),
							u.getAttribute("groups"), u.getAttribute("roles") });
					node.queue(u.getAttribute("name"), false);
				}
				for (Element g : children(n, "group")) {
					node.groups.put(g.getAttribute("name").toUpperCase(), list(g.getAttribute("users")));
					node.queue(g.getAttribute("name"), true).cdqp.addAll(list(g.getAttribute("cdqp")));
				}
				for (Element p : children(n, "procedure")) {
					Proc proc = new Proc(node.name + "|" + p.getAttribute("name"), p.getAttribute("name"), p.getAttribute("number"),
							p.getAttribute("status").isEmpty() ? SWProcStatusType.swReleased
									: SWProcStatusType.valueOf("sw" + Character.toUpperCase(p.getAttribute("status").charAt(0)) + p.getAttribute("status").substring(1)));
					for (String system : new String[] { "SW_CASENUM", "SW_CASEREF", "SW_CASEDESC", "SW_STARTER" }) {
						proc.fields.put(system, new Object[] { SWFieldType.swText, 40 });
					}
					for (Element f : children(p, "field")) {
						proc.fields.put(f.getAttribute("name").toUpperCase(), new Object[] {
								f.getAttribute("type").isEmpty() ? SWFieldType.swText : SWFieldType.valueOf(f.getAttribute("type")),
								f.getAttribute("length").isEmpty() ? 0 : Integer.parseInt(f.getAttribute("length")) });
					}
					for (Element s : children(p, "step")) {
						Step step = new Step(s.getAttribute("name"), s.getAttribute("description"),
								s.getAttribute("type").isEmpty() ? SWStepType.swNormal : SWStepType.valueOf("sw" + Character.toUpperCase(s.getAttribute("type").charAt(0)) + s.getAttribute("type").substring(1)),
								s.getAttribute("addressee"), list(s.getAttribute("fields")), s.hasAttribute("next") ? list(s.getAttribute("next")) : null);
						proc.steps.add(step);
					}
					node.procs.put(proc.tag, proc);
				}
				NODES.put(node.name.toUpperCase(), node);
			}
			seeded = file;
		} catch (Exception e) {
			throw error("Cannot read iProcess stand-in seed " + file + ": " + e.getMessage(), SWErrorCodeType.swNo_InvalidDataErr);
		}
	}

	static List<String> list(String csv) {
		List<String> l = new ArrayList<>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				l.add(s.trim());
			}
		}
		return l;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The node of a name. */
	public static synchronized NodeState node(String name) throws vException {
		String file = System.getProperty(SEED_PROPERTY);
		if (file != null && (seeded == null || !seeded.equals(new File(file)))) {
			seed(new File(file));
		}
		NodeState node = name == null ? null : NODES.get(name.toUpperCase());
		if (node == null) {
			throw error("No iProcess node " + name + " is known to the stand-in" + (seeded == null ? " (set the system property " + SEED_PROPERTY + ")" : ""),
					SWErrorCodeType.swNo_SuchItemErr);
		}
		return node;
	}

	public static synchronized List<NodeState> nodes() throws vException {
		if (System.getProperty(SEED_PROPERTY) != null) {
			node(NODES.isEmpty() ? null : NODES.keySet().iterator().next());
		}
		return new ArrayList<>(NODES.values());
	}

	static String now() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
	}

	/** A node: users, groups, queues, procedures, cases and work items. */
	public static final class NodeState {
		final String name;
		final String computer;
		final String ip;
		final int port;
		final Map<String, String[]> users = new LinkedHashMap<>();
		final Map<String, List<String>> groups = new LinkedHashMap<>();
		final Map<String, Queue> queues = new LinkedHashMap<>();
		final Map<String, Proc> procs = new LinkedHashMap<>();
		final Map<String, Case> cases = new LinkedHashMap<>();
		int lastCaseNumber;
		int lastMailId;
		int lastSession;

		NodeState(String name, String computer, String ip, int port) {
			this.name = name;
			this.computer = computer;
			this.ip = ip;
			this.port = port;
		}

		Queue queue(String queueName, boolean group) {
			return queues.computeIfAbsent(queueName.toUpperCase(), k -> new Queue(com.staffware.sso.data.vWorkQId.makeTag(name, queueName, group), queueName, group));
		}

		Queue queueByTag(String tag) throws vException {
			for (Queue q : queues.values()) {
				if (q.tag.equals(tag)) {
					return q;
				}
			}
			throw error("No work queue " + tag, SWErrorCodeType.swNo_SuchItemErr);
		}

		Proc proc(String tag) throws vException {
			Proc p = procs.get(tag);
			if (p == null) {
				throw error("No procedure " + tag, SWErrorCodeType.swNo_SuchItemErr);
			}
			return p;
		}

		Case caseByTag(String tag) throws vException {
			Case c = cases.get(tag);
			if (c == null) {
				throw error("No case " + tag, SWErrorCodeType.swNo_SuchItemErr);
			}
			return c;
		}

		/** Checks a user's password; returns the user's record (name, password, groups, roles). */
		String[] login(String user, String password) throws vException {
			String[] u = users.get(user == null ? "" : user.toUpperCase());
			if (u == null || !u[1].equals(password == null ? "" : password)) {
				throw error("Login failed for " + user + " on node " + name, SWErrorCodeType.swNo_LoginErr);
			}
			return u;
		}

		/** Starts a case of a procedure at its first or named step; returns its case number. */
		synchronized String startCase(String procTag, String description, String startStep, String starter, vField[] fields) throws vException {
			Proc proc = proc(procTag);
			if (proc.status != SWProcStatusType.swReleased && proc.status != SWProcStatusType.swUnreleased) {
				throw error("Procedure " + proc.name + " cannot start cases", SWErrorCodeType.swNo_NotAllowedErr);
			}
			Step step = startStep == null ? (proc.steps.isEmpty() ? null : proc.steps.get(0)) : proc.step(startStep);
			Case c = new Case(proc, Integer.toString(++lastCaseNumber), description, starter);
			c.set(fields);
			cases.put(c.tag, c);
			if (step != null) {
				enter(c, step);
			} else {
				c.end();
			}
			return c.number;
		}

		/** Sends a case to a step. */
		void enter(Case c, Step step) throws vException {
			if (step.type == SWStepType.swNormal) {
				Queue q = queues.get(step.addressee.toUpperCase());
				if (q == null) {
					throw error("Step " + step.name + " is addressed to unknown queue " + step.addressee, SWErrorCodeType.swNo_InvalidDataErr);
				}
				WorkItem wi = new WorkItem(q, c, step, Integer.toString(++lastMailId));
				q.items.add(wi);
				q.changed = true;
			} else if (step.type == SWStepType.swAuto) {
				leave(c, step);
			} else {
				c.waitingEvents.add(step.name);
			}
		}

		/** Goes on from a step to its next steps; a case with nothing outstanding ends. */
		void leave(Case c, Step step) throws vException {
			for (Step next : c.proc.next(step)) {
				enter(c, next);
			}
			boolean outstanding = !c.waitingEvents.isEmpty();
			for (Queue q : queues.values()) {
				for (WorkItem wi : q.items) {
					outstanding |= wi.kase == c;
				}
			}
			if (!outstanding) {
				c.end();
			}
		}

		synchronized void triggerEvent(String caseTag, String stepName, vField[] fields) throws vException {
			Case c = caseByTag(caseTag);
			Step step = c.proc.step(stepName);
			if (step.type != SWStepType.swEvent) {
				throw error("Step " + stepName + " is not an event step", SWErrorCodeType.swNo_NotAllowedErr);
			}
			c.set(fields);
			c.waitingEvents.remove(step.name);
			c.active = true;
			c.terminated = null;
			leave(c, step);
		}

		synchronized void close(Case c) {
			c.end();
			c.waitingEvents.clear();
			for (Queue q : queues.values()) {
				if (q.items.removeIf(wi -> wi.kase == c)) {
					q.changed = true;
				}
			}
		}
	}

	static final class Proc {
		final String tag;
		final String name;
		final String number;
		final SWProcStatusType status;
		final Map<String, Object[]> fields = new LinkedHashMap<>();
		final List<Step> steps = new ArrayList<>();

		Proc(String tag, String name, String number, SWProcStatusType status) {
			this.tag = tag;
			this.name = name;
			this.number = number;
			this.status = status;
		}

		Step step(String stepName) throws vException {
			for (Step s : steps) {
				if (s.name.equalsIgnoreCase(stepName)) {
					return s;
				}
			}
			throw error("No step " + stepName + " in procedure " + name, SWErrorCodeType.swNo_SuchItemErr);
		}

		List<Step> next(Step step) throws vException {
			List<Step> next = new ArrayList<>();
			if (step.next == null) {
				int i = steps.indexOf(step);
				if (i + 1 < steps.size() && steps.get(i + 1).type != SWStepType.swEvent) {
					next.add(steps.get(i + 1));
				}
			} else {
				for (String n : step.next) {
					next.add(step(n));
				}
			}
			return next;
		}
	}

	static final class Step {
		final String name;
		final String description;
		final SWStepType type;
		final String addressee;
		final List<String> fields;
		final List<String> next;

		Step(String name, String description, SWStepType type, String addressee, List<String> fields, List<String> next) {
			this.name = name;
			this.description = description;
			this.type = type;
			this.addressee = addressee;
			this.fields = fields;
			this.next = next;
		}
	}

	static final class Case {
		final Proc proc;
		final String tag;
		final String number;
		final String description;
		final String starter;
		final String started = now();
		String terminated;
		boolean active = true;
		final Map<String, Object> values = new LinkedHashMap<>();
		final List<String> waitingEvents = new ArrayList<>();

		Case(Proc proc, String number, String description, String starter) {
			this.proc = proc;
			this.tag = proc.tag + "|" + number;
			this.number = number;
			this.description = description;
			this.starter = starter;
			for (String f : proc.fields.keySet()) {
				values.put(f, SWEmptyField.INSTANCE);
			}
			values.put("SW_CASENUM", number);
			values.put("SW_CASEREF", reference());
			values.put("SW_CASEDESC", description);
			values.put("SW_STARTER", starter);
		}

		String reference() {
			return (proc.number == null || proc.number.isEmpty() ? "" : proc.number + "-") + number;
		}

		void set(vField[] fields) throws vException {
			for (vField f : fields == null ? new vField[0] : fields) {
				String key = f.getName().toUpperCase();
				if (!values.containsKey(key)) {
					throw error("Field " + f.getName() + " is not a field of procedure " + proc.name, SWErrorCodeType.swNo_InvalidDataErr);
				}
				values.put(key, f.getValue() == null ? SWEmptyField.INSTANCE : f.getValue());
			}
		}

		void end() {
			active = false;
			terminated = now();
		}

		/** The values a filter expression can name. */
		Map<String, String> filterValues() {
			Map<String, String> m = new LinkedHashMap<>();
			values.forEach((k, v) -> m.put(k, String.valueOf(v)));
			m.put("SW_PRONAME", proc.name);
			return m;
		}

		vField[] fields(List<String> names) {
			List<vField> list = new ArrayList<>();
			for (Map.Entry<String, Object> e : values.entrySet()) {
				if (names == null || names.isEmpty() || names.stream().anyMatch(n -> n.equalsIgnoreCase(e.getKey()))) {
					vField f = new vField(e.getKey(), e.getValue());
					SWFieldType type = (SWFieldType) proc.fields.get(e.getKey())[0];
					f.setType(type);
					f.setFieldType(type);
					list.add(f);
				}
			}
			return list.toArray(new vField[0]);
		}
	}

	static final class Queue {
		final String tag;
		final String name;
		final boolean group;
		final List<WorkItem> items = new ArrayList<>();
		final List<String> cdqp = new ArrayList<>();
		boolean changed;

		Queue(String tag, String name, boolean group) {
			this.tag = tag;
			this.name = name;
			this.group = group;
		}
	}

	static final class WorkItem {
		final Queue queue;
		final Case kase;
		final Step step;
		final String mailId;
		final String tag;
		final String arrived = now();
		String lockedBy;
		boolean opened;

		WorkItem(Queue queue, Case kase, Step step, String mailId) {
			this.queue = queue;
			this.kase = kase;
			this.step = step;
			this.mailId = mailId;
			this.tag = queue.tag + "|" + mailId;
		}

		Map<String, String> filterValues() {
			Map<String, String> m = kase.filterValues();
			m.put("SW_MAILID", mailId);
			m.put("SW_STEPNAME", step.name);
			m.put("SW_STEPDESC", step.description);
			return m;
		}
	}

	static List<Object> page(List<?> items) {
		return new ArrayList<>(items);
	}

	static List<String> upper(String[] values) {
		List<String> l = new ArrayList<>();
		Arrays.stream(values == null ? new String[0] : values).forEach(v -> l.add(v.toUpperCase()));
		return l;
	}
}
