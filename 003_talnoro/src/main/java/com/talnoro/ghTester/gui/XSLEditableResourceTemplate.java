/*
 * Defines the report template resource type, keyed by "xsl_resource", which keeps no state. Save,
 * restore, serialise and deserialise do nothing, and both create overloads build a fresh instance
 * for the project. Each getResourceViewer call builds a new XSLViewer, whose constructor lays out
 * a panel showing only the resource's display path in the application model. getComponent then
 * hands back that same prebuilt panel.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XSLEditableResourceTemplate extends AbstractEditableResource {

    public XSLEditableResourceTemplate(Project project) {
        super(project);
    }

    /**
     * Type key returned by getType for every instance.
     */
    public static final String TEMPLATE_TYPE = "xsl_resource";

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public void saveResourceState(Config config) {

    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {

    }

    @Override
    public EditableResource create(Project project) {
        return new XSLEditableResourceTemplate(project);
    }
    
    
    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext resourceDeserialisationContext) {
        // Config and context are ignored, so the result is the same as create(project).
        return create(project);
    }

    /**
     * Leaves the stream untouched, because the viewer needs only the resource ID and project.
     */
    @Override
    public void serialise(OutputStream stream) throws IOException {
    }

    public void deserialise(InputStream stream) throws IOException {
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public boolean isUserCreatable() {
        return false;
    }

    @Override
    public ResourceViewer getResourceViewer() {
        // A new viewer, and so a new panel, is built on each call rather than reused.
        return new XSLViewer(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    private class XSLViewer extends AbstractResourceViewer<XSLEditableResourceTemplate> {
        /**
         * The main panel within the resource viewer.
         */
        private JPanel m_mainPanel;

        public XSLViewer(XSLEditableResourceTemplate resource) {
            super(resource);
            // Builds the panel here so getComponent can return it without further setup.
            X_setupPanel();
        }

        /*
         * Sets up GUI for the resource viewer.
         *
         */
        private void X_setupPanel() {
            m_mainPanel = new JPanel(new BorderLayout());
            m_mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            JPanel headerPanel = X_getHeaderPanel();
            // Only the north region is filled; this viewer adds nothing to the centre.
            m_mainPanel.add(headerPanel, BorderLayout.NORTH);
        }

        /**
         * Lays out one row of three cells: the label, a 5-pixel strut as a gap, and a read-only
         * field holding the display path. Only the field gets weightx 1, so it alone takes the
         * extra width.
         */
        private JPanel X_getHeaderPanel() {
            JPanel headerPanel = new JPanel(new GridBagLayout());
            headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            headerPanel.add(new JLabel(GHMessages.XSLEditableResourceTemplate_reportTemplate), gbc);
            gbc.gridx += gbc.gridwidth;
            headerPanel.add(Box.createHorizontalStrut(5), gbc);
            gbc.gridx += gbc.gridwidth;
            gbc.weightx = 1;
            // The path is read once when the panel is built, and nothing here updates the field
            // afterwards.
            JTextField field = new JTextField(ApplicationModelPathUtils.getDisplayPathForID(XSLEditableResourceTemplate.this.getID(), XSLEditableResourceTemplate.this.getProject().getApplicationModel()));
            field.setEditable(false);
            headerPanel.add(field, gbc);
            return headerPanel;
        }

        /**
         * Overrides method to return the main panel which has all the GUI for this
         * viewer.
         *
         * @return The <CODE>JComponent</CODE> which contains the entire GUI.
         */
        @Override
        public JComponent getComponent(Component parent) {
            return m_mainPanel;
        }
    }
}
