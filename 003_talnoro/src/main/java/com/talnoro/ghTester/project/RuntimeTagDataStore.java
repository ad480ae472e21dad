package com.talnoro.ghTester.project;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.datamodel.runtime.DataModelNameProvider;
import com.talnoro.ghTester.datamodel.runtime.DesignTimeDataModelTagDataStore;
import com.talnoro.ghTester.datamodel.runtime.RuntimeDataModelRef;
import com.talnoro.ghTester.datamodel.runtime.RuntimeDataModelRegistryImpl;
import com.talnoro.ghTester.datamodel.runtime.RuntimeDataModelTagDataStore;
import com.talnoro.ghTester.datamodel.runtime.TagToDataModelAdapter;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.ContextAware;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.regression.AggregateEnvironmentTagDataStore;
import com.talnoro.ghTester.runtime.ExecutionContext;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.ReadWriteListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagNotFoundException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This is a runtime tag data store that is associated with a specific runtime instance of the parent test
 * project.
 *
 */
public class RuntimeTagDataStore extends ProjectTagDataStore implements ContextAware {

	private final String                   associatedResourceId;
	/**
	 * A copy-on-write set lets listeners be added or removed while reads and writes iterate. A
	 * listener added twice is notified once.
	 */
	private final Collection<ReadWriteListener> listeners = new CopyOnWriteArraySet<ReadWriteListener>();

	public RuntimeTagDataStore(ProjectTagDataStore designtime, SecretResolver environmentSecretResolver) {
		// Only LOCAL is a new store. EXECUTION and ENVIRONMENT are the design-time instances
		// themselves, and DATAMODEL is the design-time store or its unwrapped delegate.
		super(designtime.getProject(), new AggregatedTagDataStore.Builder()
			.with(Scopes.LOCAL, new DefaultTagDataStore())
			.with(Scopes.EXECUTION, cloneExecutionStore(designtime))
			.with(Scopes.DATAMODEL, cloneDataModelStore(designtime))
			.with(Scopes.ENVIRONMENT, cloneEnvironmentStore(designtime, environmentSecretResolver))
			);

		// clone local tag data store here as it should capture the state of the design time project
		TagDataStores.addUserAndSystemTags(designtime.getTagDataStore(Scopes.LOCAL), getTagDataStore(Scopes.LOCAL));

		setIdentifier(designtime.getIdentifier());
		this.associatedResourceId = designtime.getAssociatedResourceId();
	}

