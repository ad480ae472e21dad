/*
 * Creates a factory whose objects each start as a SwitchableManagedEObject proxy delegating to an
 * UnknownEObject over fresh data from the given factory. The UnknownEObject keeps the proxy so it
 * can later bind that proxy to a persisted object, and it gets the index through a Provider that
 * calls indexProvider with the type, the data factory and this factory.
 */
package com.talnoro.ghTester.datamodel.model.data.singleton;

import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.EObjectData;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndex;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndexProvider;
import com.talnoro.ghTester.datamodel.model.data.IdProvider;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.lang.Provider;

import org.eclipse.emf.ecore.EClass;

public class DataSingletons {

	public static EFactory<ManagedEObject> singleton( final EFactory<EObjectData> factory, final EObjectIndexProvider indexProvider, final IdProvider idProvider) {
		return new EFactory<ManagedEObject>() {

			@Override
			public ManagedEObject create(final EClass type) {
				SwitchableManagedEObject proxy = new SwitchableManagedEObject();
				// Inside the Provider below, this would mean the Provider, so self keeps the outer
				// factory for the index lookup.
				final EFactory<ManagedEObject> self = this;
				// the index is looked up lazily, each time it is needed
				proxy.setDelegate( new UnknownEObject(proxy, factory.create(type), idProvider, new Provider<EObjectIndex>() {
					@Override
					public EObjectIndex get() {
						return indexProvider.get(type, factory, self);
					}}));
				return proxy;
			}
		};
	}

	private DataSingletons() {
		// intentionally blank
	};
}
