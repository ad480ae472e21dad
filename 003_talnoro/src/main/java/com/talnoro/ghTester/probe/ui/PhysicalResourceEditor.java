/*
 * Lets a physical resource's editor manage the probes attached to it on a Probes tab, through an
 * inline sub-resource viewer that lists the resource's probe IDs. Edits made in that viewer are
 * not written to the application model straight away. Instead, its fireCreate, fireDelete and
 * fireUpdate callbacks fold each change into one pending action per probe ID. When the tab's page
 * applies changes, X_applyChanges first lets the inline viewer apply its own changes, then replays
 * each pending action against the project's application model and drops it. Default probes can't
 * be renamed or removed, and copies of them lose the default flag.
 */
package com.talnoro.ghTester.probe.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.role.ui.RolesPageProviderFactory;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.InlineSubResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.model.ProbeManager;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.probe.model.ProbeResourceUtils;
import com.talnoro.licence.Product;
import com.google.common.base.Predicate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Editor for physical resources in the project.
 *
 * @param <T> the type of resource being edited.
 */
public abstract class PhysicalResourceEditor<T extends EditableResource> extends MultiPageResourceViewer<T> {
	protected static final String PROBES_TAB_NAME = GHMessages.PhysicalResourceEditor_probes;

	/**
	 * Combines successive edits on one probe ID into the single action to run on apply.
	 */
	private enum Pending {
		CREATE, DELETE, UPDATE;

		/**
		 * A delete followed by a create becomes UPDATE, since the ID is still in the model and
		 * only its content changed. Every other prior state stays or becomes CREATE.
		 */
		public static Pending create(final Pending existing) {
			if (existing == null) {
				return CREATE;
			}
			switch (existing) {
			case CREATE:
				return CREATE;
			case DELETE:
				return UPDATE;
			case UPDATE:
				return UPDATE;
			default:
				return CREATE;
			}
		}

		/**
		 * A delete after CREATE gives null, because the probe was never added to the model, so
		 * apply has nothing to do. The null is stored in the map and skipped by X_applyChanges.
		 * Any other prior state becomes DELETE.
		 */
		public static Pending delete(final Pending existing) {
			if (existing == null) {
				return DELETE;
			}
			switch (existing) {
			case CREATE:
				return null;
			default:
				return DELETE;
			}
		}

		/**
		 * An update keeps CREATE, so a new probe that was then edited is still added rather than
		 * saved over an ID the model lacks. Any other prior state becomes UPDATE.
		 */
		public static Pending update(final Pending existing) {
			if (existing == null) {
				return UPDATE;
			}
			switch (existing) {
			case CREATE:
				return CREATE;
			case UPDATE:
				return UPDATE;
			default:
				return UPDATE;
			}
		}
	}

	/**
	 * Java runs field initializers after super(resource), which is why this one can call
	 * getResource() to list the probe IDs already linked to the edited resource.
	 */
	private final InlineSubResourceViewer<EditableResource> inlineEditor = new InlineSubResourceViewer<EditableResource>(
			ProbeResourceUtils.getProbeIDsForPhysicalResource(getResource().getProject(), getResource().getID()),
			ProbeResourceComparator.TYPE_LABEL_PROVIDER, new ProbeResourceComparator()) {
		// Handed to each ProbeResourceEditor opened from the inline viewer through setValidator.
		private final ProbeResourceEditor.ProbeNameValidator nameValidator = new ProbeResourceEditor.ProbeNameValidator() {

			@Override
			public boolean probeNameIsEditable(final ProbeResource probeResource, final String name) {
				return !probeResource.isDefaultProbe();
			}

			@Override
			public boolean probeNameIsValid(final ProbeResource probeResource, final String name) {
				return withResources(new Predicate<EditableResource>() {
					@Override
					public boolean apply(final EditableResource visited) {
						final ProbeResource mapResource = (ProbeResource) visited;
						boolean ok = true;
						// The probe being renamed is skipped, so keeping its own name is not a
						// clash. A clash is another probe with the same plugin ID and the same
						// name, e.g. a second probe of the same plugin already named "cpu".
						if (mapResource != probeResource) { // always allow this one
							if (mapResource.getProbeDefinition().getPluginID()
									.equals(probeResource.getProbeDefinition().getPluginID())) {
								if (mapResource.getProbeName().equals(name)) {
									ok = false;
								}
							}
						}
						return ok;
					}
				});
			}
		};

		@Override
		protected EditableResource copyResource(final EditableResource original) {
			// Cleared so the copy can be renamed and removed, which probeNameIsEditable and
			// canRemove refuse for default probes.
			final ProbeResource clone = (ProbeResource) super.copyResource(original);
			clone.setDefaultProbe(false);
			return clone;
		}

		@Override
		protected EditableResource createTemplate(final String type) {
			return ProbeResourceUtils.createProbeResource(PhysicalResourceEditor.this.getResource().getProject(),
					PhysicalResourceEditor.this.getResource().getID(), type, false);
		}

		@Override
		protected void fireCreate(final String id) {
			// Only records the change; the model is written later, in X_applyChanges.
			pending.put(id, Pending.create(pending.get(id)));
		}

		@Override
		protected void fireDelete(final String id) {
			pending.put(id, Pending.delete(pending.get(id)));
		}

		@Override
		protected void fireUpdate(final String id) {
			pending.put(id, Pending.update(pending.get(id)));
		}

		@Override
		protected String getLabel(final EditableResource r) {
			final ProbeResource probe = (ProbeResource) r;
			return ProbeResourceUtils.getDisplayDescription(probe);
		}

		// Depends on the edited resource's type. An empty list makes the Probes tab factory return
		// null instead of a page.
		@Override
		public List<String> getTemplateTypes() {
			return ProbeManager.getInstance()
					.getProbeIDsForResourceType(PhysicalResourceEditor.this.getResource().getType());
		}

		@Override
		protected boolean canRemove(final EditableResource resource) {
			// Resources that are not probes can always be removed.
			if (resource instanceof ProbeResource) {
				return !((ProbeResource) resource).isDefaultProbe();
			} else {
				return true;
			}
		}

		@Override
		protected EditableResource resolveResource(final String id) {
			return PhysicalResourceEditor.this.getResource().getProject().getApplicationModel().getEditableResource(id);
		}

		@Override
		protected void setValidator(final ResourceViewer<? extends EditableResource> viewer) {
			if (viewer instanceof ProbeResourceEditor) {
				((ProbeResourceEditor) viewer).setValidator(nameValidator);
			}
		}
	};

