/*
 * Checks that proxy rules and recorded events survive being written to protobuf bytes and read
 * back, and that bytes the serializer cannot read are refused.
 */
package com.greenhat.vie.comms.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.greenhat.vie.comms.proxy.util.HostConditionBuilder;
import com.greenhat.vie.comms.proxy.util.ProxySerializationHelpers;
import com.greenhat.vie.comms.util.InvalidObjectException;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ProxyRuleTest {

	@Test
	void aJdbcRuleIsReadBackAsItWasWritten() throws Exception {
		// The builder joins the connection URL and the host into one AND condition, the URL first
		// and the host second, as the assertions below check.
		final Proxy.Condition condition = new HostConditionBuilder()
				.buildURLConditionForConnection("jdbc:db2://dbhost:50000/SAMPLE", "dbhost");
		final Proxy.Rule rule = Proxy.Rule.newBuilder().setId("rule-1")
				.setCondition(condition).setExpireIn(1800)
				.addActivities(Proxy.Activity.newBuilder().setType(Proxy.Activity.Type.JDBC)
						.setJdbcActivity(Proxy.JDBCActivity.newBuilder().setId("activity-1")
								.setMode(Proxy.JDBCActivity.Mode.SIMULATE).setMaxRowCount(100)))
				.build();

		// The rule is wrapped in a RuleList because that is the message parsed back; equality of
		// the generated messages compares every field, the nested JDBC activity included.
		final Proxy.RuleList read = Proxy.RuleList.parseFrom(Proxy.RuleList.newBuilder().addRules(rule).build().toByteArray());

		assertEquals(rule, read.getRules(0));
		final Proxy.Condition readCondition = read.getRules(0).getCondition();
		assertEquals(Proxy.Condition.Type.AND, readCondition.getType());
		assertEquals("jdbc:db2://dbhost:50000/SAMPLE", readCondition.getFirstCondition().getStringCondition());
		assertEquals("dbhost", readCondition.getSecondCondition().getStringCondition());
		assertEquals(Proxy.JDBCActivity.Mode.SIMULATE, read.getRules(0).getActivities(0).getJdbcActivity().getMode());
	}

	@Test
	void aRecordedEventIsReadAndBadBytesAreRefused() throws Exception {
		final Proxy.RecordedEvent event = Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.JDBC).setTimestamp(42)
				.addJdbcEvent(Proxy.JDBCRecordedEvent.newBuilder().setSqlStatement("SELECT 1").setStatementId("s1"))
				.build();
		final ProxySerializationHelpers.RecordedEventSerializer serializer = new ProxySerializationHelpers.RecordedEventSerializer();

		// The stream holds only the event's bytes, with nothing before or after them.
		assertEquals(event, serializer.readObject(new ByteArrayInputStream(event.toByteArray())));
		// Bytes that the serializer cannot read as a RecordedEvent must raise
		// InvalidObjectException.
		assertThrows(InvalidObjectException.class,
				() -> serializer.readObject(new ByteArrayInputStream(new byte[] { 0x0a, 0x7f, 0x01 })));
	}
}
