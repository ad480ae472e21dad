/*
 * Builds and fills a tag data store whose tags mirror the columns of a promotable field table
 * format, one tag per column named after that column. createTagDataStore returns an empty store
 * holding those tags. populateTagValues writes each column's value for one recording studio event
 * into a given or fresh store. A ValueOverwriteChecker decides, tag by tag, whether an existing
 * value is replaced.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.user.UserTagFactory;

public class PromotableFieldTagSupport implements RecordingStudioEventTagSupport {

	private final PromotableFieldTableFormat m_format;
	private final Project m_project;

	public PromotableFieldTagSupport(final PromotableFieldTableFormat promotableFieldTableFormat, final Project project) {
		m_format = promotableFieldTableFormat;
		m_project = project;
	}


	@Override
	public TagDataStore createTagDataStore() {
		return X_createTagDataStore();
	}

	@SuppressWarnings("unchecked")
	@Override
	public TagDataStore populateTagValues(final TagDataStore tagDataStore, final ValueOverwriteChecker checker, final RecordingStudioEvent event) {
		TagDataStore ret = tagDataStore;
		// A null store is swapped for a freshly built one, so callers always get a store back with
		// the column tags already in place.
		if (tagDataStore == null) {
			ret = X_createTagDataStore();
		}
		X_populate(ret, checker, event);
		return ret;
	}


	private void X_populate(final TagDataStore tagDataStore, final ValueOverwriteChecker checker, final RecordingStudioEvent event) {

		for (int i = 0; i < m_format.getColumnCount(); i++) {
			final String tagName = m_format.getColumnName(i);
			final Object value = m_format.getColumnValue(event, i);
			// The checker is given the tag name, the value currently stored and the new column
			// value; a false answer keeps the old value.
			if (checker.shouldOverwrite(tagName, tagDataStore.getValue(tagName), value)) {
				tagDataStore.setValue(tagName, value);
			}
		}
	}


	@SuppressWarnings("unchecked")
	private TagDataStore X_createTagDataStore() {
		final TagDataStore ret = new ProjectTagDataStore(m_project);

		final TagProperties props = new TagProperties();
		// Every tag created here carries the promotedField property set to true.
		props.putProperty("promotedField", true);
		final TagFactory f = UserTagFactory.create(props);
		for (int i = 0; i < m_format.getColumnCount(); i++) {
			ret.add(f.createTag(m_format.getColumnName(i)));
		}
		return ret;
	}

}
