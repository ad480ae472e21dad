/*
 * Builds mapper configurations by hand in the MAPPER/MAPPING layout and restores a ColumnsMapper
 * from them; the first test also saves that mapper and restores it once more. The checks compare
 * each tag's mapping type and column after the round trip. They also show that a test-data mapping
 * without a column comes back as a DefaultMapping of type DO_NOTHING.
 */
package com.talnoro.ghTester.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

/**
 * A mapper's tag mappings survive saving and restoring: test data mappings with their columns, and
 * a test data mapping without a column comes back unset.
 */
class MapperStateTest {

	@Test
	void testDataMappingsKeepTheirColumnsAndTypes() {
		final Config config = new SimpleXMLConfig();
		config.setName(Mapper.MAPPER);
		addMapping(config, "id", Mapping.TEST_DATA_COLUMN, "ID");
		addMapping(config, "name", Mapping.MISSING_TEST_DATA_COLUMN, "Name");
		// A request-on-every-iteration mapping carries no column, so null leaves the column
		// attribute out.
		addMapping(config, "asked", Mapping.REQUEST_ON_EVERY_ITERATION, null);
		final ColumnsMapper mapper = new ColumnsMapper();
		mapper.restoreState(config);

		final Config saved = new SimpleXMLConfig();
		// The first mapper is saved into a fresh config and a second mapper is restored from it,
		// so the assertions see only what saveState wrote.
		mapper.saveState(saved);
		final ColumnsMapper restored = new ColumnsMapper();
		restored.restoreState(saved);

		assertEquals(new TestDataMapping("id"), restored.getMapping("id"));
		assertEquals(Mapping.MISSING_TEST_DATA_COLUMN, restored.getMapping("name").getType());
		assertEquals("Name", ((TestDataMapping) restored.getMapping("name")).getColumnName());
		assertEquals(Mapping.REQUEST_ON_EVERY_ITERATION, restored.getMapping("asked").getType());
	}

	@Test
	void aTestDataMappingWithoutColumnRestoresUnset() {
		final Config config = new SimpleXMLConfig();
		config.setName(Mapper.MAPPER);
		// Type TEST_DATA_COLUMN with no column attribute, which is the case the test expects to
		// come back unset.
		addMapping(config, "id", Mapping.TEST_DATA_COLUMN, null);

		final ColumnsMapper restored = new ColumnsMapper();
		restored.restoreState(config);

		assertEquals(Mapping.DO_NOTHING, restored.getMapping("id").getType());
		assertTrue(restored.getMapping("id") instanceof DefaultMapping);
	}

	/**
	 * Appends one MAPPING child holding the tag name and type. The column attribute is set only
	 * when a column is given, which is how the entries without a column are built.
	 */
	private static void addMapping(final Config config, final String tag, final int type, final String column) {
		final Config mapping = config.createNew();
		mapping.setName(Mapper.MAPPING);
		mapping.set(Mapper.TAG_NAME, tag);
		mapping.set(Mapper.TYPE, type);
		if (column != null) {
			mapping.set(Mapper.COLUMN_NAME, column);
		}
		config.addChild(mapping);
	}
}
