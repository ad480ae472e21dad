package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The path of a promoted field, whose repeating segments the user may widen to all occurrences. */
class TogglePathTest {

	@Test
	void aSegmentWithAnOccurrenceTogglesToAWildcardButThePartDoesNot() {
		final List<IPathSegment> on = PathBuilder.valueOf("BODY/order/line[1]/sku");
		final TogglePath toggle = new TogglePath(PathBuilder.valueOf("BODY/order/line/sku"), on, true);

		assertFalse(toggle.buttons.get(0).isEnabled(), "the part of the message has no occurrence to widen");
		assertTrue(toggle.buttons.get(2).isEnabled());

		toggle.buttons.get(2).doClick();
		assertEquals("BODY/order/line[*]/sku", PathBuilder.asString(toggle.getValue()));
		toggle.buttons.get(2).doClick();
		assertEquals(on, toggle.getValue());

		toggle.state.doClick();
		assertEquals("BODY/order/line/sku", PathBuilder.asString(toggle.getValue()));
		assertFalse(toggle.buttons.get(2).isEnabled(), "segments are fixed while the repeating path is off");
	}
}
