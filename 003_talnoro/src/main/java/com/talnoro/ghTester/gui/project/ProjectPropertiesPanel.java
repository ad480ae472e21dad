/*
 * Builds a Swing panel that shows and edits a project's properties as tabs in a JTabbedPane, under
 * a banner whose title and subtitle follow the selected tab. The constructor adds the tabs in a
 * fixed order: general project fields, server settings, date formats, permission settings, the
 * permission summary (only for PermissibleResource projects), then quality management, change
 * management and result publishers. The server-settings tab and the last three are skipped when
 * the product was started from a container. A caller reads edited values back through the getters,
 * and applyChanges writes the server, permission, quality/change management and publisher settings
 * into the project definition. Fields backing optional tabs stay null when their tab is not built,
 * so every method that uses them checks for null first.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.gui.workspace.DialogLogonParameterFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.permission.TesterPermissibleResourceWalker;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.ProjectCertificateAuthority;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.changemanagement.CMPreferencesPresenter;
import com.talnoro.ghTester.changemanagement.swing.CMPreferencesView;
import com.talnoro.ghTester.qualitymanagement.QMPreferencesPresenter;
import com.talnoro.ghTester.qualitymanagement.swing.QMPreferencesView;
import com.talnoro.ghTester.regression.AggregateEnvironmentTagDataStore;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.licence.Product;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.api.PermissibleResource;
import com.talnoro.permission.ldap.LdapPermissions;
import com.talnoro.permission.ui.PermissionSummaryPanel;
import com.talnoro.permission.ui.SecurityMetadataFactoryProvider;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;
import com.talnoro.utils.datetime.ValidDateFormatEditor;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Implements GuideAccessibleContainer so interactive guides can locate individual tabs by key
 * through registerGuideAccessibles.
 */
public class ProjectPropertiesPanel extends JPanel implements GuideAccessibleContainer {

    /**
     * Tab titles double as lookup keys: the banner update, setSettingVisible and guide
     * registration all find a tab by exact title match, so these strings must stay distinct from
     * each other.
     */
    private static final String PROJECT_TITLE = GHMessages.ProjectPropertiesPanel_project;
    private static final String PROJECT_SUB_TITLE = GHMessages.ProjectPropertiesPanel_editTheProjectProerties;
    /**
     * Public, because setSettingVisible selects a tab only by an exact title match, so a caller
     * has to pass the same string.
     */
    public static final String PROJECT_SERVER_SETTINGS_TITLE = GHMessages.ProjectPropertiesPanel_serverSetting;
    public static final String PROJECT_SERVER_SETTINGS_SUB_TITLE = GHMessages.ProjectPropertiesPanel_configureTheServer;
    public static final String FOLDER_RESTRICTIONS_TITLE = GHMessages.ProjectPropertiesPanel_folderRestriction;
    private static final String FOLDER_RESTRICTIONS_SUB_TITLE = GHMessages.ProjectPropertiesPanel_setRestriction;
    private static final String DEFAULT_FOLDERS_TITLE = GHMessages.ProjectPropertiesPanel_deafultFolder;
    private static final String DEFAULT_FOLDERS_SUB_TITLE = GHMessages.ProjectPropertiesPanel_nameTheFolder;
    private static final String DATE_FORMATS_TITLE = GHMessages.ProjectPropertiesPanel_detaFormat;
    private static final String DATE_FORMATS_SUB_TITLE = GHMessages.ProjectPropertiesPanel_setTheDataTime;
    private static final String QUALITY_MANAGEMENT_TITLE = GHMessages.ProjectPropertiesPanel_qualityManagement;
    private static final String QUALITY_MANAGEMENT_SUB_TITLE = GHMessages.ProjectPropertiesPanel_manageQuality;
    /**
     * Classpath resource path of the banner icon, loaded through GeneralGUIUtils.getIcon in the
     * constructor.
     */
    private static final String PROJECT_URL = "com/talnoro/ghTester/images/RIT_16.png";
    private static final String DATE_FORMAT_HTML_TEXT = GHMessages.ProjectPropertiesPanel_dateFormatHtmlTxt;
    private JTextField m_location;
    private JTextField m_name;
    private JTextField m_owner;
    private JTextArea m_comments;
    /**
     * Created at field initialisation and filled with every ProjectCertificateAuthority value, so
     * it already holds its items when X_getProjectPanel selects the project's value and before the
     * renderer is set at the end of the constructor.
     */
    final private JComboBox<ProjectCertificateAuthority> m_jcbCertificateAuthority = new JComboBox<ProjectCertificateAuthority>(ProjectCertificateAuthority.values());
    private JComboBox<String> m_jcbDateFormat;
    private JComboBox<String> m_jcbTimeFormat;
    private JComboBox<String> m_jcbDateTimeFormat;
    private JComboBox<String> m_jcbSmallDateFormat;
    private JComboBox<String> m_jcbSmallTimeFormat;
    private JComboBox<String> m_jcbSmallDateTimeFormat;
    /**
     * Only the icon is set when the banner is built; its title and subtitle come from
     * X_updateBannerPanelBasedOnTabSelection.
     */
    private final BannerPanel m_bannerPanel;
    private final JTabbedPane m_jtpMainTabbedPane;
    /**
     * The project whose definition supplies the initial values of every tab and receives the
     * changes in applyChanges.
     */
    private final Project m_project;
    /**
     * Tag-aware field, resolved against an AggregateEnvironmentTagDataStore for this project.
     */
    private ScrollingTagAwareTextField m_docPrefix;
    /**
     * Stays null if X_getProjectPanel does not build the rule cache row, which is why
     * getRuleCacheFileURI checks it.
     */
    private ScrollingTagAwareTextField m_ruleCacheUri;
    /**
     * Null until X_addPermissionsSettingsTab runs; applyChanges and the permission getters and
     * setters test for that.
     */
    private PermissionsSettingsPanel m_permissionsSettingsPanel;
    /**
     * Remains null when the project is not a PermissibleResource, because the summary tab is then
     * never created.
     */
    private PermissionSummaryPanel m_permissionSummaryPanel;
    /**
     * The quality management, change management and result publisher members stay null when the
     * product started from a container, and applyChanges then skips them.
     */
    private QMPreferencesPresenter m_qmPreferencesPresenter;
    private CMPreferencesPresenter m_cmPreferencesPresenter;
    private ResultPublishersPanel m_resultPublishersPanel;
    /**
     * Always built, even when its tab is hidden, so getServerSettings, getCachedCredentials,
     * getDomain and isUpdateDatabaseOnItemUpdate work in every launch mode.
     */
    private final ServerSettingsComponent m_serverSettingsComponent;

