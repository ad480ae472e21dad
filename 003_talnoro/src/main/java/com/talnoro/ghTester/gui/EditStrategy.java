package com.talnoro.ghTester.gui;

import java.util.List;

/**
 * Provide view information about the view the editor window should be opened
 * within and the perspective that should be used.
 */
public interface EditStrategy {

	/**
	 * Both constants open in the same perspective and differ only in the view used for editing.
	 */
	public static final EditStrategy LOGICAL_VIEW = new DefaultEditStrategy("architectureschool.perspective",
			"architectureschool_logical_diagram_view");

	public static final EditStrategy PHYSICAL_VIEW = new DefaultEditStrategy("architectureschool.perspective",
			"com.talnoro.ghcTester.architectureschool.ui.PhysicalView");

	/**
	 * Get the ordered list of perspective IDs to use for the edit window.
	 *
	 * @return the ordered list of perspective IDs
	 */
	List<String> getEditPerspectiveIds();

	/**
	 * Get the ID of the view within the editor perspective that should be used
	 * for editing.
	 *
	 * @return the ID of the view within the editor perspective that should be
	 *         used for editing
	 */
	String getEditingViewID();

}
