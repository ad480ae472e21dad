/*
 * Modal dialog that lets the user pick a change-management integration and create a work item for
 * the resource a deep link points to. The constructor first resolves the project's
 * change-management model and the linked editable resource, and takes the starting integration
 * from that resource's configuration. It then builds the content and only after that wires the
 * listeners, because the combo box exists only once the content is built. Selecting an integration
 * asks its provider for a fresh creation panel, prefilled with the item's name and a description
 * naming the project, resource path and link URL. Create delegates to that panel and closes the
 * dialog only on success; Cancel always closes it.
 */
package com.talnoro.ghTester.changemanagement.swing;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.changemanagement.CMIntegration;
import com.talnoro.ghTester.changemanagement.CMIntegrationConfig;
import com.talnoro.ghTester.changemanagement.CMIntegrationProvider;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.MutableComboBoxModel;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class CMCreationDialog extends JDialog {

	private static final long serialVersionUID = 7241512299022994769L;

	private JComboBox integrationSelectionComboBox;
	private MutableComboBoxModel integrationSelectionComboBoxModel;

	private final JButton createButton = new JButton(GHMessages.CMCreationDialog_create);
	private final JButton cancelButton = new JButton(GHMessages.CMCreationDialog_cancel);

	private final CMModel changeManagementModel;

	private final JPanel integrationSpecificViewContainer = new JPanel();
	/**
	 * Creation panel of the current integration; it is set to null while being replaced, and
	 * Create does nothing while it is null.
	 */
	private AbstractIntegrationSpecificCreationView integrationView;
	/**
	 * Integration configured for the linked resource; it is used for the initial combo selection
	 * and the first panel, and it is not updated when the user picks another.
	 */
	private final CMIntegration integration;

	private final DeepLink link;
	/**
	 * Kept as a field so each panel replacement can reset the options title.
	 */
	private TitledBorder titledBorder;

	private final EditableResource editableResource;

	private final Project project;

	public CMCreationDialog(final Component parent, final Project project, final DeepLink link) {
		// Owned by the parent's window, with the default modality, so the dialog blocks input
		// while it is open.
		super(GeneralGUIUtils.getWindowForParent(parent), DEFAULT_MODALITY_TYPE);
		this.link = link;
		this.project = project;
		this.changeManagementModel = project.getProjectDefinition().getChangeManagementModel();
		this.editableResource = project.getApplicationModel().getEditableResource(link.getApplicationItemId());

		// The integration must be known before getContent runs, because getContent builds the
		// first panel from it.
		final CMIntegrationConfig changeManagementConfig = new CMIntegrationConfig(editableResource);
		this.integration = changeManagementConfig.getIntegration();

		setTitle(GHMessages.CMCreationDialog_changeManagement);
		setContentPane(getContent());
		// Must follow setContentPane, since the listeners are attached to the combo box created
		// inside getContent.
		addActionListeners();
		pack();
	}

	private void addActionListeners() {
		integrationSelectionComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent itemEvent) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only the latter rebuilds the panel, so it happens once per change.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					final CMIntegration integration = (CMIntegration) itemEvent.getItem();
					replaceIntegrationSpecificViewFor(integration);
					// Re-lays out the dialog so the new panel is sized and shown.
					validate();
				}
			}

		});

		createButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// A false result from the panel keeps the dialog open so the user can correct the
				// input and retry.
				if (integrationView != null && integrationView.create()) {
					CMCreationDialog.this.dispose();
				}
			}

		});

		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				CMCreationDialog.this.dispose();
			}
		});

	}

	private Container getContent() {
		final JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		final BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle(GHMessages.CMCreationDialog_changeCreation);
		bannerPanel.setSubtitle(GHMessages.CMCreationDialog_selectTheSpecificChange);

		// Columns are label, 5px gap and the combo filling the rest; rows are the selector, a 10px
		// gap and the integration panel taking the remaining height.
		final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 10, TableLayout.FILL } };

		final JPanel centralPanel = new JPanel(new TableLayout(size));
		centralPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		centralPanel.add(new JLabel(GHMessages.CMCreationDialog_integration), "0,0");
		centralPanel.add(createIntegrationSelectionComboBox(), "2,0");

		titledBorder = BorderFactory.createTitledBorder(GHMessages.CMCreationDialog_option);
		final Border margin = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		integrationSpecificViewContainer.setBorder(new CompoundBorder(titledBorder, margin));
		integrationSpecificViewContainer.setLayout(new BorderLayout());
		// Needs titledBorder and the container layout to be set first, since the replacement
		// retitles the border and adds into the container.
		replaceIntegrationSpecificViewFor(integration);

		// Spans columns 0 to 2 of row 2, so the panel sits under both the label and the combo.
		centralPanel.add(integrationSpecificViewContainer, "0, 2, 2, 2");

		final JPanel createCancelButtons = new JPanel();
		createCancelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		createCancelButtons.add(createButton);
		createCancelButtons.add(cancelButton);
		// Pressing Enter in the dialog triggers Create.
		this.getRootPane().setDefaultButton(createButton);

		final JPanel buttons = new JPanel();
		buttons.setLayout(new BorderLayout());
		buttons.add(createCancelButtons, BorderLayout.EAST);

		content.add(bannerPanel, BorderLayout.NORTH);
		content.add(centralPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);

		return content;
	}

	private void replaceIntegrationSpecificViewFor(final CMIntegration integration) {
		// The old panel is dropped before the provider is asked, so Create never acts on a panel
		// from the previous integration.
		integrationSpecificViewContainer.removeAll();
		integrationView = null;

		final CMIntegrationProvider provider = integration.getProvider();
		titledBorder.setTitle(GHMessages.CMCreationDialog_option);
		// The work item title is the application item's name.
		final IApplicationItem applicationItem = project.getApplicationModel().getItem(editableResource.getID());
		final String workItemTitle = applicationItem.getName();

		final String consoleMessage = "Integration Tester Link URL: " + link.toURLString(); //$NON-NLS-1$ 
	
		final String resourcePath = "Integration Tester Project: " + project.getProjectDefinition().getName() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"Integration Tester Resource: " + applicationItem.getDisplayPath() + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

		// Example: project P with resource path /a/b gives "Integration Tester Project: P", a
		// newline, "Integration Tester Resource: /a/b", two newlines, then the link URL line.
		final String workItemDescription = resourcePath + consoleMessage;
		
		integrationView = provider.createSwingCreationView(this, integration,
				workItemTitle, workItemDescription);
		integrationSpecificViewContainer.add(integrationView, BorderLayout.CENTER);
		// Resizes the dialog to the new panel's preferred size.
		pack();

		if (integrationView != null) {
			// Lets the panel decide whether Create starts enabled; the base class returns true.
			createButton.setEnabled(integrationView.isCreateEnabled());
		}
	}

	private Component createIntegrationSelectionComboBox() {
		this.integrationSelectionComboBoxModel = new MutableComboBoxModel();
		// Offers every integration in the model. The configured one is preselected here, which
		// fires no rebuild because the item listener is attached later.
		integrationSelectionComboBoxModel.replaceAllElements(changeManagementModel.getIntegrations());
		integrationSelectionComboBoxModel.setSelectedItem(integration);

		this.integrationSelectionComboBox = new JComboBox(
				integrationSelectionComboBoxModel);

		return this.integrationSelectionComboBox;
	}

}
