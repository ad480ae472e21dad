/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.staffware.sso.data.SWErrorCodeType;
import com.staffware.sso.data.SWFieldType;
import com.staffware.sso.data.SWStepType;
import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vAGroup;
import com.staffware.sso.data.vAProc;
import com.staffware.sso.data.vAWorkItem;
import com.staffware.sso.data.vAWorkQ;
import com.staffware.sso.data.vAutoStep;
import com.staffware.sso.data.vCDQPDef;
import com.staffware.sso.data.vCase;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vFMarking;
import com.staffware.sso.data.vField;
import com.staffware.sso.data.vFieldDef;
import com.staffware.sso.data.vNode;
import com.staffware.sso.data.vNormalStep;
import com.staffware.sso.data.vProcDef;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.data.vStepId;
import com.staffware.sso.data.vUser;
import com.staffware.sso.data.vWIFieldGroup;
import com.staffware.sso.standin.IProcessStandIn.Case;
import com.staffware.sso.standin.IProcessStandIn.NodeState;
import com.staffware.sso.standin.IProcessStandIn.Proc;
import com.staffware.sso.standin.IProcessStandIn.Queue;
import com.staffware.sso.standin.IProcessStandIn.Step;
import com.staffware.sso.standin.IProcessStandIn.WorkItem;

/** What the client classes ask of the stand-in, answered as the client's data objects. */
public final class Server {

	private Server() {
	}

	public static vNode describe(NodeState n) {
		return new vNode(n.name, n.computer, n.ip, n.port, true);
	}

	public static String nodeName(NodeState n) {
		return n.name;
	}

	public static synchronized int login(NodeState n, String user, String password) throws vException {
		n.login(user, password);
		return ++n.lastSession;
	}

	public static vUser user(NodeState n, String name) throws vException {
		String[] u = n.users.get(name.toUpperCase());
		if (u == null) {
			throw IProcessStandIn.error("No user " + name, SWErrorCodeType.swNo_SuchItemErr);
		}
		vUser v = new vUser();
		v.setName(u[0]);
		v.setGroupNames(IProcessStandIn.list(u[2]).toArray(new String[0]));
		v.setRoleNames(IProcessStandIn.list(u[3]).toArray(new String[0]));
		return v;
	}

	public static List<Object> users(NodeState n) throws vException {
		List<Object> l = new ArrayList<>();
		for (String name : n.users.keySet()) {
			l.add(user(n, name));
		}
		return l;
	}

	public static List<Object> groups(NodeState n) {
		List<Object> l = new ArrayList<>();
		n.groups.forEach((name, members) -> {
			vAGroup g = new vAGroup();
			g.setName(n.queues.get(name).name);
			g.setUserNames(members.toArray(new String[0]));
			l.add(g);
		});
		return l;
	}

	public static vProcId[] procIds(NodeState n) {
		return n.procs.values().stream().map(p -> new vProcId(p.tag, p.name)).toArray(vProcId[]::new);
	}

	public static vAProc[] aProcs(NodeState n, String[] tags) throws vException {
		List<vAProc> l = new ArrayList<>();
		for (String tag : tags) {
			Proc p = n.proc(tag);
			vAProc a = new vAProc();
			a.setTag(p.tag);
			a.setName(p.name);
			a.setProcNumber(p.number);
			a.setStatus(p.status);
			l.add(a);
		}
		return l.toArray(new vAProc[0]);
	}

	public static vProcDef[] procDefs(NodeState n) throws vException {
		List<vProcDef> l = new ArrayList<>();
		for (Proc p : n.procs.values()) {
			vProcDef d = new vProcDef();
			d.setTag(p.tag);
			d.setName(p.name);
			d.setFieldDefs(p.fields.entrySet().stream().map(e -> new vFieldDef(e.getKey(), (SWFieldType) e.getValue()[0], (Integer) e.getValue()[1]))
					.toArray(vFieldDef[]::new));
			d.setSteps(steps(n, p.tag));
			l.add(d);
		}
		return l.toArray(new vProcDef[0]);
	}

