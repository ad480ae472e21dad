/*
 * Builds a non-floating toolbar with a split button for adding a schema and three pairs of up/down
 * arrow buttons for stepping through types, schemas and roots. The toolbar does no navigation
 * itself. Each button press, and each schema-added event from the split button, becomes a call on
 * every registered SchemaSelectionToolbarListener in the order the listeners were added. The same
 * Action objects drive both the buttons and the hotkeys, which a caller binds to a component of
 * its choice through registerHotKeys. The arrow buttons are kept by name in a map so the
 * interactive guides can reach them.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.ui.AddSchemaSplitButton;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.jidesoft.action.CommandBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
 * Toolbar for the schema selection dialog allowing the user to add a new
 * schema, and navigates the user through the various schema roots.
 * 
 */
public class SchemaRootSelectorToolbar extends CommandBar implements GuideAccessibleContainer {
    /**
     * Split button built in initUI. Its schema-added events are passed on to the toolbar's
     * listeners, and it is registered with the guides under its own key, outside accessibilityMap.
     */
    private AddSchemaSplitButton addSchemaButton;
    /**
     * Each of the six navigation actions is created once in initUI. The same instance backs both a
     * toolbar button and the hotkey bound by registerHotKeys, so pressing the key and clicking the
     * button run identical code.
     */
    private Action nextTypeAction;
    private Action previousTypeAction;
    private Action nextSchemaAction;
    private Action previousSchemaAction;
    private Action nextRootAction;
    private Action previousRootAction;

