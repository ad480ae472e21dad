/*
 * Shows a modal dialog where the user picks a list of resource IDs and an email recipient, then
 * drags out a zip of those resources. The list starts with the names of open editable-resource
 * editors in the active workbench page and grows through a resource selector. Any change to the
 * list clears the cached zip in renderedZip. Dragging the zip label calls getAttachment, which
 * builds the zip only when nothing is cached, by running BuildZipJob under a progress dialog; the
 * job calls getAttachmentSync. On close, a non-blank address is saved as the next default.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategy;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.gui.resourceviewer.EditableResourceEditorInput;
import com.talnoro.ghTester.gui.wizards.support.SupportFinalWizardPanel;
import com.talnoro.ghTester.project.ProjectZipper;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;
import javax.xml.ws.Holder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EmailActionPanel extends GHGenericDialog {

	/**
	 * All editable-resource template types minus the virtual ones, computed once when the class
	 * loads and made read-only; it limits which node types the resource selector offers.
	 */
	private static final Set<String> SELECTABLE_TYPES;
	
	static {
		Set<String> temp = new HashSet<String>();
		
		temp.addAll(EditableResourceManager.getInstance().getEditableResourceTemplateTypes());
		
		temp.removeAll(Arrays.asList(ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES));
		
		SELECTABLE_TYPES = Collections.unmodifiableSet(temp);
	}
	
	/**
	 * Temp file created once per dialog and deleted at JVM exit. It is both the source of the
	 * label's system zip icon and the zip output target, so every build overwrites it.
	 */
	private final File zipIcon;
	
	private final Project project;
	/**
	 * Holds the String resource IDs shown in the list. getAttachmentSync reads them in list order
	 * to fill the zip.
	 */
	private final DefaultListModel resourceIDs;
	
	/**
	 * Builds the attachment off the caller's thread and publishes it only if the monitor was not
	 * cancelled, so a cancelled build leaves the cache empty and the next drag rebuilds.
	 */
	private final class BuildZipJob extends Job {

		public BuildZipJob() {
			super("Build Job");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
			// This may be null when the build failed; storing null keeps the cache empty, so a
			// later drag retries.
			Object attachment = getAttachmentSync(monitor);
			if (!monitor.isCanceled()) {
				renderedZip.value = attachment;
				return Status.OK_STATUS;
			}
			
			return Status.CANCEL_STATUS;
		}
	}
	
	private final static String REMOVE_REFERENCE_TO_RESOURCE = "delete";
	
	private static final String PEFERENCE_LAST_EMAIL_TO = "lastEmailTo";
	
	/**
	 * Pre-filled from the user profile preference, with a fixed fallback address when none has
	 * been saved.
	 */
	private final JTextComponent email = new JTextField(UserProfile.getInstance().getConfigurationValue(PEFERENCE_LAST_EMAIL_TO, "support@vendor.example"));
	/**
	 * Cached drag payload: a one-element list holding zipIcon, or null meaning the zip must be
	 * rebuilt. A Holder lets the inner job and listeners assign it.
	 */
	private final Holder<Object> renderedZip = new Holder<Object>();
	
	public final static String ICON = "com/talnoro/ghTester/images/mail.png"; 
	
	public EmailActionPanel(final Frame parent, Project project, IAdaptable input) throws HeadlessException, IOException {
		super(parent, "Email", CLOSE_ONLY, true);
		getOKButton().setText("Close");
		
		// The file must exist before getEmailPanel runs, because the label asks the file system
		// view for this file's icon.
		this.zipIcon = File.createTempFile("Project", ".zip");
		this.zipIcon.deleteOnExit();
		this.project = project;

		this.resourceIDs = new DefaultListModel();
		// Any add, remove or change in the list invalidates the cached zip, so the next drag
		// packages exactly the current IDs.
		this.resourceIDs.addListDataListener(new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent e) {
				renderedZip.value = null;
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				renderedZip.value = null;
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				renderedZip.value = null;
			}
		});
		
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(getTitle());
		b.text("Select resources that you wish to package up and email");
		b.iconPath(ICON);
		add(b.build(), BorderLayout.NORTH);
		
		// getResourcesPanel fills resourceIDs, so the model and its listener must already exist at
		// this point.
		JComponent main = getMainPanel(parent, input);
		main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(main, BorderLayout.CENTER);
		
		pack();
	}

	private JComponent getMainPanel(final Frame parent, final IAdaptable input) {
		// The 5 entries are pixel gaps.
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL, 5, TableLayout.PREFERRED } }));
		
		JComponent resources = getResourcesPanel(parent, input);
		resources.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Resources"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		panel.add(resources, "0,0");
		
		JComponent email = getEmailPanel();
		email.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Email Details"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		panel.add(email, "0,2");
		
		return panel;
	}

	private JComponent getEmailPanel() {
		JPanel panel = new JPanel(new TableLayout(new double[][] { 
				{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, 
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		panel.add(new JLabel("To"), "0, 0");
		// Spanning columns 2 to 4 makes the field as wide as the zip label and the button column
		// combined.
		panel.add(email, "2, 0, 4, 0");
		
		panel.add(new JButton(new AbstractAction("Create Email...") {

			@Override
			public void actionPerformed(ActionEvent e) {
				SupportFinalWizardPanel.launchEmail(email.getText());
			}
			
		}), "4, 2");
		
		panel.add(new JLabel("Zip File"), "0,2");
		
		JLabel file = new JLabel("Project.zip (drag-n-drop)");
		// Copying the text field's border, opacity and background makes the label look like an
		// input field.
		file.setBorder(email.getBorder());
		file.setOpaque(email.isOpaque());
		file.setBackground(email.getBackground());
		file.setIcon(FileSystemView.getFileSystemView().getSystemIcon(zipIcon));
		file.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press alone starts a COPY drag through the label's own transfer handler, so
				// the user does not need to move the mouse first.
				JComponent c = (JComponent)e.getSource(); 
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		});
		
		file.setTransferHandler(new TransferHandler() {
			@Override
			public int getSourceActions(JComponent c) {
				return TransferHandler.COPY_OR_MOVE;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				return new Transferable() {
					@Override
					public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
						// Only the file-list flavor yields data. getAttachment may block here
						// while the zip is built behind a progress dialog, and it returns null if
						// the build failed or was cancelled.
						if (flavor.equals(DataFlavor.javaFileListFlavor))
							return getAttachment();
						else
							return null;
					}
					
					@Override
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}
					
					@Override
					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return false;
					}
				};
			}
		});
		
		panel.add(file, "2, 2");
		return panel;
	}

	private JComponent getResourcesPanel(final Frame parent, final IAdaptable input) {
		
		JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.FILL } }));
		
		// Seeds the list from every open editor whose input is an EditableResourceEditorInput,
		// using the input's name as the ID. This needs an active workbench window and page.
		for (Iterator iterator = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditors().iterator(); iterator.hasNext();) {
            IEditorPart editor = (IEditorPart) iterator.next();

            if (editor.getEditorInput() instanceof EditableResourceEditorInput) {
            	this.resourceIDs.addElement(editor.getEditorInput().getName());
            }
		}
		
		final JList list = new JList(resourceIDs);
		list.setCellRenderer(new DefaultListCellRenderer() {
		
			// One ResourceLabel is reused for every cell. Each call first lets the default
			// renderer compute the selection colours and focus border, then copies them onto this
			// label.
			ResourceLabel resource = new ResourceLabel(project);
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				resource.setResourceID((String)value);
				resource.setForeground(super.getForeground());
				resource.setBackground(super.getBackground());
				resource.setOpaque(super.isOpaque());
				resource.setBorder(super.getBorder());
				
				return resource;
			}
		});
		// Delete and Backspace are bound on key release (the true argument) to the removal action
		// below.
		list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true), REMOVE_REFERENCE_TO_RESOURCE);
		list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, true), REMOVE_REFERENCE_TO_RESOURCE);
		
		list.getActionMap().put(REMOVE_REFERENCE_TO_RESOURCE, new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes every selected value. Each removal fires intervalRemoved, which clears
				// the cached zip.
				for (Object value : list.getSelectedValues()) {
					resourceIDs.removeElement(value);
				}
			}
		});
		
		panel.add(new JScrollPane(list), "0,0,0,1");
		
		panel.add(new JButton(new AbstractAction("Add...") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ComponentTreeModel model = input.getAdapter(ComponentTreeModel.class);
				ResourceSelector.Builder b = new ResourceSelector.Builder(parent, project, model);
				b.selectionSingle(false);
				
				b.selectionStrategy(new ValidSelectionStrategy() {
					@Override
					public boolean isValidSelection(IComponentNode node) {
						// Only nodes whose ID exists in the project's application model can be
						// selected.
						return project.getApplicationModel().containsItem(node.getID());
					}
				});
				
				b.selectableTypes(SELECTABLE_TYPES);
				
				// The ID filter receives a snapshot of the list's IDs taken at the moment Add is
				// clicked.
				b.filters(FilterModelFactory.createNetworkFilter(project),
						  FilterModelFactory.createIDFilter(false, X_getSelectedResourceIds()));
				
				ResourceSelector rs = b.build();
				rs.setVisible(true);
				
				if (rs.wasCancelled()) return;

				for (Object node : rs.getSelection().toList()) {
					String id = ((IComponentNode)node).getID();
					
					resourceIDs.addElement(id);
					// Adding the project root disables this action, and with it the Add button.
					if (ApplicationModelRoot.PROJECT.getRootID().equals(id)) {
						this.setEnabled(false);
					}
				}
			}
		}), "2, 0");
		
		return panel;
	}
	
	private Object getAttachment() {
		// A null value covers three cases: never built, invalidated by a list change, or a failed
		// or cancelled build. invokeAndWait blocks until the job finishes.
		if (this.renderedZip.value == null) {
			ProgressDialog dialog = new ProgressDialog(this, new JobInfo("Please wait...", "Building Zip File", null));
			dialog.invokeAndWait(new BuildZipJob());
		}
		
		return this.renderedZip.value;
	}
	
	private List<String> X_getSelectedResourceIds() {
		List<String> ret = new ArrayList<String>();
		// Copies the model into a new list, casting each element to String, so callers can iterate
		// without touching the Swing model.
		for (int i = 0; i < this.resourceIDs.size(); i++) {
			ret.add((String)this.resourceIDs.getElementAt(i));
		}
		return ret;
	}

	private Object getAttachmentSync(IProgressMonitor monitor) {
		FileOutputStream outputStream = null;
		try {
			// Opening the stream truncates zipIcon, so each build starts from an empty file.
			outputStream = new FileOutputStream(zipIcon);
            
			ProjectZipper zipper = new ProjectZipper(monitor, outputStream, this.project);
            
            for (String id : X_getSelectedResourceIds()) {
                zipper.add(monitor, id);
            }
            
            zipper.close();
            // Clearing the reference makes the finally block skip its close on the success path.
            // When an exception occurs, the stream is still closed there.
            outputStream = null;            
            // The one-element file list matches what javaFileListFlavor consumers expect.
            return Collections.singletonList(zipIcon);
        } catch (IOException exception) {
            // Failures are logged and null is returned, so the cache stays empty.
            Logger.getLogger(EmailActionPanel.class.getName()).log(Level.SEVERE, null, exception);
            return null;
        } catch (ApplicationModelException exception) {
        	Logger.getLogger(EmailActionPanel.class.getName()).log(Level.SEVERE, null, exception);
        	return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Logger.getLogger(EmailActionPanel.class.getName()).log(Level.SEVERE, null, e);
				}
			}
		}
	}

	
	@Override
	protected void onOK() {
		// Only a non-blank address overwrites the saved preference, and the dialog closes through
		// super.onOK either way.
		String text = email.getText();
		if(StringUtils.isNotBlank(text)){
			UserProfile.getInstance().setConfigurationValue(PEFERENCE_LAST_EMAIL_TO, text);
		}
		super.onOK();
	}
}
