/*
 * Panel for choosing whether a resource overrides its change-management integration, and which
 * integration it uses. All state lives in the presenter. A checkbox and a combo box are bound two
 * ways to its integrationOverridden and integration properties through Eclipse data binding in the
 * Swing realm. Each control's enabled state follows a presenter property one way only. The combo's
 * tooltip is computed on hover and, when there is no override, names where the inherited
 * integration comes from.
 */
package com.talnoro.ghTester.changemanagement.swing;

import com.talnoro.ghTester.changemanagement.CMIntegrationConfigPresenter;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.ufacekit.ui.swing.databinding.swing.SwingObservables;
import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

public class CMIntegrationConfigurationView extends JPanel {

	private final CMIntegrationConfigPresenter presenter;
	private final DataBindingContext dbc;
	private final Realm realm;

	private final JCheckBox integrationOverrideCheckBox = new JCheckBox();
	private JComboBox integrationComboBox;
	private DefaultComboBoxModel integrationComboBoxModel;

	public CMIntegrationConfigurationView(final CMIntegrationConfigPresenter presenter) {
		super(new TableLayout(getMasterTableLayoutSize()));

		// Makes sure a default Swing realm exists before it is fetched for the binding context.
		SwingRealm.createDefault();
		this.realm = SwingObservables.getRealm();
		this.dbc = new DataBindingContext(realm);

		this.presenter = presenter;

		setBorder(new EmptyBorder(5, 5, 5, 5));
		// The constraint means column 0, row 0, centered horizontally and filling vertically.
		add(new JLabel(GHMessages.CMIntegrationConfigurationView_overRide), "0,0,c,f"); //$NON-NLS-1$
		add(integrationOverrideCheckBox, "0,2,c,f");  //$NON-NLS-1$
		add(new JLabel(GHMessages.CMIntegrationConfigurationView_integration), "2,2"); //$NON-NLS-1$
		add(createIntegrationComboBox(), "4,2");  //$NON-NLS-1$

		// Runs last because the bindings refer to both controls, which are created by the add
		// calls above.
		configureDataBindings();
	}

	private JComboBox createIntegrationComboBox() {
		// The choices are copied into the model once, so later changes to the presenter's list do
		// not appear in the combo.
		this.integrationComboBoxModel = new DefaultComboBoxModel(presenter.getIntegrationChoices().toArray());

		this.integrationComboBox = new JComboBox(integrationComboBoxModel) {

			@Override
			public String getToolTipText(final MouseEvent event) {
				String toolTipText = null;

				// While overridden there is no tooltip; otherwise the message names the source of
				// the inherited integration.
				if (!presenter.isIntegrationOverridden()) {
					toolTipText = MessageFormat.format(GHMessages.CMIntegrationConfigurationView_integrationChoice, 
							presenter.getIntegrationSource());
				}

				return toolTipText;
			}

		};
		// Registers the combo with the tooltip manager; the text actually shown comes from the
		// getToolTipText override above.
		integrationComboBox.setToolTipText(GHMessages.CMIntegrationConfigurationView_dynamic); 
		
		// Initial selection set before the bindings exist; after configureDataBindings the binding
		// keeps it in sync.
		integrationComboBox.setSelectedItem(presenter.getIntegration());

		return integrationComboBox;

	}

	private void configureDataBindings() {
		bindModelToTargetEnablement(integrationOverrideCheckBox, "integrationOverriddenControlEnabled"); //$NON-NLS-1$
		// Null strategies mean the default two-way updates between the checkbox selection and the
		// presenter property.
		dbc.bindValue(SwingObservables.observeSelection(integrationOverrideCheckBox), BeansObservables.observeValue(
				presenter, "integrationOverridden"), null, null); //$NON-NLS-1$

		bindModelToTargetEnablement(integrationComboBox, "integrationChoicesControlEnabled"); //$NON-NLS-1$
		dbc.bindValue(SwingObservables.observeSelection(integrationComboBox), BeansObservables.observeValue(
				presenter, "integration"), null, null); //$NON-NLS-1$
	}

	private static double[][] getMasterTableLayoutSize() {
		// Rows alternate a preferred-height element with a 5px gap and end in a filling row; for 2
		// elements that is {PREFERRED,5,PREFERRED,5,FILL}.
		final int numberOfElements = 2;

		final double[][] size = new double[2][];

		// Columns are checkbox, gap, label, gap, the combo filling the width, and a trailing 5px
		// margin.
		size[0] = new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 };

		size[1] = new double[2 * numberOfElements + 1];
		for (int i = 0; i < numberOfElements; i++) {
			size[1][2 * i] = TableLayout.PREFERRED;
			size[1][2 * i + 1] = 5;
		}
		size[1][2 * numberOfElements] = TableLayout.FILL;

		return size;
	}

	private void bindModelToTargetEnablement(final Container control, final String controlEnabledProperty) {
		// Target-to-model never updates and model-to-target always does, so only the presenter
		// decides enablement and the view cannot write it back.
		dbc
				.bindValue(SwingObservables.observeEnabled(control), 
						BeansObservables.observeValue(realm, presenter, controlEnabledProperty),
						new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER),
						new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
	}
}
