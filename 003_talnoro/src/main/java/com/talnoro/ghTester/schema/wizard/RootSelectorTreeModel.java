package com.talnoro.ghTester.schema.wizard;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A tree structure, containing:
 * <ul>
 * <li/> the set of available {@link Schema}s
 * <li/> roots contained within each schema
 * </ul>
 */
public class RootSelectorTreeModel extends DefaultTreeModel {

	private final Project project;
	private final SchemaFilterParameter filter;
	
	/** The schema type which is presently being displayed */
	private SchemaType currentSchemaType = null;
	
	public RootSelectorTreeModel(Project project, SchemaFilterParameter filter) {
		// Starts with a placeholder type node whose descriptor is null, so it displays as "null"
		// until a schema type is loaded.
		super(new SchemaTypeNode(null, null));
		
		this.project = project;
		this.filter = filter;
	}

	/**
	 * Sets the schema type. Returns true if it was really set, or false if it was not changed.
	 * @return true if a new model was created, else false
	 */
	public boolean setSchemaType(final Component parent, final SchemaType schemaType, final SchemaTypeDescriptor descriptor) {
		// ObjectUtils.equals treats two nulls as equal. Reselecting the current type skips the
		// potentially slow reload and returns false.
		if(ObjectUtils.equals(schemaType, currentSchemaType)) {
			return false;
		}
		
		currentSchemaType = schemaType;
		
		createNodes(parent, schemaType, descriptor);
		return true;
	}

