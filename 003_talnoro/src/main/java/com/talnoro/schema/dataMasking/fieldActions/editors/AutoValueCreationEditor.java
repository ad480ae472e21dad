/*
 * Edits an auto value creation field action: a regex field with discover and test buttons, a fixed
 * value used at end of data, and an integrity component that holds a group label. Each edit fires
 * a dirty_property change, and dirty events from the integrity component are forwarded the same
 * way. Every regex change also starts a background lookup of group labels that cached data-masking
 * actions with the same regex already use, and the result is published as discovered_labels to the
 * integrity component. getFieldActionGroup builds a new action from the current field values on
 * each call.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.AutoValueCreationFieldAction;
import com.talnoro.fieldactions.masking.integrity.DefaultIntegrityProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.swing.BackgroundThreadUpdatingListener;
import com.talnoro.swing.DocumentListenerAllAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

class AutoValueCreationEditor extends FieldActionEditor {

	private final JTextComponent m_regexTextComponent;
	private final AbstractButton m_discoverButton;
	private final AbstractButton m_testButton;
	private final JTextComponent m_fixedValueText;
	private final IntegrityComponent<DefaultIntegrityProperties> m_integrityComponent;

	/**
	 * The listeners attached here reference m_testButton and the integrity component, so every
	 * component is built before X_init sets the initial text, which can trigger those listeners.
	 */
	AutoValueCreationEditor(final AutoValueCreationFieldAction fieldAction) {
		m_regexTextComponent = X_buildRegexTextComponent();
		m_discoverButton = X_buildDiscoverButton();
		m_testButton = X_buildTestButton();
		m_fixedValueText = X_buildFixedValueText();
		m_integrityComponent = X_buildIntegrityComponent();

		X_build();
		X_init(fieldAction);
	}

	@Override
    public FieldActionGroup getFieldActionGroup() {
	    final FieldActionGroup fieldActionGroup = new FieldActionGroup();
	    // The integrity component ignores the group key argument, so null is passed.
	    fieldActionGroup.add(new AutoValueCreationFieldAction(m_regexTextComponent.getText(), m_fixedValueText.getText(), m_integrityComponent.getProperties(null)));
        return fieldActionGroup;
    }

	/**
	 * Four columns separated by 5-pixel gaps hold the label, the field and the two buttons; the
	 * integrity component spans columns 0 to 6 of row 6.
	 */
	private void X_build() {
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
			    { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }
				}));

		add(new JLabel(GHMessages.AutoValueCreationEditor_regex), "0,0");
		add(m_regexTextComponent, "2,0");
		add(m_discoverButton, "4,0");
		add(m_testButton, "6,0");
		
		add(new JLabel(GHMessages.AutoValueCreationEditor_onEndOfData), "0,2");
		add(m_fixedValueText, "2,2");
		
		add(m_integrityComponent, "0,6,6,6");
	}

	private JTextComponent X_buildRegexTextComponent() {
		final JTextComponent text = new JTextField(20);
		text.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				X_fireDirty(true);
				// The test button is usable only when the regex has non-blank text; for example, a
				// regex of three spaces disables it.
				m_testButton.setEnabled(!StringUtils.isBlank(text.getText()));
			}
		});
		
		// Runs X_discoverLabels in the background, then publishes the label array with a null old
		// value, so the change event is not suppressed and reaches the integrity component
		// registered in X_buildIntegrityComponent.
		text.getDocument().addDocumentListener(new BackgroundThreadUpdatingListener<String []>() {
			@Override
			protected String[] doBackground(DocumentEvent e) {
				return X_discoverLabels();
			}
			@Override
			protected void doUpdate(DocumentEvent e) {
				firePropertyChange("discovered_labels", null, getResult());
			}
		});
		
		return text;
	}
	
	/**
	 * Collects the non-blank group labels of cached data-masking auto value creation actions whose
	 * regex exactly equals the current text. For example, cached regexes "[0-9]+" labelled "ids"
	 * and "[a-z]+" labelled "names", with a current text of "[0-9]+", yield ["ids"]. Duplicate
	 * labels are kept.
	 */
	private String [] X_discoverLabels() {
		final List<String> labels = new ArrayList<String>();

		final List<AutoValueCreationFieldAction> creationActions = RuleCacheUtils.findFieldActionsOfType(AutoValueCreationFieldAction.class, DataMaskRuleMatchingContexts.DATA_MASKING);

		for (final AutoValueCreationFieldAction action : creationActions) {
			final String faRegex = action.getRegex();

			if (faRegex != null && faRegex.equals(m_regexTextComponent.getText())) {
				final String faLabel = action.getIntegrityProperties().getGroupLabel();
				
				if (!StringUtils.isBlank(faLabel)) {
					labels.add(faLabel);
				}
			}
		}

		return labels.toArray(new String[labels.size()]);
	}
	
	private AbstractButton X_buildDiscoverButton() {
		final AbstractButton button = new JButton(GHMessages.AutoValueCreationEditor_discover);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final RegexDiscoveryDialog dialog = new RegexDiscoveryDialog(button);
				dialog.showDialog();
				
				// Only a confirmed selection replaces the regex; the change then marks the editor
				// dirty and refreshes the test button and the discovered labels through the
				// document listeners.
				if (!dialog.wasCancelled()) {
					m_regexTextComponent.setText(dialog.getSelection());
				}
			}
		});
		
		return button;
	}
	
	private AbstractButton X_buildTestButton() {
		final AbstractButton button = new JButton(GHMessages.AutoValueCreationEditor_test);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog receives the regex text as it stands when the button is clicked.
				final RegexTestDialog dialog = new RegexTestDialog(button, m_regexTextComponent.getText());
				dialog.showDialog();
			}
		});
		
		return button;
	}
	
	private JTextComponent X_buildFixedValueText() {
		final JTextComponent text = new JTextField();
		text.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				X_fireDirty(true);
			}
		});
		
		return text;
	}
	
	private IntegrityComponent<DefaultIntegrityProperties> X_buildIntegrityComponent() {
		final AutoValueCreationIntegrityComponent comp = new AutoValueCreationIntegrityComponent();
		comp.addPropertyChangeListener("dirty_property", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				X_fireDirty((Boolean) evt.getNewValue());
			}
		});
		
		// Registers the integrity component for discovered_labels so that the lookup started by
		// regex edits can refill its label choices.
		addPropertyChangeListener("discovered_labels", comp);
		
		return comp;
	}
	
	private void X_init(final AutoValueCreationFieldAction fieldAction) {
		m_regexTextComponent.setText(fieldAction.getRegex());
		m_fixedValueText.setText(fieldAction.getFixedValue());
		m_integrityComponent.setProperties(fieldAction.getIntegrityProperties());
		
		// Deferred with invokeLater so that the focus request runs after the current event has
		// been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				m_regexTextComponent.requestFocus();
			}
		});
		
		// The document listener sets the test button only when the text changes, so a null regex
		// needs the button disabled here.
		if (fieldAction.getRegex() == null) {
			m_testButton.setEnabled(false);
		}
	}
	
	private void X_fireDirty(final boolean newValue) {
		// The old value is always the opposite of the new one, so the change is never dropped as
		// equal and listeners receive every dirty event.
		firePropertyChange("dirty_property", !newValue, newValue);
	}
}