	public static vStepId[] steps(NodeState n, String procTag) throws vException {
		Proc p = n.proc(procTag);
		List<vStepId> l = new ArrayList<>();
		for (Step s : p.steps) {
			vStepId id;
			vFMarking[] marks = s.fields.stream().map(f -> new vFMarking(f.toUpperCase(), p.fields.containsKey(f.toUpperCase())
					? (SWFieldType) p.fields.get(f.toUpperCase())[0] : SWFieldType.swUndefined)).toArray(vFMarking[]::new);
			if (s.type == SWStepType.swNormal) {
				vNormalStep ns = new vNormalStep();
				ns.setFMarkings(marks);
				id = ns;
			} else if (s.type == SWStepType.swAuto) {
				vAutoStep as = new vAutoStep();
				as.setFMarkings(marks);
				id = as;
			} else {
				id = new vStepId();
			}
			id.setName(s.name);
			id.setDescription(s.description);
			id.setType(s.type);
			l.add(id);
		}
		return l.toArray(new vStepId[0]);
	}

	public static String startCase(NodeState n, String user, String procTag, String description, String step, vField[] fields) throws vException {
		return n.startCase(procTag, description, step, user, fields);
	}

	static vACase aCase(Case c) {
		vACase a = new vACase();
		a.setTag(c.tag);
		a.setCaseNumber(c.number);
		a.setCaseReference(c.reference());
		a.setDescription(c.description);
		a.setProcId(new vProcId(c.proc.tag, c.proc.name));
		a.setStartedBy(c.starter);
		a.setTimeStartedAsString(c.started);
		a.setTimeTerminatedAsString(c.terminated == null ? "" : c.terminated);
		a.setActive(c.active);
		a.setCaseFields(c.fields(null));
		return a;
	}

	public static vCase caseData(NodeState n, String caseTag) throws vException {
		Case c = n.caseByTag(caseTag);
		vCase v = new vCase();
		v.setTag(c.tag);
		v.setCaseFields(c.fields(null));
		return v;
	}

	public static synchronized List<Object> findCases(NodeState n, String filter, String procTag) {
		List<Object> l = new ArrayList<>();
		for (Case c : n.cases.values()) {
			if ((procTag == null || c.proc.tag.equals(procTag)) && Filter.matches(filter, c.filterValues())) {
				l.add(aCase(c));
			}
		}
		return l;
	}

	public static synchronized vACase[] cases(NodeState n, String[] tags) throws vException {
		List<vACase> l = new ArrayList<>();
		for (String tag : tags) {
			l.add(aCase(n.caseByTag(tag)));
		}
		return l.toArray(new vACase[0]);
	}

	public static void triggerEvent(NodeState n, String caseTag, String step, vField[] fields) throws vException {
		n.triggerEvent(caseTag, step, fields);
	}

	public static synchronized void closeCases(NodeState n, String filter, String[] procTags) {
		List<String> procs = Arrays.asList(procTags == null ? new String[0] : procTags);
		for (Case c : n.cases.values()) {
			if ((procs.isEmpty() || procs.contains(c.proc.tag)) && c.active && Filter.matches(filter, c.filterValues())) {
				n.close(c);
			}
		}
	}

	/** The queues a user may open: the user's own and those of the user's groups. */
	public static List<Object> queues(NodeState n, String user) throws vException {
		List<String> names = new ArrayList<>(Arrays.asList(user(n, user).getGroupNames()));
		names.add(user);
		List<Object> l = new ArrayList<>();
		for (Queue q : n.queues.values()) {
			if (names.stream().anyMatch(x -> x.equalsIgnoreCase(q.name))) {
				vAWorkQ v = new vAWorkQ();
				v.setTag(q.tag);
				v.setName(q.name);
				v.setReleased(true);
				l.add(v);
			}
		}
		return l;
	}

	public static vCDQPDef[] cdqp(NodeState n, String queueTag) throws vException {
		return n.queueByTag(queueTag).cdqp.stream().map(f -> new vCDQPDef(f, SWFieldType.swText)).toArray(vCDQPDef[]::new);
	}

