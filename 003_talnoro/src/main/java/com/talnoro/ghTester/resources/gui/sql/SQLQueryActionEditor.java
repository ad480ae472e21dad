/*
 * Edits an SQL query action definition through a lazily built panel and marks the editor dirty
 * whenever the panel reports a change. On save, doSave applies the panel's edits to the
 * definition's data model and then registers store-action tags in the resource's tag data store.
 * Tags come from each column's validation node and from each cell's field action group. doSave and
 * viewerCanClose use the panel, so getComponent must have built it first.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.ghTester.resources.sql.TableColumn;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class SQLQueryActionEditor extends AbstractActionEditor<SQLQueryActionDefinition> {

	private SQLQueryActionEditorPanel m_panel;

	public SQLQueryActionEditor(SQLQueryActionDefinition def) {
		super(def);
	}

	public void doSave() {
		// Changes are applied first so the data model read below reflects the panel's current
		// edits.
		m_panel.applyChanges();

		TagDataStore tds = getResource().getTagDataStore();
		SQLSelectDataModel model = ((SQLQueryActionProperties) getResource().getProperties())
				.getDataModel();

		int columnCount = model.getColumnCount();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			TableColumn tableColumn = model.getColumn(columnIndex);
			
			if (tableColumn != null) {
				MessageFieldNode validationNode = tableColumn.getColumnValidationNode();
				if (validationNode != null) {
					processTagCreation(validationNode.getFieldActionGroup(), tds);
				}
			}
		}

		int rowCount = model.getRowCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Null columns and cells are skipped rather than failing the save.
			for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {
				TableCell tableCell = model.getTableCell(columnIndex, rowIndex);
				if (tableCell != null) {
					processTagCreation(tableCell.getFieldActionGroup(), tds);
				}
			}
		}

		fireDirty();
	}

	public boolean viewerCanClose() {
		return m_panel.canClose();
	}

	public JComponent getComponent(Component parent) {
		// The panel is built once and reused; the same property name is passed to the panel and to
		// the listener so its change events reach fireDirty.
		if (m_panel == null) {
			SQLQueryActionDefinition def = getResource();
			String changePropery = "sqlPanelChanged";
			m_panel = new SQLQueryActionEditorPanel(def, getInput().getAdapter(
					ComponentTreeModel.class), getInput().getAdapter(ApplicationModelUIStateModel.class),
					changePropery, (SQLQueryActionProperties) def.getProperties(),
					createBaseDirectory());
			m_panel.addPropertyChangeListener(changePropery,
					new PropertyChangeListener() {
						@Override
						public void propertyChange(
								PropertyChangeEvent evt) {
							fireDirty();
						}
					});
		}

		return m_panel;
	}

	private void processTagCreation(FieldActionGroup fag, TagDataStore tds) {
		// Without a tag data store, tag creation is skipped silently.
		if (tds != null) {
			MessageFieldActionFactory.addNewStoreActionTags(fag, tds);
		}
	}
}
