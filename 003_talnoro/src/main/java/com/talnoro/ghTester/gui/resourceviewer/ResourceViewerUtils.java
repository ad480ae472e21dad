/*
 * Static helpers that open, create and save editable resources of the application model, either in
 * Swing dialogs or in workbench editors and views. getEditor looks up the item type's
 * EditStrategy, picks one of its perspectives and switches to it according to a ChangePerspective
 * option. It then opens a workbench editor, hands the item to an embedding EditorView, or builds a
 * DialogResourceEditor; types with no edit perspectives fall back to getOtherEditor.
 * DialogResourceEditor wraps a ResourceEditor panel and, on OK, validates, saves, renames and
 * moves the item in that order. createResource returns a builder whose build call makes a new
 * resource from its type's factory and shows either a CreateDialog around its viewer or a schema
 * selector.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSourceTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveRegistry;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.ui.views.ApplicationItemSelector;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditorView;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.ui.WorkspaceEnvironmentsEditorDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.utils.scm.OpenedEditorUtil;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.interactiveguides.GuideModel;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

public class ResourceViewerUtils {

	/**
	 * Controls X_switchPerspective: ASK asks the user to confirm the switch, FORCE switches
	 * without asking, and NO never switches and is reported as success, so the editor is opened in
	 * the current perspective.
	 */
	public static enum ChangePerspective {
		ASK,
		FORCE,
		NO
	}

	/**
	 * Modal dialog for editing an existing application item; it listens to its viewer so the
	 * dialog's error state follows the validity of the content as the user types.
	 */
	public static final class DialogResourceEditor extends GHGenericDialog implements ResourceViewerListener {
		private final String m_descriptorContext;
		private final EditableResource m_editableResource;
		private final ResourceEditor m_editor;
		private final IApplicationItem m_item;
		private final IApplicationModel m_model;
		private final IWorkbenchPartSite m_site;
		/**
		 * Watches the stored resource for changes made elsewhere while this dialog is open; onOK
		 * consults it after the viewer content has been saved and clears it once the model has
		 * been written.
		 */
		private final ModificationTrackedEditableResource m_modificationTrackedResource;

		/**
		 * Private; instances come from getDialogEditor, which also sizes and centres the dialog.
		 * The owner frame and the editor's parent component both come from the site's workbench
		 * window.
		 */
		private DialogResourceEditor(String descriptorContext, final IApplicationModel applicationModel, IWorkbenchPartSite site, IApplicationItem item) throws HeadlessException, ApplicationModelException, CoreException {
			super(site.getPage().getWorkbenchWindow().getFrame(), item.getName(), OK_CANCEL, true);

			m_descriptorContext = descriptorContext;
			m_model = applicationModel;
			m_site = site;
			m_item = item;

			// The resource is fetched from the model by item ID, and the same object is given to
			// both the tracking wrapper and the ResourceEditor.
			m_editableResource = applicationModel.getEditableResource(item.getID());
			m_modificationTrackedResource = new ModificationTrackedEditableResource(m_editableResource, applicationModel.getBackingStore(), null, applicationModel);

			m_editor = new ResourceEditor(m_editableResource, item, site.getPage().getWorkbenchWindow(), site, site.getPage().getWorkbenchWindow().getFrame(), descriptorContext);
			// Registering here makes resourceChanged drive errorStateChange for every edit in the
			// viewer.
			m_editor.getResourceViewer().addResourceViewerListener(DialogResourceEditor.this);

			// The banner is added only when the workspace preference reads "true"; an unset
			// preference defaults to "true", so banners appear unless turned off explicitly.
			if (WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels", "true").equals("true")) {
				getContentPane().add(ResourceViewerUtils.getBanner(m_editableResource, ResourceViewerUtils.getDescriptor(m_editableResource, m_descriptorContext)), BorderLayout.NORTH);
			}

			// DOCUMENT_MODAL blocks the other windows of the owner's document, here the workbench
			// frame, rather than every window in the application.
			setModalityType(ModalityType.DOCUMENT_MODAL);
			getContentPane().add(m_editor, BorderLayout.CENTER);
			pack();
		}

		public ResourceViewer<?> getResourceViewer() {
			return m_editor.getResourceViewer();
		}

		/**
		 * Every early return leaves the dialog open. The checks run in order: the viewer must
		 * allow saving, must commit any in-cell edit, and must pass isContentsValid. Only then are
		 * changes written, and only a complete pass reaches editorClosed and super.onOK.
		 */
		@Override
		protected void onOK() {

			if (!m_editor.getResourceViewer().canSave()) {
				return;
			}

			if (!m_editor.getResourceViewer().stopEditing()) {
				return;
			}

			if (!ResourceViewerUtils.isContentsValid(m_site.getPage().getWorkbenchWindow().getFrame(), m_editor.getResourceViewer())) {
				return;
			}

			// False when neither the viewer is dirty nor the name or parent was changed; the
			// dialog then closes without touching the model.
			if (m_editor.hasChanges()) {
				try {
					// A change to only the name or parent skips the content save and goes straight
					// to the rename and move below.
					if (m_editor.getResourceViewer().isDirty()) {
						// doSave runs before the external-change check, so the viewer content is
						// already in the resource when the user picks Save As.
						m_editor.getResourceViewer().doSave();

						// SAVE_AS installs a closer so the save-as flow can dispose this dialog.
						// DISCARD disposes it at once, and CANCEL keeps it open. All three return
						// before the model is written.
						if (m_modificationTrackedResource.hasChangedExternally()) {
							ModificationTrackedEditableResource.UserActionEnum	userAction = m_modificationTrackedResource.promptUserToSaveAs();
							switch (userAction) {

							case SAVE_AS:
								m_modificationTrackedResource.setEditorCloser(new DialogEditorCloser());
								m_modificationTrackedResource.saveAs();
								return;

							case DISCARD:
								new DialogEditorCloser().close();
								return;

							case CANCEL:
								return;

							default:
								break;
							}
						}

						// Writes the edited resource under the item's ID; clear then resets the
						// tracker so the next comparison starts from this save.
						m_model.saveEditableResource(m_item.getID(), m_editor.getResource());
						m_modificationTrackedResource.clear();
					}

					// The rename happens before the move, so if the move below fails, the new name
					// is already stored while the dialog stays open.
					ResourceViewerUtils.setName(m_model, m_item, m_editor.getName());

					// Any Throwable from the move is caught here, shown with the editor's window
					// as parent, and ends onOK without closing.
					try {
						ResourceViewerUtils.setParent(m_model, m_item, m_editor.getCurrentParent());
					} catch (Throwable t) {
						GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(t);
						builder.parent(SwingUtilities.getWindowAncestor(m_editor));
						GHExceptionDialog.showDialog(builder);

						return;
					}

				} catch (ApplicationModelException exception) {
					// Failures from saving or renaming are logged, shown to the user, and leave
					// the dialog open for another try.
					Logger.getLogger(ResourceViewerUtils.class.getName()).log(Level.SEVERE, null, exception);
					GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(exception);
					builder.parent(SwingUtilities.getWindowAncestor(m_editor));
					GHExceptionDialog.showDialog(builder);
					return;
				} catch (CoreException exception) {
					Logger.getLogger(ResourceViewerUtils.class.getName()).log(Level.SEVERE, null, exception);
					GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(exception);
					builder.parent(SwingUtilities.getWindowAncestor(m_editor));
					GHExceptionDialog.showDialog(builder);
					return;
				}
			}
			// Reached when nothing changed or when every save step succeeded.
			m_modificationTrackedResource.editorClosed();
			super.onOK();
		}

		@Override
		public void resourceChanged(ResourceViewerEvent event) {
			// Passes true when the event reports invalid content, so the dialog enters its error
			// state until a later event reports valid content.
			errorStateChange(!event.isValid());
		}

		@Override
		public void viewerDisposed(ResourceViewerEvent event) {

		}

		/**
		 * Lets the tracked resource close this dialog by disposing it, which bypasses onOK.
		 */
		private class DialogEditorCloser implements ModificationTrackedEditableResource.EditorCloser {

			@Override
			public void close() {
				DialogResourceEditor.this.dispose();

			}
		}

	}

	/**
	 * Panel placing the resource's viewer in the centre and, in the logical descriptor context
	 * only, a row with a name field and a parent button above it. Edits to either the name or the
	 * parent set m_detailsChanged, which hasChanges reports.
	 */
	public static class ResourceEditor extends JPanel implements DocumentListener, ActionListener {

		private final ResourceViewer<?> m_resourceViewer;
		/**
		 * Set to true by name edits or by a new parent choice; nothing in this class sets it back
		 * to false.
		 */
		private boolean m_detailsChanged = false;
		private final JTextField m_textField;
		/**
		 * ID of the parent the item should end up under; it starts as the item's current parent
		 * and changes only through the parent button.
		 */
		private String m_currentParent;
		private final EditableResource m_editableResource;
		private final Component m_componentParent;

		public ResourceEditor(EditableResource editableResource, IApplicationItem appItem, IWorkbenchWindow workbenchWindow, IWorkbenchPartSite workbenchPartSite, Component componentParent, String descriptorContext) {
			m_componentParent = componentParent;
			m_editableResource = editableResource;

			m_resourceViewer = editableResource.getResourceViewer();
			// The viewer must be initialised with the page input and site before
			// getViewerComponent is asked for its Swing component.
			m_resourceViewer.init(workbenchWindow.getActivePage().getInput(), workbenchPartSite);

			JComponent viewerComponent = m_resourceViewer.getViewerComponent(componentParent);

			m_textField = new JTextField();

			String appItemName = appItem.getName();
			m_textField.setText(appItemName);
			// The listener is attached after setText, so filling in the initial name does not
			// count as a change.
			m_textField.getDocument().addDocumentListener(this);

			JButton button = new JButton(GHMessages.ResourceViewerUtils_parent);
			// Captured now so that getCurrentParent returns the existing parent when the user
			// never presses the button, and setParent then does nothing.
			m_currentParent = appItem.getParent().getID();

			button.addActionListener(this);

			// Columns are label (preferred), 5 px gap, field (fills), 5 px gap, button
			// (preferred), in a single preferred-height row; the cells "0,0", "2,0" and "4,0"
			// below map to those columns.
			double[][] sizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}};

			JPanel namePanel = new JPanel(new TableLayout(sizes));
			namePanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 8));
			namePanel.add(new JLabel(GHMessages.ResourceViewerUtils_name), "0,0");
			namePanel.add(m_textField, "2,0");
			namePanel.add(button, "4,0");

			setLayout(new BorderLayout());

			// Outside the logical context the name row is never shown, so getName returns the
			// item's own name and setName in onOK does nothing.
			if (descriptorContext.equals("logical.descriptor")) {
				add(namePanel, BorderLayout.NORTH);
			}
			add(viewerComponent, BorderLayout.CENTER);
		}

		public boolean hasChanges() {
			if (m_resourceViewer.isDirty() || m_detailsChanged) {
				return true;
			}

			return false;
		}

		public EditableResource getResource() {
			return m_resourceViewer.getResource();
		}

		@Override
		public String getName() {
			return m_textField.getText();
		}

		public String getCurrentParent() {
			return m_currentParent;
		}

		/**
		 * All three document callbacks mark the details changed, including attribute-only changes
		 * reported by changedUpdate.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
			m_detailsChanged = true;
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			m_detailsChanged = true;
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			m_detailsChanged = true;
		}

		/**
		 * Opens a container selector on the project, preselecting the current parent or, if that
		 * is null, this resource's own ID. If the user accepts, a choice of the resource itself or
		 * any node below it is rejected with an error message; any other new ID becomes the
		 * pending parent.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			String selection = (m_currentParent != null) ? m_currentParent : m_editableResource.getID();
			Project project = m_editableResource.getProject();
			IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			ResourceSelector d = ResourceSelector.Builder.createContainerResourceSelector(this, project, input, selection, "operation_resource").build();
			d.setVisible(true);
			if (!d.wasCancelled()) {
				// Only the first selected element is used, and it is expected to be an
				// IComponentNode.
				IComponentNode node = (IComponentNode) d.getSelection().getFirstElement();
				String newNodeID = node.getID();
				if (isParentItselfOrChildNode(node)) {
					JOptionPane.showMessageDialog(m_componentParent, GHMessages.ResourceViewerUtils_connotComponentItself, GHMessages.ResourceViewerUtils_invalidParentSelection, JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Choosing the parent that is already pending changes nothing, so hasChanges stays
				// as it was.
				if ((newNodeID != null) && !newNodeID.equals(m_currentParent)) {
					m_currentParent = newNodeID;
					m_detailsChanged = true;
				}
			}
		}

		/**
		 * @return true if the parent id is itself or one of its child nodes.
		 */
		private boolean isParentItselfOrChildNode(IComponentNode node) {
			// Walks upward from the chosen node until it reaches a null node, a null ID or the
			// logical root, and returns true if the start node or any ancestor has this resource's
			// ID. For example, with a resource R and a candidate C whose parent is R, the first
			// step reaches R and returns true. If C sits directly under the root, the step reaches
			// the root, whose ID differs from R, and the loop stops with false.
			String newNodeID = node.getID();
			String ourId = m_editableResource.getID();
			if (newNodeID.equals(ourId)) {
				return true;
			}

			while (node != null && node.getID() != null && !ApplicationModelRoot.LOGICAL.getRootID().equals(node.getID())) {
				node = node.getParent();
				if (node.getID().equals(ourId)) {
					return true;
				}
			}

			return false;
		}

		public ResourceViewer<?> getResourceViewer() {
			return m_resourceViewer;
		}
	}

	/**
	 * Fluent settings for creating a new resource; every with-method returns the builder itself,
	 * and the settings are read only when build runs.
	 */
	public static interface EditableResourceBuilder {
		EditableResourceBuilder withOwner(Window owner);

		EditableResourceBuilder withGuideModel(GuideModel guideModel);

		EditableResourceBuilder withDimensions(ScreenProportion widthScreenPercent, ScreenProportion heightScreenPercent);

		/**
		 * Creates the {@link EditableResource} based on the values of this {@link EditableResourceBuilder}
		 *
		 * @return a new {@link EditableResource}, may return {@code null}.
		 */
		EditableResource build();

		EditableResourceBuilder withInput(Function<IAdaptable, IAdaptable> wrapper);
	}

	/**
	 * The returned builder captures the project, type and descriptor context; owner, size, guide
	 * model and input wrapper stay null unless set.
	 */
	public static EditableResourceBuilder createResource(final Project project, final String resourceType, String descriptorContext) {
		return new EditableResourceBuilder() {
			private ScreenProportion width;
			private ScreenProportion height;
			Window owner;
			private Function<IAdaptable, IAdaptable> wrapper;
			private GuideModel csModel;

			@Override
			public EditableResourceBuilder withOwner(Window owner) {
				this.owner = owner;
				return this;
			}

			@Override
			public EditableResourceBuilder withDimensions(ScreenProportion widthScreenPercent, ScreenProportion heightScreenPercent) {
				this.width = widthScreenPercent;
				this.height = heightScreenPercent;
				return this;
			}

			@Override
			public EditableResourceBuilder withGuideModel(GuideModel csModel) {
				this.csModel = csModel;
				return this;
			}

			@Override
			public EditableResource build() {
				// An unset owner defaults to the active workbench window's frame, which then
				// parents and centres the dialog.
				if (owner == null) {
					owner = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
				}

				// A fresh resource of the requested type is created for the project by that type's
				// registered factory.
				EditableResource editableResource = EditableResourceManager.getInstance().getFactory(resourceType).create(project);

				// Schema sources backed by a WSDL template are created through a schema selector;
				// every other resource goes through its own viewer.
				SchemaSourceDefinition schemaSourceDefinition = isSchemaSourceDefinition(editableResource);
				if (schemaSourceDefinition != null) {
					return buildUsingSchemaSelector(schemaSourceDefinition);
				}

				return buildUsingResourceViewer(editableResource);
			}

			// Shows the new resource's viewer in a CreateDialog and returns the resource if the
			// dialog was accepted, or null if it was cancelled.
			private EditableResource buildUsingResourceViewer(EditableResource editableResource) {
				final EditableResourceTypeDescriptor descriptor = getDescriptor(editableResource, descriptorContext);
				final ResourceViewer<?> editor = editableResource.getResourceViewer();

				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IAdaptable input = page.getInput();
				IViewPart viewPart = page.getActiveView();
				// When the page has no active view, the viewer is initialised with a null site.
				IViewSite site = (viewPart != null) ? viewPart.getViewSite() : null;

				// A wrapper set through withInput replaces the page input the viewer sees; without
				// one, the raw page input is used.
				if (wrapper != null) {
					editor.init(wrapper.apply(input), site);
				} else {
					editor.init(input, site);
				}

				// Runs the same checks as the edit dialog, but calls super.onOK before doSave: the
				// dialog is marked accepted and closed first, and only then is dirty content
				// written into the resource.
				CreateDialog dialog = new CreateDialog(owner, descriptor.getNewItemText(), GHGenericDialog.OK_CANCEL, true) {
					@Override
					protected void onOK() {
						if (!editor.canSave()) {
							return;
						}

						if (!editor.stopEditing()) {
							return;
						}

						if (ResourceViewerUtils.isContentsValid(owner, editor)) {
							super.onOK();
							if (editor.isDirty()) {
								editor.doSave();
							}
						}
					}

				};

				// Lets the dialog's error state follow the viewer's validity events.
				editor.addResourceViewerListener(dialog);

				// Passes on whatever guide model was given, which is null when withGuideModel was
				// never called.
				dialog.setGuideModel(csModel);
				dialog.enableGuideAccessibleRegistration();

				if (WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels", "true").equals("true")) {
					dialog.getContentPane().add(ResourceViewerUtils.getBanner(editableResource, descriptor), BorderLayout.NORTH);
				}

				// The first column is fixed at 700 pixels and the second fills the rest.
				double[][] sizes = {
						{ 700, TableLayout.FILL },
						{ TableLayout.FILL }
				};

				JPanel panel = new JPanel(new TableLayout(sizes));
				// The viewer spans cell range "0, 0, 1, 0", both columns of the single row, so it
				// gets at least 700 pixels of width plus any spare width.
				panel.add(editor.getViewerComponent(dialog.getContentPane()), "0, 0, 1, 0");

				dialog.getContentPane().add(panel, BorderLayout.CENTER);

				// The result is read straight after this call, which relies on the dialog being
				// modal (true above) so that showing it blocks until it closes.
				sizeAndShowDialog(dialog);

				EditableResource resource = null;
				if (!dialog.wasCancelled()) {
					resource = editor.getResource();
				}
				// The viewer is disposed whether or not the dialog was accepted; only the returned
				// resource outlives it.
				editor.dispose();

				return resource;
			}

			// Builds the selector from the definition's WSDL template, with tag support over the
			// project's tag store and the identity provider's selector component for the (possibly
			// wrapped) page input. If the user accepts, the selector's state is saved into a fresh
			// config and restored into the definition, which is returned; cancelling returns null.
			private EditableResource buildUsingSchemaSelector(SchemaSourceDefinition schemaSourceDefinition) {
				TagSupport tagSupport = new TagSupport(new ProjectTagDataStore(schemaSourceDefinition.getProject()));
				IdentityProvider identityProvider = schemaSourceDefinition.getIdentityProvider();
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IAdaptable input = page.getInput();
				if (wrapper != null) {
					input = wrapper.apply(input);
				}

				SchemaSelector dialog = ((WSDLSchemaSourceTemplate) schemaSourceDefinition.getSchemaSourceFactory()).createSchemaSelector(owner, new SimpleXMLConfig(), tagSupport, UserProfile.getInstance(), identityProvider.getSelectorComponentLabel(), identityProvider.getSelectorComponent(input));
				sizeAndShowDialog(dialog);

				if (!dialog.wasCancelled()) {
					Config config = new SimpleXMLConfig();
					dialog.saveState(config);
					schemaSourceDefinition.restoreSchemaSourceState(config);

					return schemaSourceDefinition;
				}

				return null;
			}

			// Despite its name, this returns the definition itself when the resource is a
			// SchemaSourceDefinition whose factory is a WSDLSchemaSourceTemplate, and null in
			// every other case.
			private SchemaSourceDefinition isSchemaSourceDefinition(EditableResource editableResource) {
				if (editableResource instanceof SchemaSourceDefinition) {
					SchemaSourceDefinition schemaSourceDefinition = (SchemaSourceDefinition) editableResource;
					if (schemaSourceDefinition.getSchemaSourceFactory() instanceof WSDLSchemaSourceTemplate) {
						return schemaSourceDefinition;
					}
				}

				return null;
			}

			// pack sets the preferred size first. The screen proportions override it only when
			// both width and height were given. The dialog is then shrunk to fit the screen,
			// centred on the owner, and shown.
			private void sizeAndShowDialog(GHGenericDialog dialog) {
				dialog.pack();
				if (width != null && height != null) {
					GeneralGUIUtils.setWindowSize(dialog, width, height);
				}
				GeneralGUIUtils.resizeDialogToFitInScreen(dialog);
				GeneralGUIUtils.centreOnParent(dialog, owner);
				dialog.setVisible(true);
			}

			@Override
			public EditableResourceBuilder withInput(Function<IAdaptable, IAdaptable> wrapper) {
				this.wrapper = wrapper;

				return this;
			}

		};
	}

	/**
	 * Dialog used when creating a resource; like DialogResourceEditor, it turns the error state on
	 * or off from each viewer event.
	 */
	static class CreateDialog extends GHGenericDialog implements ResourceViewerListener {

		CreateDialog(Component parent, String title, int type, boolean modal) {
			super(parent, title, type, modal);
		}

		@Override
		public void resourceChanged(ResourceViewerEvent event) {
			errorStateChange(!event.isValid());
		}

		@Override
		public void viewerDisposed(ResourceViewerEvent event) {
		}

	}

	/**
	 * The model belongs to the workspace adapted from the active page's input.
	 */
	private static IApplicationModel getApplicationModel() {
		return X_getWorkspace().getProject().getApplicationModel();
	}

	/**
	 * Chooses the banner content in three ways. Infrastructure components use the descriptors of
	 * their mapped physical type and show a formatted binding hint. Other resources use the given
	 * descriptor. When that descriptor is null, only a default title is shown.
	 */
	static BannerPanel getBanner(EditableResource editableResource, EditableResourceTypeDescriptor descriptor) {

		BannerPanel.BannerBuilder bannerPanel = new BannerPanel.BannerBuilder();
		if (editableResource.getType().equals("infrastructure_component_resource")) {

			String mappedType = ((InfrastructureComponentDefinition) editableResource).getPhysicalInfrastructureType();
			EditableResourceTypeDescriptor logicalDescriptor = EditableResourceManager.getInstance().getDescriptor(mappedType, "logical.descriptor");
			EditableResourceTypeDescriptor physicalDescriptor = EditableResourceManager.getInstance().getDescriptor(mappedType, "default.descriptor");
			String displayType = logicalDescriptor.getDisplayType();
			bannerPanel.title(EditableResourceUtils.strikeoutDisplayTypeIfDeprecated(logicalDescriptor));
			String desc = logicalDescriptor.getDisplayDescription();
			// The message gets the logical description, the logical display type and the physical
			// display type, in that order, as arguments 0 to 2.
			desc = MessageFormat.format(GHMessages.ResourceViewerUtils_shouldBeBound, desc, displayType, physicalDescriptor.getDisplayType());
			bannerPanel.text(desc);
			bannerPanel.icon(GeneralGUIUtils.getIcon(logicalDescriptor.getIconURL()));

		} else if (descriptor != null) {

			bannerPanel.title(EditableResourceUtils.strikeoutDisplayTypeIfDeprecated(descriptor));
			bannerPanel.text(descriptor.getDisplayDescription());
			bannerPanel.icon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));

		} else {

			// Fallback title for a resource type with no descriptor in this context.
			bannerPanel.title(EditableResourceManagerUtils.getDefaultDisplayType(editableResource.getType()));

		}

		return bannerPanel.build();
	}

	/**
	 * Looks up the type's descriptor for the given context, such as "default.descriptor" or
	 * "logical.descriptor"; getBanner accepts a null result.
	 */
	static EditableResourceTypeDescriptor getDescriptor(EditableResource editableResource, String descriptorContext) {
		return EditableResourceManager.getInstance().getDescriptor(editableResource.getType(), descriptorContext);
	}

	/**
	 * Opens a dialog editor, using the logical descriptor when the editing view is the logical diagram view.
	 */
	private static DialogResourceEditor getDialogEditor(final IApplicationItem appItem, String editingView) {
		// Only the logical diagram view switches to the logical context; any other view, including
		// a null ID, keeps the default context.
		String descriptorContext = "default.descriptor";
		if ("architectureschool_logical_diagram_view".equals(editingView)) {
			descriptorContext = "logical.descriptor";
		}

		// The site comes from the page's active view, which getEditor has just shown when the
		// strategy names an editing view.
		return getDialogEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveView().getViewSite(), appItem, descriptorContext);
	}

	/**
	 * Builds, sizes and centres the dialog without showing it; callers such as openEditor make it
	 * visible. A null item, a model or core failure, or a missing class all yield null, and only
	 * the last one is reported to the user.
	 */
	public static DialogResourceEditor getDialogEditor(IWorkbenchPartSite site, final IApplicationItem item, String descriptorContext) {
		if (item != null) {
			JFrame frame = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
			try {
				DialogResourceEditor dialog = new DialogResourceEditor(descriptorContext, getApplicationModel(), site, item);
				GeneralGUIUtils.resizeDialogToFitInScreen(dialog);
				GeneralGUIUtils.centreOnParent(dialog, frame);
				return dialog;
			} catch (ApplicationModelException exception) {
				Logger.getLogger(ResourceViewerUtils.class.getName()).log(Level.SEVERE, null, exception);
			} catch (CoreException exception) {
				Logger.getLogger(ResourceViewerUtils.class.getName()).log(Level.SEVERE, null, exception);
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
				GeneralGUIUtils.showError(MessageFormat.format(GHMessages.ResourceViewerUtils_couldNotOpenTheEditor, e), frame);
			}
		}
		return null;
	}


	/**
	 * Returns an editor into which the user can change the details of the given
	 * application item.
	 *
	 * @param item
	 *            the application item details to change.
	 * @return the editor, either a JDialog or an IEditorPart - or null if no
	 *         suitable editor was found.
	 */
	public final static Object getEditor(IApplicationItem item) {
		// Shorthand that asks the user before any perspective switch.
		return getEditor(item, ChangePerspective.ASK);
	}

	/**
	 * Uses the resource type as the editor ID when an editor is opened.
	 */
	public static Object getEditor(IApplicationItem item, ChangePerspective option) {
		return getEditor(item, null, option);
	}

	/**
	 * Does not select the item in the explorer tree.
	 */
	public static Object getEditor(IApplicationItem item, String editorId, ChangePerspective option) {
		return getEditor(item, editorId, option, false);
	}

	/**
	 * Returns an editor into which the user can change the details of the given
	 * application item.
	 *
	 * @param item
	 *            the application item details to change.
	 * @param selectInTree
	 *            if true the app editable resource is selected within the model explorer
	 * @return the editor, either a JDialog or an IEditorPart - or null if no
	 *         suitable editor was found.
	 */
	public static Object getEditor(IApplicationItem item, String editorId, ChangePerspective option, boolean selectInTree) {
		// Possible results: a workbench editor part when the chosen perspective has an editor
		// area; null when an EditorView embeds the item, when the switch is declined, or when the
		// type has no strategy; a DialogResourceEditor otherwise; and getOtherEditor's result when
		// the strategy lists no perspectives.
		if (item != null) {
			IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();

			EditableResourceManager manager = EditableResourceManager.getInstance();

			EditStrategy strategy = manager.getEditStrategy(item.getType());

			if (strategy != null) {
				if (strategy.getEditPerspectiveIds() != null) {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					String perspectiveId = X_getPerspectiveId(strategy, page);
					if (X_switchPerspective(page, perspectiveId, option)) {
						//if the perspective has an editor area, open an editor and embed the viewer
						if (perspectiveRegistry.isShowEditorArea(perspectiveId)) {
							// With editorId null, X_getOpenWorkspaceEditor uses the resource type
							// as the editor ID.
							return openWorkspaceEditor(item.getID(), editorId);
						}

						String editingViewID = strategy.getEditingViewID();
						if (editingViewID != null) {
							// Showing the editing view makes it the active view, which is why the
							// active view is read again on the next line.
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(editingViewID);

							IViewPart activeView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveView();

							if (activeView instanceof EditorView) {
								EditorView view = (EditorView) activeView;
								if (view.embedsEditor(item.getType())) {
									view.openEditableResource(item.getID());
									// The item is now open inside the view, so no dialog or part
									// is returned and openEditor has nothing more to show.
									return null;
								}
							}

							// Selection of the resource within the explorer tree. 
							if(selectInTree && activeView instanceof ApplicationItemSelector) {
								((ApplicationItemSelector)activeView).selectApplicationItem(item);
							}
						}

						// A dialog is built even when the strategy names no editing view; the
						// descriptor context is then the default one.
						return getDialogEditor(item, editingViewID);
					} else {
						return null;
					}
				} else {
					return getOtherEditor(item);
				}
			}
		}
		return null;
	}

	/**
	 * Prefers the current perspective if the strategy lists it, and otherwise the first listed ID.
	 * With ids [A, B] and current B, the result is B; with current C, it is A.
	 */
	private static String X_getPerspectiveId(EditStrategy strategy, IWorkbenchPage page) {
		final String current = page.getPerspective().getId();

		//return current if its editable
		for (final String id : strategy.getEditPerspectiveIds()) {
			if (id.equals(current)) {
				return id;
			}
		}
		//if none are editable then return default
		return strategy.getEditPerspectiveIds().get(0);
	}

	/**
	 * Only dialog results need showing here; editor parts are already open, and null means nothing
	 * was opened.
	 */
	public static void openEditor(IApplicationItem item, ChangePerspective perspectiveOpenOption) {
		Object dialog = getEditor(item, null, perspectiveOpenOption);
		if (dialog instanceof JDialog) {
			((JDialog) dialog).setVisible(true);
		}
	}

	/**
	 * Only environment resources have a dialog here, opened on the project's environments with
	 * this item preselected; any other type yields null.
	 */
	private static WorkspaceEnvironmentsEditorDialog getOtherEditor(IApplicationItem item) {
		WorkspaceEnvironmentsEditorDialog dialog = null;

		if (item.getType().equals("environment_resource")) {
			JFrame frame = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
			dialog = new WorkspaceEnvironmentsEditorDialog(frame, X_getWorkspace().getProject());
			dialog.getEnvironmentsView().setSelectedEnvironment(item.getID());
			GeneralGUIUtils.centreOnParent(dialog, frame);
		}

		return dialog;
	}

	private static IWorkbenchWindow X_getWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	private static GHTesterWorkspace X_getWorkspace() {
		// Class.cast returns null when the input has no workspace adapter, so callers such as
		// getApplicationModel would then fail on the next call.
		return GHTesterWorkspace.class.cast(X_getWorkbenchWindow().getActivePage().getInput().getAdapter(GHTesterWorkspace.class));
	}

	/**
	 * Opens an editor for the editable resource with the given id.
	 *
	 * @return the editor or null if the resource has no resource viewer.
	 */
	public static IEditorPart openWorkspaceEditor(String id, String editorId) {
		return X_getOpenWorkspaceEditor(id, editorId, true);
	}

	public static IEditorPart findWorkspaceEditor(String id) {
		return X_getOpenWorkspaceEditor(id, null, false);
	}

	/**
	 * Returns null when the ID is unknown or the resource has no viewer. Otherwise it opens an
	 * editor for the resource (keyed by editorId, or by the resource type when editorId is null)
	 * or, with open false, only looks up an existing one.
	 */
	private static IEditorPart X_getOpenWorkspaceEditor(String id, String editorId, boolean open) {
		EditableResource er = getApplicationModel().getEditableResource(id);
		if (er != null && er.hasResourceViewer()) {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			return open? 
					activePage.openEditor(new EditableResourceEditorInput(er), editorId == null? er.getType() : editorId) :
					activePage.findEditor(new EditableResourceEditorInput(er));
		}
		return null;
	}

	/**
	 * The viewer adds its messages to the list. On failure they are shown joined one per line, so
	 * errors "a" and "b" become "a\nb\n" in a single message box, and false is returned.
	 */
	public static boolean isContentsValid(java.awt.Component parent, ResourceViewer<?> resourceViewer) {
		List<String> errors = new ArrayList<String>();

		if (!resourceViewer.isContentValid(errors)) {
			StringBuffer sb = new StringBuffer();
			for (final String error : errors) {
				sb.append(error);
				sb.append("\n");
			}

			JOptionPane.showMessageDialog(parent, sb.toString());
			return false;
		}

			return true;
	}


	/**
	 * Will set the new name for the given application item
	 *
	 * @throws ApplicationModelException
	 */
	private static void setName(IApplicationModel model, IApplicationItem item, String name) throws ApplicationModelException {
		// Does nothing for a null name or an unchanged one, so opening and accepting without edits
		// triggers no rename.
		if ((name != null) && !name.equals(item.getName())) {
			model.renameItem(item.getID(), name);
		}
	}

	/**
	 * Move the item to the appropriate parent if necessary
	 *
	 * @throws ApplicationModelException
	 */
	private static void setParent(IApplicationModel model, IApplicationItem item, String parent) throws ApplicationModelException {
		// Does nothing when no parent was chosen or the parent is unchanged.
		if (parent != null && !parent.equals(item.getParent().getID())) {
			model.moveItem(item.getID(), parent);
		}
	}

	/**
	 * Action name passed to PerspectiveSwitcher along with the confirmation message.
	 */
	private static final String SWITCH_ACTION_NAME = "resourceViewerUtils";

	/**
	 * A convenience method for performing a switch of perspective.
	 *
	 * This method will not perform any switch if the page already contains a
	 * perspective with the target perspective ID. In this case true will be
	 * returned to indicate success.
	 *
	 * This method will ask the user to confirm the switch if the option is ASK.
	 *
	 * @param page
	 *            the page on which the perspective switch should be performed.
	 * @param targetPerspectiveId
	 *            the ID of the perspective desired.
	 *
	 * @return true if the required perspective is on the page (in which case no
	 *         switch will be performed). This will also return true sucessfully
	 *         perform a perspective switch.
	 */
	private static boolean X_switchPerspective(IWorkbenchPage page, String targetPerspectiveId, ChangePerspective option) {

		// Success without switching when there is no target, the option is NO, or the page already
		// shows the target perspective.
		if (targetPerspectiveId == null || option == ChangePerspective.NO || page.getPerspective().getId().equals(targetPerspectiveId)) {
			return true;
		}
		if (option == ChangePerspective.ASK) {
			// The user's answer decides the result; declining makes getEditor return null, so no
			// editor opens.
			return PerspectiveSwitcher.doSwitchUserConfirm(page, targetPerspectiveId, SWITCH_ACTION_NAME, X_getMessage(page, targetPerspectiveId));
		} else {
			return PerspectiveSwitcher.doSwitch(page, targetPerspectiveId);
		}
	}

	/**
	 * Fills the message with the current perspective's label and the target's label, in that
	 * order.
	 */
	private static String X_getMessage(final IWorkbenchPage page, String perspectiveId) {
		final IPerspectiveDescriptor current = page.getPerspective();
		final IPerspectiveDescriptor newPerspective = page.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);

		return GHMessages.bind(GHMessages.ResourceViewerUtils_youCannotEdit, current.getLabel(), newPerspective.getLabel());
	}

	/**
	 * Yields a viewer only when getEditor opened a ResourceEditorPart; a dialog result is built
	 * but not shown, and null is returned for it.
	 */
	public static ResourceViewer<?> getResourceViewer(Project project, String resource, ChangePerspective prompt) {
		Object editor = getEditor(project.getApplicationModel().getItem(resource), prompt);
		if(editor instanceof ResourceEditorPart) {
			ResourceEditorPart findEditor = (ResourceEditorPart)editor;
			return findEditor.getResourceViewer();
		} 
		return null;
	}

	/**
	 * Reloads all open editors from the project's application model.
	 * 
	 * @param project
	 */
	public static void reloadOpenEditors(Project project) {
		// Nothing to reload when no editor is open.
		if(OpenedEditorUtil.getAllEditorPart().isEmpty()) {
			return;
		}

		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		final IEditorPart activeEditor = activePage.getActiveEditor();
		// Editor input names serve as resource IDs for every lookup in this method; the active
		// editor's resource is found before the reload loop.
		EditableResource activeResource = project.getApplicationModel().getEditableResource(activeEditor.getEditorInput().getName());

		for(final IEditorPart editorPart : OpenedEditorUtil.getAllEditorPart()) {
			// Editors whose name has no resource in the model are skipped; each other editor's
			// viewer is reloaded with the resource just fetched from the model.
			EditableResource resource = project.getApplicationModel().getEditableResource(editorPart.getEditorInput().getName());
			if(resource == null) {
				continue;
			}

			((ResourceEditorPart)editorPart).getResourceViewer().reload(resource);
		}

		if (activeResource != null) {
			// Opening the editor for the resource that was active before the loop makes it the
			// page's active editor again.
			activePage.openEditor(new EditableResourceEditorInput(activeResource), activeResource.getType());
		}
	}
}
