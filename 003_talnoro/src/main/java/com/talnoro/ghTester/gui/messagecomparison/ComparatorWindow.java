/*
 * Opens a comparison window as a step of a background job. It builds the component builder, then
 * creates, updates and shows the frame on the Swing event thread, then brings the frame to the
 * front. The progress monitor is checked for cancellation before each of the first two stages. The
 * frame field links the stages, because the component builder's window provider reads it lazily.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class ComparatorWindow {

	private final ComparatorWindowBuilder windowBuilder;
	/**
	 * Assigned on the event thread inside show, and null until then.
	 */
	private ComparatorFrame frame;

	ComparatorWindow(final ComparatorWindowBuilder windowBuilder) {
		this.windowBuilder = windowBuilder;
	}

	IStatus show(final IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		monitor.setTaskName(GHMessages.ComparatorWindow_buildingMessage);
		final ComparatorComponentBuilder componentBuilder = new ComparatorComponentBuilder(windowBuilder, new Provider<Window>() {
			// Returns the frame as it is at the time of the call, so a component that asks before
			// the frame exists gets null.
			public Window get() {
					return frame;
			}
		});

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
        
		monitor.setTaskName(GHMessages.ComparatorWindow_buildingWindow);
        // Line breaks, together with the whitespace around them, collapse to one space. For
        // example, "Send  \n  Order" becomes "Send Order".
        final String fullName = getActionFullName().replaceAll("\\s*\n\\s*", " ");
        
        try {
            // invokeAndWait blocks this thread until the frame is built and visible, so the code
            // after it can use frame.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    frame = new ComparatorFrame(componentBuilder.build(), fullName, 
                                                windowBuilder.getDataSourceProvider(), 
                                                windowBuilder.getWbWindow(), windowBuilder.getFieldUpdateContext());
                    frame.update();
                    frame.setVisible();
                }
            });
        }
        catch (InvocationTargetException e) {
            // A failure during construction is only logged. show then continues and returns OK.
            Logger.getLogger(ComparatorWindow.class.getName()).log(
                Level.SEVERE, 
                "Exception thrown trying to open comparator window",
                e.getCause()); //$NON-NLS-1$
        }
        catch (InterruptedException e) {
            // An interruption while waiting is reported as cancellation.
            return Status.CANCEL_STATUS;
        }
        
        // Raising the frame is queued after the display work, so it runs once the frame is shown.
        SwingUtilities.invokeLater(new Runnable() {  
            @Override
            public void run() {
                frame.toFront();
            } 
        });
        
		return Status.OK_STATUS;
	}

	private String getActionFullName() {
		return ActionDefinitionUtils.getDisplayName(windowBuilder.getDataSourceProvider().getCurrent().getExpectedHandler()
				                                           .getActionDefinition());
	}

}
