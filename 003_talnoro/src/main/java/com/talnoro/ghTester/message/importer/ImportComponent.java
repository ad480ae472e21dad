/*
 * Drives a split button that shows and changes whether a message's header or body is linked to
 * another message resource. setState rebuilds the button's main action, drop-down menu, tooltip
 * and icon from the header or body proxy of the ImportTarget. Each action that changes the link
 * sets ignoringExternalChangeEvents while it works, then calls setState itself and fires one of
 * the six link property events. ChangeListener watches the proxy's "active_state_changed" event,
 * so changes made elsewhere also refresh the button and report an unlink.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.common.Version;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.swing.JideSplitButton;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A control for display and manipulate a header or body import
 */
public class ImportComponent {

    public static final String HEADER_LINKED_PROPERTY = "header.linked";
    public static final String BODY_LINKED_PROPERTY = "body.linked";
    public static final String BODY_UNLINKED_PROPERTY = "body.unlinked";
    public static final String HEADER_UNLINKED_PROPERTY = "header.unlinked";
    public static final String BODY_RELINKED_PROPERTY = "body.relinked";
    public static final String HEADER_RELINKED_PROPERTY = "header.relinked";
    /**
     * The names of all six link events, so listeners can tell link changes apart from other
     * properties with a single contains check.
     */
    public static final Collection<String> LINK_PROPERTIES = new HashSet<String>();
    static {
        LINK_PROPERTIES.add(HEADER_LINKED_PROPERTY);
        LINK_PROPERTIES.add(BODY_LINKED_PROPERTY);
        LINK_PROPERTIES.add(BODY_UNLINKED_PROPERTY);
        LINK_PROPERTIES.add(HEADER_UNLINKED_PROPERTY);
        LINK_PROPERTIES.add(BODY_RELINKED_PROPERTY);
        LINK_PROPERTIES.add(HEADER_RELINKED_PROPERTY);
    }
    private static final String LINK_ICON_PATH = "com/talnoro/ghTester/images/link.png";
    private static final Icon LINK_ICON = GeneralGUIUtils.getIcon(LINK_ICON_PATH);
    private static final Icon LINK_ACTIVE_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/link_active.png");
    private static final Icon LINK_RELINK_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/link_unlinked.png");
    private static final Icon LINK_BROKEN_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/link_broken.png");

    /**
     * Fixed at construction and decides which proxy, ImportPart, helper method and event names
     * every action uses.
     */
    private final boolean isHeader;
    private final JideSplitButton importButton;
    private final ImportTarget importTarget;
    private final LinkAction linkAction = new LinkAction(GHMessages.ImportComponent_linkToMessage);
    private final LinkAction changeAction = new LinkAction(GHMessages.ImportComponent_ChangeLinkedMessage);
    private final UnLinkAction unLinkAction = new UnLinkAction();
    private final ReLinkAction reLinkAction = new ReLinkAction();
    private final OpenAction openAction = new OpenAction();
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final PropertyChangeListener changeListener = new ChangeListener();

    /**
     * Raised while one of this component's own actions changes the link, so ChangeListener does
     * not rebuild the button or fire a second unlink event for the same change.
     */
    private boolean ignoringExternalChangeEvents;

    /**
     * Private so callers must choose header or body through the factory methods below; a null
     * target is rejected before any Swing component is built. setState must run before the
     * listener is attached so the button is filled in before any event can arrive.
     */
    private ImportComponent(final ImportTarget importTarget, final boolean isHeader) {
        if (importTarget == null) {
            throw new IllegalArgumentException(GHMessages.ImportComponent_importTargetCannotBeNull);
        }
        this.importTarget = importTarget;
        this.isHeader = isHeader;
        this.importButton = new JideSplitButton(new DefaultAction());
        setState();
        addProxyStateListener();
    }

    public static ImportComponent createHeaderComponent(final ImportTarget importTarget) {
        return new ImportComponent(importTarget, true);
    }

    public static ImportComponent createBodyComponent(final ImportTarget importTarget) {
        return new ImportComponent(importTarget, false);
    }

