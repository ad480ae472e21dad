/*
 * Lays out a behaviour list, a description text area and a configuration table, and keeps the
 * description and table showing the single selected behaviour. The editor's item events drive the
 * update: one selected behaviour fills both views, none clears them, and several leave whatever
 * was shown before. The constructor registers the listener before calling init so the first
 * selection is seen; dispose removes the listener from the editor.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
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

    public BehaviourView(Collection<Behaviour> behaviours, final AbstractResourceViewer<? extends EditableResource> parent) {
        m_behaviourEditor = new BehaviourEditorComponent(parent, behaviours);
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
        // Outer grid with 10 pixel margins and gutters: the editor takes its preferred size at top
        // left, the description fills top right, and the configuration panel spans columns 1 to 3
        // in the filling bottom row.
        setLayout(new TableLayout(
                new double[][] {
                    {
                        10,
                       TableLayout.PREFERRED,
                        10,
                        TableLayout.FILL,
                        10
                    },
                    {
                        10,
                        TableLayout.PREFERRED,
                        10,
                        TableLayout.FILL,
                        10
                    }
                }
              )
        );

        add(m_behaviourEditor, "1,1");
        add(new JScrollPane(m_descriptionText.getComponent()), "3,1");
        add(X_buildFeedConfigurationPanel(), "1,3,3,3");
    }

    private JPanel X_buildFeedConfigurationPanel() {
        final JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        p.setBorder(SwingFactory.createTitledBorder(GHMessages.BehaviourView_configuration));
        p.add(new JScrollPane(m_configTable), BorderLayout.CENTER);
        return p;
    }

    private void X_addListeners() {
        listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The event itself is ignored, since the editor fires with null.
                final Object[] selection = m_behaviourEditor.getSelectedObjects();
                if (selection.length == 1) {
                    m_descriptionText.setBehaviour((Behaviour) selection[0]);
                    m_configTable.setConfiguration(((Behaviour) selection[0]).getConfigurationParameters().values());
                } else if (selection.length == 0) {
                    m_descriptionText.setBehaviour(null);
                    m_configTable.setConfiguration(Collections.emptyList());
                }
            }
        };
        m_behaviourEditor.addItemListener(listener);
    }

    /**
     * Delegates to the editor, which adds, selects and flags the resource dirty; the resulting
     * selection change updates the description and table.
     */
    public void addBehaviour(Behaviour behaviour) {
        m_behaviourEditor.addBehaviour(behaviour);
    }
}
