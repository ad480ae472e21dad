/*
 * Shows and edits an editable resource's documentation as a tab in a resource viewer. The tab
 * holds a wrapped description, an external documentation reference with a file browser and an
 * external ID. It also shows read-only fields for the internal ID, the created and updated stamps
 * and users, and the sync sources. The constructor builds the layout, optionally below a resource
 * image, then fills the fields from the resource and attaches one listener, so edits to the three
 * editable fields fire the DOC_FIELD_CHANGED property change. Edits stay in the fields until
 * applyChanges copies them into the resource's Documentation, which the page provider made by
 * FACTORY does. The static requestFocusDescription methods locate an open editor for a resource
 * and move keyboard focus onto the description field.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.AbstractOperationEditor;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.gui.workspace.environment.ui.WorkspaceEnvironmentsEditorDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class DocumentationPanel extends JPanel {

    public static final String TAB_NAME = GHMessages.DocumentationPanel_documentation;

    /**
     * Each viewer gets its own panel for its resource, and the panel is registered with that
     * viewer under DOC_FIELD_CHANGED. The returned page's applyChanges delegates to the panel, so
     * applying the page writes the edited fields back into the resource.
     */
    public static final PageProviderFactory FACTORY = new AbstractPageProviderFactory(TAB_NAME) {

        @Override
        public PageProvider newInstance(final AbstractResourceViewer<?> source) {
            final DocumentationPanel panel = new DocumentationPanel(source.getResource());
            AbstractResourceViewers.registerResourceChanger(source, DOC_FIELD_CHANGED, panel);

            return new ComponentPageProvider(getName(), panel) {
                @Override
                public void applyChanges() {
                    panel.applyChanges();
                }
            };
        }
    };

    /** Fired when the documentation panel text fields are changed, including the description */
    public static final String DOC_FIELD_CHANGED = "docFieldChanged";

    /**
     * The resource whose documentation is shown. It is set first in the constructor because the
     * external documentation field is built from its tag data store while the layout is being
     * built.
     */
    private final EditableResource m_resource;

    /**
     * Each field is created lazily by its matching getJtf accessor, so buildPanel and the
     * constructor work on the same instances. m_jtfCTS and m_jtfLUTS show the formatted created
     * and updated timestamps, and m_jtfCUser and m_jtfLUUser show the matching users.
     */
    private JTextField m_jtfCTS;
    private JTextField m_jtfCUser;
    private JTextField m_jtfLUTS;
    private JTextField m_jtfLUUser;
    private JTextField m_jtfSource;
    private JTextField m_jtfExternalID;
    private JTextField m_jtfInternalID;
    private JTextArea m_jtfDescription;
    /**
     * Holds the external documentation reference; it is the field returned by
     * getJtfExternalDocumentation.
     */
    private ScrollingTagAwareTextField m_jtfReferTo;

    /**
     * Action behind the browse button; its enabled state follows the panel's in setEnabled.
     */
    private final Action m_browseAction = new BrowseAction();

    /**
     * Shared by all panels and fetched once when the class loads, from the UI date-time settings
     * in the medium style.
     */
    private static final Format MEDIUM_DATETIME_FORMAT = UiDateTimeFormatterSettings.getInstance().getDateTimeFormat(DateFormat.MEDIUM);

    public DocumentationPanel(final EditableResource resource) {
        m_resource = resource;

        // Layout comes before filling in values. When getIcon returns null, buildIconPanel returns
        // this panel itself, so the fields go straight onto it.
        buildPanel(buildIconPanel(getIcon(resource)));

        final Documentation doc = resource.getDocumentation();
        final long ct = resource.getCreatedTimestamp();
        // A timestamp of -1 means no value and is shown as N/A. Any other value is treated as
        // milliseconds since the epoch, as Date expects.
        String ctText = "N/A"; //$NON-NLS-1$
        if (ct != -1) {
            ctText = MEDIUM_DATETIME_FORMAT.format(new Date(ct));
        }
        final long lut = resource.getUpdatedTimestamp();
        String lutText = "N/A"; //$NON-NLS-1$
        if (lut != -1) {
            lutText = MEDIUM_DATETIME_FORMAT.format(new Date(lut));
        }
        getJtfCTS().setText(ctText);
        getJtfCUser().setText(resource.getCreatedUser());
        getJtfLUTS().setText(lutText);
        getJtfLUUser().setText(resource.getUpdatedUser());

        // Sync sources are joined with a comma and a space, so paths a, b and c become "a, b, c".
        // Sync details with no path array give an empty field, and missing sync details clear the
        // field with null.
        if (resource.getSerialisedSyncDetails() != null) {
            final StringBuffer allSources = new StringBuffer();
            final String[] syncSourceInternalPaths = resource.getSerialisedSyncDetails().getSyncSourceInternalPaths();

            if (syncSourceInternalPaths != null) {
                for (int i = 0; i < syncSourceInternalPaths.length; i++) {
                    allSources.append(syncSourceInternalPaths[i]);
                    if (i < syncSourceInternalPaths.length - 1) {
                        allSources.append(", "); //$NON-NLS-1$
                    }
                }
            }

            getJtfSource().setText(allSources.toString());

        } else {
            getJtfSource().setText(null);
        }

        // One listener serves all three editable fields. Passing null for both the old and new
        // values still fires the event, because the AWT property change is skipped only when both
        // values are non-null and equal.
        final DocumentListener listener = new DocumentListener() {
            @Override
            public void changedUpdate(final DocumentEvent e) {
                X_fireEvent(e);
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                X_fireEvent(e);
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                X_fireEvent(e);
            }

            private void X_fireEvent(final DocumentEvent e) {
                firePropertyChange(DOC_FIELD_CHANGED, null, null);
            }
        };

        // Each text is set before the listener is attached, so filling the fields does not itself
        // fire DOC_FIELD_CHANGED.
        getJtfDescription().setText(doc.getDescription());
        getJtfDescription().getDocument().addDocumentListener(listener);

        getJtfExternalDocumentation().setText(doc.getExternalDocumentation());
        getJtfExternalDocumentation().getDocument().addDocumentListener(listener);

        getJtfExternalID().setText(doc.getExternalID());
        getJtfExternalID().getDocument().addDocumentListener(listener);

        // The internal ID is read-only and gets no listener, so it never marks the panel as
        // changed.
        getJtfInternalID().setText(resource.getID());
    }

    /**
     * <p>If an icon is provided by the icon parameter, display it at the top of the panel, and return a panel
     * to use for holding the documentation.</p>
     * 
     * <p>Otherwise return the panel itself.</p>
     * 
     * @param icon the icon to display, or null
     */
    private final JComponent buildIconPanel(final Icon icon) {
        if (icon == null) {
            return this;
        }

        // With an icon, this panel becomes a single fill cell holding a vertical split pane. The
        // image sits on top in a borderless scroll pane and the returned empty panel sits below
        // it; buildPanel then lays the fields into that lower panel.
        final JComponent bottom = new JPanel();

        setLayout(new TableLayout(
                new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));

        final JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollable(new JLabel(icon)), bottom);
        add(pane, "0,0"); //$NON-NLS-1$

        return bottom;
    }

    private Component scrollable(final Component component) {
        // The empty border removes the scroll pane's default frame around the image.
        final JComponent scroll = new JScrollPane(component);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        return scroll;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Only the browse action and the three editable fields follow the enabled state, since the
        // other fields are already non-editable. Reading isEnabled() after the super call keeps
        // them matched to the state that was actually set.
        super.setEnabled(enabled);

        m_browseAction.setEnabled(isEnabled());
        getJtfDescription().setEnabled(isEnabled());
        getJtfExternalDocumentation().setEnabled(isEnabled());
        getJtfExternalID().setEnabled(isEnabled());
    }

    private void buildPanel(final JComponent panel) {
        // The columns are label, gap, field, gap, label, gap, field. Row 1 is the only fill row, so
        // the description, which spans rows 0 to 1, takes up any spare height.
        panel.setLayout(new TableLayout(
                new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Row 2 and the later even rows are 5-pixel gaps. Full-width items such as the external
        // documentation and the source span columns 2 to 6, while paired rows put a second label
        // and field in columns 4 and 6. The label DocumentationPanel_by1 is reused for both the
        // creator and the updater.
        panel.add(new JLabel(GHMessages.DocumentationPanel_description), "0,0");
        final JScrollPane pane = new JScrollPane(getJtfDescription());
        panel.add(pane, "2,0,6,1");

        panel.add(new JLabel(GHMessages.DocumentationPanel_externalDoc), "0,3");
        panel.add(getExternalDocumentationPanel(), "2,3,6,3");

        panel.add(new JLabel(GHMessages.DocumentationPanel_externalId), "0,5");
        panel.add(getJtfExternalID(), "2,5");

        panel.add(new JLabel(GHMessages.DocumentationPanel_internalId), "4,5");
        panel.add(getJtfInternalID(), "6,5");

        panel.add(new JLabel(GHMessages.DocumentationPanel_ceated), "0,7");
        panel.add(getJtfCTS(), "2,7");

        panel.add(new JLabel(GHMessages.DocumentationPanel_by1), "4,7");
        panel.add(getJtfCUser(), "6,7");

        panel.add(new JLabel(GHMessages.DocumentationPanel_updated), "0,9");
        panel.add(getJtfLUTS(), "2,9");

        panel.add(new JLabel(GHMessages.DocumentationPanel_by1), "4,9");
        panel.add(getJtfLUUser(), "6,9");

        panel.add(new JLabel(GHMessages.DocumentationPanel_source), "0,11");
        panel.add(getJtfSource(), "2,11,6,11");
    }

    private static Icon getIcon(final EditableResource resource) {
        // Looks up the application item with the resource's ID and reads an image named after the
        // item plus ".jpg" from the model's backing store. A missing item, a missing stream or a
        // read failure all give null, which means no image area is shown.
        final IApplicationItem item = resource.getProject().getApplicationModel().getItem(resource.getID());
        if (item != null) {
            final InputStream is = resource.getProject().getApplicationModel().getBackingStore().getInputStream(item.getID(),
                    item.getName() + ".jpg"); //$NON-NLS-1$
            if (is != null) {
                try {
                    return new ImageIcon(StreamUtils.streamToBytes(is));
                } catch (final IOException e) {
                } finally {
                    // The stream is closed whether or not reading succeeded, and a failure to
                    // close is ignored.
                    try {
                        is.close();
                    } catch (final IOException e1) {
                    }
                }
            }
        }
        return null;
    }

    private JComponent getExternalDocumentationPanel() {
        // The reference field fills the width, and the browse button sits at its preferred size to
        // the right after a 5-pixel gap.
        final JPanel pane = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        pane.add(getJtfExternalDocumentation(), "0,0");
        pane.add(new JButton(m_browseAction), "2,0");
        return pane;
    }

    public void applyChanges() {
        // Copies the three editable fields into the resource's Documentation exactly as typed,
        // with no checks; nothing else on the resource changes.
        final Documentation docs = getResource().getDocumentation();

        docs.setDescription(getJtfDescription().getText());
        docs.setExternalDocumentation(getJtfExternalDocumentation().getText());
        docs.setExternalID(getJtfExternalID().getText());
    }

    /**
     * @return The model
     */
    public EditableResource getResource() {
        return m_resource;
    }

    ////// Component Accessors

    protected JTextField getJtfCTS() {
        // Each accessor creates its component on the first call and returns the same one
        // afterwards; the read-only fields are made non-editable here.
        if (m_jtfCTS == null) {
            m_jtfCTS = new JTextField();
            m_jtfCTS.setEditable(false);
        }
        return m_jtfCTS;
    }

    protected JTextField getJtfCUser() {
        if (m_jtfCUser == null) {
            m_jtfCUser = new JTextField();
            m_jtfCUser.setEditable(false);
        }
        return m_jtfCUser;
    }

    protected JTextField getJtfLUTS() {
        if (m_jtfLUTS == null) {
            m_jtfLUTS = new JTextField();
            m_jtfLUTS.setEditable(false);
        }
        return m_jtfLUTS;
    }

    protected JTextField getJtfLUUser() {
        if (m_jtfLUUser == null) {
            m_jtfLUUser = new JTextField();
            m_jtfLUUser.setEditable(false);
        }
        return m_jtfLUUser;
    }

    protected JTextField getJtfSource() {
        if (m_jtfSource == null) {
            m_jtfSource = new JTextField();
            m_jtfSource.setEditable(false);
        }
        return m_jtfSource;
    }

    protected JTextField getJtfInternalID() {
        if (m_jtfInternalID == null) {
            m_jtfInternalID = new JTextField();
            m_jtfInternalID.setEditable(false);
        }
        return m_jtfInternalID;
    }

    protected JTextField getJtfExternalID() {
        // This is the only plain text field left editable.
        if (m_jtfExternalID == null) {
            m_jtfExternalID = new JTextField();
        }
        return m_jtfExternalID;
    }

    protected JTextComponent getJtfDescription() {
        if (m_jtfDescription == null) {
            // Wraps at word boundaries so long descriptions stay within the scroll pane's width.
            m_jtfDescription = new JTextArea();
            m_jtfDescription.setLineWrap(true);
            m_jtfDescription.setWrapStyleWord(true);
        }
        return m_jtfDescription;
    }

    protected ScrollingTagAwareTextField getJtfExternalDocumentation() {
        if (m_jtfReferTo == null) {
            // This field is built from the resource's tag data store, which is why m_resource must
            // be set before the layout is built.
            m_jtfReferTo = new ScrollingTagAwareTextField(getResource().getTagDataStore());
        }
        return m_jtfReferTo;
    }

    /**
     * Opens a file chooser on the current external documentation reference and writes the chosen
     * file back into the field.
     */
    private class BrowseAction extends AbstractAction {
        public BrowseAction() {
            super(GHMessages.DocumentationPanel_browse);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            String text = getJtfExternalDocumentation().getText();
            // The stored text is resolved against the resource before it is turned into a file, so
            // the chooser starts at what the reference points to.
            text = Documentation.resolve(getResource(), text);

            // TODO: Make this an abstracted file chooser
            final GHFileChooser chooser = new GHFileChooser();
            chooser.setSelectedFile(FileUtilities.getFile(text));
            final int option = chooser.showOpenDialog(DocumentationPanel.this);
            // Cancelling the chooser leaves the field unchanged.
            if (option == GHFileChooser.APPROVE_OPTION) {
                try {
                    text = chooser.getSelectedFile().getCanonicalPath();
                    // A canonical path that starts with the documentation's external prefix is
                    // stored relative to it: with prefix "/docs/", choosing "/docs/spec/a.pdf"
                    // stores "spec/a.pdf". Setting the field then fires DOC_FIELD_CHANGED through
                    // the constructor's listener.
                    if (text.startsWith(m_resource.getDocumentation().getExternalDocumentationPrefix())) {
                        text = text.substring(m_resource.getDocumentation().getExternalDocumentationPrefix().length());
                    }
                    getJtfExternalDocumentation().setText(text);
                } catch (final IOException i) {
                    // If the canonical path cannot be worked out, the failure is logged at INFO
                    // and the field keeps its old text.
                    Logger.getLogger(DocumentationPanel.class.getName()).log(Level.INFO, null, i);
                }
            }
        }
    }

    /**
     * HACK, in the absence of an API. Go through the panel and find an editor which is the description.
     * This needs to be replaced with an addition to the ResourceViewer object
     *
     */
    public static void requestFocusDescription(final EditableResource editableResource, IWorkbenchWindow window) {
        // Finds the open editor for the application item with the resource's ID. Each of the three
        // editor kinds is unwrapped to its viewer, and a multi-page viewer gets a deferred focus
        // request. Dialog-based editors are also made visible, and an operation editor in a dialog
        // is switched to its documentation tab.
        final Object editor = ResourceViewerUtils.getEditor(editableResource.getProject().getApplicationModel().getItem(editableResource.getID()));

        if (editor instanceof ResourceEditorPart) {
            final ResourceViewer<?> viewer = ((ResourceEditorPart) editor).getResourceViewer();
            if (viewer instanceof MultiPageResourceViewer<?>) {
                requestFocusDescription((MultiPageResourceViewer<?>) viewer);
            }
        } else if (editor instanceof WorkspaceEnvironmentsEditorDialog) {
            final ResourceViewer<?> viewer = ((WorkspaceEnvironmentsEditorDialog) editor).getResourceViewer();
            if (viewer instanceof MultiPageResourceViewer<?>) {
                requestFocusDescription((MultiPageResourceViewer<?>) viewer);
                ((WorkspaceEnvironmentsEditorDialog) editor).setVisible(true);
            }
        } else
            if (editor instanceof ResourceViewerUtils.DialogResourceEditor) {
                final ResourceViewer<?> viewer = ((ResourceViewerUtils.DialogResourceEditor) editor).getResourceViewer();
                if (viewer instanceof MultiPageResourceViewer<?>) {
                    requestFocusDescription((MultiPageResourceViewer<?>) viewer);
                    ((ResourceViewerUtils.DialogResourceEditor) editor).setVisible(true);
                } else
                    if (viewer instanceof AbstractOperationEditor) {
                        // In a dialog we must switch to the documentation tab
                        ((AbstractOperationEditor) viewer).switchToDocumentationTab();

                        ((ResourceViewerUtils.DialogResourceEditor) editor).setVisible(true);
                    }
            }

        // Environment resources also open the environments documentation in the given window,
        // whatever editor was found.
        if (editableResource instanceof EnvironmentEditableResource) {
            WorkspaceEnvironmentUtils.showEnvironmentsDocumentation(editableResource.getProject(), window);
        }
    }

    private static void requestFocusDescription(final MultiPageResourceViewer<?> abstractViewer) {
        // Does nothing unless the documentation page is active in that viewer. The focus request
        // is queued on the event dispatch thread, so it runs after events already waiting there.
        if (abstractViewer.isPageActive(FACTORY)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    abstractViewer.createPage(FACTORY).getComponent().requestFocusInWindow();
                }
            });
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        Container parent;
        Container child = this;
        // Walks up from this panel while the current component is hidden, selecting it in any
        // tabbed pane parent so a hidden documentation tab is brought forward. The walk stops at
        // the first visible component or at the top of the hierarchy.
        while (!child.isVisible() && (parent = child.getParent()) != null) {
            if (parent instanceof JTabbedPane) {
                ((JTabbedPane) parent).setSelectedComponent(child);
            }
            child = parent;
        }

        // The result is that of the description field's focus request, not of this panel's.
        return getJtfDescription().requestFocusInWindow();
    }
}
