/*
 * A Swing panel for managing quality-management integrations held by a QMPreferencesPresenter: a
 * list with add, remove and set-default buttons sits above a details area for the selected
 * integration. Selection flows both ways. A user pick in the list is pushed to the presenter, and
 * the presenter's "selectedIntegration" changes are pushed back into the list, with a flag keeping
 * them from echoing. Button enablement is bound one way from presenter bean properties through
 * Eclipse data binding in the Swing realm. Every list selection event rebuilds the details cell
 * from the selected integration's provider.
 */
package com.talnoro.ghTester.qualitymanagement.swing;

import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.qualitymanagement.QMIntegration;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationDetailsPresenter;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider;
import com.talnoro.ghTester.qualitymanagement.QMPreferencesPresenter;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.ufacekit.ui.swing.databinding.swing.SwingObservables;
import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

public class QMPreferencesView extends JPanel {
	private final DataBindingContext dbc;
	private final QMPreferencesPresenter presenter;
	private final Realm realm;

	private JButton addIntegrationButton;
	private JButton removeIntegrationButton;
	private JButton setDefaultIntegrationButton;
	private JList integrationsList;

	/**
	 * Whatever currently occupies cell "0,2", a label or a panel, so replaceDetailsComponent can
	 * remove it before adding the next one.
	 */
	private Component currentIntegrationDetailsComponent = null;
	
	/**
	 * True only while the presenter-driven listener sets the list selection, so the list listener
	 * skips calling back into the presenter and no update loop forms.
	 */
	private boolean internalSelectionChange = false;

	public QMPreferencesView(QMPreferencesPresenter presenter) {
		// The rows are list, 5px gap, details, 5px gap and filler, which is why the children use
		// constraints "0,0" and "0,2".
		super(new TableLayout(getMasterTableLayoutSize()));

		setBorder(new EmptyBorder(5, 5, 5, 5));

		// The default Swing realm is set up before the binding context is created in it;
		// configureDataBindings later binds within that realm.
		SwingRealm.createDefault();
		realm = SwingObservables.getRealm();
		dbc = new DataBindingContext(realm);
		this.presenter = presenter;

		// configure contents
		add(createIntegrationsListControl(), "0,0");
		add(createIntegrationDetailsControl(), "0,2");

		// Runs last because it binds the three buttons built by createIntegrationsListControl;
		// earlier they would still be null.
		configureDataBindings();
	}

