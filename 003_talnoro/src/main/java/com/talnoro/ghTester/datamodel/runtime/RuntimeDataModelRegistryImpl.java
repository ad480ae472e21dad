/*
 * Keeps one shared, reference-counted open instance per data model name in a single enum instance.
 * acquire reads the model's types and sets up its data on first use, then returns a separate
 * holder to each caller. The last release removes the name from the map and flushes its index
 * provider. Both acquire and release take the map lock before the reference's own lock.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.ghTester.datamodel.model.data.EObjectIndexProvider;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndexProviders;
import com.talnoro.ghTester.datamodel.model.data.EObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.EObjectResolvers;
import com.talnoro.ghTester.datamodel.model.data.IdProvider;
import com.talnoro.ghTester.datamodel.model.data.IdProviders;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.datamodel.model.data.io.DataIOs;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.utils.PairValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;

public enum RuntimeDataModelRegistryImpl implements RuntimeDataModelRegistry {
	INSTANCE;
	
	private Map<String, RuntimeDataModelRefImpl> factories = new HashMap<>();
	
	private PairValue<EObjectResolver<ManagedEObject>, EObjectIndexProvider> createNamedResolver(IProject project, String name, Set<EClass> types) {
		// The same IdProvider instance is passed to both the index provider and the resolver.
		final IdProvider incrementMax = IdProviders.incrementInteger();
		final EObjectIndexProvider data = EObjectIndexProviders.create(
						incrementMax,
						DataIOs.createNamedDataReader(project, name), 
						DataIOs.createNamedDataWriter(project, name));
		
		return PairValue.of(EObjectResolvers.create(types, data, incrementMax), data);
	}
	
	@Override
	public RuntimeDataModelRef acquire(IProject project, String name) {
		// A null name returns null without touching the map.
		if (name != null) {
			RuntimeDataModelRefImpl factory;
			
			synchronized (factories) {
				if ((factory = factories.get(name)) == null) {
					Logger.getLogger(RuntimeDataModelRegistryImpl.class.getName()).info("open data model " + name);
					// Reading happens inside the map lock, so concurrent first acquires of one
					// name open the model only once.
					final Set<EClass> types = ModelIOs.readModel(ModelIOs.openNamedModelStream(project, name, true));
					final PairValue<EObjectResolver<ManagedEObject>, EObjectIndexProvider> pair = createNamedResolver(project, name, types);
					
					factory = new RuntimeDataModelRefImpl(pair.getFirst(), types, new Runnable() {
						@Override
						public void run() {
							synchronized (factories) {
								Logger.getLogger(RuntimeDataModelRegistryImpl.class.getName()).info("close data model " + name);
								// Once the name is removed, the next acquire of it opens the model
								// afresh.
								factories.remove(name);
								pair.getSecond().flush();
							}
						}
					});
					
					factories.put(name, factory);
				}
				
				// Counting under the map lock keeps a purge in another thread from removing the
				// entry between the lookup and the increment.
				factory.acquire();
			}
			
			/*
			 * The holder guards against use of the reference after it has been released. A release
			 * takes the map lock before the reference's, in the order acquire takes them.
			 */
			return new RuntimeDataModelRefHolder(factory) {
				@Override
				public void release() {
					synchronized (factories) {
						super.release();
					}
				}
			};
		}
		
		return null;
	}
}
