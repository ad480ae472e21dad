/*
 * Lists the ways the schema selection tree can be grouped, by namespace or by path. Each way
 * supplies its own display-name rule and a tree model built from a different node factory.
 * addViews puts one radio button per constant into a panel. Choosing a button switches the shared
 * model's view and keeps the selected schema.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.ghTester.gui.wizards.schema.selection.ProjectSchemaSelectionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public enum View  {

    Namespace(false, "Selecting this option will sort the Schemas by the namespace") {
        @Override
        public String getDisplayName(String namespace) {
            return namespace;
        }
        
        @Override
        public SchemaSourceTreeModel createModel(ModelParams modelParams) {
            return new SchemaNodeTreeModel(modelParams, new NamespaceSchemaNodeFactory());
        }
    },
    Path(true, "Selecting this option will sort the Schemas by the path") {
        @Override
        public String getDisplayName(String namespace) {
            // Drops everything from the last dot on: "orders.xsd" gives "orders" and "a.b.xsd"
            // gives "a.b". A name without a dot is returned unchanged.
            final int lastDot = namespace.lastIndexOf('.');
            if (lastDot != -1) {
                namespace = namespace.substring(0, lastDot);
            }
            return namespace;
        }
        
        @Override
        public SchemaSourceTreeModel createModel(ModelParams modelParams) {
            return new SchemaNodeTreeModel(modelParams, new LocationSchemaNodeFactory());
        }
    };

    
    private final boolean m_defaultView;

    private final String m_tooltip;

    View(boolean defaultView, String tooltip){
        m_defaultView = defaultView;
        m_tooltip = tooltip;
    }
    public String getTooltip() {
        return m_tooltip;
    }

    public boolean isDefaultView() {
        return m_defaultView;
    }
    
    public abstract String getDisplayName(String svnName);

    public abstract SchemaSourceTreeModel createModel(ModelParams modelParams);

    public static View getDefaultView() {
        return View.Path;
    }

    /**
     * Path is the only constant flagged as default, so its button starts selected and the model is
     * set to it here, before any button is clicked.
     */
    public static void addViews(ProjectSchemaSelectionPanel sp, JPanel panel, final DefaultSchemaSourceTreeModel model) {
        ButtonGroup group = new ButtonGroup();
        for (View view : values()) {
            
            JRadioButton jRadioButton = new JRadioButton(view.toString(), view.isDefaultView());
            jRadioButton.setToolTipText(view.getTooltip());
            jRadioButton.addActionListener(new UpdateTree(sp, model, view));
            if(view.isDefaultView()){
                model.setView(view);
            }
            group.add(jRadioButton);
            panel.add(jRadioButton);
        }
    }
    
    private static final class UpdateTree implements ActionListener {

        private final DefaultSchemaSourceTreeModel m_model;
        private final View m_view;
        private final ProjectSchemaSelectionPanel m_sp;

        private UpdateTree(ProjectSchemaSelectionPanel sp, DefaultSchemaSourceTreeModel model, View view) {
            this.m_sp = sp;
            this.m_model = model;
            this.m_view = view;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The id is read before setView, so the schema chosen in the old tree can be selected
            // again after the panel shows the ids under the new view.
            String schemaId = m_sp.getSelectedSchemaSourceId();
            m_model.setView(m_view);
            m_sp.showAllIds();
            m_sp.setSelectedSourceID(schemaId);
        }

    }
}
