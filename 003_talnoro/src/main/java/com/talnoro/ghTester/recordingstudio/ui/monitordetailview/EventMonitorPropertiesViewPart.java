/*
 * Builds the view's Swing content. It takes a workspace from the workbench page input when that
 * input can adapt to one, and puts a MonitorDetailViewPanel for the workspace's project inside the
 * supplied panel. If no workspace is found, the panel keeps only its layout and border and stays
 * empty.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitordetailview;

import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorDetailViewPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

public class EventMonitorPropertiesViewPart extends ViewPart
{
    public static final String ID = "_com.talnoro.ghTester.recordingstudio.eventmonitorpropertiesview";

    @Override
    public void createPartControl(JPanel panel) {

        // Use the workbench page input, if available, as the source of the workspace
        IAdaptable input = getViewSite().getPage().getInput();
        GHTesterWorkspace workspace = null;
        if ( input != null ) {
            workspace = input.getAdapter( GHTesterWorkspace.class );
        }

        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // The layout and border are set before this check, so an empty view gets the same margin.
        if ( workspace == null ) {
            return;
        }

        MonitorDetailViewPanel viewPanel = new MonitorDetailViewPanel(getViewSite().getPage(), workspace.getProject());
        panel.add(viewPanel);
    }
}
