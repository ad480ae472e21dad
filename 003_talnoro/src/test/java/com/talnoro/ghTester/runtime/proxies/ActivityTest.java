/*
 * Builds a protobuf proxy condition that ANDs a host test with a connection-property test. It adds
 * one HTTP activity with that condition and one JDBC activity with none, and checks the rule text
 * of each.
 */
package com.talnoro.ghTester.runtime.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.greenhat.vie.comms.proxy.Proxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rule text that the container's stub information lists for each routing activity.
 */
class ActivityTest {

	@Test
	void ruleTextNamesTheProxyTypeAndEveryTestOfTheCondition() {
		Proxy.Condition host = Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.HOST).setStringCondition("example.com").build();
		Proxy.Condition header = Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.CONNECTION_PROPERTY).setPropertyName("user").setStringCondition("bob").build();
		// The AND's first and second conditions are expected in that order inside parentheses.
		Proxy.Condition both = Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.AND).setFirstCondition(host).setSecondCondition(header).build();

		List<Activity> activities = new ArrayList<>();
		// addActivity appends to the given list, so the two activities are read back at positions
		// 0 and 1.
		Activity.addActivity(activities, null, Proxy.ProxyType.HTTP, both);
		Activity.addActivity(activities, null, Proxy.ProxyType.JDBC, null);

		// The proxy type comes first, then the host test as HOST=example.com and the property
		// test, named by its property, as user=bob.
		assertEquals("HTTP: (HOST=example.com AND user=bob)", activities.get(0).getRule());
		assertNull(activities.get(1).getRule(), "no condition, no rule");
	}
}
