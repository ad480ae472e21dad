/*
 * Handles text dropped onto a component tree. The first line of the dropped text, trimmed, becomes
 * a location, and the user chooses a resource for it. The resource wizard is then launched to
 * create a new external resource of that resource's type. The drop counts as imported only when
 * the wizard was launched.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.ui.wizard.EditableResourceWizardLauncher;
import com.talnoro.ghTester.architectureschool.ui.wizard.WizardUtils;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.utils.StringUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

public class SyncSourceURLImportSupport extends ComponentTreeTransferHandler.ImportSupport{

	private final GHTesterWorkspace workspace;
	private final IWorkbenchWindow window;
	private final IWorkbenchPartSite site;

	public SyncSourceURLImportSupport( final GHTesterWorkspace workspace, final IWorkbenchWindow window, final IWorkbenchPartSite site) {
		// Registers plain strings as the only accepted flavor.
		super(DataFlavor.stringFlavor);
		this.workspace = workspace;
		this.window = window;
		this.site = site;

	}

	@Override
	public boolean doImport( final int lastExportAction, final TransferHandler.TransferSupport support) {

		if ( !support.isDataFlavorSupported(DataFlavor.stringFlavor)){
			return false;
		}

		String location;
		try {
			location = (String) support.getTransferable().getTransferData( DataFlavor.stringFlavor);
			// Only the first line is used; further lines of a multi-line drop are ignored.
			location = StringUtils.getLine( location, 0).trim();
			final EditableResource resource = WizardUtils.resourceChooser( this.workspace, location,  support.getComponent() );
			// A null result from the chooser rejects the drop without launching anything.
			if ( resource == null ){
				return false;
			}

			// Uses the "logical.descriptor" descriptor and the chosen resource's own type.
			EditableResourceWizardLauncher.createNewExternalResource( this.workspace, this.window, this.site,  "logical.descriptor", resource.getType(), resource, null);
			return true;

		} catch (final UnsupportedFlavorException | IOException e) {
			// Transfer failures are logged as warnings and the drop is reported as not imported.
			Logger.getLogger( getClass().getName()).log(Level.WARNING, null, e);
		}

		return false;
	}
}