    public ProjectPropertiesPanel(final Project project) {
        // BorderLayout puts the banner in the north and the tabbed pane in the centre; both are
        // added only after every tab exists.
        super(new BorderLayout());
        m_project = project;

        final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
        builder.icon(GeneralGUIUtils.getIcon(PROJECT_URL));
        // The banner is created before the change listener is attached, because the listener may
        // fire as soon as the first tab is added and it writes to the banner.
        m_bannerPanel = builder.build();

        m_jtpMainTabbedPane = new JTabbedPane();
        // Swing selects index 0 when the first tab goes into an empty pane, so this listener can
        // run during construction as well as on user clicks.
        m_jtpMainTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                X_updateBannerPanelBasedOnTabSelection();
            }
        });

        // general settings
        String location = GHMessages.ProjectPropertiesPanel_noRepository;
        // If the root location cannot be turned into a file, any exception is swallowed and the
        // field shows the no-repository message instead.
        try {
            location = FileUtilities.asFile( project.getRoot().getLocationURI() ).toString();
        } catch (final Exception ex) {}

        // Added first, so the general tab is the one initially selected. The domain and server URL
        // are passed in, but X_getProjectPanel builds no field for either.
        m_jtpMainTabbedPane.addTab(PROJECT_TITLE,
            X_getProjectPanel(location, project.getProjectDefinition().getName(), project.getProjectDefinition().getDomain(),
                project.getProjectDefinition().getOwner(), project.getProjectDefinition().getExternalDocumentationPrefix(), project.getProjectDefinition()
                    .getGHServerURL(), project.getProjectDefinition().getRulesCacheFileURI(), project.getProjectDefinition().getCerificateAuthority(),
                    project.getProjectDefinition().getComments()));

        // Built from a ServerSettings made from the project definition, and seeded with the
        // definition's update-results-on-item-update flag.
        m_serverSettingsComponent = new ServerSettingsComponent(new ServerSettings(m_project.getProjectDefinition()), m_project, false, project.getProjectDefinition().isUpdateResultsDatabaseOnItemUpdate());

        //Do not show the server settings panel if the workspace has been launched from Container
        if (!Product.getProduct().startedFromContainer()) {
            m_jtpMainTabbedPane.addTab(PROJECT_SERVER_SETTINGS_TITLE, m_serverSettingsComponent);
        }

        // The date format combos are seeded from the definition's DateTimeFormatterSettings.
        m_jtpMainTabbedPane.addTab(DATE_FORMATS_TITLE, X_getDateFormats(project.getProjectDefinition().getDateTimeFormatterSettings()));

        // The permission settings tab goes before the permission summary tab; each may disable
        // itself according to the current project logon.
        X_addPermissionsSettingsTab(project);
        X_addPermissionsConfigurationTab(project);
        
        //Do not show the settings panel if the workspace has been launched from Container
        if (!Product.getProduct().startedFromContainer()) {
            X_addQualityManagementIntegrationTab(project);
            X_addChangeManagementIntegrationTab(project);

            X_addResultPublishersTab(project);

        }

        // Banner and tabs are added only after all tabs exist, so the layout receives the complete
        // tab set at once.
        add(m_bannerPanel, BorderLayout.NORTH);
        add(m_jtpMainTabbedPane, BorderLayout.CENTER);
        // An explicit call sets the banner from whatever tab is selected now, independent of
        // whether a change event reached the listener.
        X_updateBannerPanelBasedOnTabSelection();

        // The renderer only changes how items are displayed, so setting it after the selection has
        // been made does not affect the selected value.
        X_setCertificateAuthorityRenderer();
    }

    /**
     * The presenter wraps the project's quality management model and the view is built on it;
     * applyChanges later asks this presenter to commit its edits.
     */
    private void X_addQualityManagementIntegrationTab(final Project project) {
        m_qmPreferencesPresenter = new QMPreferencesPresenter(project.getProjectDefinition().getQualityManagementModel());
        final QMPreferencesView view = new QMPreferencesView(m_qmPreferencesPresenter);
        view.setBorder(GeneralGUIUtils.emptyBorder());
        m_jtpMainTabbedPane.addTab(QUALITY_MANAGEMENT_TITLE, view);
    }

    /** The project's change management integrations, on the tab that raising a defect opens when there are none. */
    private void X_addChangeManagementIntegrationTab(final Project project) {
        // Kept in a field so applyChanges can commit the presenter's edits to the change
        // management model.
        m_cmPreferencesPresenter = new CMPreferencesPresenter(project.getProjectDefinition().getChangeManagementModel());
        final CMPreferencesView view = new CMPreferencesView(m_cmPreferencesPresenter);
        view.setBorder(GeneralGUIUtils.emptyBorder());
        m_jtpMainTabbedPane.addTab(GHMessages.ChangeManagementAction_changeManagement, view);
    }

    /**
     * Shows each authority by getBaseName instead of its toString; a null value is passed through
     * as null, which gives an empty cell.
     */
    private void X_setCertificateAuthorityRenderer() {
        m_jcbCertificateAuthority.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value == null ? null : ((ProjectCertificateAuthority) value).getBaseName(), index, isSelected, cellHasFocus);
            }
        });
    }

    /**
     * Supplies security metadata lazily. If CurrentUser has no factory yet, it runs a logon dialog
     * first, then returns whatever CurrentUser holds, which is still null if the logon failed or
     * was cancelled.
     */
    private SecurityMetadataFactoryProvider X_getSecurityMetadataFactoryProvider(final Project project) {

        return new SecurityMetadataFactoryProvider() {
            @Override
            public LdapPermissions getSecurityMetadataFactory(final JComponent parent) {
                if (CurrentUser.getInstance().getSecurityMetadataFactory() == null) {
                    X_doLogon(parent);
                }

                return CurrentUser.getInstance().getSecurityMetadataFactory();
            }

            private void X_doLogon(final JComponent parent) {
                // The logon dialog is parented to the window containing the component that asked
                // for the metadata.
                final DialogLogonParameterFactory lpf = new DialogLogonParameterFactory(GeneralGUIUtils.getWindowForParent(parent), GHMessages.ProjectPropertiesPanel_youAreNotCurrently, false);

                try {
                    // On success the permissions and connection are stored in the CurrentUser
                    // singleton, so later calls find a factory and skip the dialog.
                    final ProjectLogon pl = ProjectLogon.performLogon(project.getProjectDefinition(), project.getProjectDefinition().getPermissionsSettings(), lpf, m_project);
                    CurrentUser.getInstance().setConnectionDetails(pl.getPermissions(), pl.getConnection());
                } catch (final ProjectLogon.ProjectLogonException e) {
                    // A failed logon is only logged at FINEST; the caller simply gets a null
                    // factory back.
                    Logger.getLogger(getClass().getName()).log(Level.FINEST, GHMessages.ProjectPropertiesPanel_couldNotLogon, e);
                } catch (final OperationCanceledException e) {
                    // nothing to do
                }
            }
        };
    }

    /**
     * Only PermissibleResource projects get this tab; the summary covers just this one project,
     * passed as a singleton set together with a walker over it.
     */
    private void X_addPermissionsConfigurationTab(final Project project) {
        if (project instanceof PermissibleResource) {
            m_permissionSummaryPanel = new PermissionSummaryPanel(new TesterPermissibleResourceWalker(project), Collections.<PermissibleResource>singleton(project), X_getSecurityMetadataFactoryProvider(project));
            m_permissionSummaryPanel.setBorder(GeneralGUIUtils.emptyBorder());
            m_jtpMainTabbedPane.addTab(GHMessages.ProjectPropertiesPanel_permission1, m_permissionSummaryPanel);

            // The tab is disabled when the project is not under access control or the user is not
            // an admin. The tooltip gives the not-permissioned reason first; for example, a
            // permissioned project opened by a non-admin gets the admin-only message.
            final boolean notPermissioned = !project.getProjectLogon().isPermissioned();
            final boolean notAdmin = !project.getProjectLogon().isAdminLogon();
            if (notPermissioned || notAdmin) {
                // The tab is found by title with indexOfTab, which returns the first tab whose
                // title equals this message.
                final int index = m_jtpMainTabbedPane.indexOfTab(GHMessages.ProjectPropertiesPanel_permission2);
                m_jtpMainTabbedPane.setEnabledAt(index, false);

                String text = null;
                if (notPermissioned) {
                    text = GHMessages.ProjectPropertiesPanel_thisProjectIsNotUnderAccessControl;
                } else if (notAdmin) {
                    text = GHMessages.ProjectPropertiesPanel_onlyTheAdmin;
                }
                m_jtpMainTabbedPane.setToolTipTextAt(index, text);
            }
        }
    }

    /**
     * Always added. When the definition has no settings stored, a new PermissionsSettings given
     * restoreState(null) is shown instead, so the panel never receives null here.
     */
    private void X_addPermissionsSettingsTab(final Project project) {
        m_permissionsSettingsPanel = new PermissionsSettingsPanel(project);
        m_permissionsSettingsPanel.setBorder(GeneralGUIUtils.emptyBorder());

        PermissionsSettings value = m_project.getProjectDefinition().getPermissionsSettings();
        if (value == null) {
            value = new PermissionsSettings();
            value.restoreState(null);
        }

        m_permissionsSettingsPanel.setValue(value);
        m_jtpMainTabbedPane.addTab(GHMessages.ProjectPropertiesPanel_permissionSetting1, m_permissionsSettingsPanel);

        // Disabled only for a permissioned project opened by a non-admin; unlike the summary tab,
        // an unpermissioned project leaves this tab enabled.
        final boolean permissioned = project.getProjectLogon().isPermissioned();
        final boolean admin = project.getProjectLogon().isAdminLogon();
        if (permissioned && !admin) {
            final int index = m_jtpMainTabbedPane.indexOfTab(GHMessages.ProjectPropertiesPanel_permissionSetting2);
            m_jtpMainTabbedPane.setToolTipTextAt(index, GHMessages.ProjectPropertiesPanel_onlyAdminUser);
            m_jtpMainTabbedPane.setEnabledAt(index, false);
        }
    }

    /**
     * Publishers are loaded after the tab is added; applyChanges reads them back with getValue.
     */
    private void X_addResultPublishersTab(final Project project) {
        m_resultPublishersPanel = new ResultPublishersPanel(m_project);
        m_resultPublishersPanel.setBorder(GeneralGUIUtils.emptyBorder());
        m_jtpMainTabbedPane.addTab(GHMessages.ProjectPropertiesPanel_resultPublisher, m_resultPublishersPanel);
        m_resultPublishersPanel.setPublishers(project.getProjectDefinition().getResultPublishers());
    }

    /**
     * The server settings are always written, even when their tab is hidden. Each optional part is
     * written only if its tab was built. The name, owner, comments, certificate authority,
     * documentation prefix, rule cache URI and date formats are not written here; callers read
     * them through the getters.
     */
    public void applyChanges() {
        m_project.getProjectDefinition().setServerSettings(m_serverSettingsComponent.getServerSettings());

        if (m_permissionsSettingsPanel != null) {
            m_project.getProjectDefinition().setPermissionsSettings(m_permissionsSettingsPanel.getValue());
        }

        // The project's permission model is replaced with the summary panel's local model for this
        // project's id.
        if (m_project instanceof PermissibleResource && m_permissionSummaryPanel != null) {
            final PermissibleResource pr = (PermissibleResource) m_project;
            pr.setPermissionModel(m_permissionSummaryPanel.getLocalModel(pr.getId()));
        }

        if (m_qmPreferencesPresenter != null) {
            m_qmPreferencesPresenter.applyChanges();
        }

        if (m_cmPreferencesPresenter != null) {
            m_cmPreferencesPresenter.applyChanges();
        }

        if (m_resultPublishersPanel != null) {
            m_project.getProjectDefinition().setResultPublishers(m_resultPublishersPanel.getValue());
        }

    }

    /**
     * Selects the tab whose title equals the argument; a null argument or no match leaves the
     * selection unchanged, and if several titles matched, the last one would win. A change of
     * selection also updates the banner through the listener.
     */
    public void setSettingVisible(final String setting) {
        if (setting != null) {
            for (int i = 0; i < m_jtpMainTabbedPane.getTabCount(); i++) {
                final String title = m_jtpMainTabbedPane.getTitleAt(i);
                if (title != null && title.equals(setting)) {
                    m_jtpMainTabbedPane.setSelectedIndex(i);
                }
            }
        }
    }

    /**
     * Reports valid when there is no permissions panel, so a missing tab never blocks the caller.
     */
    public boolean isPasswordValid() {
        return m_permissionsSettingsPanel != null ? m_permissionsSettingsPanel.isPasswordHashValid() : true;
    }

    /**
     * Returns null when the permissions panel was never built.
     */
    public PermissionsSettings getPermissionsSettings() {
        return m_permissionsSettingsPanel != null ? m_permissionsSettingsPanel.getValue() : null;
    }

    /**
     * Silently ignored when the permissions panel was never built.
     */
    public void setPermissionsSettings(final PermissionsSettings settings) {
        if (m_permissionsSettingsPanel != null) {
            m_permissionsSettingsPanel.setValue(settings);
        }
    }

    /**
     * Returns the component's current settings, not the copy stored in the project definition.
     */
    public ServerSettings getServerSettings() {
        return m_serverSettingsComponent.getServerSettings();
    }

    /**
     * Builds the general tab. Location and name are read-only. Owner, certificate authority,
     * comments, documentation prefix and rule cache URI are editable and are read back through the
     * getters.
     */
    private JPanel X_getProjectPanel(final String location, final String name, final String domain, final String owner, final String externalDocumentationPrefix, final String ghServerURL, final String ruleCacheFileUri, final ProjectCertificateAuthority ca, final String comments) {

        // location
        m_location = new JTextField(location);
        // The location is derived from the project root and cannot be edited here.
        m_location.setEditable(false);

        // Name
        m_name = new JTextField(name);
        // The name is shown read-only, although getProjectName still returns the field's text.
        m_name.setEditable(false);

        m_owner = new JTextField(owner);
        // certificate authority selection
        m_jcbCertificateAuthority.setSelectedItem(ca);

        // Comments
        m_comments = new JTextArea(comments);

        // The documentation prefix may contain tags, which are resolved against the environment
        // tag data of this project.
        m_docPrefix = new ScrollingTagAwareTextField(new AggregateEnvironmentTagDataStore(m_project));
        m_docPrefix.setText(externalDocumentationPrefix);

        // Because fullVersion is true, the rule cache row is always built; the same flag also sets
        // the layout gap before the certificate authority row.
        final boolean fullVersion = true;
        if (fullVersion) {
            // An anonymous subclass whose instance initializer attaches a document listener to its
            // own text component, so every insert, removal or attribute change re-validates the
            // URI.
            m_ruleCacheUri = new ScrollingTagAwareTextField(new ProjectTagDataStore(m_project)) {
                {
                    getTextComponent().getDocument().addDocumentListener(new DocumentListener() {
                        private void check() {
                            try {
                                // The normal border is restored only when the base directory,
                                // resolved from the tag data store and current text, exists. Any
                                // exception is logged at INFO and falls through to the error
                                // border, the same as a missing directory.
                                if (RuleCacheUtils.getBaseDirectory(getTagDataStore(), getText()).exists()) {
                                    GeneralGUIUtils.setNonErrorBorder(m_ruleCacheUri);
                                    return;
                                }
                            } catch (final Exception exception) {
                                Logger.getLogger(ProjectPropertiesPanel.class.getName()).log(Level.INFO, exception.getMessage());
                            }
                            GeneralGUIUtils.setErrorBorder(m_ruleCacheUri);
                        }

                        @Override
                        public void changedUpdate(final DocumentEvent e) {
                            check();
                        }

                        @Override
                        public void insertUpdate(final DocumentEvent e) {
                            check();
                        }

                        @Override
                        public void removeUpdate(final DocumentEvent e) {
                            check();
                        }
                    });
                }
            };
            // Set after the listener is attached, so this initial value goes through the same
            // check as later edits.
            m_ruleCacheUri.setText(ruleCacheFileUri);
        }

        // Comments
        m_comments.setColumns(35);
        m_comments.setRows(15);
        m_comments.setLineWrap(true);
        m_comments.setWrapStyleWord(true);
        m_comments.setMargin(new Insets(1, 3, 1, 1));
        // Uses the panel's font, so the comments area matches the surrounding fields instead of
        // keeping the text area's default font.
        m_comments.setFont(getFont());

        // general panel
        final JPanel mainPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL },
                // location, name, owner, documentation prefix, rule cache base uri, certificate authority, comments
            { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
            5, TableLayout.PREFERRED, (fullVersion ? 5 : 0), TableLayout.PREFERRED,
            5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL } }));

        // The columns are label, 5-pixel gap, middle, gap and a fill column. Content rows have
        // even indices and the odd rows are 5-pixel gaps; row 9 collapses to 0 when fullVersion is
        // false.
        mainPanel.setBorder(GeneralGUIUtils.emptyBorder());
        // A constraint is either "column,row" or "col1,row1,col2,row2". Most fields span columns 2
        // to 4, so they sit beside the label and stretch with the panel.
        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_location), "0,0");
        mainPanel.add(m_location, "2,0,4,0");

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_name), "0,2");
        mainPanel.add(m_name, "2,2,4,2");

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_owner), "0,4");
        mainPanel.add(m_owner, "2,4,4,4");

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_externalDoc), "0,6");
        mainPanel.add(m_docPrefix, "2,6,4,6");

        if (fullVersion) {
            mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_ruleCacheURI), "0,8");
            // The rule cache row alone splits its value area: a file label in the middle column
            // and the field in the fill column.
            mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_file), "2,8");
            mainPanel.add(m_ruleCacheUri, "4,8");
        }

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_inbuiltCertificateAuthority), "0,10");
        mainPanel.add(m_jcbCertificateAuthority, "2,10,4,10");

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_comment), "0,12");
        // The scroll pane spans rows 12 to 13 and columns 2 to 4 and shows the 35x15 comments
        // area, which wraps at word boundaries.
        mainPanel.add(new JScrollPane(m_comments), "2,12,4,13");
        return mainPanel;
    }

    /**
     * Builds six editable combos, each with two preset patterns and a ValidDateFormatEditor. The
     * project's value is selected after the presets are added; because the combos are editable, a
     * stored pattern that is not among the presets is still shown.
     */
    private JPanel X_getDateFormats(final DateTimeFormatterSettings dateTimeFormatterSettings) {
        // main panel
        final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } };
        final JPanel mainPanel = new JPanel(new TableLayout(size));
        mainPanel.setBorder(GeneralGUIUtils.emptyBorder());

        m_jcbDateFormat = new JComboBox<String>();
        m_jcbDateFormat.setEditable(true);
        m_jcbDateFormat.addItem("yyyy/MM/dd"); //$NON-NLS-1$
        m_jcbDateFormat.addItem("yyyyMMdd"); //$NON-NLS-1$
        // The validating editor replaces the default editor, so typed patterns are checked by
        // ValidDateFormatEditor.
        m_jcbDateFormat.setEditor(new ValidDateFormatEditor());
        m_jcbTimeFormat = new JComboBox<String>();
        m_jcbTimeFormat.setEditable(true);
        m_jcbTimeFormat.addItem("HH:mm:ss.SSS"); //$NON-NLS-1$
        m_jcbTimeFormat.addItem("hhmmss"); //$NON-NLS-1$
        m_jcbTimeFormat.setEditor(new ValidDateFormatEditor());

        m_jcbDateTimeFormat = new JComboBox<String>();
        m_jcbDateTimeFormat.setEditable(true);
        // The library's default date-time format is the first preset in this combo.
        m_jcbDateTimeFormat.addItem(DateTimeFormatterSettings.DEFAULT_DATE_TIME_FORMAT);
        m_jcbDateTimeFormat.addItem("yyyyMMdd hhmmss"); //$NON-NLS-1$
        m_jcbDateTimeFormat.setEditor(new ValidDateFormatEditor());

        // The selection happens after the presets are added, so a stored value equal to a preset
        // simply selects that entry.
        m_jcbDateFormat.setSelectedItem(dateTimeFormatterSettings.getDateFormat());
        m_jcbTimeFormat.setSelectedItem(dateTimeFormatterSettings.getTimeFormat());
        m_jcbDateTimeFormat.setSelectedItem(dateTimeFormatterSettings.getDateTimeFormat());

        m_jcbSmallDateFormat = new JComboBox<String>();
        m_jcbSmallTimeFormat = new JComboBox<String>();
        m_jcbSmallDateTimeFormat = new JComboBox<String>();

        m_jcbSmallDateFormat.setEditable(true);
        m_jcbSmallDateFormat.addItem("MM-dd"); //$NON-NLS-1$
        m_jcbSmallDateFormat.addItem("MMdd"); //$NON-NLS-1$
        m_jcbSmallDateFormat.setEditor(new ValidDateFormatEditor());
        m_jcbSmallTimeFormat.setEditable(true);
        m_jcbSmallTimeFormat.addItem("HH:mm"); //$NON-NLS-1$
        m_jcbSmallTimeFormat.addItem("HHmm"); //$NON-NLS-1$
        m_jcbSmallTimeFormat.setEditor(new ValidDateFormatEditor());
        m_jcbSmallDateTimeFormat.setEditable(true);
        m_jcbSmallDateTimeFormat.addItem("MM-dd HH:mm"); //$NON-NLS-1$
        m_jcbSmallDateTimeFormat.addItem("MMdd HHmm"); //$NON-NLS-1$
        m_jcbSmallDateTimeFormat.setEditor(new ValidDateFormatEditor());

        // The short formats follow the same pattern: presets first, then the project's stored
        // value is selected.
        m_jcbSmallDateFormat.setSelectedItem(dateTimeFormatterSettings.getSmallDateFormat());
        m_jcbSmallTimeFormat.setSelectedItem(dateTimeFormatterSettings.getSmallTimeFormat());
        m_jcbSmallDateTimeFormat.setSelectedItem(dateTimeFormatterSettings.getSmallDateTimeFormat());

        // summary of the date and time format syntax
        final double[][] sumSize = { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } };
        // A syntax help box: an intro label above a scroll pane that wraps the HTML label text, so
        // long help content can scroll instead of stretching the tab.
        final JPanel summaryPanel = new JPanel(new TableLayout(sumSize));
        summaryPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ProjectPropertiesPanel_dateAndTime));
        final JLabel appendix = new JLabel(GHMessages.ProjectPropertiesPanel_toLearnDateFormat);
        final JLabel label = new JLabel(DATE_FORMAT_HTML_TEXT);
        final JScrollPane pane = new JScrollPane(label);
        summaryPanel.add(appendix, "0,0");
        summaryPanel.add(pane, "0,2");

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_date), "0,0");
        mainPanel.add(m_jcbDateFormat, "2,0");
        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_time), "0,2");
        mainPanel.add(m_jcbTimeFormat, "2,2");
        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_dateTime), "0,4");
        mainPanel.add(m_jcbDateTimeFormat, "2,4");

        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_shortDate), "0, 6");
        mainPanel.add(m_jcbSmallDateFormat, "2, 6");
        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_shortTime), "0, 8");
        mainPanel.add(m_jcbSmallTimeFormat, "2, 8");
        mainPanel.add(new JLabel(GHMessages.ProjectPropertiesPanel_shortDateTime), "0, 10");
        mainPanel.add(m_jcbSmallDateTimeFormat, "2, 10");

        // Spans all three columns on the fill row, so the help box gets the remaining height.
        mainPanel.add(summaryPanel, "0,12,2,12");

        return mainPanel;
    }

    public BannerPanel getBannerPanel() {
        return m_bannerPanel;
    }

    public JTabbedPane getJtpMainTabbedPane() {
        return m_jtpMainTabbedPane;
    }

    /**
     * The cast holds because the combo is filled only with ProjectCertificateAuthority values.
     */
    public ProjectCertificateAuthority getCertificateAuthority() {
        return (ProjectCertificateAuthority) m_jcbCertificateAuthority.getSelectedItem();
    }

    public String getProjectComments() {
        return m_comments.getText();
    }

    public String getProjectName() {
        return m_name.getText();
    }

    /**
     * Delegated to the server settings component, which exists even when its tab is hidden.
     */
    public CachedCredentials getCachedCredentials() {
        return m_serverSettingsComponent.getCachedCredentials();
    }

    /**
     * The domain comes from the server settings component, not from the general tab, which has no
     * domain field.
     */
    public String getDomain() {
        return m_serverSettingsComponent.getGhServerDomain();

    }

    public String getProjectOwner() {
        return m_owner.getText();
    }

    public String getExternalDocumentationPrefix(){
        return m_docPrefix.getText();
    }

    /**
     * Null when the rule cache field was not built.
     */
    public String getRuleCacheFileURI() {
        return m_ruleCacheUri != null ? m_ruleCacheUri.getText() : null;
    }

    /**
     * Reads the flag from the server settings component, which was seeded from the project
     * definition in the constructor.
     */
    public boolean isUpdateDatabaseOnItemUpdate() {
        return m_serverSettingsComponent.isUpdateResultsDbWhenItemChanges();
    }

    /**
     * Builds a fresh DateTimeFormatterSettings from the six current combo selections on each call,
     * so the result is not linked to the project definition.
     */
    public DateTimeFormatterSettings getDateTimeFormatterSettings() {
        final DateTimeFormatterSettings settings = new DateTimeFormatterSettings();

        settings.setDateFormat((String) m_jcbDateFormat.getSelectedItem());
        settings.setTimeFormat((String) m_jcbTimeFormat.getSelectedItem());
        settings.setDateTimeFormat((String) m_jcbDateTimeFormat.getSelectedItem());
        settings.setSmallDateFormat((String) m_jcbSmallDateFormat.getSelectedItem());
        settings.setSmallTimeFormat((String) m_jcbSmallTimeFormat.getSelectedItem());
        settings.setSmallDateTimeFormat((String) m_jcbSmallDateTimeFormat.getSelectedItem());

        return settings;
    }

    /**
     * This method insures that tab selection reflects a correct title and
     * subtitle in the banner panel.
     */
    private void X_updateBannerPanelBasedOnTabSelection() {
        // Tabs whose title matches none of the branches, such as permissions or result publishers,
        // keep the general project subtitle; the banner title is always the selected tab's own
        // title.
        String subTitle = PROJECT_SUB_TITLE;
        // Relies on a tab being selected; the listener and the constructor call only reach this
        // point after at least one tab has been added.
        final String sel = getJtpMainTabbedPane().getTitleAt(getJtpMainTabbedPane().getSelectedIndex());
        if (PROJECT_TITLE.equals(sel)) {
            subTitle = PROJECT_SUB_TITLE;
        } else if (PROJECT_SERVER_SETTINGS_TITLE.equals(sel)) {
            subTitle = PROJECT_SERVER_SETTINGS_SUB_TITLE;
        } else if (FOLDER_RESTRICTIONS_TITLE.equals(sel)) {
            subTitle = FOLDER_RESTRICTIONS_SUB_TITLE;
        } else if (DEFAULT_FOLDERS_TITLE.equals(sel)) {
            subTitle = DEFAULT_FOLDERS_SUB_TITLE;
        } else if (DATE_FORMATS_TITLE.equals(sel)) {
            subTitle = DATE_FORMATS_SUB_TITLE;
        } else if (QUALITY_MANAGEMENT_TITLE.equals(sel)) {
            subTitle = QUALITY_MANAGEMENT_SUB_TITLE;
        }
        getBannerPanel().setTitle(sel);
        getBannerPanel().setSubtitle(subTitle);
    }

    @Override
    public void registerGuideAccessibles(final RegistrationContext context) {
        context.register("project", GuideAccessibles.create(m_jtpMainTabbedPane, PROJECT_TITLE));
        context.register("serverSettings", GuideAccessibles.create(m_jtpMainTabbedPane, PROJECT_SERVER_SETTINGS_TITLE));

        context.register("dateFormats", GuideAccessibles.create(m_jtpMainTabbedPane, DATE_FORMATS_TITLE));
        context.register("qualityManagement", GuideAccessibles.create(m_jtpMainTabbedPane, QUALITY_MANAGEMENT_TITLE));
        context.register("permissions", GuideAccessibles.create(m_jtpMainTabbedPane, GHMessages.ProjectPropertiesPanel_permission1));
        context.register("permissionSettings", GuideAccessibles.create(m_jtpMainTabbedPane, GHMessages.ProjectPropertiesPanel_permissionSetting1));
        context.register("resultsPublishers", GuideAccessibles.create(m_jtpMainTabbedPane, GHMessages.ProjectPropertiesPanel_resultPublisher));
    }
}
