/*
 * A document-modal OK/Cancel dialog that wraps SchemaSelectionPanel, optionally topped by a
 * banner, and remembers its size and position between openings. It is built only through the two
 * newDialog factories. One builds the schema filter from an array of schema types; the other
 * builds it from the node's collapsed type and also passes a message envelope. Making the dialog
 * visible restores saved geometry and panel state. OK applies the panel's selection to the node
 * and then saves state including the last root, while Cancel saves geometry without the last root.
 * Callers read appliedSchema after the dialog closes.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A dialog that contains the schema selection panel and other components.	
 *
 */
public class SchemaSelectionDialog extends GHGenericDialog {
    // serialisation
    private final static ComponentSerialiser serializer = ComponentSerialiser.getInstance();
    /**
     * Prefix shared by the four geometry property keys built below.
     */
    private final static String KEY_NAME = "SchemaSelectionDialog"; //$NON-NLS-1$

    // fixed defaults
    private final static int DEFAULT_WIDTH = 1024;
    /**
     * The default size is used when the dialog is not resizable, or when a stored width or height
     * is missing or cannot be parsed.
     */
    private final static int DEFAULT_HEIGHT = 768;

    // serialisation keys
    private final static String widthKey = ComponentSerialiser.createPropertyKey(new String[] { KEY_NAME, GHJFrame.WindowProps.WIDTH.toString() });
    private final static String heightKey = ComponentSerialiser.createPropertyKey(new String[] { KEY_NAME, GHJFrame.WindowProps.HEIGHT.toString() });
    private final static String xPosKey = ComponentSerialiser.createPropertyKey(new String[] { KEY_NAME, GHJFrame.WindowProps.XPOS.toString() });
    private final static String yPosKey = ComponentSerialiser.createPropertyKey(new String[] { KEY_NAME, GHJFrame.WindowProps.YPOS.toString() });

    // panel
    private final SchemaSelectionPanel panel;

    /**
     * Set only by applyChangesToNode, which runs on OK. After Cancel it stays false.
     */
    private boolean appliedChangesToNode = false;

    /**
     * Constructs a new dialog.
     * 
     */
    private SchemaSelectionDialog(final Project project, final ISchemaWizardApplyAction applyAction, final MessageTree tree, final MessageFieldNode node, 
            final SchemaFilterParameter schemaFilterParameter, final boolean alwaysRetainData,  final boolean showApplyToSimilar, final Envelope<MessageFieldNode> message) throws HeadlessException {
        // The owner window is looked up from the message tree, so document modality blocks that
        // tree's window.
        super(GeneralGUIUtils.getWindowForParent(tree), GHMessages.SchemaSelectionDialog_1, OK_CANCEL, true);
        enableGuideAccessibleRegistration();
        
        // The panel receives the listener from createValidRootSelectedListener so it can enable or
        // disable this dialog's OK button.
        this.panel = new SchemaSelectionPanel(this, project, schemaFilterParameter, tree, node, applyAction, alwaysRetainData, showApplyToSimilar, createValidRootSelectedListener(), message);
        
        // The banner appears only when the preference reads exactly "true", which is also the
        // value used when the preference is unset. Any other value hides it.
        if (WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels", "true").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
            add(X_buildBannerPanel(), BorderLayout.NORTH);
        }
        add(panel, BorderLayout.CENTER);
        
        // block input only to the owner's document while open
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    }

    @Override
    protected void onOK() {
        // The selection is applied before saving, and true asks the panel to persist the last
        // chosen root as well as its other state.
        applyChangesToNode();
        saveWindowState(true);
        super.onOK();
    }

    @Override
    protected void onCancel() {
        // Size and position are saved on Cancel too, but false stops the panel from persisting the
        // last root.
        saveWindowState(false);
        super.onCancel();
    }

    /**
     * Applies the panel's selection to the node and records whether
     * anything was applied.
     */
    private void applyChangesToNode() {
        // The field is overwritten with the panel's own result, so appliedSchema reports exactly
        // what applySelectionToNode returned.
        appliedChangesToNode = panel.applySelectionToNode();
    }

    @Override
    public void setVisible(final boolean b) {
        // State is restored only on a hidden-to-visible transition. Calling setVisible(true) on a
        // dialog that is already showing leaves its size and position unchanged.
        if (!isVisible() && b) {
            // the window is being made visible - bring the width and
            // height back
            refreshWindowState();
        }
        super.setVisible(b);
    }

