/*
 * Supplies a resource viewer's connectivity tab for any resource implementing RoleAware; other
 * resources get null. The tab shows the resource's roles in a RoleTableModel table. The identity
 * column is edited through a combo box of all identities known to AuthenticationManager, and the
 * table edits the Role objects in the fetched list directly. applyChanges hands that same list
 * back to the resource. A toolbar button runs a connection test against a copy of the resource,
 * using the first role and the host name currently typed in the editor.
 */
package com.talnoro.ghTester.architectureschool.role.ui;

import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResource;
import com.talnoro.ghTester.architectureschool.model.HostMachineResourceEditor;
import com.talnoro.ghTester.architectureschool.role.model.Role;
import com.talnoro.ghTester.architectureschool.role.model.RoleAware;
import com.talnoro.ghTester.architectureschool.role.model.RoleTableModel;
import com.talnoro.ghTester.architectureschool.role.model.RoleTableModel.IdentityItem;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.io.file.Remoting;
import com.talnoro.ghTester.filemonitor.io.file.remoting.RemotingHelper;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

/**
 * {@link PageProviderFactory} for {@link RoleAware} resources.
 *
 */
public class RolesPageProviderFactory extends AbstractPageProviderFactory {

    public static final String TAB_NAME = GHMessages.RolesPageProviderFactory_connectivity;

    /**
     * Single shared instance; the constructor is private and getInstance returns this.
     */
    private static final PageProviderFactory INSTANCE = new RolesPageProviderFactory();

    private RolesPageProviderFactory() {
        super(TAB_NAME);
    }

    @Override
    public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {

        if (viewer.getResource() instanceof RoleAware) {

            final RoleAware roleAware = (RoleAware) viewer.getResource();

            // This list is the working copy for the tab: the table, the test action and
            // applyChanges all share it.
            final List<Role> roles = roleAware.getRoles();
            
             
            final AbstractTableModel model = new RoleTableModel(roles);

            final JTable table = new JTable(model);
            // Registered so the viewer can treat edits in this table as changes to the resource.
            viewer.registerResourceChanger(table);

            final TableColumn nameColumn = table.getColumnModel().getColumn(0);
            nameColumn.setCellRenderer(new RoleNameCellRenderer());
            nameColumn.setMaxWidth(100);
            
            final TableColumn portColumn = table.getColumnModel().getColumn(1);
            portColumn.setMaxWidth(100);
            
            final TableColumn identityColumn = table.getColumnModel().getColumn(2);

            final AuthenticationManager am = AuthenticationManager.getInstance();
            
            // Sorted by IdentityItem.compareTo, that is, by display name. Items whose names
            // compare equal count as one entry.
            final Set<IdentityItem> identities = new TreeSet<IdentityItem>();
            // Blank entry with an empty id. Choosing it makes RoleTableModel clear the role's
            // identity.
            identities.add(new IdentityItem(new IdentityResource(), ""));

            final Iterator<String> it = am.getIdentityIds();

            while (it.hasNext()) {

                final String id = it.next();

                final IdentityResource res = am.getIdentity(id);

                // Ids the manager cannot resolve are left out of the choices.
                if (res != null) {
                    final IdentityItem ii = new IdentityItem(res, id);
                    identities.add(ii);
                }
            }

            final JComboBox<IdentityItem> identityList = new JComboBox<IdentityItem>();

            for (final IdentityItem item : identities) {
                identityList.addItem(item);
            }
            identityColumn.setCellEditor(new DefaultCellEditor(identityList));

            return new AbstractPageProvider(getName()) {

                @Override
                public JComponent getComponent() {

                    final JComponent panel = new JPanel(new BorderLayout());
                    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                    
                    final CommandBar commandBar = new CommandBar();
                    // Requires the viewer to be a HostMachineResourceEditor, otherwise the cast
                    // throws when the tab is built.
                    final JideButton testConnect = new JideButton( new TestConnectionAction( roles, (HostMachineResourceEditor) viewer, panel ));
                    testConnect.setToolTipText(GHMessages.RolesPageProviderFactory_testConnectionTooltip);
                    commandBar.add(testConnect);

                    panel.add(commandBar, BorderLayout.NORTH);
                    panel.add(new JScrollPane(table), BorderLayout.CENTER);

                    return panel;
                }

                @Override
                public void applyChanges() {
                    // Writes the edited list back. Until this runs, edits live only in the shared
                    // list and its Role objects.
                    roleAware.setRoles(roles);
                }
            };
        }
        return null;
    }

