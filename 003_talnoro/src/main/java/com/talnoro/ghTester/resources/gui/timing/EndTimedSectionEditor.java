/*
 * Edits an end-timed-section action through one combo box that lists the IDs of the
 * begin-timed-section actions in the same test, with each ID shown by its section name.
 * getComponent builds the panel once, preselecting the definition's stored linked ID. doSave
 * copies the chosen ID back into the definition and does nothing if the panel was never built. Any
 * change of selection in the combo box marks the editor dirty through fireDirty.
 */
package com.talnoro.ghTester.resources.gui.timing;

import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.timing.BeginTimedSectionActionDefinition;
import com.talnoro.ghTester.resources.timing.EndTimedSectionActionDefinition;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EndTimedSectionEditor extends AbstractActionEditor<EndTimedSectionActionDefinition> {

	/**
	 * Null until getComponent first runs, which is why doSave checks it before reading the
	 * selection.
	 */
	private EditorPanel m_editorPanel;

	public EndTimedSectionEditor(EndTimedSectionActionDefinition definition) {
		super(definition);
	}

	@Override
	public void doSave() {
		if (m_editorPanel != null) {
			// The saved ID is null when the test has no begin sections and the combo box is
			// therefore empty.
			X_getDefinition().setLinkedActionId(m_editorPanel.getSectionID());
		}
	}

	@Override
	public JComponent getComponent(Component parent) {
		if (m_editorPanel == null) {
			m_editorPanel = new EditorPanel(X_getDefinition().getLinkedActionId());
		}
		return m_editorPanel;
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	public int getDefaultHeight() {
		// Integer division of the inherited height, so 600 gives 200 and 500 gives 166; the panel
		// holds only one labelled row.
		return super.getDefaultHeight() / 3;
	}

	private EndTimedSectionActionDefinition X_getDefinition() {
		return getResource();
	}

	private class EditorPanel extends JPanel {

		private JComboBox m_jcbSectionID;
		private final JTabbedPane m_tabs = new PersistenceTabbedPane();

		public EditorPanel(String linkedSectionId) {
			X_buildGUI(linkedSectionId);
		}

		// Build the gui for the end timed section..
		private void X_buildGUI(String linkedSectionId) {

			setLayout(new BorderLayout());
			this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			// Three columns and one row: a label at preferred width, a 5-pixel gap, and a combo
			// box that fills the remaining width; the "0,0" and "2,0" constraints below refer to
			// these cells.
			double[][] mainSize = new double[][] { { TableLayout.PREFERRED, 5.0, TableLayout.FILL }, { TableLayout.PREFERRED } };

			JPanel configPanel = new JPanel(new TableLayout(mainSize));
			configPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			m_jcbSectionID = new JComboBox<String>(X_getBeginSectionIDs());
			m_jcbSectionID.setRenderer(new BeginTimedSectionListCellRenderer());

			// A non-editable JComboBox ignores a selected item that is not in its list, so a
			// linked ID that no longer exists leaves the first entry selected.
			if (linkedSectionId != null) {
				m_jcbSectionID.setSelectedItem(linkedSectionId);
			} else if (m_jcbSectionID.getSelectedItem() != null) {
				fireDirty();
			}

			// Registered only after the initial selection, so selecting the stored ID
			// programmatically does not mark the editor dirty; a user change raises deselect and
			// select events, and each of them calls fireDirty.
			m_jcbSectionID.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					fireDirty();
				}
			});

			configPanel.add(new JLabel(GHMessages.EndTimedSectionEditor_sectionName), "0,0");
			configPanel.add(m_jcbSectionID, "2,0");
			m_tabs.addTab(MultipageConstants.CONFIG_PAGE, configPanel);
			this.add(m_tabs, BorderLayout.CENTER);
		}

		public String getSectionID() {
			// Returns null when the list is empty.
			return (String) m_jcbSectionID.getSelectedItem();
		}

		// Get all the begin section ids for the test containing the end time.
		private String[] X_getBeginSectionIDs() {

			ActionDefinition action = X_getDefinition();
			TestDefinition test = action.getContainingTest();

			// One ID per matching action, kept in list order; an empty result gives an empty array
			// and an empty combo box.
			List<ActionDefinition> beingSections = test.getActionDefinitionsOfType(
					"begin_timed_section_action", true);
			String[] beginSectionIDs = new String[beingSections.size()];

			for (int i = 0; i < beingSections.size(); i++) {
				beginSectionIDs[i] = beingSections.get(i).getID();
			}

			return beginSectionIDs;
		}

		// Renderer which is used to render the list cells of the begin timed section ID's.
		private class BeginTimedSectionListCellRenderer extends DefaultListCellRenderer {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// The super call applies the selection and focus colours; only the text is
				// replaced afterwards.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				ActionDefinition action = X_getDefinition();
				TestDefinition test = action.getContainingTest();

				// The action is looked up again each time a cell is painted, so the name shown
				// follows the current section name. A single space, rather than empty text, keeps
				// the cell at normal row height.
				ActionDefinition beginAction = test.getActionDefinitionFromID((String) value);

				if (beginAction != null && beginAction instanceof BeginTimedSectionActionDefinition) {
					String name = ((BeginTimedSectionActionDefinition) beginAction).getSectionName();

					if (name != null) {
						setText(name);
					} else {
						setText(" ");
					}
				} else {
					setText(" ");
				}

				return this;
			}
		}
	}

}
