/*
 * Builds the Swing editor for a probe resource: getComponent places a name row above a
 * ProbeEditorPanel inside a scroll pane, and doSave copies the typed name and the panel's value
 * back onto the resource. Typing in the name field, or a "probeEdited" property event from the
 * panel, calls fireDirty. A pluggable ProbeNameValidator decides whether the typed name is flagged
 * as invalid and whether the field can be edited at all. getComponent has to run before doSave,
 * dispose or setValidator, because those use the field and panel it creates.
 */
package com.talnoro.ghTester.probe.ui;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.ProbeEditorPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProbeResourceEditor extends AbstractResourceViewer<ProbeResource> implements PropertyChangeListener {

	private final JPanel m_jpEditor = new JPanel();

	private JTextField m_jtfName;



	private ProbeEditorPanel m_editorPanel;



	/**
	 * Fallback validator that accepts every name and keeps the field editable; it stays in effect
	 * until setValidator replaces it.
	 */
	private static ProbeNameValidator DEFAULT_VALIDATOR = new ProbeNameValidator() {

		@Override
		public boolean probeNameIsEditable(ProbeResource resource, String probeName) {
			return true;
		}

		@Override
		public boolean probeNameIsValid(ProbeResource resource, String probeName) {
			return true;
		}
	};

	private ProbeNameValidator m_validator = DEFAULT_VALIDATOR;

	public ProbeResourceEditor(final ProbeResource res) {
		super(res);
	}

	@Override
	public void doSave() {
		// Reads from the field and panel built in getComponent, so doSave only works after the
		// component exists.
		ProbeResource res = X_getProbeResource();

		res.setProbeName(m_jtfName.getText());
		res.setProbeDefinition(m_editorPanel.getValue());
	}

	@Override
	public void dispose() {
		// Releases the probe panel before the base class tears down its own state.
		m_editorPanel.dispose();
		super.dispose();
	}

	@Override
	public JComponent getComponent(Component parentFrameOrDialog) {
		ProbeResource pr = X_getProbeResource();

		// One filling column; rows are the name row at preferred height, a 5-pixel gap and the
		// editor taking the rest, so "0,0" holds the name and "0,2" the editor.
		m_jpEditor.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));

		m_jpEditor.add(createNameComponent(pr), "0,0");

		m_editorPanel = new ProbeEditorPanel(parentFrameOrDialog, pr.getProject(), getInput().getAdapter(ComponentTreeModel.class), GHTester.getDictionaryFactory(), "probeEdited");
		// The property name "probeEdited" given to the panel on the line above is the one
		// propertyChange checks, so panel edits mark this editor dirty.
		m_editorPanel.addPropertyChangeListener(this);
		m_jpEditor.add(m_editorPanel, "0,2");

		m_editorPanel.setValue(pr);

		return new JScrollPane(m_jpEditor);
	}

	private JComponent createNameComponent(final ProbeResource pr) {
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		// isValid asks whatever m_validator holds at check time, so a validator set later through
		// setValidator is picked up without rebuilding the field.
		m_jtfName = new ErrorTextField() {
			protected String getErrorToolTipText() {
				return GHMessages.ProbeResourceEditor_probeNameAlreadyUsed;
			}

			protected boolean isValid(String text) {
				return m_validator.probeNameIsValid(pr, text);
			}
		};

		// The initial text is set before the document listener is attached, so filling the field
		// does not mark the editor dirty.
		m_jtfName.setText(pr.getProbeName());
		// Every insert, removal or attribute change in the name text marks the editor dirty.
		m_jtfName.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				X_nameEdited();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				X_nameEdited();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				X_nameEdited();
			}
		});

		panel.add(new JLabel(GHMessages.ProbeResourceEditor_name), "0,0");
		panel.add(m_jtfName, "2,0");

		return panel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Other property names from the panel are ignored.
		if (evt.getPropertyName().equals("probeEdited")) {
			fireDirty();
		}
	}

	public void setValidator(ProbeNameValidator validator) {
		m_validator = validator;
		// Editability is decided from the name stored on the resource, not the text currently
		// typed; m_jtfName must already exist, so this needs getComponent first.
		m_jtfName.setEnabled(m_validator.probeNameIsEditable(X_getProbeResource(), X_getProbeResource().getProbeName()));
	}

	private void X_nameEdited() {
		fireDirty();
	}

	private ProbeResource X_getProbeResource() {
		return getResource();
	}

	public interface ProbeNameValidator {
		boolean probeNameIsValid(ProbeResource resource, String probeName);

		boolean probeNameIsEditable(ProbeResource resource, String probeName);
	}
}