    public static PageProviderFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * Tests connectivity for the host being edited, without changing the edited resource itself.
     */
    private static class TestConnectionAction extends AbstractAction {
        
        private final List<Role> roles;
        private final HostMachineResourceEditor editor;
        private final JComponent parent;
        private final Environment environment;
        private final Project project;
        private final TagReplacer tagSupport;
        
        private TestConnectionAction( final List<Role> roles, final HostMachineResourceEditor editor, final JComponent parent ) {
            super( GHMessages.RolesPageProviderFactory_testConnectionTitle, GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/unknown_16x16.png" ) ); //$NON-NLS-1$
            this.roles = roles;
            this.editor = editor;
            
            // The environment and tag replacer are captured once, when the tab component is built,
            // not on each click.
            this.project = editor.getResource().getProject();
            this.environment = this.project.getEnvironmentRegistry().getEnvironment();
            final TagDataStore store = new ProjectTagDataStore(this.project);
            this.tagSupport = new TagDataStoreTagReplacer(store);
            this.parent = parent;
            
        }

        @Override
        public void actionPerformed( final ActionEvent e ) {
            
            // With no roles, clicking does nothing. Otherwise only the first role is used, and it
            // must have a non-blank identity.
            if ( roles.size() > 0) {
                
                final Role role = roles.get(0);
                
                final String identity = role.getIdentity();
                
                if (identity == null || identity.trim().isEmpty()) {
                    
                    GeneralGUIUtils.showWarningWithTitle( GHMessages.RolesPageProviderFactory_noIdentity,
                            GHMessages.RolesPageProviderFactory_connectionResult, parent );
                    
                } else {
                    
                    // Works on a clone so the unsaved roles and the typed host name can be tried
                    // without writing them to the real resource.
                    final HostMachineEditableResource host = (HostMachineEditableResource) editor.getResource().clone();
                    host.setRoles(roles);
                    
                    final String hostname = editor.getHostFieldValue();
                    host.setName(hostname);
                    
                    FileObject root = null;
                    
                    try {
                        
                        Remoting remoting = RemotingHelper.getRemoting(host, environment, project, tagSupport);
                        
                        if (remoting != null) {
                            // Resolving the root path "/" is what actually makes the connection.
                            // Success is reported only if it returns without a
                            // FileSystemException.
                            root = VFS.getManager().resolveFile( remoting.getConnectionPath("/"), remoting.getOptions());
                            remoting.connectedOK();
                            
                            GeneralGUIUtils.showInfoWithTitle( MessageFormat.format(
                                    GHMessages.RolesPageProviderFactory_connectionSuccessful, hostname),                                   
                                            GHMessages.RolesPageProviderFactory_connectionResult, parent);
                            
                        } else {
                            
                            // A null Remoting from the helper is reported as a separate error, not
                            // as a connection failure.
                            GeneralGUIUtils.showErrorWithTitle( GHMessages.RolesPageProviderFactory_failedToGetRemoting,
                                    GHMessages.RolesPageProviderFactory_connectionResult, parent);

                        }
                        
                    } catch ( GHException ghe ) {
                        
                        String error = MessageFormat.format( GHMessages.RolesPageProviderFactory_failedConnectException,
                                hostname, ghe);
                        GeneralGUIUtils.showErrorWithTitle( error,
                                GHMessages.RolesPageProviderFactory_connectionResult, parent );

                    } catch (FileSystemException fse) {
                        
                        String error = MessageFormat.format( GHMessages.RolesPageProviderFactory_failedConnectReason,
                                hostname, RemotingHelper.getFailureMessage(fse));
                        GeneralGUIUtils.showErrorWithTitle( error,
                                GHMessages.RolesPageProviderFactory_connectionResult, parent );
                        
                    } finally {
                        
                        // The resolved root is closed whatever the outcome. A failure to close is
                        // ignored so it cannot replace the message already shown.
                        if (root != null) {
                            try {
                                root.close();
                            } catch (final FileSystemException e1) {
                            }
                        }
                    }
                }
            }
        }
    }
}