	public static synchronized List<Object> workItems(NodeState n, String queueTag, String filter) throws vException {
		Queue q = n.queueByTag(queueTag);
		q.changed = false;
		List<Object> l = new ArrayList<>();
		for (WorkItem wi : q.items) {
			if (Filter.matches(filter, wi.filterValues())) {
				vAWorkItem v = new vAWorkItem();
				v.setTag(wi.tag);
				v.setMailId(wi.mailId);
				v.setCaseNumber(wi.kase.number);
				v.setCaseReference(wi.kase.reference());
				v.setProcId(new vProcId(wi.kase.proc.tag, wi.kase.proc.name));
				v.setStepName(wi.step.name);
				v.setStepDescription(wi.step.description);
				v.setArrivedAsString(wi.arrived);
				v.setDeadlineAsString("");
				v.setLockedBy(wi.lockedBy == null ? "" : wi.lockedBy);
				v.setLocked(wi.lockedBy != null);
				v.setForwardable(true);
				v.setReleasable(true);
				v.setUnopened(!wi.opened);
				v.setPriority(50);
				l.add(v);
			}
		}
		return l;
	}

	/** Whether a queue's items changed since its list was last read. */
	public static synchronized boolean changed(NodeState n, String queueTag) throws vException {
		return n.queueByTag(queueTag).changed;
	}

	private static WorkItem item(Queue q, String tag) throws vException {
		for (WorkItem wi : q.items) {
			if (wi.tag.equals(tag)) {
				return wi;
			}
		}
		throw IProcessStandIn.error("No work item " + tag, SWErrorCodeType.swNo_SuchItemErr);
	}

	public static synchronized vWIFieldGroup[] lock(NodeState n, String queueTag, String[] tags, String user) throws vException {
		Queue q = n.queueByTag(queueTag);
		List<vWIFieldGroup> l = new ArrayList<>();
		for (String tag : tags) {
			WorkItem wi = item(q, tag);
			if (wi.lockedBy != null && !wi.lockedBy.equalsIgnoreCase(user)) {
				throw IProcessStandIn.error("Work item " + tag + " is locked by " + wi.lockedBy, SWErrorCodeType.swNo_NotAllowedErr);
			}
			wi.lockedBy = user;
			wi.opened = true;
			vWIFieldGroup g = new vWIFieldGroup(wi.tag);
			g.setWorkItemFields(wi.kase.fields(wi.step.fields));
			l.add(g);
		}
		return l.toArray(new vWIFieldGroup[0]);
	}

	public static synchronized void unlock(NodeState n, String queueTag, String[] tags, String user) throws vException {
		Queue q = n.queueByTag(queueTag);
		for (String tag : tags) {
			WorkItem wi = item(q, tag);
			if (user.equalsIgnoreCase(wi.lockedBy)) {
				wi.lockedBy = null;
			}
		}
	}

	/** Saves the fields of locked work items; with release, the cases go on to their next steps. */
	public static void keepOrRelease(NodeState n, String queueTag, vWIFieldGroup[] groups, String user, boolean release) throws vException {
		synchronized (n) {
			Queue q = n.queueByTag(queueTag);
			for (vWIFieldGroup g : groups) {
				WorkItem wi = item(q, g.getWorkItemTag());
				if (!user.equalsIgnoreCase(wi.lockedBy)) {
					throw IProcessStandIn.error("Work item " + wi.tag + " is not locked by " + user, SWErrorCodeType.swNo_NotAllowedErr);
				}
				wi.kase.set(g.getWorkItemFields());
				wi.lockedBy = null;
				if (release) {
					q.items.remove(wi);
					q.changed = true;
					n.leave(wi.kase, wi.step);
				}
			}
		}
	}

	public static vNode[] nodes() throws vException {
		return IProcessStandIn.nodes().stream().map(Server::describe).toArray(vNode[]::new);
	}
}
