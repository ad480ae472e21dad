package com.talnoro.ghTester.recordingstudio.serialisation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A path, as the recording studio keeps it, resolved against a message: the message is pruned to the path. */
class MessagePrunerTest {

	@Test
	void messageIsPrunedDownToTheFieldsOnThePath() {
		final A3Message message = new A3Message();
		message.getHeader().add(new MessageField("Source", "queue"));
		final Message order = message.getBody().addChildMessage("order", null);
		order.add(new MessageField("id", "7"));
		final Message line = order.addChildMessage("line", null);
		line.add(new MessageField("sku", "A-1"));
		order.add(new MessageField("", "unnamed stays"));
		message.getBody().add(new MessageField("trailer", "gone"));

		final List<IPathSegment> path = PathBuilder.valueOf("BODY/order/line[*]/sku");
		assertEquals("BODY/order/line[*]/sku", PathBuilder.asString(path));
		assertEquals(true, PathRoots.BODY.isStartOf(path));
		assertSame(PathRoots.BODY, path.get(0), "the first segment of a parsed path is the part itself");

		MessagePruner.prune(message, path);

		assertEquals(1, message.getBody().size());
		assertEquals(2, order.size(), "fields off the path go, unnamed ones stay");
		assertEquals("A-1", order.getChildMessage("line").getChildString("sku"));
		assertEquals("queue", message.getHeader().getChildString("Source"), "the header is never pruned");

		MessagePruner.prune(message, PathBuilder.valueOf("HEADER/Source"));
		assertEquals(1, message.getBody().size());
	}
}
