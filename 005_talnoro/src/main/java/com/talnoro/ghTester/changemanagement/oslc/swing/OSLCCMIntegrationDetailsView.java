/*
 * Builds the Swing details panel for an OSLC integration: four label and text-field rows for name,
 * root services URI, username and password. Each field is bound in both directions to the matching
 * JavaBean property of the presenter through Eclipse data binding, so typing updates the
 * integration and presenter values show in the fields. The constructor runs in a fixed order. It
 * computes the table sizes, creates the Swing realm and binding context, and creates and places
 * the controls. Last, it binds them, because binding reads the control fields that the create
 * methods assign. The view is itself the panel returned to callers.
 */
package com.talnoro.ghTester.changemanagement.oslc.swing;

import com.talnoro.cm.oslc.nls.GHMessages;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMIntegrationPresenter;
import com.talnoro.ghTester.changemanagement.swing.CMIntegrationDetailsView;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.ufacekit.ui.swing.databinding.swing.SwingObservables;
import org.ufacekit.ui.swing.databinding.swing.SwingRealm;

/**
 * <p>
 * Represents the ad-hoc view for the details of an integration. This view
 * is bound to a {@link OSLCCMIntegrationPresenter} object.
 * </p>
 */
public class OSLCCMIntegrationDetailsView extends JPanel implements CMIntegrationDetailsView
{
	/*
	 * ===============
	 * Class Constants
	 * ===============
	 */
	private static final String NAME_LABEL = GHMessages.OSLCCMIntegrationDetailsView_name;
	/**
	 * Label texts are read from GHMessages when this class loads, which triggers the bundle
	 * loading there.
	 */
	private static final String ROOT_SERVICES_URI_LABEL = GHMessages.OSLCCMIntegrationDetailsView_rootServiceURI;
	private static final String USERNAME_LABEL = GHMessages.OSLCCMIntegrationDetailsView_username;
	private static final String PASSWORD_LABEL = GHMessages.OSLCCMIntegrationDetailsView_password;

	/*
	 * ===============
	 * Instance fields
	 * ===============
	 */
	private JTextField nameTextControl;
	private JTextField rootServicesURITextControl;
	private JTextField usernameTextControl;
	/**
	 * Declared as JTextField but assigned a JPasswordField, a subclass, so the same text
	 * observation works for all four fields.
	 */
	private JTextField passwordTextControl;

	/**
	 * Swing realm in which the binding context below runs its updates.
	 */
	private final Realm realm;
	/**
	 * Owns all four bindings created in configureDataBindings.
	 */
	private final DataBindingContext dbc;
	private final OSLCCMIntegrationPresenter presenter;

	/**
	 * <p>
	 * Initialises a new instance.
	 * </p>
	 *
	 * @param presenter
	 */
	public OSLCCMIntegrationDetailsView(final OSLCCMIntegrationPresenter presenter)
	{
		// The layout sizes come from a static method because nothing can use the instance before
		// the super call completes; the result is 3 columns by 9 rows.
		super(new TableLayout(OSLCCMIntegrationDetailsView.getMasterTableLayoutSize()));

		// The default Swing realm must exist before it is fetched on the next line and handed to
		// the binding context.
		SwingRealm.createDefault();
		this.realm = SwingObservables.getRealm();
		this.dbc = new DataBindingContext(this.realm);

		this.presenter = presenter;

		// Adds a 5-pixel empty margin on every side.
		setBorder(new EmptyBorder(5, 5, 5, 5));

		// Constraints are "column,row": labels go in column 0 and fields in column 2, on rows 0,
		// 2, 4 and 6. Column 1 and the odd rows are the 5-pixel gaps.
		add(new JLabel(NAME_LABEL), "0,0"); //$NON-NLS-1$
		add(createNameTextControl(), "2,0"); //$NON-NLS-1$
		add(new JLabel(ROOT_SERVICES_URI_LABEL), "0,2"); //$NON-NLS-1$
		add(createRootServicesURITextControl(), "2,2"); //$NON-NLS-1$
		add(new JLabel(USERNAME_LABEL), "0,4"); //$NON-NLS-1$
		add(createUsernameTextControl(), "2,4"); //$NON-NLS-1$
		add(new JLabel(PASSWORD_LABEL), "0,6"); //$NON-NLS-1$
		add(createPasswordTextControl(), "2,6"); //$NON-NLS-1$
		
		// Must follow the create calls; run earlier, the control fields would still be null when
		// the bindings read them.
		configureDataBindings();
	}
	
