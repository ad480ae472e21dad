/*
 * Editor for a repeat action with two tabs: a configuration page holding the iterations text field
 * and the runtime panel, and a store page listing store field actions. The superclass receives a
 * copy of the definition's profile. Field and store edits only mark the editor dirty. doSave
 * writes the iterations text into m_rpp and installs it on the definition through setProfile. The
 * iterations field shows a red error border while NumericSet.isValid rejects its text.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.ActionTypeMediator;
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
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.NumericSet;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;

public class IterateActionEditor extends AbstractIterateActionEditor<IterateActionDefinition> {

    private final JTabbedPane m_tabs;
    private final ScrollingTagAwareTextField m_iterations;
    private final Border m_default;
    private ActionsEditorPanel m_editorPanel;

    /**
     * A red line drawn around the look and feel's normal text field border, shared by every
     * editor.
     */
    private static final Border s_error = new CompoundBorder(
            BorderFactory.createLineBorder(Color.RED),
            (Border) UIManager.getDefaults().get("TextField.border"));

    public IterateActionEditor(IterateActionDefinition def, TagDataStore tagDataStore) {
        super(def, def.getProfile().copy());

        m_iterations = new ScrollingTagAwareTextField(tagDataStore);
        // The text is set before the document listener is added, so loading the saved value does
        // not mark the editor dirty.
        m_iterations.setText(m_rpp.getIterations());
        m_iterations.setToolTipText(GHMessages.IterateActionEditor_enterIteration);
        m_iterations.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // The border is rechecked only on key release; the document listener below marks
                // the editor dirty on every change but leaves the border alone.
                setBorder();
                fireDirty();
            }
        });
        m_iterations.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                fireDirty();
            }
        });
        // Captured before setBorder ever runs, so it holds the field's own border for restoring
        // once the text is valid again.
        m_default = m_iterations.getBorder();
        // Built after m_iterations exists, since the store panel reads its tag data store; this
        // also assigns m_editorPanel, which doSave needs.
        m_tabs = X_createComponent();

        // The first border check is deferred to the event thread until construction has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setBorder();
            }
        });
    }

    private void setBorder() {
        if (NumericSet.isValid(m_iterations.getText()) ) {
            m_iterations.setBorder(m_default);
        } else {
            m_iterations.setBorder(s_error);
        }
    }

    @Override
    protected JComponent getComponent(Component parent) {
        return m_tabs;
    }

    private JTabbedPane X_createComponent() {
        // Columns are the label at preferred width, a 5-pixel gap and the field filling the rest;
        // rows are the iterations line, a 5-pixel gap and the runtime panel, which spans all three
        // columns as "0, 2, 2, 2".
        double[][] size = { {TableLayout.PREFERRED,  5, TableLayout.FILL },
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}  };

        JTabbedPane ret = new PersistenceTabbedPane();
        JPanel table = new JPanel(new TableLayout(size));

        table.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        table.add(new JLabel(GHMessages.IterateActionEditor_iterations), "0, 0");
        table.add(m_iterations, "2, 0");
        table.add(getRuntimePanel(m_rpp), "0, 2, 2, 2");
        ret.add(MultipageConstants.CONFIG_PAGE, table);
        ret.addTab(MultipageConstants.STORE_PAGE, X_createStorePanel());

        return ret;
    }

    @Override
    public void doSave() {
        IterateActionDefinition iterateActionDefinition = getResource();
    	super.doSave();
        // Editing in the store panel is stopped before the store action group is read for new
        // tags.
        m_editorPanel.stopEditing();
        TagDataStore tds = iterateActionDefinition.getContainingTest().getTagDataStore();
        // Store tags are added from the store action group only when the containing test's tag
        // data store is not null.
        if (tds != null) {
            MessageFieldActionFactory.addNewStoreActionTags(m_rpp.getStoreIterationActionGroup(), iterateActionDefinition.getTagDataStore());
        }
        m_rpp.setIterations(m_iterations.getText());
        iterateActionDefinition.setProfile(m_rpp);
        fireDirty();
    }

    private JPanel X_createStorePanel() {
        JPanel store = new JPanel(new BorderLayout());

        FieldActionTypeMediator mediator = new AbstractFieldActionTypeMediator() {

            // Every category is offered the same StoreAction.TYPES list; the panel itself is
            // limited to the STORE category below.
            @Override
            public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category) {
                return StoreAction.TYPES;
            }

            @Override
            public FieldAction getNewFieldActionInstance(FieldActionCategory category) {
                return MessageFieldActionFactory.getFieldActionInstance(category, null);
            }
        };
        m_editorPanel = new DefaultActionsEditorPanel(
                new ActionEditorPanelFactory(UserProfile.getInstance(), m_iterations.getTagDataStore(),
                new ProjectBaseDirectory(getResource().getProject())).actions((ActionTypeMediator) mediator),
                                                      m_rpp.getStoreIterationActionGroup(), mediator, 
				new FieldActionCategory[] { FieldActionCategory.STORE } );
        m_editorPanel.addFieldActionEditorListener(new FieldActionEditorListener() {

            @Override
            public void fieldActionEditorChanged() {
                fireDirty();
            }
        });
        store.add(m_editorPanel.getComponent(), BorderLayout.CENTER);
        return store;
    }
}
