/*
 * A Swing window that hosts one action editor: a command bar and optional banner at the top, the
 * editor component in the middle, and OK/Cancel at the bottom. Each way of closing (OK, Cancel,
 * the window's close box) is turned into a VIEW_CLOSING_PROPERTY change carrying a CloseViewEvent,
 * and the window never hides itself. The title follows the resource's display name through a
 * resource viewer listener, and the banner is shown or hidden as workspace preferences change.
 * dispose hides the window at once and defers detaching listeners and clearing panels to a later
 * event-dispatch pass.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerAdapter;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContextRootPanel;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class ActionEditorFrame extends GHJFrame implements DisplayDescriptionListener, WorkspacePreferencesListener {

    /**
     * Kept in a field so dispose can remove the same instance from the action editor.
     */
    private final ResourceTitleListener m_titleListener;
    /**
     * Not final because the deferred teardown in dispose sets it to null.
     */
    private ActionEditor<?> m_actionEditor;
    private BannerPanel m_bannerPanel;
    private JPanel m_commandPanel;
    private JPanel m_buttonPanel;
    /**
     * The resource type's display type; setWindowTitle puts it before every title.
     */
    private final String m_frameTitlePrefix;
    /**
     * Only used to pick where width and height are stored.
     */
    private final String m_groupName;
    private final WindowAdapter windowAdapter;
    private final RegistrationContextRootPanel rootPanel;

    ActionEditorFrame(ActionEditor<?> actionEditor, EditableResourceTypeDescriptor descriptor) {
        super(descriptor.getDisplayType(), "action");

        // Content pane of this frame; X_addShortcutListener relies on it being a JPanel.
        this.rootPanel = new RegistrationContextRootPanel();
        m_actionEditor = actionEditor;
        m_frameTitlePrefix = descriptor.getDisplayType();
        m_groupName = descriptor.getGroupName();

        m_titleListener = new ResourceTitleListener();

        setIconImage(GeneralGUIUtils.getIcon(descriptor.getIconURL()).getImage());

        // Must come before X_buildPanel, which lays out whatever getContentPane returns.
        setContentPane(rootPanel);

        rootPanel.setRootName(((ActionDefinition) m_actionEditor.getResource()).getID());
        
        X_buildPanel();

        getActionEditor().addResourceViewerListener(m_titleListener);
        setWindowTitle(ActionDefinitionUtils.getDisplayName((ActionDefinition) actionEditor.getResource()));
        
        // The window close box only fires a WINDOW_CLOSE event; whether the window actually goes
        // away is left to whoever handles that event.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        windowAdapter = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                X_fireCloseEvent(CloseType.WINDOW_CLOSE);
            }

            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);
                // Opens the tag frame once the window is first shown.
                getActionEditor().showTagFrame();
            }
            
        };
        addWindowListener(windowAdapter);
        m_actionEditor.addDisplayDescriptionListener(this);
        
        X_addShortcutListener();
        // Enabled last so registration sees the fully built panel; dispose turns it off before
        // anything else.
        rootPanel.setAutoRegistrationEnabled(true);
    }

    @Override
    protected String generateKey(String group, String baseKey, WindowProps property) {
        // Position and maximised state use the key "action" plus the property name, so all action
        // frames share one position. Width and height get a key of their own only for the
        // messaging group; every other case falls back to the superclass key.
        switch (property) {
        case XPOS:
        case YPOS:
        case MAXIMISED:
            return ComponentSerialiser.createPropertyKey(new String[] { "action", property.toString() });
        case WIDTH:
        case HEIGHT:
            // Only the messaging group keeps its own width and height.
            if (m_groupName.equals(ActionDefinition.GROUP_NAME_MESSAGING)) {
                return ComponentSerialiser.createPropertyKey(new String[] { m_groupName, property.toString() });
            }
            break;
        }
        return super.generateKey(group, baseKey, property);
    }
    
    private void X_addShortcutListener() {

        final JPanel contentPane = (JPanel) getContentPane();

        // find
        {
            // Bound in the ancestor-of-focused-component map so Ctrl+F (or the platform's command
            // key) works wherever focus is inside the frame.
            final InputMap imap = contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlMask()), ActionFactory.FIND.getId());
            contentPane.getActionMap().put(ActionFactory.FIND.getId(), new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only message action resources get a dialog here; for other resources the
                    // keystroke does nothing.
                    if (X_supportsFindWhenDocked()) {
                        GeneralGUIUtils.showOkDialog(ActionEditorFrame.this,
                                GHMessages.ActionEditorFrame_findIsOnlyAvailable);
                    }
                }
            });
        }
    }
    
    private boolean X_supportsFindWhenDocked() {
        return m_actionEditor.getResource() instanceof MessageActionDefinition;
    }
    
    /**
     * Taken from the editor, so each action type can size its own frame.
     */
    protected int getDefaultHeight() {
        return getActionEditor().getDefaultHeight();
    }

    /**
     * Default width of the Action Editor frame.
     */    
    protected int getDefaultWidth() {
        return 780;
    }

    private void X_buildPanel() {
        final Container con = getContentPane();
        // North holds the command panel (with the banner inside it), center the editor, south the
        // OK/Cancel buttons.
        con.setLayout(new BorderLayout());
        con.add(getCommandPanel(), BorderLayout.NORTH);

        // Needs the command panel to exist, which the line above guarantees.
        X_addBannerPanel();

        JComponent editor = m_actionEditor.getViewerComponent(this);
        con.add(editor, BorderLayout.CENTER);

        con.add(getButtonPanel(), BorderLayout.SOUTH);
    }

    private void X_fireCloseEvent(CloseType type) {
        // Fired on the frame itself with a null old value, so a property change event is always
        // delivered.
        firePropertyChange(ActionEditorController.VIEW_CLOSING_PROPERTY, null, new CloseViewEvent(m_actionEditor.getResource(), type, this));
    }
    
    public BannerPanel getBannerPanel() {
        // Created lazily; the first creation also subscribes this frame to workspace preferences,
        // undone in dispose.
        if (m_bannerPanel == null) {
            m_bannerPanel = ActionEditorViewUtils.getBannerPanel(m_actionEditor);            
            WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
        }
        return m_bannerPanel;
    }

    @Override
    public void preferencesChanged(WorkspacePreferencesEvent e) {
        // Re-reads the banner preference on any preference change.
        X_addBannerPanel();
    }

    public JPanel getCommandPanel() {
        // Built once and cached; later calls return the same panel.
        if (m_commandPanel == null) {
            m_commandPanel = new JPanel(new BorderLayout());
            m_commandPanel.setFocusable(false);

            ActionEditorAction[] actions = m_actionEditor.getActions();
            // A null action array leaves an empty command panel.
            if (actions != null) {

                CommandBar commandBar = new CommandBar();
                for (int i = 0; i < actions.length; i++) {
                    Button actionButton = new Button(actions[i].getIcon());
                    actionButton.setToolTipText(actions[i].getToolTip());
                    // Each action is its own listener, so clicking the button runs that action.
                    actionButton.addActionListener(actions[i]);
                    commandBar.add(actionButton);
                }
                m_commandPanel.add(commandBar, BorderLayout.NORTH);
            }
        }
        return m_commandPanel;
    }

    public JPanel getButtonPanel() {
        if (m_buttonPanel == null) {
            m_buttonPanel = new JPanel(new BorderLayout());
            JPanel panel = new JPanel(new FlowLayout());
            JButton okButton = new JButton(GHMessages.ActionEditorFrame_ok);
            GuideAccessibles.setGuideAccessible(okButton, "ok", new GuideAccessible(okButton));
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    X_fireCloseEvent(CloseType.OK);
                }
            });

            JButton cancelButton = new JButton(GHMessages.ActionEditorFrame_cancel);
            GuideAccessibles.setGuideAccessible(cancelButton, "cancel", new GuideAccessible(cancelButton));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    X_fireCloseEvent(CloseType.CANCEL);
                }
            });

            // The mnemonic is the first character of each localised string, so those strings must
            // not be empty.
            okButton.setMnemonic(GHMessages.ActionEditorFrame_ok_mnemonic.charAt(0));
            cancelButton.setMnemonic(GHMessages.ActionEditorFrame_cancel_mnemonic.charAt(0));
            panel.add(okButton);
            panel.add(cancelButton);
            // Makes Enter press OK.
            getRootPane().setDefaultButton(okButton);
            m_buttonPanel.add(panel, BorderLayout.EAST);
        }

        return m_buttonPanel;
    }

    public ActionEditor<?> getActionEditor() {
        return m_actionEditor;
    }

    public void setWindowTitle(String actionName) {
        // For example, prefix "Message" and name "Send\r\nOrder" give "Message Send Order". A null
        // name yields "Message null" through string concatenation.
        setTitle(m_frameTitlePrefix + " " + getEscapedTitleText(actionName));
    }
    
    private static String getEscapedTitleText(String filePath) {
        if (filePath != null) {
            // Replace newlines in the action name with spaces so that the titles
            // won't get garbled.
            filePath = filePath.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
        }
        
        return filePath;
    }

    @Override
    public void displayDescriptionChanged() {
        // Calling getBannerPanel creates the banner if needed, so the subtitle is stored even
        // while the banner is hidden.
        getBannerPanel().setSubtitle(getActionEditor().getDisplayDescription());
        
    }

    @Override
    public void dispose() {
        // Turned off before the window is disposed so no registration happens during teardown.
        rootPanel.setAutoRegistrationEnabled(false);
        super.dispose();
        // The teardown runs after the current event and any already queued for the event-dispatch
        // thread, while the window is already disposed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A repeat dispose finds the editor already null and skips the editor cleanup.
                if (m_actionEditor != null) {
                    m_actionEditor.dispose();
                    m_actionEditor.removeResourceViewerListener(m_titleListener);
                    m_actionEditor.removeDisplayDescriptionListener(ActionEditorFrame.this);
                }
                WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(ActionEditorFrame.this);
                ((JPanel)getContentPane()).getActionMap().remove(ActionFactory.FIND.getId());
                removeWindowListener(windowAdapter);
                if (m_bannerPanel != null) {
                    m_bannerPanel.removeAll();
                }
                if (m_commandPanel != null) {
                    m_commandPanel.removeAll();
                }
                if (m_buttonPanel != null) {
                    m_buttonPanel.removeAll();
                }
                getContentPane().removeAll();
                m_bannerPanel = null;
                m_commandPanel = null;
                m_buttonPanel = null;
                m_actionEditor = null;
            }
        });
    }
    private class ResourceTitleListener extends ResourceViewerAdapter {
        @Override
        public void resourceChanged(ResourceViewerEvent e) {
            setWindowTitle(ActionDefinitionUtils.getDisplayName((ActionDefinition) e.getResource()));
        }
    }
    
    private void X_addBannerPanel() {
        // The preference defaults to "true", so the banner shows unless it is set otherwise.
        // Hiding also calls getBannerPanel, which creates the banner and registers the listener if
        // that has not happened yet.
        if (WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels", "true").equals("true")) {
            getCommandPanel().add(getBannerPanel(), BorderLayout.SOUTH);
        } else {
            getCommandPanel().remove(getBannerPanel());
        }
        // Layout and repaint are needed after adding or removing a child of a visible container.
        getContentPane().validate();
        getContentPane().repaint();
    }
}
