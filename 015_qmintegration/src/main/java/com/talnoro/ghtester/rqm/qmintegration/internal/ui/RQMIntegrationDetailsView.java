/*
 * Builds a Swing form that edits the connection settings of an RQM integration held by a
 * presenter: name, root services URL, project, and an authentication type with its own detail
 * fields. Each text control is bound in both directions to a named presenter property through
 * Eclipse data binding on the Swing realm. Picking a type in the combo box sets it on the
 * presenter and switches a card layout to that type's panel of fields. The constructor must build
 * the cards before the combo box and create every control before binding, since later steps read
 * fields that earlier steps fill.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal.ui;

import com.talnoro.ghTester.qualitymanagement.swing.QMIntegrationDetailsView;
import com.talnoro.ghtester.rqm.common.RQMConnection.AuthType;
import com.talnoro.ghtester.rqm.qmintegration.internal.RQMIntegrationPresenter;
import com.talnoro.ghtester.rqm.qmintegration.nls.GHMessages;
import com.talnoro.swing.filechooser.GenericFileFilter;
import com.talnoro.swing.ui.BrowseButtonActionListener;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * Acts as the view object and also as its own Swing panel; the presenter passed in is where all
 * edited values and the chosen auth type are stored.
 */
public class RQMIntegrationDetailsView extends JPanel implements QMIntegrationDetailsView {

    /**
     * Display texts for labels, the card panel border and the keystore file dialog, each read once
     * from GHMessages in the static block below when the class loads.
     */
    private static final String NAME_LABEL;
    private static final String URL_LABEL;
    private static final String USERNAME_LABEL;
    private static final String PASSWORD_LABEL;
    private static final String PROJECT_LABEL;
    private static final String KERBEROS_CONFIG_PATH_LABEL;
    private static final String AUTH_TYPE_LABEL;
    private static final String AUTH_TYPE_DETAILS_LABEL;
    private static final String SMART_CARD_ALIAS;
    private static final String SSL_KEYSTORE_PATH;
    private static final String SSL_KEYSTORE_PASSWORD;
    private static final String SELECT_CERTIFICATE_KEYSTORE_FILE;
    private static final String SELECT_CERTIFICATE_KEYSTORE_FILE_TITLE;
    private static final String BROWSE_BUTTON;

    static {
        NAME_LABEL = GHMessages.RQMIntegrationDetailsView_name;
        URL_LABEL = GHMessages.RQMIntegrationDetailsView_url;
        USERNAME_LABEL = GHMessages.RQMIntegrationDetailsView_username;
        PASSWORD_LABEL = GHMessages.RQMIntegrationDetailsView_password;
        PROJECT_LABEL = GHMessages.RQMIntegrationDetailsView_project;
        KERBEROS_CONFIG_PATH_LABEL = GHMessages.RQMIntegrationDetailsView_KerberosConfigPath;
        AUTH_TYPE_LABEL = GHMessages.RQMIntegrationDetailsView_AuthType;
        AUTH_TYPE_DETAILS_LABEL = GHMessages.RQMIntegrationDetailsView_AuthDetails;
        SMART_CARD_ALIAS = GHMessages.RQMIntegrationDetailsView_CertAlias;
        SSL_KEYSTORE_PATH = GHMessages.RQMIntegrationDetailsView_CertPath;
        SSL_KEYSTORE_PASSWORD = GHMessages.RQMIntegrationDetailsView_CertPassword;
        SELECT_CERTIFICATE_KEYSTORE_FILE = GHMessages.RQMIntegrationDetailsView_CertSource;
        SELECT_CERTIFICATE_KEYSTORE_FILE_TITLE = GHMessages.RQMIntegrationDetailsView_CertSource_DialogTitle;
        BROWSE_BUTTON = GHMessages.RQMIntegrationDetailsView_BrowseCertSource;
    }


    /**
     * The realm all bindings run on, and the context that owns every binding made in
     * configureDataBindings.
     */
    private final Realm realm;
    private final DataBindingContext dbc;
    private final RQMIntegrationPresenter presenter;
    /**
     * Holds one card per AuthType, keyed by the type's toString(); authDetailsLayout picks which
     * card is visible.
     */
    private final JPanel authDetailsPanel;
    private final CardLayout authDetailsLayout;

    /**
     * Filled by the create methods during construction and read later by configureDataBindings and
     * the browse button listener, so these are not final.
     */
    private JComboBox<AuthType> authTypeCB;
    private JTextField smartcardAlias;
    private JTextField sslKeystorePathControl;
    private JPasswordField sslPasswordControl;
    private JTextField nameTextControl;
    private JLabel usernameLabel;
    private JTextField urlTextControl;
    private JTextField usernameTextControl;
    private JTextField passwordTextControl;
    private JLabel passwordLabel;
    private JTextField projectTextControl;
    private JTextField kerberosConfigPathTextControl;
    private JLabel kerberosConfigPathLabel;