	private Component createIntegrationsListControl() {
		JPanel integrationsListControl = new JPanel(new BorderLayout());
		integrationsListControl.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.QMPreferencesView_qualityManagement),
				new EmptyBorder(5, 5, 5, 5)));

		// The EventListModel wraps the presenter's integration choices, so entries the presenter
		// adds or removes show up in the list.
		ListModel listModel = new EventListModel<QMIntegration>(this.presenter.getIntegrationChoices());
		integrationsList = new JList(listModel);
		integrationsList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The default is looked up on each render, so the default-specific label format
				// follows the presenter's current default whenever a cell is painted.
				QMIntegration defaultIntegration = presenter.getDefaultIntegration();
				if ((defaultIntegration != null) && (defaultIntegration.equals(value)))
					label.setText(MessageFormat.format(GHMessages.QMPreferencesView_QMIntegrationLabel4Default, value));
				else
					label.setText(MessageFormat.format(GHMessages.QMPreferencesView_QMIntegrationLabel, value));
				return label;
			}
		});
		integrationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		integrationsList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!QMPreferencesView.this.internalSelectionChange) {
					QMIntegration selected = (QMIntegration) integrationsList.getSelectedValue();
					presenter.setSelectedIntegration(selected);
				} // else do nothing (the change is in response to a change from the presenter)

				// Runs for both user and presenter-driven selection changes, so the details area
				// always matches the list selection.
				replaceDetailsComponent();
			}
		});

		JScrollPane integrationsListScrollPane = new JScrollPane(integrationsList);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JPanel gridPanel = new JPanel(new GridLayout(3, 1));

		addIntegrationButton = new JButton(GHMessages.QMPreferencesView_add);

		addIntegrationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				QMIntegrationProvider provider = promptForProviderSelection();

				if (provider != null) {
					presenter.addNewIntegrationFrom(provider);
				}
			}
		});

		removeIntegrationButton = new JButton(GHMessages.QMPreferencesView_remove);
		removeIntegrationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// String.valueOf turns a null selection into the text "null" instead of throwing
				// while building the message.
				int returnCode = JOptionPane.showConfirmDialog(GeneralGUIUtils.getWindowForParent(QMPreferencesView.this),
						MessageFormat.format(GHMessages.QMPreferencesView_pleaseConfirm
								, String.valueOf(QMPreferencesView.this.presenter.getSelectedIntegration())),
								GHMessages.QMPreferencesView_confirmIntegrationRemoval, JOptionPane.OK_CANCEL_OPTION);
				// The dialog uses OK_CANCEL_OPTION, and OK_OPTION has the same value as
				// YES_OPTION, so this test matches the OK button.
				if (returnCode == JOptionPane.YES_OPTION)
					presenter.removeSelectedIntegration();
			}
		});

		setDefaultIntegrationButton = new JButton(GHMessages.QMPreferencesView_setDefault);
		setDefaultIntegrationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				QMPreferencesView.this.presenter.setSelectedIntegrationAsDefault();
			}
		});

		gridPanel.add(addIntegrationButton);
		gridPanel.add(removeIntegrationButton);
		gridPanel.add(setDefaultIntegrationButton);

		buttonPanel.add(gridPanel, BorderLayout.NORTH);

		integrationsListControl.add(integrationsListScrollPane, BorderLayout.CENTER);
		integrationsListControl.add(buttonPanel, BorderLayout.EAST);

		return integrationsListControl;
	}

	private QMIntegrationProvider promptForProviderSelection() {
		// Keyed by provider name: providers with the same name collapse to the last one put, and
		// the dialog's option order follows HashMap key order, not the presenter's list order.
		Map<String, QMIntegrationProvider> providersByName = new HashMap<String, QMIntegrationProvider>();
		Object selected = null;
		QMIntegrationProvider selection = null;

		List<QMIntegrationProvider> providers = presenter.getIntegrationProviders();
		for (QMIntegrationProvider testManagementIntegrationProvider : providers) {
			providersByName.put(testManagementIntegrationProvider.getName(), testManagementIntegrationProvider);
		}

		String[] options = providersByName.keySet().toArray(new String[providersByName.keySet().size()]);
		if (options.length == 0) {
			GeneralGUIUtils.showInfoWithTitle(GHMessages.QMPreferencesView_thereAreNoAvailableProviders,
					GHMessages.QMPreferencesView_qualityManagement, this);
		} else {
			int index = GeneralGUIUtils.showOptionDialog(GHMessages.QMPreferencesView_availableProvider,
					GHMessages.QMPreferencesView_selectProvider, JOptionPane.DEFAULT_OPTION, options, this);
			// A closed dialog returns a negative index, for example -1, so the range check turns
			// that into no selection.
			selected = index < options.length && index >=0 ? options[index] : null;
		}

		// Returns null when there are no providers, the dialog was dismissed, or the name has no
		// mapped provider.
		if ((selected != null) && (selected instanceof String)) {
			String selectedProviderName = (String) selected;
			QMIntegrationProvider selectedProvider = providersByName.get(selectedProviderName);
			if (selectedProvider != null)
				selection = selectedProvider;
		}

		return selection;
	}

	private Component createIntegrationDetailsControl() {
		QMIntegrationDetailsPresenter detailsPresenter = null;

		// Reads the selection from the presenter, not from the list, so the details always reflect
		// the presenter's state.
		QMIntegration selectedIntegration = presenter.getSelectedIntegration();
		if (selectedIntegration == null) {
			JLabel noPresenterLabel = new JLabel(GHMessages.QMPreferencesView_noIntegrationSelected);
			this.currentIntegrationDetailsComponent = noPresenterLabel;
			return noPresenterLabel;
		}

		QMIntegrationProvider provider = selectedIntegration.getProvider();
		// The integration's own provider builds both the details presenter and its Swing view, so
		// each provider type supplies its own editor.
		detailsPresenter = provider.createPresenterForIntegrationDetails(selectedIntegration);

		JPanel integrationDetailsControl = new JPanel(new BorderLayout());
		integrationDetailsControl.setBorder(BorderFactory.createTitledBorder(GHMessages.QMPreferencesView_testManagementIntegration));

		QMIntegrationDetailsView detailsView = provider.createSwingDetailsView(detailsPresenter);
		integrationDetailsControl.add(detailsView.getDetailsPanel());

		currentIntegrationDetailsComponent = integrationDetailsControl;
		return integrationDetailsControl;
	}

	private static double[][] getMasterTableLayoutSize() {
		// With 2 elements the row sizes are [PREFERRED, 5, PREFERRED, 5, FILL], five rows in all.
		// The last FILL row takes the spare height, so list and details keep their preferred
		// heights.
		int numberOfElements = 2;
		double[][] size = new double[2][];
		// 1 column
		size[0] = new double[] { TableLayout.FILL };
		// n rows
		size[1] = new double[2 * numberOfElements + 1];

		for (int i = 0; i < numberOfElements; i++) {
			// preferred size of element i in row 2i
			size[1][2 * i] = TableLayout.PREFERRED;
			// gap of 5px between elements in rows 2i+1
			size[1][2 * i + 1] = 5;
		}

		size[1][2 * numberOfElements] = TableLayout.FILL;

		return size;
	}

	private void configureDataBindings() {
		this.bindModelToTargetEnablement(addIntegrationButton, "addIntegrationControlEnabled"); //$NON-NLS-1$
		this.bindModelToTargetEnablement(removeIntegrationButton, "removeIntegrationControlEnabled"); //$NON-NLS-1$
		this.bindModelToTargetEnablement(setDefaultIntegrationButton, "setDefaultIntegrationControlEnabled"); //$NON-NLS-1$
	
		// Reacts only to the "selectedIntegration" property. This is the presenter-to-list half of
		// the two-way selection sync.
		this.presenter.addPropertyChangeListener("selectedIntegration", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				internalSelectionChange = true;
				// The flag is set around this call so the resulting list event does not call
				// setSelectedIntegration again. Passing true scrolls the list so the value is
				// visible.
				QMPreferencesView.this.integrationsList.setSelectedValue(presenter.getSelectedIntegration(), true);
				internalSelectionChange = false;
			}
		});
	}

	private void bindModelToTargetEnablement(Container control, String controlEnabledProperty) {
		// POLICY_NEVER from the control to the model and POLICY_UPDATE from the model to the
		// control, so enablement only follows the presenter property and is never written back.
		this.dbc.bindValue(SwingObservables.observeEnabled(control),
				BeansObservables.observeValue(this.realm, this.presenter, controlEnabledProperty),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
	}

	private void replaceDetailsComponent() {
		if (currentIntegrationDetailsComponent != null) {
			currentIntegrationDetailsComponent.setVisible(false);
			// The old component is removed before the new one is added at "0,2", so two components
			// never share the cell.
			remove(currentIntegrationDetailsComponent);
		}
		currentIntegrationDetailsComponent = createIntegrationDetailsControl();
		add(currentIntegrationDetailsComponent, "0,2");
		// revalidate makes TableLayout lay out the new child, and repaint clears what the old one
		// drew.
		revalidate();
		repaint();
	}
}
