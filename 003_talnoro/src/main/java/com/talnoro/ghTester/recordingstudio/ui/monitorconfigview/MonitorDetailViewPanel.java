/*
 * Shows the details of the monitor selected anywhere on the workbench page: its display colour and
 * a configuration editor specific to its event source. Each page selection change rebuilds the
 * panel from scratch. When the first selected element is a MonitorEntry, its id is resolved
 * through the project's application model to a monitor definition. The definition's first event
 * source then picks an editor factory from MonitorableSourceRegistry, and the editor is filled
 * from that source's current state. In every other case, or if any step yields null, the panel is
 * left empty.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eventmonitor.ConfiguredMonitorableEventSource;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorableSourceRegistry;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.model.ProjectTransportResolver;
import com.talnoro.utils.genericGUI.ColorChooserButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class MonitorDetailViewPanel extends JPanel implements ISelectionListener {
    
    private final Project m_project;
    
    /**
     * Registers with the page before the first layout so that later selections are tracked; the
     * initial layout with null leaves the panel empty until a MonitorEntry is selected.
     */
    public MonitorDetailViewPanel(IWorkbenchPage page, Project project) {
        
        m_project = project;
        
        // Register ourselves as a selection listener on the page
        page.addSelectionListener(this);
        
        X_layoutPanel(null);
    }
    
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Only the first element of a non-empty structured selection is used, so a selection of
        // several rows shows its first entry, and any other selection clears the panel.
        if (selection.isEmpty() == false && selection instanceof IStructuredSelection) {
            Object first = ((IStructuredSelection)selection).getFirstElement();
            if (first != null && first instanceof MonitorEntry) {
                MonitorEntry taskEntry = (MonitorEntry)first;
                X_layoutPanel(taskEntry);
                return;
            }
        }
        
        X_layoutPanel(null);
    }
    
    private void X_layoutPanel(MonitorEntry currentEntity) {

        // Removing all children first means that a null definition, a missing factory or a missing
        // editor leaves an empty panel rather than the previous entry's controls.
        removeAll();
        
        // Do we have a current entity
        IMonitorDefinition definition = X_getMonitorDefinition(currentEntity);

        if (definition != null) {
            
            // Only the first event source of the definition is shown.
            ConfiguredMonitorableEventSource eventSource = definition.getEventSource().iterator().next();
            EventMonitorGUIFactory editorFactory = MonitorableSourceRegistry.getEditorFactory(eventSource.getMonitorSourceType());
            if (editorFactory != null) {
                EventMonitorConfigEditor configEditor = editorFactory.createEditor(currentEntity);
                if (configEditor != null) {
                    setLayout(new BorderLayout());
                    setBackground(Color.white);
                    setBorder(new CompoundBorder(
                            BorderFactory.createEtchedBorder(),
                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            
                    add(X_buildColourPanel(definition), BorderLayout.NORTH);
                    add(X_buildEditorPanel(configEditor, eventSource), BorderLayout.CENTER);
                }
            }
        }
        
        // Needed after children are added or removed, so that Swing recomputes the layout and
        // redraws the panel.
        validate();
        repaint();
    }
    
    /**
     * The editor first lays out its controls into a transparent panel. The source's current state
     * is then written into a new SimpleXMLConfig and read back into the editor, so the editor
     * opens showing the source's existing configuration.
     */
    private Component X_buildEditorPanel(EventMonitorConfigEditor configEditor, ConfiguredMonitorableEventSource eventSource) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        configEditor.layoutPanel(panel);

        SimpleXMLConfig config = new SimpleXMLConfig();
        eventSource.saveMonitorState(config);
        configEditor.restoreState(config);
        return panel;
    }

    /**
     * A label and a colour button initialised from the definition's colour, left-aligned with a
     * 10-pixel gap below them.
     */
    private Component X_buildColourPanel(IMonitorDefinition definition) {
        JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        colorPanel.setOpaque(false);
        colorPanel.add(new JLabel(GHMessages.MonitorDetailViewPanel_displayColour));
        colorPanel.add(new ColorChooserButton(definition.getColor(), true));
        return colorPanel;
    }

    /**
     * Returns null for a null entry and for any exception during the lookup, including a resource
     * that is not a Recordable; the caller treats null as nothing to show.
     */
    private IMonitorDefinition X_getMonitorDefinition(MonitorEntry currentEntity) {
        IMonitorDefinition def = null;
        
        try {
            if (currentEntity != null) {
                Recordable recordable = (Recordable) m_project.getApplicationModel().getEditableResource(currentEntity.getId());
                def = OperationMonitorFactory.getInstance().getMonitorDetails(recordable, m_project, ProjectTransportResolver.getResolver(m_project), m_project);
            }
        } catch (Exception e2) {
            // Ignore
        }

        return def;
    }
}
