package com.talnoro.fieldactions.value;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;

/** A value action whose result can be formatted before it is written to the field. */
public interface FormattableFieldAction {

	FormattingModel getFormattingModel();

	void setFormattingModel(FormattingModel model);

	/** Whether a format is set. */
	boolean isActive();

	/** The value formatted (the pattern's tags replaced from the store); the value itself where no format is set. */
	Object format(Object unformatted, TagDataStore tds);

	void saveState(Config config);

	void restoreState(Config config);
}
