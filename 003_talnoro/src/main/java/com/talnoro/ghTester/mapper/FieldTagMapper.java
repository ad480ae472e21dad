/*
 * CursorMapper whose mappings are rebuilt from a list of FieldMapping entries. createFrom copies
 * another mapper's state by saving it into a new SimpleXMLConfig and restoring that into a fresh
 * instance.
 */
package com.talnoro.ghTester.mapper;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Like a {@link CursorMapper} but mappings are hardcoded based on the file headers
 *
 */
@SuppressWarnings("serial")
public class FieldTagMapper extends CursorMapper {

	public static FieldTagMapper createFrom(Mapper mapper) {
		FieldTagMapper fieldTagMapper = new FieldTagMapper();
		Config conf = new SimpleXMLConfig();
		mapper.saveState(conf);
		fieldTagMapper.restoreState(conf);

		return fieldTagMapper;
	}

	public void applyMappings(List<FieldMapping> fieldMappings) {
        // Clears all existing mappings first, so afterwards only the listed fields remain. Entries
        // with a blank tag name are skipped, and a later entry for the same tag replaces an
        // earlier one.
        m_mappings.clear();
        
		for (FieldMapping fieldMapping : fieldMappings) {
			if(StringUtils.isNotBlank(fieldMapping.getTagName())){
				Mapping mapping;
				if (fieldMapping.getType().equals(FieldMapping.FieldMappingType.MISSING_DATA_FIELD)) {
					mapping = new MissingTestDataMapping(fieldMapping.getFieldName());
				} else {
					mapping = new TestDataMapping(fieldMapping.getFieldName());
				}
				m_mappings.put(fieldMapping.getTagName(), mapping);
			}
		}
	}
}