	/**
	 * Creates the tree nodes. This process can take a long time since it needs to read all of the files in the project
	 * having that schema type.
	 */
	private void createNodes(final Component parent, final SchemaType schemaType, final SchemaTypeDescriptor descriptor) {
		final Job job = createJob(parent, schemaType, descriptor);
		final JobInfo info = new JobInfo(GHMessages.RootSelectorTreeModel_2, 
				                         MessageFormat.format(GHMessages.RootSelectorTreeModel_3, descriptor.getName()),
				                         null);
		ProgressDialogBuilder builder = new ProgressDialogBuilder(info);
		builder.parent(parent);
		builder.delays(800, 0); // Launch progress dialog only when it is obvious that it will take some time
		ProgressDialog progressDialog = builder.build();
		
		// Blocks until the job has finished, so its result is available on the next line.
		progressDialog.invokeAndWait(job);
		final IStatus result = job.getResult();
		if(result != null) {
			// The job always reports OK. A non-blank message means no schema yielded any root, and
			// it is shown as an error.
			final String message = result.getMessage();
			if(StringUtils.isNotBlank(message)) {
				GHOptionPane.showMessageDialog(parent, 
					message, 
					GHMessages.RootSelectorTreeModel_4, 
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Creates a Eclipse job which can be executed to populate the model
	 * @param parent The parent window
	 * @param schemaType The schema type
	 * @param descriptor The descriptor for the schema type 
	 * @return A new job. Never null.
	 */
	private Job createJob(final Component parent, final SchemaType schemaType, final SchemaTypeDescriptor descriptor) {
		final Job job = new Job(GHMessages.RootSelectorTreeModel_5) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// An error is reported only when no schema yields any root, and the first error
				// message found is the one kept.
				boolean atLeastOneRoot = false;
				
				String errorMessage = null;
				if (schemaType != null) {
					final SchemaTypeNode schemaTypeNode = new SchemaTypeNode(schemaType, descriptor);
	
					// The new type node replaces the previous tree root before any schema is
					// loaded, so the old schemas are dropped even if loading is cancelled.
					RootSelectorTreeModel.this.setRoot(schemaTypeNode);
					
					final List<Schema> schemas = getSortedListOfSchemas(schemaType, monitor);
					for (Schema schema : schemas) {
						if (schema == null) {
							continue;
						}  
						final String formatter = SchemaWizardUtils.getFormatterId(schema, filter, project.getSchemaProvider());
						final SchemaNode schemaNode = new SchemaNode(project, schema, formatter, descriptor.getIconPath());	
						// Each schema is inserted at index 0, which reverses the descending list.
						// Schemas therefore appear in ascending name order with unnamed schemas
						// last: [null, c, b, a] ends up as a, b, c, null.
						insertNodeInto(schemaNode, schemaTypeNode, 0);
						
						// Create the root nodes for the current schema
						RootsModel rootsModel = filter.narrowRoots(formatter, schema);
						String errorMsg = createRootNodes(descriptor, rootsModel, schemaNode);
						if(errorMsg != null) {
							if(errorMessage == null) {
								errorMessage = errorMsg;
							}
						} else {
							atLeastOneRoot = true;
						}
					}
				}
				
				return new JobStatus(IStatus.OK, this, atLeastOneRoot ? null : errorMessage);
			}
			
			private List<Schema> getSortedListOfSchemas(final SchemaType schemaType, IProgressMonitor monitor) {
				final SchemaProvider schemaProvider = RootSelectorTreeModel.this.project.getSchemaProvider();
				final List<Schema> schemas = new ArrayList<Schema>();
				final List<String> sourcesOfType = schemaProvider.getSourceIdsOfSchemaType(schemaType); 
				for(String id : sourcesOfType) {
					// Cancelling stops loading further sources. Schemas already loaded are still
					// sorted and added to the tree.
					if(monitor.isCanceled()) {
						break;
					}

					// Sources that no longer resolve, and sources whose schema comes back null,
					// are skipped.
					final SchemaSource source = schemaProvider.getSource(id);
					if (source != null) {
						monitor.subTask(source.getDisplayName());
						final Schema schema = schemaProvider.getSchema(id, new SchemaWarningHandler(monitor));
						if(schema != null) {
							schemas.add(schema);
						}
					}
				}
				// Sorts descending (b compared to a), with unnamed schemas placed before named
				// ones. The caller's inserts at index 0 reverse this order.
				Collections.sort(schemas, new Comparator<Schema>() {
					@Override
					public int compare(Schema a, Schema b) {
						String nameA = a.getName();
						String nameB = b.getName();
						
						if (nameA != null && nameB != null) {
							return nameB.compareTo(nameA);
						}
						
						if (nameA != null) {
							return 1;
						} else if (nameB != null) {
							return -1;
						}
						
						return 0;
					}
				});
				return schemas;
			}};
		return job;
	}

	/**
	 * Creates the root nodes based on all of the roots available
	 * @param descriptor The schema type descriptor
	 * @param rootsModel The model containing all of the roots present within the selected schema. Cannot be null
	 * @param schemaNode The schema node. Cannot be null and the nodes are added as children of the given parent node.
	 * @return null if at least one root is found, else an error message describing why the list is empty.
	 */
	private String createRootNodes(final SchemaTypeDescriptor descriptor, final RootsModel rootsModel, final SchemaNode schemaNode) {
		// A schema without roots still keeps its schema node in the tree; only this message marks
		// it as empty.
		if (rootsModel.getRoots().size() == 0) {
			return GHMessages.SchemaLibraryComponent_noRootsAvailable;
		}
	
		// The TreeSet orders roots by display name, descending, with null names last. Roots whose
		// display names are equal compare as 0, so only the first of them becomes a node.
		final TreeSet<RootNode> nodes = new TreeSet<RootNode>(new Comparator<RootNode>() {
			@Override
			public int compare(RootNode a, RootNode b) {
				final String nameA = a.getDisplayName();
				final String nameB = b.getDisplayName();
				
				if (nameA != null && nameB != null) {
					return nameB.compareTo(nameA);
				}
				
				if (nameA == null && nameB == null) {
					return 0;
				} else if (nameA == null) {
					return 1;
				}

				return -1;
			}
		});
		for (Root root : rootsModel.getRoots()) {
			final RootNode rootNode = new RootNode(descriptor, root);
	
			nodes.add(rootNode);
		}
		
		// Put into model, in sorted order
		for(RootNode node : nodes) {
			// Inserting each node at index 0 reverses the set order. The tree shows ascending
			// display names with unnamed roots first: set order [c, b, a, null] ends up as null,
			// a, b, c.
			insertNodeInto(node, schemaNode, 0);
		}
		
		return null;
	}
	
	/**
	 * A tree node representing a schema type. 
	 */
	static class SchemaTypeNode extends DefaultMutableTreeNode {
		/** The schema type */
		private final SchemaType schemaType;
		
		/** A descriptor for the schema type, which (typically) gives context for how to display the type to the user */
		private final SchemaTypeDescriptor descriptor;
		
		/**
		 * @param schemaType The schema type associated with the node. May be null.
		 * @param descriptor The descriptor for the schema type. May be null.
		 */
		SchemaTypeNode(final SchemaType schemaType, SchemaTypeDescriptor descriptor) {
			this.schemaType = schemaType;
			this.descriptor = descriptor;
		}
		
		/**
		 * @return The associated schema type.
		 */
		public SchemaType getSchemaType() {
			return schemaType;
		}
		
		/**
		 * @return The schema type descriptor
		 */
		public SchemaTypeDescriptor getDescriptor() {
			return descriptor;
		}

		@Override
		public String toString() {
			return descriptor == null ? "null" : descriptor.getName(); //$NON-NLS-1$
		}
	}
	
	/**
	 * A node which represents a schema in the tree
	 */
	static class SchemaNode extends DefaultMutableTreeNode {
		private static final String PROJECT_ROOT_DIRECTORY = "%%PROJECT/ROOT_DIRECTORY%%/";
		private static final String SYSTEM_PROJECT_ROOT = "%%SYSTEM_PROJECT_ROOT%%/";
		private static final Object PROJECT = GHMessages.RootSelectorTreeModel_9;
		private final Project project;
		
		/** The schema */
		private final Schema schema;
		
		/** The icon which should be used for this node */
		private final ImageIcon icon;
		
		/** The formatter for the schema */
		private final String formatterId;
		
		/** The formatted string which should be displayed in the node */
		private String displayName = null;
		
		SchemaNode(Project project, final Schema schema, String formatterId, final String iconFilename) {
			this.project = project;
			this.schema = schema;
			this.formatterId = formatterId;
			this.icon = GeneralGUIUtils.getIcon(iconFilename);
		}
		
		/**
		 * @return The associated schema. Never null.
		 */
		public Schema getSchema() {
			return schema;
		}
		
		/**
		 * @return The formatter Id used for the schema
		 */
		public String getFormatterId() {
			return formatterId;
		}
		
		/**
		 * @return The icon which should be used for the node. Never null.
		 */
		public ImageIcon getIcon() {
			return icon;
		}
		
		@Override
		public String toString() {
			// The display name is computed once and cached; later changes to the resource
			// description are not picked up.
			if(displayName == null) {
				EditableResource der = project.getApplicationModel().getEditableResource(schema.getName());
				if(der instanceof SchemaSourceDefinition) {
					// Resources known to the project show their display description, with a known
					// root prefix replaced by the project label.
					displayName = formatSchemaName(((SchemaSourceDefinition)der).getDisplayDescription());
				} else {
					displayName = schema.getName();
					if(displayName == null) {
						displayName = "";
					}
					if(schema.getTargetNamespace() != null) {
						// For example, the name "orders" with target namespace "urn:x" shows as
						// "orders [urn:x]". A null name becomes empty first.
						displayName = displayName + " [" + schema.getTargetNamespace() + "]";
					}
				}
			}
			return displayName;
		}

		private String formatSchemaName(String name) {
			
			// Strips the prefix and appends the project label:
			// "%%SYSTEM_PROJECT_ROOT%%/schemas/a.xsd" becomes "schemas/a.xsd (label)". Names with
			// neither prefix are returned unchanged.
			if(name.startsWith(SYSTEM_PROJECT_ROOT)) {
				name = MessageFormat.format("{0} ({1})", name.substring(SYSTEM_PROJECT_ROOT.length()), PROJECT); //$NON-NLS-1$
			} else if(name.startsWith(PROJECT_ROOT_DIRECTORY)) {
				name = MessageFormat.format("{0} ({1})", name.substring(PROJECT_ROOT_DIRECTORY.length()), PROJECT); //$NON-NLS-1$
			} 
			
			return name;
		}
	}
	
	/**
	 * A node which represents a root in a schema
	 */
	static class RootNode extends DefaultMutableTreeNode {
		/** The descriptor for the schema type */
		private final SchemaTypeDescriptor descriptor;
		
		/** The root */
		private final Root root;
		
		/** The formatted string which should be displayed in the node */
		private String displayName = null;
		
		RootNode(final SchemaTypeDescriptor descriptor, Root root) {
			this.descriptor = descriptor;
			this.root = root;
		}
		
		/**
		 * @return The associated root. Never null.
		 */
		public Root getSchemaRoot() {
			return root;
		}
		
		public String getDisplayName() {
			if(displayName ==  null) {
				// The type's own formatter takes precedence. The generic formatting is used when
				// there is no formatter or when it returns null. The result is cached after the
				// first call.
				SchemaTypeDescriptor.RootDisplayFormatter rootDisplayFormatter = descriptor.getRootDisplayFormatter();
				if (rootDisplayFormatter != null) {
					displayName = rootDisplayFormatter.formatRoot(root);
				}
				
				if (displayName == null) {
					displayName = SchemaWizardUtils.formatRootForDisplay(root);
				}
			}
			return displayName;
		}

		@Override
		public String toString() {
			return getDisplayName();
		}
	}
}