	/**
	 * Adds read/write listener to the tag data store
	 *
	 * @param listener the listener, not null
	 */
	public final void addReadWriteListener(ReadWriteListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes read/write listener to the tag data store
	 *
	 * @param listener the listener, not null
	 */
	public final void removeReadWriteListener(ReadWriteListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public final Object getValue(String tagName, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
		// Listeners hear about a read only when it succeeds. A TagNotFoundException propagates
		// before any notification.
		Object rval = super.getValue(tagName, context, resultSet, sourceObject);

		for (ReadWriteListener listener : this.listeners) {
			listener.read(tagName, rval);
		}

		return rval;
	}

	@Override
	public final void setValue(String tagName, Object value) throws TagNotFoundException {
		// As with reads, listeners are told only after the write succeeds.
		super.setValue(tagName, value);

		for (ReadWriteListener listener : this.listeners) {
			listener.write(tagName, value);
		}
	}

	@Override
	public String getAssociatedResourceId() {
		return associatedResourceId;
	}

	private static TagDataStore cloneExecutionStore(ProjectTagDataStore other) {
		return other.getTagDataStore(Scopes.EXECUTION);
	}

	private static TagDataStore cloneEnvironmentStore(ProjectTagDataStore other, SecretResolver environmentSecretResolver) {
		TagDataStore envTds = other.getTagDataStore(Scopes.ENVIRONMENT);
    	// This sets the resolver on the design-time aggregate object itself, which is shared with
    	// the design-time store.
    	if (environmentSecretResolver != null && envTds instanceof AggregateEnvironmentTagDataStore) {
    		AggregateEnvironmentTagDataStore aggregate = (AggregateEnvironmentTagDataStore) envTds;
    		aggregate.setSecretResolver(environmentSecretResolver);
    	}
		return envTds;
	}

	private static TagDataStore cloneDataModelStore(ProjectTagDataStore other) {
		TagDataStore store = other.getTagDataStore(Scopes.DATAMODEL);
		// A runtime wrapper is unwrapped to its design-time delegate, because
		// installDataModelRuntimeBehaviour casts the DATAMODEL store to the design-time type
		// before wrapping it again.
		if (store instanceof RuntimeDataModelTagDataStore) {
			DesignTimeDataModelTagDataStore design =  ((RuntimeDataModelTagDataStore)store).delegate();
			return design;
		}
		return store;
	}

	@Override
	public void setContext(Context context) {
		installDataModelRuntimeBehaviour(context);

		// if our parent is an exec context, then replace my exec context store with
		// with the latest exec variables from that point
		Context root = context.getRootContext();
		if (root instanceof ExecutionContext) {
			TagDataStore runtimeExecutionScope = ((ExecutionContext)root).getTagDataStore();
			TagDataStore before = getTagDataStore(Scopes.EXECUTION);
			// Design-time tags absent at runtime are copied in before the swap, so they stay
			// readable under EXECUTION.
			TagDataStores.addMissing(runtimeExecutionScope, before); // the design time may contain tags not seen at runtime
			setTagDataStore(Scopes.EXECUTION, runtimeExecutionScope);
		}
	}

	private void installDataModelRuntimeBehaviour(Context context) {
		final DataModelNameProvider provider = getAssociated(DataModelNameProvider.class);
		if (provider != null) {
			final String name = provider.getName();
			if (name != null) {
				// This reference is released by the visitor below when the DATAMODEL store is next
				// replaced.
				final RuntimeDataModelRef result = RuntimeDataModelRegistryImpl.INSTANCE.acquire(getProject().getRoot(), name);
				// This runs before the null check, so the root-context lock is taken even when
				// loading fails.
				createDataModelRefInRootToKeepDataModelOpen(context, name);
				if (result == null) {
					throw new RuntimeException(GHMessages.RuntimeTagDataStore_failedtoLoad+name+")"); //$NON-NLS-1$
				}
				TagToDataModelAdapter model = RuntimeDataModelTagDataStore.buildModel(this, result.resolver(), context);

				// When this store is later overridden, the acquired reference is released and the
				// replaced store is disposed.
				setTagDataStore(Scopes.DATAMODEL, new RuntimeDataModelTagDataStore((DesignTimeDataModelTagDataStore) getTagDataStore(Scopes.DATAMODEL), model), new Visitor<TagDataStore>() {
					@Override
					public void visit(TagDataStore overriden) {
						result.release();
						overriden.dispose();
					}
				});
			}
		}
	}

	/**
	 * If the data model is referenced in the context, then we don't need to lock it. Otherwise we store
	 * a lock to keep the underlying data model open as long as we have the root context.
	 */
	private void createDataModelRefInRootToKeepDataModelOpen(Context context, String name) {
		// There is one lock variable per data model name, e.g. name "Orders" gives
		// "datamodel_Orders".
		final String lockId = "datamodel_" + name; //$NON-NLS-1$
		if (context.getRootContext().getVariableValue(lockId) == null) {
			final RuntimeDataModelRef lock = RuntimeDataModelRegistryImpl.INSTANCE.acquire(getProject().getRoot(), name);
			Object alreadyLocked = context.getRootContext().setVariableValue(lockId, new Closeable() {
				@Override
				public void close() {
					lock.release();
				}
			});

			// The value returned is treated as a previous holder. It is closed so that only one
			// lock stays recorded under this ID.
			if (alreadyLocked != null) {
				try {
					((Closeable) alreadyLocked).close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

		}
	}

}