    public RQMIntegrationDetailsView(RQMIntegrationPresenter presenter) {
        // The grid is built by a static method because it must exist before super runs: labels go
        // in column 0, fields in columns 2 to 4, content on even rows and 5-pixel gaps on odd
        // rows.
        super(new TableLayout(getMasterTableLayoutSize()));
        // A default Swing realm has to exist before getRealm is called; the binding context and
        // every observable below use that realm.
        SwingRealm.createDefault();
        this.realm = SwingObservables.getRealm();
        this.dbc = new DataBindingContext(realm);
        this.presenter = presenter;
        setBorder(new EmptyBorder(5, 5, 5, 5));

        authDetailsLayout = new CardLayout();
        authDetailsPanel = new JPanel(authDetailsLayout);
        authDetailsPanel.setBorder(BorderFactory.createTitledBorder(AUTH_TYPE_DETAILS_LABEL));

        // The details panel sits in row 8 and spans columns 0 to 4, so it is as wide as the text
        // fields above it. Row 8 is preferred height, and the last row (FILL) takes any spare
        // height.
        add(authDetailsPanel, "0,8,4,8");
        
        // Card names are AuthType.toString(), the same key showAuthenticationDetailsCard passes to
        // show. The cards are built before the combo because its initial setSelectedItem can fire
        // the listener, which needs the layout and cards. Until a selection event arrives,
        // CardLayout shows the first card added, BASIC.
        authDetailsPanel.add(createBasicPanel(), AuthType.BASIC.toString());
        authDetailsPanel.add(createKerberosPanel(), AuthType.KERBEROS.toString());
        authDetailsPanel.add(createSmartcardPanel(), AuthType.SMARTCARD.toString());
        authDetailsPanel.add(createSSLCertPanel(), AuthType.SSLCERT.toString());

        // Each field spans "2,r,4,r", the preferred column plus the filling one, so fields stretch
        // with the panel; the combo at "2,6" takes only the preferred column.
        add(new JLabel(NAME_LABEL), "0,0");
        add(createNameTextControl(), "2,0,4,0");
        add(new JLabel(URL_LABEL), "0,2");
        add(createRootServicesURITextControl(), "2,2,4,2");
        add(new JLabel(PROJECT_LABEL), "0,4");
        add(createProjectTextControl(), "2,4,4,4");
        add(new JLabel(AUTH_TYPE_LABEL), "0,6");
        add(createAuthenticationTypeCB(), "2,6");
        
        // Must run after every control exists; binding earlier would pass null components to
        // observeText.
        configureDataBindings();
    }