    /**
     * Save the current state of the window.
     * Call this if the window is about to close.
     */
    private void saveWindowState(final boolean doPersistLastRoot) {
        // Values are stored as decimal strings and parsed back with Integer.parseInt in
        // refreshWindowState.
        serializer.setProperty(widthKey, "" + getWidth()); //$NON-NLS-1$
        serializer.setProperty(heightKey, "" + getHeight()); //$NON-NLS-1$
        serializer.setProperty(xPosKey, "" + getX()); //$NON-NLS-1$
        serializer.setProperty(yPosKey, "" + getY()); //$NON-NLS-1$

        panel.savePanelState(serializer, doPersistLastRoot);
    }

    /**
     * Refresh the window's width and height based on the last session. Or use
     * some defaults if the window is not sizable
     * 
     * Call this if the window is about to open.
     */
    private void refreshWindowState() {
        // A non-resizable dialog always gets 1024x768 and returns early, skipping the position and
        // panel-state restore below.
        if (!isResizable()) {
            setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
            return;
        } else {
            final String widthProp = serializer.getProperty(widthKey);
            final String heightProp = serializer.getProperty(heightKey);
            // Both values are required. If either is missing, or either fails to parse (for
            // example a width of "abc"), the size falls back to 1024x768.
            if (widthProp != null && heightProp != null) {
                try {
                    setSize(Integer.parseInt(widthProp), Integer.parseInt(heightProp));
                } catch (final NumberFormatException nfe) {
                    setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
                }
            } else {
                setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
            }

            final String xPosProp = serializer.getProperty(xPosKey);
            final String yPosProp = serializer.getProperty(yPosKey);
            // When a coordinate is missing or unparseable, the dialog is centred on its parent
            // instead.
            if (xPosProp != null && yPosProp != null) {
                try {
                    setLocation(Integer.parseInt(xPosProp), Integer.parseInt(yPosProp));
                } catch (final NumberFormatException nfe) {
                    setLocationRelativeTo(getParent());
                }
            } else {
                setLocationRelativeTo(getParent());
            }
        }
        // Panel state is restored after the dialog's own geometry.
        panel.restorePanelState(serializer);
    }

    private Component X_buildBannerPanel() {
        final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.SchemaSelectionDialog_4);
        b.text(GHMessages.SchemaSelectionDialog_5);
        b.iconPath("com/talnoro/ghTester/schema/books_new.png");

        return b.build();
    }

    public boolean appliedSchema() {
        return appliedChangesToNode;
    }

    private PropertyChangeListener createValidRootSelectedListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // A non-Boolean new value, including null, enables OK and clears the tooltip.
                // Boolean false disables OK and shows a tooltip telling the user to select a valid
                // root.
                if (evt.getPropertyName().equals("PreviewPanel.ValidRootSelected")) {
                    final Object o = evt.getNewValue();
                    if (!(o instanceof Boolean)) {
                        getOKButton().setEnabled(true);
                        getOKButton().setToolTipText(null);
                    } else {
                        final boolean b = ((Boolean) o).booleanValue();
                        getOKButton().setEnabled(b);
                        getOKButton().setToolTipText(b ? null : GHMessages.SchemaLibraryComponent_youMustSelectAValidRoot);
                    }
                }
            }
        };
    }

    /**
     * Creates a new schema selection dialog filtered by the given schema types.
     */
    public static SchemaSelectionDialog newDialog(final Project project, final ISchemaWizardApplyAction applyAction, final MessageTree tree, final MessageFieldNode node, final SchemaType[] schemaToRootMap, final boolean alwaysRetainData, final boolean showApplyToSimilar) {
        // This variant passes a null message envelope, and its filter comes from the given schema
        // types.
        return new SchemaSelectionDialog(project, applyAction, tree, node, SchemaFilterParameter.forSchemaTypes(schemaToRootMap), alwaysRetainData, showApplyToSimilar, null);
    }

    /**
     * Creates a new schema selection dialog.
     */
    public static SchemaSelectionDialog newDialog(final Project project, final ISchemaWizardApplyAction applyAction, final MessageTree tree, final MessageFieldNode node, final Envelope<MessageFieldNode> message, final boolean alwaysRetainData, final boolean showApplyToSimilar) {
        // The filter is built from the node's collapsed type, and the given message envelope is
        // passed through to the panel.
        return new SchemaSelectionDialog(project, applyAction, tree, node, SchemaFilterParameter.forCompileType(MessageFieldNodes.getCollapsedType(node)), alwaysRetainData, showApplyToSimilar, message);
    }
}
