package com.talnoro.fieldactions.gui;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

/**
 * Makes the table cell editor of a field action's value. The core plug-in installs its factory
 * (for function and assert actions) in s_cellEditor; other actions get a tag-aware text field.
 */
public abstract class CellEditorFactory {

	/** Wraps the editor's component (such as in a scroll pane). */
	public interface Decorator {
		JComponent decorate(JComponent component);
	}

	/** The factory of the program's own action kinds; null until the core plug-in starts. */
	public static volatile CellEditorFactory s_cellEditor;

	/** The installed factory's editor for the action, or a tag-aware text field editor where it makes none. */
	public static TableCellEditor newInstance(final FieldAction fa, final TagDataStore tds, final Decorator... wrap) {
		final CellEditorFactory factory = s_cellEditor;
		final TableCellEditor editor = factory == null ? null : factory.newInstanceXXX(fa, tds, wrap);
		return editor != null ? editor : new TagAwareCellEditor(new ScrollingTagAwareTextField(tds));
	}

	/** The editor for the action, or null where this factory has none for it. */
	public abstract TableCellEditor newInstanceXXX(FieldAction fa, TagDataStore tds, Decorator... wrap);
}