    private Component createAuthenticationTypeCB() {
        // The model is filled before the listener is attached, so adding the values (the first of
        // which becomes selected) triggers none of the listener's work.
        DefaultComboBoxModel<AuthType> model = new DefaultComboBoxModel<AuthType>();
        authTypeCB = new JComboBox<AuthType>(model);
        for (AuthType type : AuthType.values()) {
            model.addElement(type);
        }
        authTypeCB.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events act. The DESELECTED event for the old item that comes with
                // each change is ignored, so setAuthType runs once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    AuthType type = (AuthType) e.getItem();
                    presenter.setAuthType(type);
                    showAuthenticationDetailsCard(type);
                }
            }
        });
        // If the presenter's type already equals the current selection, no event fires and the
        // visible card stays the first one added. If it differs, the listener runs, writing the
        // same type back to the presenter and showing its card.
        authTypeCB.setSelectedItem(presenter.getAuthType());
        return authTypeCB;
    }

    private void showAuthenticationDetailsCard(AuthType type) {
        // A null type falls back to the BASIC card.
        if (type == null) {
            type = AuthType.BASIC;
        }
        authDetailsLayout.show(authDetailsPanel, type.toString());
        // Re-lays out the detail panel so the newly shown card is sized.
        authDetailsPanel.validate();
    }

    private Component createBasicPanel() {
        // Detail cards share this grid: 5-pixel margins, a preferred-width label column 1 and a
        // filling field column 3; controls sit on rows 1 and 3.
        JPanel panel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, // Columns.
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        panel.add(createUsernameLabel(), "1,1");
        panel.add(createUsernameTextControl(), "3,1");
        panel.add(createPasswordLabel(), "1,3");
        panel.add(createPasswordTextControl(), "3,3");
        return panel;
    }
    
    private Component createKerberosPanel() {    
        JPanel panel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, // Columns.
                { 5, TableLayout.PREFERRED } }));

        panel.add(createKerberosConfigPathLabel(), "1,1");
        panel.add(createKerberosConfigPathTextControl(), "3,1");
        return panel;
    }
    
    private Component createSmartcardPanel() {    
        JPanel panel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, // Columns.
                { 5, TableLayout.PREFERRED } }));

        panel.add(new JLabel(SMART_CARD_ALIAS), "1,1");
        panel.add(createSmartCardAliasControl(), "3,1");
        return panel;
    }
    
    private Component createSSLCertPanel() {    
        // Adds a preferred column 5 for the browse button; the password field spans "3,3,5,3" so
        // its right edge lines up with the button.
        JPanel panel = new JPanel(new TableLayout(new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5 }, // Columns.
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        panel.add(new JLabel(SSL_KEYSTORE_PATH), "1,1");
        panel.add(createSSLKeystorePathControl(), "3,1");
        // The path control on the line above must be created first, because createBrowseButton
        // hands the sslKeystorePathControl field to its listener; in the other order it would get
        // null.
        panel.add(createBrowseButton(), "5,1");

        panel.add(new JLabel(SSL_KEYSTORE_PASSWORD), "1,3");
        panel.add(createSSLKeystorePasswordControl(), "3,3,5,3");

        return panel;
    }

    private Component createBrowseButton() {
        JButton browse = new JButton(BROWSE_BUTTON);
        // The listener receives the path field to fill, the dialog texts, and filters for .p12 and
        // .jks keystore files.
        browse.addActionListener(new BrowseButtonActionListener(sslKeystorePathControl, SELECT_CERTIFICATE_KEYSTORE_FILE,
                SELECT_CERTIFICATE_KEYSTORE_FILE_TITLE,
                Arrays.asList(new GenericFileFilter(".p12", "p12"), new GenericFileFilter(".jks", "jks"))));
        return browse;
    }

    private Component createSmartCardAliasControl() {
        smartcardAlias = new JTextField();
        return smartcardAlias;
    }

    private Component createSSLKeystorePathControl() {
        sslKeystorePathControl = new JTextField();
        return sslKeystorePathControl;
    }

    private Component createSSLKeystorePasswordControl() {
        sslPasswordControl = new JPasswordField();
        return sslPasswordControl;
    }

    private Component createNameTextControl() {
        nameTextControl = new JTextField();
        return nameTextControl;
    }

    private Component createUsernameLabel() {
        usernameLabel = new JLabel(USERNAME_LABEL);
        return usernameLabel;
    }

    private Component createRootServicesURITextControl() {
        urlTextControl = new JTextField();
        return urlTextControl;
    }

    private Component createUsernameTextControl() {
        usernameTextControl = new JTextField();
        return usernameTextControl;
    }

    private Component createPasswordTextControl() {
        // The field is typed JTextField but holds a JPasswordField, so the password is masked on
        // screen yet bound through observeText like the other fields.
        passwordTextControl = new JPasswordField();
        return passwordTextControl;
    }

    private Component createPasswordLabel() {
        passwordLabel = new JLabel(PASSWORD_LABEL);
        return passwordLabel;
    }

    private Component createProjectTextControl() {
        projectTextControl = new JTextField();
        return projectTextControl;
    }

    private Component createKerberosConfigPathLabel() {
        kerberosConfigPathLabel = new JLabel(KERBEROS_CONFIG_PATH_LABEL);
        return kerberosConfigPathLabel;
    }
    
    private Component createKerberosConfigPathTextControl() {
        kerberosConfigPathTextControl = new JTextField();
        return kerberosConfigPathTextControl;
    }
    
    /**
     * Each call binds one control's text to a presenter bean property named by the string. The
     * name must match a getter/setter pair on the presenter, because BeansObservables looks it up
     * by reflection. POLICY_UPDATE both ways copies each edit to the presenter at once and copies
     * back property changes the presenter announces. bindValue also fills each field from the
     * presenter when the binding is created.
     */
    private void configureDataBindings() {

        // 24 is the modify event type for text observation
        dbc.bindValue(SwingObservables.observeText(nameTextControl, 24),
                BeansObservables.observeValue(presenter, "name"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(urlTextControl, 24),
                BeansObservables.observeValue(presenter, "rootServicesDocumentURI"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(usernameTextControl, 24),
                BeansObservables.observeValue(presenter, "username"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(passwordTextControl, 24),
                BeansObservables.observeValue(presenter, "password"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(projectTextControl, 24),
                BeansObservables.observeValue(presenter, "project"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(kerberosConfigPathTextControl, 24),
                BeansObservables.observeValue(presenter, "kerberosConfigPath"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(smartcardAlias, 24), 
                BeansObservables.observeValue(presenter, "smartCardAlias"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        dbc.bindValue(SwingObservables.observeText(sslKeystorePathControl, 24), 
                BeansObservables.observeValue(presenter, "sslKeystorePath"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
        // sslPasswordControl is a JPasswordField observed through the same text observable as the
        // plain fields.
        dbc.bindValue(SwingObservables.observeText(sslPasswordControl, 24), 
                BeansObservables.observeValue(presenter, "sslKeystorePassword"), new UpdateValueStrategy(
                        UpdateValueStrategy.POLICY_UPDATE), new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE));
    }

    /**
     * Returns this panel itself, since the view is its own details panel.
     */
    @Override
    public JPanel getDetailsPanel() {
        return this;
    }

    /**
     * Five columns and eleven rows. Rows 0, 2, 4, 6 and 8 hold name, URL, project, auth type and
     * the detail cards; odd rows are 5-pixel gaps. Row 10 is FILL and absorbs spare height, so the
     * rows above keep their preferred heights.
     */
    private static double[][] getMasterTableLayoutSize() {
        return new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns.
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } }; // Rows.
       
    }
}
