/*
 * Action that disconnects one physical resource through a Disconnector, showing a wait cursor on a
 * given component during the call. Enablement is decided once, at construction, by the
 * disconnector's context for the selection passed in. The selection is not stored.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.architectureschool.model.Disconnector;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.eclipse.jface.viewers.ISelection;

public class DisconnectAction extends Action {
	
	private static final String ICON_PATH = "com/talnoro/ghTester/images/link_delete.png";
	
	private final Disconnector disconnector;
	private final EditableResource physicalResource;
	private final JComponent component;

	public DisconnectAction(Disconnector disconnector, ISelection selection, EditableResource physicalResource, JComponent component) {
		this.disconnector = disconnector;
		this.physicalResource = physicalResource;
		this.component = component;
		
		setText(GHMessages.DisconnectAction_disconnect);
		setId("disconnectID");
		setStyle(AS_PUSH_BUTTON);

		// The icon is optional; without it, no image descriptor is set.
		ImageIcon image = GeneralGUIUtils.getIcon(ICON_PATH);
		if(image != null){
			setImageDescriptor(ImageDescriptor.createFromImage(image.getImage()));
		}
		
		// The selection is consulted only here, so later selection changes do not re-enable or
		// disable the action.
		setEnabled(disconnector.getContext().isEnabled(selection));
	}
	
	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// The previous cursor is captured first, so the finally block can restore it even if
		// disconnect throws.
		Cursor c = component.getCursor();
		try{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			disconnector.disconnect(physicalResource);
		}finally{
			component.setCursor(c);
		}
	}
}