    public JComponent getComponent() {
        return importButton;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Opens a resource picker limited to the logical application model root, in which only message
     * resources can be selected. Returns the ID of the first selected node, or null if the user
     * cancelled.
     */
    private String showDialog() {
        ResourceSelector.Builder builder = new ResourceSelector.Builder(getComponent(), getProject(), getComponentTreeModel());
        builder.filters(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
        builder.selectableTypes("message_resource");
        builder.icon(LINK_ICON_PATH);

        ResourceSelector selector = builder.build();
        selector.setVisible(true);
        if (!selector.wasCancelled()) {
            return ((IComponentNode) selector.getSelection().getFirstElement()).getID();
        }

        return null;
    }

    private ComponentTreeModel getComponentTreeModel() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput().getAdapter(ComponentTreeModel.class);
    }

    /**
     * removeAll runs first because this is called after every link change, and the menu would
     * otherwise keep gaining items. When linked, the main button unlinks, the menu offers unlink
     * and change, and open is added only if the linked resource still exists; the icon is active
     * or broken to match. When not linked, the main button links. If the proxy still holds an ID,
     * relink is added with the relink icon, so an inactive proxy with ID "abc" gives the menu
     * [link, relink].
     */
    private void setState() {
        importButton.removeAll();
        MessageDefinitionProxy proxy = getProxy();
        if (proxy.isActive()) {
            importButton.setAction(unLinkAction);
            importButton.setToolTipText(ApplicationModelPathUtils.getDisplayPathForID(proxy.getProxyId(), getProject().getApplicationModel()));
            importButton.add(unLinkAction);
            importButton.add(changeAction);
            if (DefaultImportComponentHelper.resourceExists(proxy.getProxyId(), importTarget.getResource().getProject())) {
                importButton.add(openAction);
                importButton.setIcon(LINK_ACTIVE_ICON);
            } else {
                importButton.setIcon(LINK_BROKEN_ICON);
            }
        } else {
            importButton.setAction(linkAction);
            importButton.setToolTipText(null);
            importButton.add(linkAction);
            if (proxy.getProxyId() != null) {
                importButton.add(reLinkAction);
                importButton.setIcon(LINK_RELINK_ICON);
            } else {
                importButton.setIcon(LINK_ICON);
            }
        }
        importButton.setText(null);
        importButton.setButtonSelected(proxy.isActive());
        // The guide ID switches between "unlink" and "link" with the proxy state, and the tree is
        // registered again so the new ID takes effect.
        GuideAccessibles.setGuideAccessible(importButton, getProxy().isActive() ? "unlink" : "link", new GuideAccessible(importButton));
        GuideAccessibles.reregisterTree(importButton);
    }

    private Project getProject() {
        return importTarget.getResource().getProject();
    }

    /**
     * Read from the target on each call rather than cached, so after an import replaces a proxy
     * every caller sees the current one.
     */
    private MessageDefinitionProxy getProxy() {
        return isHeader ? importTarget.getHeaderProxy() : importTarget.getBodyProxy();
    }

    private void addProxyStateListener() {
        getProxy().addPropertyChangeListener("active_state_changed", changeListener);
    }

    /**
     * Old value is the linked ID and new value is null, the reverse of the linked event.
     */
    private void fireUnlinkedProperty() {
        propertyChangeSupport.firePropertyChange(isHeader ? HEADER_UNLINKED_PROPERTY : BODY_UNLINKED_PROPERTY, getProxy().getProxyId(), null);
    }

    private class DefaultAction extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (getProxy().isActive()) {
                unLinkAction.actionPerformed(e);
            } else {
                linkAction.actionPerformed(e);
            }
        }

    }

    private class LinkAction extends AbstractAction {
        public LinkAction(final String text) {
            super(text);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // A null ID means the picker was cancelled, and nothing is changed or fired.
            String newProxyId = showDialog();
            if (newProxyId == null) {
                return;
            }
            try {
                ignoringExternalChangeEvents = true;
                ImportPart part = isHeader ? ImportPart.HEADER : ImportPart.BODY;
                // The import manager performs the link. setState then reads the proxy again,
                // because the target may now return a different one.
                new DefaultMessageImportManager(importTarget, importTarget.getResource().getProject(), null).manageImport(newProxyId, part);
                setState();
                propertyChangeSupport.firePropertyChange(isHeader ? HEADER_LINKED_PROPERTY : BODY_LINKED_PROPERTY, null, newProxyId);
                // Attaches the listener again, so it also watches whichever proxy the target now
                // holds.
                addProxyStateListener();
            } finally {
                // Reset in finally so a failed import does not leave external changes ignored for
                // good.
                ignoringExternalChangeEvents = false;
            }
        }
    }

    /**
     * Offered only while the proxy is inactive but still keeps an ID. It restores that link
     * without a dialog or confirmation.
     */
    private class ReLinkAction extends AbstractAction {
        public ReLinkAction() {
            super(GHMessages.ImportComponent_relinkMessage);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                ignoringExternalChangeEvents = true;
                if (isHeader) {
                    new DefaultImportComponentHelper(importTarget).reLinkHeader();
                } else {
                    new DefaultImportComponentHelper(importTarget).reLinkBody();
                }
                setState();
                // The new value is read after the relink, so it is the ID the proxy now holds.
                propertyChangeSupport.firePropertyChange(isHeader ? HEADER_RELINKED_PROPERTY : BODY_RELINKED_PROPERTY,
                        null, getProxy().getProxyId());
            } finally {
                ignoringExternalChangeEvents = false;
            }
        }
    }

    private class UnLinkAction extends AbstractAction {
        public UnLinkAction() {
            super(GHMessages.ImportComponent_unlinkFromMessage);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (confirmUnlink()) {
                try {
                    ignoringExternalChangeEvents = true;
                    if (isHeader) {
                        new DefaultImportComponentHelper(importTarget).unLinkHeader();
                    } else {
                        new DefaultImportComponentHelper(importTarget).unLinkBody();
                    }
                    setState();
                    fireUnlinkedProperty();
                } finally {
                    ignoringExternalChangeEvents = false;
                }
            }
        }

        /**
         * The prompt names "header" or "body" to match this component. Only a YES answer counts,
         * so NO or closing the prompt leaves the link as it is.
         */
        private boolean confirmUnlink() {
            int decision = GeneralGUIUtils.showConfirm(MessageFormat.format(GHMessages.ImportComponent_wantToUnlink,
                    isHeader ? GHMessages.ImportComponent_header : GHMessages.ImportComponent_body),
                    Version.APP_NAME, importButton);
            return decision == JOptionPane.YES_OPTION ? true : false;
        }
    }

    /**
     * Only opens the linked resource and leaves the link unchanged, so it does not set the ignore
     * flag.
     */
    private class OpenAction extends AbstractAction {
        public OpenAction() {
            super(GHMessages.ImportComponent_openLinkedMessage);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (isHeader) {
                new DefaultImportComponentHelper(importTarget).openLinkedHeaderResource();
            } else {
                new DefaultImportComponentHelper(importTarget).openLinkedBodyResource();
            }
        }
    }

    private class ChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Runs only for changes this component did not make. The new value is read as a
            // Boolean active state; false means the proxy went inactive, so the unlinked event is
            // fired.
            if (!ignoringExternalChangeEvents) {
                setState();
                if (!(Boolean) evt.getNewValue()) {
                    fireUnlinkedProperty();
                }
            }
        }
    }

    /**
     * Wraps a body component for the message editor toolbar, since createBodyComponent is always
     * used here. The component is built lazily on the first getComponent or
     * addPropertyChangeListener call, and both calls then share that one instance; the context is
     * ignored.
     */
    public static MessageEditorToolbarButton createToolbarComponent(final ImportTarget importTarget) {

        return new MessageEditorToolbarButton() {

            private ImportComponent importComponent;

            @Override
            public JComponent getComponent(final ToolbarButtonContext context) {
                return getImportComponent().getComponent();
            }

            @Override
            public void initFromContext(final ToolbarButtonContext context) {
                // Nothing required
            }

            @Override
            public void addPropertyChangeListener(final PropertyChangeListener listener) {
                getImportComponent().addPropertyChangeListener(listener);
            }

            private ImportComponent getImportComponent() {
                if (importComponent == null) {
                    importComponent = ImportComponent.createBodyComponent(importTarget);
                }
                return importComponent;
            }
        };
    }
}
