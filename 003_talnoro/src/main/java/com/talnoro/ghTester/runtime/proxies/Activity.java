package com.talnoro.ghTester.runtime.proxies;

import com.talnoro.a3.a3core.Port;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.Collection;
import java.util.Objects;

/**
 * What a running stub does to receive traffic for one routing contributor: the port it listens on
 * (null when the transport names none) and the proxy rule that sends traffic to it (null when
 * there is no routing condition). The stub's activities are kept in its context and listed by the
 * container's stub information server.
 */
public final class Activity {

	private final Port m_port;
	private final String m_rule;

	public Activity(Port port, String rule) {
		m_port = port;
		m_rule = rule;
	}

	/**
	 * Adds the activity of one contributor: its port and its condition as rule text, such as
	 * "HTTP: (HOST=example.com AND URL=/orders)".
	 */
	public static void addActivity(Collection<? super Activity> activities, Port port, Proxy.ProxyType type, Proxy.Condition condition) {
		String rule = condition == null ? null : (type == null ? "" : type.name() + ": ") + describe(condition); //$NON-NLS-1$
		activities.add(new Activity(port, rule));
	}

	static String describe(Proxy.Condition condition) {
		switch (condition.getType()) {
		case AND:
		case OR:
			return "(" + describe(condition.getFirstCondition()) + " " + condition.getType().name() + " " + describe(condition.getSecondCondition()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case CONNECTION_PROPERTY:
			return condition.getPropertyName() + "=" + condition.getStringCondition(); //$NON-NLS-1$
		default:
			return condition.getType().name() + "=" + condition.getStringCondition(); //$NON-NLS-1$
		}
	}

	public Port getPort() {
		return m_port;
	}

	public String getRule() {
		return m_rule;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Activity && Objects.equals(m_port, ((Activity) obj).m_port) && Objects.equals(m_rule, ((Activity) obj).m_rule);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_port, m_rule);
	}
}