	private final Map<String, Pending> pending = new HashMap<>();

	public PhysicalResourceEditor(final T resource) {
		super(resource);
	}

	/**
	 * Adds a newly created probe to the application model. A model failure is rethrown as
	 * IllegalStateException, which stops X_applyChanges with the current and later entries still
	 * in the map.
	 */
	private void createResource(final EditableResource resource) {
		try {
			final ProbeResource r = (ProbeResource) resource;
			final IApplicationModel model = getResource().getProject().getApplicationModel();
			DomainModelUtils.addPhysicalResource(model, r);
		} catch (final ApplicationModelException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Removes the probe from the application model by ID; an ApplicationModelException is ignored
	 * here.
	 */
	private void deleteResource(final String id) {
		try {
			getResource().getProject().getApplicationModel().removeItem(id);
		} catch (final ApplicationModelException e) {
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (inlineEditor != null) {
			inlineEditor.dispose();
		}
	}

	@Override
	protected PageProviderFactory getPageProviderFactory(final String name) {
		// The Probes tab is offered only when the product has performance tests. Otherwise the
		// name falls through to the roles tab check and then to the superclass.
		if (Product.getProduct().hasPerformanceTests() && PROBES_TAB_NAME.equals(name)) {
			return new AbstractPageProviderFactory(PROBES_TAB_NAME) {

				@Override
				public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {
					if (inlineEditor.getTemplateTypes().isEmpty()) {
						return null;
					} else {
						// Routes the page's apply to X_applyChanges, so pending probe actions are
						// written together with the inline viewer's changes.
						return new ComponentPageProvider(getName(), inlineEditor.getComponent(viewer)) {
							@Override
							public void applyChanges() {
								X_applyChanges();
							}
						};
					}
				}
			};
		} else if (RolesPageProviderFactory.TAB_NAME.equals(name)) {
			return RolesPageProviderFactory.getInstance();
		}
		return super.getPageProviderFactory(name);
	}

	/**
	 * Saves the edited copy over the stored resource with the same ID.
	 */
	private void updateResource(final String id, final EditableResource resource) {

		try {
			getResource().getProject().getApplicationModel().saveEditableResource(id, resource);
		} catch (final IllegalStateException e) {
			throw e;
		}
	}

	/**
	 * The inline viewer applies first, then each pending action runs; CREATE and UPDATE fetch the
	 * current resource for the ID from the inline viewer. Example: deleting and then re-creating
	 * probe "p1" leaves UPDATE, so "p1" is saved once rather than added while still present.
	 */
	private void X_applyChanges() {
		inlineEditor.applyChanges();

		final Iterator<Map.Entry<String, Pending>> it = pending.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<String, Pending> entry = it.next();
			if (entry.getValue() != null) {
				switch (entry.getValue()) {
				case CREATE:
					createResource(inlineEditor.fetchResource(entry.getKey()));
					break;
				case DELETE:
					deleteResource(entry.getKey());
					break;
				case UPDATE:
					updateResource(entry.getKey(), inlineEditor.fetchResource(entry.getKey()));
					break;
				}
			}
			// Each entry is dropped once handled, so a later apply only replays edits made since
			// this one.
			it.remove();
		}
		pending.clear();
	}
}
