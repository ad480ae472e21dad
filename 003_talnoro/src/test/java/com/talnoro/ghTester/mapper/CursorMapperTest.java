package com.talnoro.ghTester.mapper;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * A mapper without a test data cursor, as after close, reports an unknown data set size.
 */
class CursorMapperTest {

	@Test
	void theSizeIsUnknownWithoutACursor() {
		final CursorMapper mapper = new CursorMapper();
		mapper.close();

		assertNull(mapper.getTestDataSetSize());
	}
}
