/*
 * Provides a push-button action that clears recording studio events from the list. The
 * constructor's mode decides whether it clears all events or the table's current selection. In ALL
 * mode the action is enabled while the list is non-empty, tracked by a list listener. In SELECTION
 * mode it follows the event viewer's selection events. Running it asks for confirmation, then
 * clears the table selection before changing the list.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.MessageSequencer;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class ClearEventsAction extends WorkbenchAction
{
    /**
     * The mode is fixed at construction. It decides the labels, the icon, the enable rule and
     * whether running reads the table selection.
     */
    public enum ClearEventsActionSelections
    {
        ALL,
        SELECTION
    }

    private final ClearEventsActionSelections m_selection;
    private final EventList<RecordingStudioEvent> m_eventList;
    private final EventViewerPanel m_eventViewerPanel;

    public ClearEventsAction(IWorkbenchWindow window, final EventList<RecordingStudioEvent> list, final EventViewerPanel eventViewerPanel, final ClearEventsActionSelections selection)
    {
        super(window);

        m_eventList = list;
        m_eventViewerPanel = eventViewerPanel;
        m_selection = selection;

        if (selection == ClearEventsActionSelections.ALL)
        {
	        setText(GHMessages.ClearEventsAction_clearAllEvent);
	        setToolTipText(GHMessages.ClearEventsAction_clearAllEvents);

	        setDescription(GHMessages.ClearEventsAction_clearAllEventsFromTable);

	        setGuideAccessibleName("clearall");

	        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/removeall.gif").getImage()));

            // The enabled state tracks the list size, so clearing the list from anywhere disables
            // the button.
            list.addListEventListener(new ListEventListener<RecordingStudioEvent>() {
				public void listChanged(ListEvent<RecordingStudioEvent> arg0) {
					setEnabled(arg0.getSourceList().size() > 0);
				}
			});
        }
        else
        {
            setText(GHMessages.ClearEventsAction_clearSelectedEvents1);
            setToolTipText(GHMessages.ClearEventsAction_clearSelectedEvents2);

            setDescription(GHMessages.ClearEventsAction_clearSelectedEventsFromTable);
            setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/removecurrent.gif").getImage()));
            setGuideAccessibleName("clearselected");

            eventViewerPanel.addEventSelectionListener(new EventSelectionListener() {

                @Override
                public void selectionChanged(boolean primarySelectionChanged, RecordingStudioEvent[] selectedEvents, Resolver<Recordable> resolver)
                {
                    setEnabled(selectedEvents != null && selectedEvents.length > 0);
                }
            });
        }

        setStyle(AS_PUSH_BUTTON);
        // The action starts disabled until the first list or selection change fires one of the
        // listeners.
        setEnabled(false);
    }

    @Override
    public void run()
    {
        // Delegates with a null event, which runWithEvent never reads.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event)
    {
        if (m_eventList.size() > 0) {

            // This stays 0 in ALL mode, and also in SELECTION mode when no rows are selected. Both
            // cases get the clear-all prompt and empty the whole list.
            int selCount = 0;
            if ( m_selection == ClearEventsActionSelections.SELECTION ) {
                selCount = m_eventViewerPanel.getEventTable().getSelectedRowCount();
            }
            String msg;

            if (selCount == 0)
            {
              msg = GHMessages.ClearEventsAction_areYouWantToClearAll;
            }
            else
            {
              msg = GHMessages.ClearEventsAction_areYouWantToClearSelected;
            }

            int option = GeneralGUIUtils.showConfirm(msg, GHMessages.ClearEventsAction_clear, getWorkbenchWindow().getFrame());
            if (option == JOptionPane.OK_OPTION)
            {
                if ( selCount == 0)
                {
                    // Empties the table selection before the rows it refers to are removed.
                    m_eventViewerPanel.getEventTable().clearSelection();

                    m_eventList.clear();

                    // Reset the MessageSequencer too
                    MessageSequencer.INSTANCE.reset();
                }
                else
                {
                    // The selected events are captured before clearSelection, which would
                    // otherwise leave nothing to delete.
                    final RecordingStudioEvent[] toDelete = m_eventViewerPanel.getSelection();
                    m_eventViewerPanel.getEventTable().clearSelection();

                    // code to speedup the process
                    if (toDelete != null && (toDelete.length == m_eventList.size() )) {
                        // When the selection is as large as the whole list, for example 3 selected
                        // out of 3, the list is cleared in one call instead of removing each
                        // event.
                        m_eventList.clear();
                    } else {
                        // removeAll drops every list element equal to one of the captured events.
                        m_eventList.removeAll(Arrays.asList(toDelete));

                    }
                }
            }
        }
    }
}
