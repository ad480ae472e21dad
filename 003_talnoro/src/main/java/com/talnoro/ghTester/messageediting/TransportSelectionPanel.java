/*
 * Transport picker panel that shows only the resource selection control, with its clear button, in
 * one full-width row. It starts with no transport selected and reports a formatter only when a
 * transport is chosen.
 */
package com.talnoro.ghTester.messageediting;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableTransportAndFormatterPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.util.List;

public class TransportSelectionPanel extends EditableTransportAndFormatterPanel {

    public TransportSelectionPanel(Project project, TransportTemplate.Feature transportSemantic, String referenceResourceID) {
    	super(project, transportSemantic, referenceResourceID, true);
    }
    
    @Override
    protected void buildPanel() {
        // One column filling the width and one row at preferred height; the selection panel sits
        // at cell 0,0.
        setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED}}));
        add(getResourceSelectionPanel(), "0,0");
    }

    @Override
    public ResourceSelectionPanel getResourceSelectionPanel() {
        // The clear button is made visible on every call, so the user can return to having no
        // transport.
        ResourceSelectionPanel panel = super.getResourceSelectionPanel();
        panel.setClearButtonVisible(true);

        return panel;
    }

    /**
     * The empty body overrides the base class step, so no transport is preselected.
     */
    @Override
    protected void setDefaultTransport(Project project, String referenceResourceID, List<String> transportTemplateTypes) {
        // by default there is no transport selected
    }

    @Override
    public String getFormatter() {
        // Without a transport the formatter is null rather than the base class value.
        if(getTransportID() != null) {
            return super.getFormatter();
        } else {
            return null;
        }
    }
}
