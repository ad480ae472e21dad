/*
 * Lays out the behaviour editor, its description text and a configuration table, and keeps the
 * last two in step with the editor's selection. A single ItemListener, registered in
 * X_addListeners and removed by dispose, reads the selection and loads that behaviour's
 * description and configuration parameters. init on the editor runs only after the listener is
 * registered, so the initial selection is shown at once.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BehaviourView extends JComponent {
    private final BehaviourEditorComponent m_behaviourEditor;
    private final AbstractDescriptionTextComponent m_descriptionText;
    private final BehaviourConfigurationTable m_configTable;
    
    /**
     * Kept so dispose can unregister the same instance.
     */
    private ItemListener listener; 

    public BehaviourView(StubEditorV2Model model,
            AbstractResourceViewer<? extends EditableResource> parent) {
        m_behaviourEditor = new BehaviourEditorComponent(parent, model);
        m_descriptionText = AbstractDescriptionTextComponent.createEditable(parent);
        m_configTable = new BehaviourConfigurationTable(new BehaviourConfigurationTableModel(), parent);

        X_build();
        X_addListeners();
        
        m_behaviourEditor.init();
    }
    
    public void dispose() {
        m_behaviourEditor.removeItemListener(listener);
    }

    private void X_build() {
        // 10-pixel margins and gutters; the editor and description share the top row, and the
        // configuration panel spans columns 1 to 3 of the filling bottom row.
        setLayout(new TableLayout(
                new double[][] {
                        { 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 10 },
                        { 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 10 }      
        }));
        add(m_behaviourEditor,              "1,1");
        add(new JScrollPane(m_descriptionText.getComponent()), "3,1");
        add(X_buildFeedConfigurationPanel(),"1,3,3,3");
    }
    
    private JPanel X_buildFeedConfigurationPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.BehaviourView_configuration));
        panel.add(new JScrollPane(m_configTable), BorderLayout.CENTER);
        return panel;
    }
    
    private void X_addListeners() {
        listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Object[] selection = m_behaviourEditor.getSelectedObjects();
                // Only an exact single selection loads a behaviour and an empty one clears both
                // views; with several selected, the views keep what they showed before.
                if (selection.length == 1) {
                    m_descriptionText.setBehaviour((Behaviour)selection[0]);
                    m_configTable.setConfiguration(((Behaviour)selection[0]).getConfigurationParameters().values());
                } else if (selection.length == 0) {
                    m_descriptionText.setBehaviour(null);
                    m_configTable.setConfiguration(Collections.emptyList());
                }
            }
        };
        m_behaviourEditor.addItemListener(listener);
    }
    
    /**
     * Delegates to the editor, which adds and selects the behaviour and flags the resource dirty.
     */
    public void addBehaviour(Behaviour behaviour) {
        m_behaviourEditor.addBehaviour(behaviour);
    }
}
