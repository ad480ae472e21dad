/*
 * Provides a two-page editor for a SubNetEditableResource: a configuration page with name and
 * subnet text fields, plus the standard documentation page. The constructor builds the panel,
 * fills the fields from the resource, then attaches listeners that mark the editor dirty on every
 * edit. Edits reach the resource only when the configuration page's applyChanges runs, which
 * copies both field texts into the resource's setters.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for a {@link SubNetEditableResource}: lets the user set the subnet and its name.
 */
public class SubNetResourceEditor extends MultiPageResourceViewer<SubNetEditableResource> {

	private final JTextField m_jtfSubnet = new JTextField();
	private final JTextField m_jtfSubnetName = new JTextField();
	private static final String ENTER_SUBNET_MASK_MESSAGE = GHMessages.SubNetResourceEditor_pleaseEnterTheSubnet;
	private JPanel m_configPanel;

	public SubNetResourceEditor(SubNetEditableResource resource) {
		super(resource);
		X_buildPanel();

		m_jtfSubnet.setText(resource.getSubnet());
		m_jtfSubnetName.setText(resource.getName());

		// Listeners are attached only after the fields are filled, so loading the stored values
		// does not itself mark the editor dirty.
		X_addListeners();

	}

	private void X_applyChanges() {
		getResource().setSubnet(m_jtfSubnet.getText());
		getResource().setName(m_jtfSubnetName.getText());
	}


	private void X_buildPanel() {
		// Three columns (label, 5-pixel gap, stretching field) and five rows (name row, gap,
		// subnet row, gap, filler). The final FILL row takes all spare height, so the two field
		// rows stay at the top. Cell constraints below read "column,row", so "2,2" places the
		// subnet field.
		double[][] sizes = {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }
		};
		m_configPanel = new JPanel(new TableLayout(sizes));
		m_configPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		JLabel label = new JLabel(GHMessages.SubNetResourceEditor_name);
		JLabel address = new JLabel(GHMessages.SubNetResourceEditor_subnet);

		m_configPanel.add(label, "0,0");
		m_configPanel.add(m_jtfSubnetName, "2,0");
		m_configPanel.add(address, "0,2");
		m_configPanel.add(m_jtfSubnet, "2,2");

		m_jtfSubnet.setText(ENTER_SUBNET_MASK_MESSAGE);

		addPage(CONFIGURATION_TAB_NAME);
		addPage(DocumentationPanel.TAB_NAME);
	}

	@Override
	protected PageProviderFactory getPageProviderFactory(String pageName) {
		// Only the configuration page is built here, wrapping the shared m_configPanel. Any other
		// page name, such as the documentation tab, goes to the superclass factory.
		if (CONFIGURATION_TAB_NAME.equals(pageName)) {
			return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
				@Override
				public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
					return new ComponentPageProvider(getName(), m_configPanel) {
						@Override
						public void applyChanges() {
							X_applyChanges();
						}
					};
				}
			};
		}

		return super.getPageProviderFactory(pageName);
	}

	private void X_addListeners() {
		DocumentListener documentListener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) { fireDirty(); }

			@Override
			public void insertUpdate(DocumentEvent e) { fireDirty(); }

			@Override
			public void changedUpdate(DocumentEvent e) { fireDirty(); }
		};

		m_jtfSubnet.getDocument().addDocumentListener(documentListener);
		m_jtfSubnetName.getDocument().addDocumentListener(documentListener);
	}

}