	private Component createNameTextControl()
	{
		this.nameTextControl = new JTextField();
		return this.nameTextControl;
	}
	
	private Component createRootServicesURITextControl()
	{
		this.rootServicesURITextControl = new JTextField();
		return this.rootServicesURITextControl;
	}
	
	private Component createUsernameTextControl()
	{
		this.usernameTextControl = new JTextField();
		return this.usernameTextControl;
	}
	
	private Component createPasswordTextControl()
	{
		this.passwordTextControl = new JPasswordField();
		return this.passwordTextControl;
	}
	
	/**
	 * Binds each control to a presenter property named by its constant, which must match a getter
	 * and setter pair on the presenter. POLICY_UPDATE in both directions copies field edits to the
	 * presenter and presenter values back to the field.
	 */
	private void configureDataBindings()
	{	
		// 24 observes text on every modification
		this.dbc.bindValue(
				SwingObservables.observeText(this.nameTextControl, 24),
				BeansObservables.observeValue(this.presenter, OSLCCMIntegrationPresenter.NAME),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
		
		// Edits pass through setRootServicesDocumentURI, which encodes the host, while the field
		// shows the decoded form from getRootServicesDocumentURI.
		this.dbc.bindValue(
				SwingObservables.observeText(this.rootServicesURITextControl, 24),
				BeansObservables.observeValue(this.presenter,
						OSLCCMIntegrationPresenter.ROOT_SERVICES_DOCUMENT_URI), 
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE), 
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
		
		this.dbc.bindValue(
				SwingObservables.observeText(this.usernameTextControl, 24),
				BeansObservables.observeValue(this.presenter, OSLCCMIntegrationPresenter.USERNAME),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
		
		// The password field's text is read as a plain String and stored through the presenter's
		// setPassword.
		this.dbc.bindValue(
				SwingObservables.observeText(this.passwordTextControl, 24),
				BeansObservables.observeValue(this.presenter, OSLCCMIntegrationPresenter.PASSWORD),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE),
				new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.changemanagement.swing.CMIntegrationDetailsView#getDetailsPanel()
	 */
	@Override
	public JPanel getDetailsPanel()
	{
		// The view extends JPanel, so it returns itself rather than a separate panel.
		return this;
	}
	
	/**
	 * Returns {columns, rows} sizes for TableLayout, built before the instance exists, hence
	 * static.
	 */
	private static double[][] getMasterTableLayoutSize()
	{
		final int numberOfElements = 4;
		final double[][] size = new double[2][];
		
		size[0] = new double[]{ TableLayout.PREFERRED, 5d, TableLayout.FILL, };
		// With 4 elements, 4 * 2 + 1 = 9 rows: one content row and one gap per element, plus a
		// final filler row.
		size[1] = new double[(numberOfElements * 2) + 1];
		for(int i=0; i<numberOfElements; i++)
		{
			// For i = 0..3 this sets rows 0, 2, 4 and 6 to preferred height and rows 1, 3, 5 and 7
			// to 5-pixel gaps.
			size[1][(i*2)+0] = TableLayout.PREFERRED;
			size[1][(i*2)+1] = 5d;
		}
		// Row 8 takes any extra height, so the four rows stay packed at the top of the panel.
		size[1][(numberOfElements*2)] = TableLayout.FILL;
		
		return size;
	}
}
