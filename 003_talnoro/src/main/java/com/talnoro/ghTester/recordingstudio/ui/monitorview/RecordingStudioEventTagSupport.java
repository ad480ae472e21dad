package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.tags.TagDataStore;

public interface RecordingStudioEventTagSupport {
	/**
	 * Overwrites every tag and ignores its current value.
	 */
	ValueOverwriteChecker OVERWRITE_ALL =  new ValueOverwriteChecker() {
		@Override
		public boolean shouldOverwrite(String tagName, Object currentValue, Object value) {
			return true;
		}
	};

	static interface ValueOverwriteChecker {
		/**
		 * Check if the tag value for a given tag name should be overwritten 
		 * @param tagName the name of the tag
		 * @param currentValue the value currently assigned to the tag
		 * @param value the value for the tag to overwrite the old value
		 * @return true if the old value should be overwritten, false otherwise.
		 */
		public boolean shouldOverwrite(String tagName, Object currentValue, Object value);
	}

	TagDataStore createTagDataStore();
	/**
	 * The checker decides for each tag whether an existing value is replaced.
	 */
	TagDataStore populateTagValues(TagDataStore tagDataStore, ValueOverwriteChecker overwriteChecker, RecordingStudioEvent event);
}