    // hotkeys for handling hotkey events
    private final static KeyStroke nextTypeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyUtils.getPortableControlDownMask());
    /**
     * Each "previous" stroke is the matching "next" stroke with SHIFT_DOWN_MASK added to the
     * control mask. For example, T with the control mask steps to the next type and the same chord
     * with Shift steps back.
     */
    private final static KeyStroke previousTypeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyUtils.getPortableControlDownMask() + InputEvent.SHIFT_DOWN_MASK);
    private final static KeyStroke nextSchemaKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyUtils.getPortableControlDownMask());
    private final static KeyStroke previousSchemaKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyUtils.getPortableControlDownMask() + InputEvent.SHIFT_DOWN_MASK);
    private final static KeyStroke nextRootKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyUtils.getPortableControlDownMask());
    private final static KeyStroke previousRootKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyUtils.getPortableControlDownMask() + InputEvent.SHIFT_DOWN_MASK);

    // listeners
    private final List<SchemaSelectionToolbarListener> listeners = new ArrayList<>();

    // accessibility
    private final Map<String, JComponent> accessibilityMap = new HashMap<>();

    /**
     * The UI is built inside the constructor, so the actions exist before any caller can reach
     * registerHotKeys. Floating is then turned off so the bar stays in the dialog.
     */
    public SchemaRootSelectorToolbar(final Component parent, final Project project, final SchemaFilterParameter schemaFilterParam, final Envelope<MessageFieldNode> message) {
        initUI(parent, project, schemaFilterParam, message);
        setFloatable(false);
    }

    /**
     * The contains check uses equals, so adding the same listener twice still gives it each event
     * only once.
     */
    public void addListener(final SchemaSelectionToolbarListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(final SchemaSelectionToolbarListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Two icons are shared across the three pairs: the down arrow on every "next" action and the
     * up arrow on every "previous" action.
     */
    private void initUI(final Component parent, final Project project, final SchemaFilterParameter schemaFilterParam, final Envelope<MessageFieldNode> message) {
        final Icon upArrow = GeneralGUIUtils.getIcon("com/talnoro/ghTester/schema/arrow_up_blue.png");
        final Icon dnArrow = GeneralGUIUtils.getIcon("com/talnoro/ghTester/schema/arrow_down_blue.png");

        // button to add a new schema
        addSchemaButton = new AddSchemaSplitButton(parent, project, schemaFilterParam, message);
        // Relays the split button's notification so that toolbar listeners never need to subscribe
        // to the button directly.
        addSchemaButton.addSchemaAddedListener(new AddSchemaSplitButton.SchemaAddedListener() {
            @Override
            public void schemaAdded(final SchemaSourceDefinition def) {
                fireSchemaAdded(def);
            }
        });

        // navigation actions
        nextTypeAction = new AbstractAction(null, dnArrow) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireNextType();
            }
        };
        // Each action has a null name, so its button shows only the icon. The tooltip is the
        // message pattern filled with the accelerator text of the matching keystroke, which tells
        // the user the hotkey.
        nextTypeAction.putValue(Action.SHORT_DESCRIPTION, MessageFormat.format(GHMessages.SchemaRootSelectorToolbar_2, KeyUtils.getAcceleratorString(nextTypeKeyStroke)));
        
        previousTypeAction = new AbstractAction(null, upArrow) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                firePreviousType();
            }
        };
        previousTypeAction.putValue(Action.SHORT_DESCRIPTION, MessageFormat.format(GHMessages.SchemaRootSelectorToolbar_3, KeyUtils.getAcceleratorString(previousTypeKeyStroke)));
        
        nextSchemaAction = new AbstractAction(null, dnArrow) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireNextSchema();
            }
        };
        nextSchemaAction.putValue(Action.SHORT_DESCRIPTION, MessageFormat.format(GHMessages.SchemaRootSelectorToolbar_4, KeyUtils.getAcceleratorString(nextSchemaKeyStroke)));
        
        previousSchemaAction = new AbstractAction(null, upArrow) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                firePreviousSchema();
            }
        };
        previousSchemaAction.putValue(Action.SHORT_DESCRIPTION, MessageFormat.format(GHMessages.SchemaRootSelectorToolbar_5, KeyUtils.getAcceleratorString(previousSchemaKeyStroke)));
        
        nextRootAction = new AbstractAction(null, dnArrow) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireNextRoot();
            }
        };
        nextRootAction.putValue(Action.SHORT_DESCRIPTION, MessageFormat.format(GHMessages.SchemaRootSelectorToolbar_6, KeyUtils.getAcceleratorString(nextRootKeyStroke)));
        
        previousRootAction = new AbstractAction(null, upArrow) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                firePreviousRoot();
            }
        };
        previousRootAction.putValue(Action.SHORT_DESCRIPTION, MessageFormat.format(GHMessages.SchemaRootSelectorToolbar_7, KeyUtils.getAcceleratorString(previousRootKeyStroke)));

        // add buttons
        add(addSchemaButton);
        // Layout order: the add button, a separator, then for each of type, schema and root a
        // label followed by its next and previous buttons.
        addSeparator();
        add(new JLabel(GHMessages.SchemaRootSelectorToolbar_8));
        // add(Action) returns the button it creates. That button is stored under a fixed key, and
        // registerGuideAccessibles later uses the key as its guide identifier.
        accessibilityMap.put("nextType", this.add(nextTypeAction));
        accessibilityMap.put("prevType", this.add(previousTypeAction));
        addSeparator();
        add(new JLabel(GHMessages.SchemaRootSelectorToolbar_9));
        accessibilityMap.put("nextSchema", this.add(nextSchemaAction));
        accessibilityMap.put("prevSchema", this.add(previousSchemaAction));
        addSeparator();
        add(new JLabel(GHMessages.SchemaRootSelectorToolbar_10));
        accessibilityMap.put("nextRoot", this.add(nextRootAction));
        accessibilityMap.put("prevRoot", this.add(previousRootAction));
    }

    // listener firing convenience methods

    private void fireSchemaAdded(final SchemaSourceDefinition def) {
        // The loop walks the live listener list, so a listener must not add or remove listeners
        // while it is being notified.
        for(final SchemaSelectionToolbarListener l : listeners) {
            l.schemaAdded(def);
        }
    }

    /**
     * Each remaining fire method maps one navigation action to exactly one listener method, with
     * the same ordering as fireSchemaAdded.
     */
    private void fireNextType() {
        for (final SchemaSelectionToolbarListener l : listeners) {
            l.nextType();
        }
    }

    private void firePreviousType() {
        for (final SchemaSelectionToolbarListener l : listeners) {
            l.previousType();
        }
    }

    private void fireNextSchema() {
        for (final SchemaSelectionToolbarListener l : listeners) {
            l.nextSchema();
        }
    }

    private void firePreviousSchema() {
        for (final SchemaSelectionToolbarListener l : listeners) {
            l.previousSchema();
        }
    }

    private void fireNextRoot() {
        for (final SchemaSelectionToolbarListener l : listeners) {
            l.nextRoot();
        }
    }

    private void firePreviousRoot() {
        for (final SchemaSelectionToolbarListener l : listeners) {
            l.previousRoot();
        }
    }

    /**
     * Registers the hot keys with the given component.
     * @param component The component to register the hotkeys to.
     */
    public void registerHotKeys(final JComponent component) {
        // Action-map keys are distinct per action. Calling this again on the same component
        // replaces the earlier bindings rather than stacking them.
        registerHotKey(component, nextTypeKeyStroke, "schematype-next", nextTypeAction); //$NON-NLS-1$
        registerHotKey(component, previousTypeKeyStroke, "schematype-previous", previousTypeAction); //$NON-NLS-1$
        registerHotKey(component, nextSchemaKeyStroke, "schema-next", nextSchemaAction); //$NON-NLS-1$
        registerHotKey(component, previousSchemaKeyStroke, "schema-previous", previousSchemaAction); //$NON-NLS-1$
        registerHotKey(component, nextRootKeyStroke, "schemaroot-next", nextRootAction); //$NON-NLS-1$
        registerHotKey(component, previousRootKeyStroke, "schemaroot-previous", previousRootAction); //$NON-NLS-1$
    }

    /**
     * The action is stored in the action map first so the input-map entry resolves to it.
     * WHEN_IN_FOCUSED_WINDOW makes the key fire whenever the component's window has focus, even
     * when the component itself does not.
     */
    private void registerHotKey(final JComponent component, final KeyStroke keyStroke, final Object actionMapKey, final Action action) {
        component.getActionMap().put(actionMapKey, action);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionMapKey);
    }

    // accessibility
    
    @Override
    public void registerGuideAccessibles(final RegistrationContext context) {
        // The add button is registered separately, then the six map entries follow. Because the
        // map is a HashMap, the order of those six registrations is not fixed.
        context.register("addschema", new GuideAccessible(addSchemaButton));
        for(final Map.Entry<String,JComponent> e : accessibilityMap.entrySet()) {
            context.register(e.getKey(), new GuideAccessible(e.getValue()));
        }
    }
}
