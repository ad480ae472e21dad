/*
 * Edits a UserInteractionProperties object in two tabs: one for the message text, reply choices,
 * store tag and timeout, and one for a store-action editor. The constructor registers with the tag
 * store, builds the tabs, loads the property values into the widgets and then attaches change
 * listeners. Edits only notify registered UserInteractionPanelListeners. Nothing reaches the
 * properties until saveChanges copies every widget value back. Tag store events rebuild the
 * store-tag combo while keeping its selection.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.ActionsEditorPanel;
import com.talnoro.fieldactions.gui.DefaultActionsEditorPanel;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements TagDataStoreListener so that tags added or removed elsewhere show up in the store-tag
 * combo without reopening the panel.
 */
public class UserInteractionPanel extends JPanel implements TagDataStoreListener {
    private static final String USER_INTERACTION_TITLE = GHMessages.UserInteractionPanel_userInteraction;
    private static final String STORE_USER_INPUT_TITLE = GHMessages.UserInteractionPanel_storeUserInput;

    /**
     * Maps a localized tab title to a fixed page key from MultipageConstants; any other string
     * passes through unchanged.
     */
    private static final Function<String, String> TITLE_TO_VALUE = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (USER_INTERACTION_TITLE.equals(from)) {
                return MultipageConstants.CONFIG_PAGE;
            } else if (STORE_USER_INPUT_TITLE.equals(from)) {
                return MultipageConstants.STORE_PAGE;
            } else {
                return from;
            }
        }
    };

    /**
     * Inverse of TITLE_TO_VALUE, so a page key turns back into the localized title and unknown
     * strings are returned as given.
     */
    private static final Function<String, String> VALUE_TO_TITLE = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (MultipageConstants.CONFIG_PAGE.equals(from)) {
                return USER_INTERACTION_TITLE;
            } else if (MultipageConstants.STORE_PAGE.equals(from)) {
                return STORE_USER_INPUT_TITLE;
            } else {
                return from;
            }
        }
    };
    /**
     * The pane gets both directions of the title/key mapping, so it can convert between titles and
     * page keys either way.
     */
    private final JTabbedPane m_tabbedPane = new PersistenceTabbedPane(TITLE_TO_VALUE, VALUE_TO_TITLE);

    /**
     * Shown on the timeout field while its text is not a parsable integer.
     */
    private static Border s_errorBorder = BorderFactory.createLineBorder(Color.RED);
    /**
     * The look-and-feel's default text field border, read once at class load, restores the normal
     * look after an error.
     */
    private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");

    private final UserInteractionProperties m_properties;

    /**
     * Created lazily by getTextPane and stays null until its first call.
     */
    private TagAwareTextPane m_displayText = null;
    private TagDataStore m_tagDataStore = null;
    private final JCheckBox m_requestDetails = new JCheckBox(GHMessages.UserInteractionPanel_requestInputFromUser);
    private final JTextField m_timeOut = new JTextField(6);
    private final JComboBox m_options = new JComboBox<>();
    private final JComboBox m_tagValues = new JComboBox<>();
    /**
     * Replaced with an icon button in X_createInteractionPanel, so this initial instance is never
     * shown.
     */
    private JButton m_createValueTag = new JButton();
    /**
     * Set when the create-tag button opens the add dialog, so the next VALUE_ADDED event selects
     * the new tag; cleared once used.
     */
    private boolean m_tagAdded = false;
    /**
     * Assigned in X_createStorePanel during X_setupGUI; X_setupActions and saveChanges both
     * dereference it.
     */
    private ActionsEditorPanel m_storePanel;

    private ObservableMap m_contextInfo;
    /**
     * Held in an ArrayList; addUserInteractionPanelListener keeps it free of duplicates.
     */
    private final List<UserInteractionPanelListener> m_listeners = new ArrayList<UserInteractionPanelListener>();

    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

    /**
     * Constructor
     *
     * @param props The properties to edit.
     */
    public UserInteractionPanel(UserInteractionProperties props, TagDataStore tagDataStore, TaggedFilePathUtils.BaseDirectory baseDirectory) {
        m_properties = props;
        m_tagDataStore = tagDataStore;
        m_baseDirectory = baseDirectory;

        // From here on, every tag store change calls tagDataChanged on this panel.
        m_tagDataStore.addTagDataStoreListener(this);

        // X_setupGUI must run first: it creates both tabs and m_storePanel, which
        // X_setupComponents (enabling tab 1) and X_setupActions (adding an editor listener) rely
        // on.
        X_setupGUI();
        X_setupComponents();
        X_setupActions();
    }

    /**
     * Saves the changes made to the user interaction properties.
     */
    public void saveChanges() {
        // The store editor is told to stop editing before any other values are read.
        m_storePanel.stopEditing();

        m_properties.setDisplayText(getTextPane().getText());
        m_properties.setRequestDetails(m_requestDetails.isSelected());

        // A blank, non-numeric or out-of-range timeout is saved as 0. For example "30" saves 30,
        // while "" or "3x" saves 0.
        int timeOut = 0;
        try {
            timeOut = Integer.parseInt(m_timeOut.getText());
        } catch (NumberFormatException x) {
        }
        m_properties.setTimeOut(timeOut);

        // The selection is null only when nothing is selected; -1 is then written, the same value
        // the properties class uses as its default.
        Integer i = (Integer) m_options.getSelectedItem();

        if (i != null) {
            m_properties.setUserOptions(i);
        } else {
            m_properties.setUserOptions(-1);
        }
        // The blank first entry saves "" as the store tag.
        m_properties.setStoreTag((String) m_tagValues.getSelectedItem());

    }

    /**
     * Adds a new listener to listen changes on the interaction panel
     *
     * @param listener A listener
     */
    public void addUserInteractionPanelListener(UserInteractionPanelListener listener) {
        // Duplicates are detected with equals and ignored.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    /**
     * Unregistered a previously registered user interaction listener
     *
     * @param listener The listener to remove
     */
    public void removeUserInteractionPanelListener(UserInteractionPanelListener listener) {
        // Removing a listener that was never registered does nothing.
        m_listeners.remove(listener);
    }

    /**
     * Calls each listener in registration order with no event data, so listeners must read the
     * panel state themselves. They must not add or remove listeners during the callback, because
     * the list is being iterated.
     */
    protected void fireListenerEvent() {
        Iterator<UserInteractionPanelListener> listeners = m_listeners.iterator();
        while (listeners.hasNext()) {
            UserInteractionPanelListener listener = listeners.next();
            listener.userInteractionPanelChanged();
        }
    }

    /**
     * @return The edit text pane for the script.
     */
    protected TagAwareTextPane getTextPane() {
        // Called first from X_createInteractionPanel, so the document listener exists before
        // X_setupComponents sets the initial text.
        if (m_displayText == null) {
            m_displayText = new TagAwareTextPane(m_tagDataStore);

            m_displayText.getDocument().addDocumentListener(new DocumentListener() {
                // Attribute-only changes do not notify; only inserted or removed text counts as an
                // edit.
                @Override
                public void changedUpdate(DocumentEvent e) {
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    fireListenerEvent();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    fireListenerEvent();
                }
            });
        }
        return m_displayText;
    }

    /**
     * Sets up the actions for the user interaction panel.
     */
    private void X_setupActions() {
        // Tab 1 is the store tab, so storing input can be edited only while input is requested
        // from the user.
        m_requestDetails.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_tabbedPane.setEnabledAt(1, m_requestDetails.isSelected());
                fireListenerEvent();
            }
        });

        // Checked on each key release: "15" or "" keeps the default border, and "1x" turns it red.
        // Every release notifies listeners, including keys that change nothing.
        m_timeOut.addKeyListener(new KeyAdapter() {
            /**
             * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
             */
            @Override
            public void keyReleased(KeyEvent e) {
                String s = m_timeOut.getText();

                if (s.length() > 0) {
                    try {
                        Integer.parseInt(s);
                        m_timeOut.setBorder(s_emptyBorder);
                    } catch (NumberFormatException x) {
                        m_timeOut.setBorder(s_errorBorder);
                    }
                } else {
                    m_timeOut.setBorder(s_emptyBorder);
                }
                fireListenerEvent();
            }
        });
        // Item events fire for both the deselected and the newly selected entry, so one selection
        // change usually notifies twice.
        m_tagValues.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                fireListenerEvent();
            }
        });
        m_options.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                fireListenerEvent();
            }
        });

        // Edits in the store-action tab count as panel changes as well.
        m_storePanel.addFieldActionEditorListener(new FieldActionEditorListener() {
            @Override
            public void fieldActionEditorChanged() {
                fireListenerEvent();
            }
        });
    }

    /**
     * Runs before X_setupActions, so setting the combo selections here raises no item
     * notifications.
     */
    private void X_setupComponents() {
        getTextPane().setText(m_properties.getDisplayText());
        m_requestDetails.setSelected(m_properties.isRequestDetails());
        // Needed because the checkbox's action listener reacts only to user clicks, not to
        // setSelected.
        m_tabbedPane.setEnabledAt(1, m_requestDetails.isSelected());

        int timeOut = m_properties.getTimeOut();
        m_timeOut.setText(Integer.toString(timeOut));

        // OK_CANCEL_MODE and YES_NO_CANCEL_MODE are rendered as text by OptionRenderer. The first
        // element added becomes the default selection.
        DefaultComboBoxModel optionsModel = new DefaultComboBoxModel<>();
        optionsModel.addElement(new Integer(InputProvider.OK_CANCEL_MODE)); // ok/cancel
        optionsModel.addElement(new Integer(InputProvider.YES_NO_CANCEL_MODE)); // yes/no/cancel
        m_options.setModel(optionsModel);
        m_options.setRenderer(new OptionRenderer());

        // Integers compare by value. A stored mode that is not in the list, such as the default
        // -1, is not selected, and the model's first entry stays selected.
        Integer i = new Integer(m_properties.getUserOptions());
        m_options.setSelectedItem(i);

        DefaultComboBoxModel tagModel = new DefaultComboBoxModel<>();
        // The blank first entry lets "no tag" be chosen.
        tagModel.addElement("");
        for (String name : TagDataStores.getMutableNames(m_tagDataStore)) {
            tagModel.addElement(name);
        }
        m_tagValues.setModel(tagModel);
        // If the stored tag is not a mutable tag name, the combo ignores it and the blank first
        // entry stays selected.
        m_tagValues.setSelectedItem(m_properties.getStoreTag());
    }

    /**
     * Sets up the basic GUI components.
     */
    private void X_setupGUI() {
        // The order of addTab fixes the indexes: the store tab is index 1, which setEnabledAt
        // relies on.
        m_tabbedPane.addTab(USER_INTERACTION_TITLE, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/edit.png"), X_createInteractionPanel()); //$NON-NLS-1$
        m_tabbedPane.addTab(STORE_USER_INPUT_TITLE,  GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/stdout.gif"), X_createStorePanel()); //$NON-NLS-1$
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(m_tabbedPane, BorderLayout.CENTER);
    }

    private JPanel X_createStorePanel() {
        JPanel store = new JPanel(new BorderLayout());

        // Offers StoreAction.TYPES for any category and creates new actions through
        // MessageFieldActionFactory, passing null as the second argument.
        FieldActionTypeMediator mediator = new AbstractFieldActionTypeMediator() {

            @Override
            public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category) {
                return StoreAction.TYPES;
            }

            @Override
            public FieldAction getNewFieldActionInstance(FieldActionCategory category) {
                return MessageFieldActionFactory.getFieldActionInstance(category, null);
            }
        };
        // The editor works on the FieldActionGroup held by the properties and offers only the
        // STORE category.
        m_storePanel = new DefaultActionsEditorPanel(new ActionEditorPanelFactory(UserProfile.getInstance(), m_tagDataStore, m_baseDirectory).actions(mediator),
                m_properties.getStoreAction(), mediator, new FieldActionCategory[] { FieldActionCategory.STORE });

        store.add(m_storePanel.getComponent(), BorderLayout.CENTER);

        return store;
    }

    /**
     * @return The editing panel.
     */
    private JPanel X_createInteractionPanel() {
        JPanel main = new JPanel(new BorderLayout());

        JPanel scriptPanel = new JPanel(new BorderLayout());
        JLabel messageLabel = new JLabel(GHMessages.UserInteractionPanel_messageForUser, SwingConstants.LEFT);
        messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0), messageLabel.getBorder()));
        JScrollPane scrollPane = new JScrollPane(getTextPane());
        scriptPanel.add(messageLabel, BorderLayout.NORTH);
        scriptPanel.add(scrollPane, BorderLayout.CENTER);

        Border margin = BorderFactory.createEmptyBorder(0, 2, 0, 5);
        // Columns are label, gap, stretching field, gap, preferred, stretch, gap and button. Rows
        // are separated by 5-pixel gaps.
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED },
            { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        JPanel optionsPanel = new JPanel(new TableLayout(size));
        optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.UserInteractionPanel_options), BorderFactory.createEmptyBorder(0, 0, 5,
                0)));

        // "0,0,7,0" spans columns 0 to 7 of row 0, so the checkbox takes the full width.
        optionsPanel.add(m_requestDetails, "0,0,7,0");
        JLabel comboLabel = new JLabel(GHMessages.UserInteractionPanel_replyChoices);
        comboLabel.setBorder(BorderFactory.createCompoundBorder(margin, comboLabel.getBorder()));
        optionsPanel.add(comboLabel, "0,2");
        optionsPanel.add(m_options, "2,2,7,2");

        JLabel storeLabel = new JLabel(GHMessages.UserInteractionPanel_storeReplyChoice);
        storeLabel.setBorder(BorderFactory.createCompoundBorder(margin, storeLabel.getBorder()));
        optionsPanel.add(storeLabel, "0,4");
        // The tag combo stops at column 5, leaving column 7 for the create-tag button.
        optionsPanel.add(m_tagValues, "2,4,5,4");

        ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif");
        m_createValueTag = new JButton(icon);
        // The button is 4 pixels larger than the icon in each dimension, e.g. a 16x16 icon gives a
        // 20x20 button.
        m_createValueTag.setPreferredSize(new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4));
        m_createValueTag.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is set before the dialog opens, so the VALUE_ADDED event from the new
                // tag finds it true in tagDataChanged.
                m_tagAdded = true;
                TagEditorPane editorPane = new TagEditorPane(m_tagDataStore);
                editorPane.showAddDialog(UserInteractionPanel.this);
            }
        });
        optionsPanel.add(m_createValueTag, "7,4");

        JLabel label = new JLabel(GHMessages.UserInteractionPanel_maxWaitForEesponse);
        label.setBorder(BorderFactory.createCompoundBorder(margin, label.getBorder()));
        // The label spans columns 0 to 2, and the timeout field sits in preferred-width column 4.
        optionsPanel.add(label, "0,6,2,6");
        optionsPanel.add(m_timeOut, "4,6");

        main.add(scriptPanel, BorderLayout.CENTER);
        main.add(optionsPanel, BorderLayout.SOUTH);
        main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        return main;
    }

    /**
     * Shows the two InputProvider modes as localized text; any other value keeps the text the
     * superclass derives from it.
     */
    private class OptionRenderer extends DefaultListCellRenderer {
        private final String YES_NO_CANCEL = GHMessages.UserInteractionPanel_yesNoCancel;
        private final String OK_CANCEL = GHMessages.UserInteractionPanel_okCancel;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass sets colors, focus and default text first, so only the text is
            // overridden below.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Integer i = (Integer) value;

            if (value != null) {
                if (i.intValue() == InputProvider.OK_CANCEL_MODE) {
                    this.setText(OK_CANCEL);
                } else if (i.intValue() == InputProvider.YES_NO_CANCEL_MODE) {
                    this.setText(YES_NO_CANCEL);
                }
            }

            return this;

        }

    }

    @Override
    public void tagDataChanged(TagDataStoreEvent event) {
        // The list is rebuilt from scratch, so the selection is restored by name, not by position.
        // If the selected tag was removed, the blank first entry stays selected.
        Object savedItem = m_tagValues.getSelectedItem();
        // Clearing and refilling the combo fires item events, so a tag store change also notifies
        // panel listeners.
        m_tagValues.removeAllItems();
        m_tagValues.addItem("");
        for (String name : TagDataStores.getMutableNames(m_tagDataStore)) {
            m_tagValues.addItem(name);
        }
        // Only a tag added through this panel's own button is selected automatically; tags added
        // elsewhere keep the previous selection.
        if (event.getType() == TagDataStoreEvent.TagDataStoreEventType.VALUE_ADDED && m_tagAdded) {
            m_tagValues.setSelectedItem(event.getName());
            m_tagAdded = false;
        } else {
            m_tagValues.setSelectedItem(savedItem);
        }
    }

    /**
     * Created empty on first use if setContextInfo has not supplied a map.
     */
    protected ObservableMap getContextInfo() {
        if (m_contextInfo == null) {
            m_contextInfo = new ObservableMap();
        }
        return m_contextInfo;
    }

    /**
     * Passing null makes the next getContextInfo call create a fresh empty map.
     */
    protected void setContextInfo(ObservableMap p_contextInfo) {
        m_contextInfo = p_contextInfo;
    }
}
