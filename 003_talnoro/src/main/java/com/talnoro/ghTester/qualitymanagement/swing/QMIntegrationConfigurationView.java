package com.talnoro.ghTester.qualitymanagement.swing;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationConfigPresenter;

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

/**
 * Presents components for configuring the integration of a test into the QM
 * tool.
 *
 */
public class QMIntegrationConfigurationView extends JPanel {

	private final QMIntegrationConfigPresenter	presenter;
	private final DataBindingContext			dbc;
	private final Realm							realm;

	private final JCheckBox						integrationOverrideCheckBox	= new JCheckBox();
	
	private JComboBox integrationComboBox;
	private DefaultComboBoxModel integrationComboBoxModel;

	/**
	 * Creates the Swing presentation class for this
	 * {@link QMIntegrationConfigPresenter}.
	 * 
	 * @param presenter
	 */
	public QMIntegrationConfigurationView(final QMIntegrationConfigPresenter presenter) {
		super(new TableLayout(getMasterTableLayoutSize()));
		// A default Swing realm must exist before getRealm is called and the binding context is
		// created.
		SwingRealm.createDefault();
		this.realm = SwingObservables.getRealm();
		this.dbc = new DataBindingContext(realm);
		
		this.presenter = presenter;

		setBorder(new EmptyBorder(5, 5, 5, 5));

		// Column 0 holds the override label and check box, centred horizontally. Column 2 holds
		// the integration label, and column 4 holds the combo, which fills the remaining width.
		add(new JLabel(GHMessages.QMIntegrationConfigurationView_override), "0,0,c,f");
		add(integrationOverrideCheckBox, "0,2,c,f");

		add(new JLabel(GHMessages.QMIntegrationConfigurationView_integration), "2,2");
		add(createIntegrationComboBox(), "4,2");

		configureDataBindings();
	}

	private JComboBox createIntegrationComboBox() {
		// The combo model is a snapshot taken through toArray. Choices added to the presenter
		// later do not appear in the combo.
		this.integrationComboBoxModel = new DefaultComboBoxModel(presenter.getIntegrationChoices().toArray());
		this.integrationComboBox = new JComboBox(integrationComboBoxModel) {
			@Override
			public String getToolTipText(MouseEvent event) {
				// Returning null hides the tooltip. It is shown only while the integration is
				// inherited, and it names the source it came from.
				String toolTipText = null;
				if (!presenter.isIntegrationOverridden()) {
					toolTipText = MessageFormat.format(GHMessages.QMIntegrationConfigurationView_integrationChoice, presenter.getIntegrationSource());
				}
				return toolTipText;
			}
		};
		// Setting any tooltip text registers the combo with the tooltip manager, which then calls
		// the getToolTipText(MouseEvent) override above.
		this.integrationComboBox.setToolTipText(GHMessages.QMIntegrationConfigurationView_dynamic);
		this.integrationComboBox.setSelectedItem(presenter.getIntegration());
		
		return this.integrationComboBox;
	}

	private void configureDataBindings() {

		bindModelToTargetEnablement(this.integrationOverrideCheckBox, "integrationOverriddenControlEnabled");

		this.dbc.bindValue(SwingObservables.observeSelection(integrationOverrideCheckBox),
		        BeansObservables.observeValue(presenter, "integrationOverridden"), null, null);

		bindModelToTargetEnablement(this.integrationComboBox, "integrationChoicesControlEnabled");
		
		this.dbc.bindValue(SwingObservables.observeSelection(integrationComboBox), BeansObservables.observeValue(presenter, "integration"), null, null);
	}

	private static double[][] getMasterTableLayoutSize() {
		int numberOfElements = 2;
		double[][] size = new double[2][];

		size[0] = new double[] { TableLayout.PREFERRED, // columns
		        5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 };

		// With 2 elements this gives 5 rows: PREFERRED, 5, PREFERRED, 5, FILL. Components sit in
		// rows 0 and 2.
		size[1] = new double[(2 * numberOfElements) + 1]; // rows
		for (int i = 0; i < numberOfElements; i++) {
			size[1][(2 * i)] = TableLayout.PREFERRED;
			// Add 5 pix after each component row
			size[1][(2 * i) + 1] = 5;
		}
		// Make the bottom row FILL
		size[1][(2 * numberOfElements)] = TableLayout.FILL;

		return size;
	}

	/**
	 * Binds a control on the view with the presentation control enablement
	 * attribute for that view. The argument <code>controlEnabledProperty</code>
	 * must be one of the String attributes on the
	 * {@link QMIntegrationConfigPresenter} that represents a control.
	 * 
	 * @param control
	 *            must not be <code>null</code> (an NPE will be thrown)
	 * @param controlEnabledProperty
	 *            must represent an enablement control for the view
	 */
	private void bindModelToTargetEnablement(final Container control, final String controlEnabledProperty) {

		// POLICY_NEVER stops the control's enabled state from ever being written back to the
		// presenter. Only presenter changes to controlEnabledProperty update the control, so the
		// presenter must fire changes under exactly that property name.
		this.dbc.bindValue(SwingObservables.observeEnabled(control), 
				BeansObservables.observeValue(realm, presenter, controlEnabledProperty),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
	}

}
