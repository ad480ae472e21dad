package com.ibm.rational.rit.javaagent.linkage.shared.marshall.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.rational.rit.javaagent.linkage.shared.model.MMessage;

/** The byte form of a recorded SAP call, as SapRfcEventSupport writes and reads it. */
class CompositeMarshallerTest {

	@Test
	void aTextLongerThan64KiBIsRecordedWhole() throws Exception {
		String text = "\u00e9".repeat(40000);
		MMessage message = new MMessage();
		message.addContainer("body").addLeaf("TEXT", "CHAR", text);

		MMessage read = (MMessage) new CompositeMarshaller().read(new CompositeMarshaller().write(message));
		assertEquals(text, read.getEntries().get(0).getContainer().getEntries().get(0).getValue());
	}
}
