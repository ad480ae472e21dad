/*
 * Represents one application-model event: its type, the affected item and the model that raised
 * it. On request it also fetches the item's editable resource from that model for one of three
 * deserialisation modes. Each mode has its own cache field, filled on the first call and reused
 * after that. The META cache can be seeded through the constructor. Typed lookups and deferred
 * providers both go through the same synchronized lookup, so every caller shares these caches.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.lang.Provider;

public class ApplicationModelEventImpl implements ApplicationModelEvent {

	private final ApplicationModelEventType m_type;
	private final IApplicationItem m_item;
	private final IApplicationModel m_source;
	/**
	 * Cache for the EXECUTION mode. Like the other two caches it is transient, so Java
	 * serialisation skips it and it starts null after a round trip, to be reloaded on the next
	 * request.
	 */
	private transient EditableResource m_runtime;
	private transient EditableResource m_design;
	/**
	 * Cache for the META mode, seeded with the constructor's meta argument. If that argument is
	 * null, the META resource is loaded on first request like the others.
	 */
	private transient EditableResource m_loading;

	public ApplicationModelEventImpl(final IApplicationModel source, final ApplicationModelEventType type, final IApplicationItem item, final EditableResource meta) {
		m_source = source;
		m_type = type;
		m_item = item;
		// the runtime and design resources are loaded lazily for the context
		// the caller asks for.
		m_loading = meta;
		m_runtime = null;
		m_design = null;
	}

	@Override
	public ApplicationModelEventType getType() {
		return m_type;
	}

	@Override
	public IApplicationItem getItem() {
		return m_item;
	}

	@Override
	public IApplicationModel getSource() {
		return m_source;
	}

	@Override
	public <T extends EditableResource> T getEditableResource(final Class<T> clazz, final ResourceDeserialisationContext context) {
		final EditableResource resource = getEditableResource(context);

		// isInstance is false for null, so a missing resource and a resource of another type both
		// give null here, never a ClassCastException.
		if (clazz.isInstance(resource)) {
			return clazz.cast(resource);
		}
		else {
			return null;
		}
	}

	@Override
	public synchronized EditableResource getEditableResource(final ResourceDeserialisationContext context) {

		switch (context.getMode()) {
		case EXECUTION:
			// Without an item or a source nothing can be loaded, so the cached value, possibly
			// null, is returned as it is.
			if (m_runtime == null && m_item != null && m_source != null) {
				m_runtime = m_source.getEditableResource(m_item.getID(), ResourceDeserialisationContext.createExecutionContext());
			}

			return m_runtime;
		case META:
			if (m_loading == null && m_item != null && m_source != null) {
				m_loading = m_source.getEditableResource(m_item.getID(), ResourceDeserialisationContext.createMetaContext());
				// A META load that yields an ordinary resource also fills the design cache, so a
				// later DEFAULT request reuses it rather than loading again.
				if (!(m_loading instanceof MetaEditableResource)) {
					m_design = m_loading;
				}
			}

			return m_loading;
		case DEFAULT:
		default:
			if (m_design == null && m_item != null && m_source != null) {
				m_design = m_source.getEditableResource(m_item.getID(), ResourceDeserialisationContext.createDefaultContext());
			}

			return m_design;
		}		
	}

	@Override
	public Provider<EditableResource> getEditableResourceProvider(final ResourceDeserialisationContext context) {
		// The lookup is deferred until get() is called. Each get() goes through the cached,
		// synchronized lookup, so repeated calls return the same instance once it is loaded.
		return new Provider<EditableResource>() {
			@Override
			public EditableResource get() {
				return getEditableResource(context);
			}
		};
	}
	
	@Override
	public String toString() {
		return m_type+" "+m_item;
	}

}
