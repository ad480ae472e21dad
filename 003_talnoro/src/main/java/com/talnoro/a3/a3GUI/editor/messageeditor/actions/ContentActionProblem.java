package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.problems.SimpleProblem;

/**
 * A problem met while a message editor action expanded or collapsed a field's content.
 */
public class ContentActionProblem extends SimpleProblem {

	/**
	 * @param level one of {@link com.talnoro.problems.Problem#INFO}, WARNING or ERROR
	 */
	public ContentActionProblem(String report, int level) {
		super(report, level, (String) null, null);
	}
}
