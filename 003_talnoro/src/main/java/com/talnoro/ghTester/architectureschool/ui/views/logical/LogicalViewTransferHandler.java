/*
 * Swing drag-and-drop and paste support for the logical view. As a source it exports the current
 * selection as an ApplicationModelTransferable, allowing a copy only when every selected item is
 * an operation resource. As a target it accepts either internal application items, which are
 * cloned under a parent derived from the selection, or an external file list or string, which
 * becomes a location handed to a resource-chooser wizard run later on the event thread. The
 * application model is taken from the workspace's project once, in the constructor.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.architectureschool.ui.wizard.EditableResourceWizardLauncher;
import com.talnoro.ghTester.architectureschool.ui.wizard.WizardUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Drag and drop support for the logical view.
 */
public class LogicalViewTransferHandler extends TransferHandler {
        
        private final View view;
        private final IApplicationModel model;
        private final GHTesterWorkspace workspace;
        
        public LogicalViewTransferHandler(View view, GHTesterWorkspace workspace) {
            
            this.view = view;
            this.workspace = workspace;
            // Fixed at construction, so the workspace must already have a project and later drops
            // always go into this model.
            this.model = workspace.getProject().getApplicationModel();
            
        }
        
        @Override
        protected Transferable createTransferable(JComponent c) {
            
            // Built from whatever is selected at drag start; getSourceActions has already limited
            // this to operation resources.
            return ApplicationModelTransferable.create(view.getSelectedApplicationItems(), model);
            
        }
        
        @Override
        public boolean canImport(final TransferSupport support) {        
            
            // Only checks flavours, not content, so importData can still return false, for example
            // for internal items when nothing is selected to act as the parent.
            if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)
                    && !support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
                    && !support.isDataFlavorSupported(ApplicationModelTransferable.APPLICATION_ITEMS_FLAVOR)) {
                return false;
            }
            
            return true;
        }
    
        @Override
        public boolean importData(TransferSupport support) {
            
            Transferable t = support.getTransferable();
            
            if (t == null) {
                return false;
            }
            
            // handle internal application items a.la. copy/paste
            if (t.isDataFlavorSupported(ApplicationModelTransferable.APPLICATION_ITEMS_FLAVOR)) {
                return importApplicationItems(t);
            }
            
            // handle externally imported sync source items (a.la. from the file explorer)
            return importExternalSyncSource(t);
        }
                
        @Override
        public int getSourceActions(JComponent c) {
            
            // COPY only, never MOVE, so the dragged items stay in place.
            return (isSupportedSelection(view.getSelectedApplicationItems())) ? TransferHandler.COPY : TransferHandler.NONE;
        }
    
        /**
         * The file list is tried first and only its first entry is used: dropping two files takes
         * the first file's absolute path, or no location if that file does not exist. A string is
         * read only when no location was found. The wizard is scheduled even with a null location,
         * and true is returned once it is scheduled, whatever the user does in it.
         */
        public boolean importExternalSyncSource(Transferable t) {
            
            try {
                String location = null;
                if (t.isDataFlavorSupported (DataFlavor.javaFileListFlavor)) {
                    @SuppressWarnings ("unchecked")
                    final List<File> transferedFiles = (List <File>) t.getTransferData (DataFlavor.javaFileListFlavor );
                    if (transferedFiles != null && transferedFiles.size() > 0) {
                        location = getLocation(transferedFiles.get(0));
                    }
                }
                
                if (location == null && t.isDataFlavorSupported (DataFlavor.stringFlavor)) {
                    location = (String)t.getTransferData (DataFlavor.stringFlavor);
                }
                
                launchExternalResourceWizard (location);
                return true;
            } catch (UnsupportedFlavorException e) {
                
                // A flavour that is advertised but cannot be read is reported to the user; an
                // IOException only goes to standard error, and both return false.
                JOptionPane.showMessageDialog(
                        view.getParentComponent(),
                        GHMessages.LogicalViewPart_unsupportedResourceType2,
                        GHMessages.LogicalViewPart_24,
                        JOptionPane.ERROR_MESSAGE);
            }
            catch (IOException ioe) {
                System.err.println(ioe.getMessage());    
            }
            return false;
        }
        
        /**
         * Yields a location only for an existing file; a missing or null file gives null so the
         * string flavour is tried next.
         */
        private static String getLocation(File file){
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
            return null;
        }

        /**
         * Each root item is added under the chosen parent with its original name and a clone of
         * its editable resource, so the source items stay unchanged. A failing add is logged and
         * skipped, and true is returned even if every add failed.
         */
        private boolean importApplicationItems(Transferable t) {
            
            IApplicationItem parent = getParent();
            if (parent == null) {
                return false;
            }

            ApplicationModelTransferable.ApplicationModelTransferData data;
            try {
                data = (ApplicationModelTransferable.ApplicationModelTransferData)t.getTransferData(ApplicationModelTransferable.APPLICATION_ITEMS_FLAVOR);
            } catch (UnsupportedFlavorException | IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
                return false;
            }

            for (IApplicationItem item : data.getRootsItems()) {
                EditableResource resource = data.getEditableResource(item.getID());
                try {
                    model.addItem(parent.getID(), item.getName(), resource.clone());
                } catch (ApplicationModelException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
                }
            }
            return true;
        }

        /**
         * Only the first selected item counts. If its type is a container type other than
         * operation_resource it is the parent itself; otherwise its own parent is used. For
         * example, dropping onto a selected operation resource inserts the copies beside it, in
         * its container; a null parent makes the import return false.
         */
        private IApplicationItem getParent() {

            List<IApplicationItem> selection = view.getSelectedApplicationItems();
            if (selection.isEmpty()) {
                return null;
            }

            IApplicationItem selectedItem = selection.get(0);

            // Copied into a new set so the removal below does not touch the registry's own
            // collection.
            Set<String> validParentTypes = new HashSet<> ( ApplicationModelTypeExtensionRegistry.getInstance().getContainerTypes());
            
            // resource items are not valid parents 
            validParentTypes.remove("operation_resource");
            
            if (!validParentTypes.contains(selectedItem.getType())) {
                return selectedItem.getParent();
            }

            return selectedItem;
        }

        /**
         * Returns false on the first item that is not an operation_resource: a selection of two
         * operation resources gives true, while one operation resource plus any other type gives
         * false, as does an empty or null selection.
         */
        private boolean isSupportedSelection(Collection<IApplicationItem> selection) {
            
            if (selection == null || selection.isEmpty()) {
                return false;
            }
            for (IApplicationItem item : selection) {
                String type = item.getType();
                
                if ("operation_resource".equals(type)) {
                    continue;
                }
                
                // only operations may be dragged
                return false;
            }
            return true;
        }

        private void launchExternalResourceWizard(String location) {
            
            final String finalLocation = location;
            // Deferred with invokeLater so the chooser and wizard open after the drop has finished
            // rather than inside it.
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    
                    EditableResource resource = WizardUtils.resourceChooser(workspace, finalLocation, view.getParentComponent());
                    // A null resource means the chooser produced nothing, so no wizard is
                    // launched.
                    if (resource != null) {
                        EditableResourceWizardLauncher.createNewExternalResource(workspace,
                                view.getViewSite().getPage().getWorkbenchWindow(), view.getViewSite(),
                                "logical.descriptor", 
                                resource.getType(), resource, null); //$NON-NLS-1$
                    }
                    
                }
                
            });
            
        }
    }
