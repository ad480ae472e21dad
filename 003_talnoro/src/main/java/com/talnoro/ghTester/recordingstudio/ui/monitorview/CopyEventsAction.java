/*
 * Provides a push-button action that copies the event viewer table's selected rows through Swing's
 * standard copy action. The table's TransferHandler therefore produces the clipboard content. The
 * action is enabled only while the viewer reports a non-empty selection.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.TransferHandler;

/**
 * Action for copying events to the clipboard.
 */
public class CopyEventsAction extends WorkbenchAction
{
    private final EventViewerPanel eventViewer;

    public CopyEventsAction(IWorkbenchWindow window, final EventViewerPanel eventViewer)
    {
        super(window);

        this.eventViewer = eventViewer;

        setText(GHMessages.CopyEventsAction_name);
        setToolTipText(GHMessages.CopyEventsAction_tooltipText);
        setDescription(GHMessages.CopyEventsAction_description);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(SharedImages.COPY.getFullPath()).getImage()));

        setStyle(AS_PUSH_BUTTON);
        setEnabled(false);

        setGuideAccessibleName("copyevents");

        // The enabled state follows the viewer's selection events. It stays disabled, as set
        // above, until the first event arrives.
        eventViewer.addEventSelectionListener(new EventSelectionListener()
            {
                @Override
                public void selectionChanged(boolean primarySelectionChanged, RecordingStudioEvent[] selectedEvents, Resolver<Recordable> resolver)
                {
                    setEnabled(selectedEvents != null && selectedEvents.length > 0);
                }
           });
    }

    @Override
    public void run()
    {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event)
    {
       if (event == null) {
           // Invoked via run(), so there is no triggering event to reuse
           event = new ActionEvent( eventViewer.getEventTable(), ActionEvent.ACTION_PERFORMED, null );
       } else {
           // The standard copy action works on the event's source component, so the source is
           // pointed at the table whatever control fired the action.
           event.setSource( eventViewer.getEventTable() );
       }
       // What is copied depends on how the table's TransferHandler exports its selected rows.
       TransferHandler.getCopyAction().actionPerformed( event );
    }
}
