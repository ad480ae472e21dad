/*
 * Turns a set of EMF classes into a map from each class name to a map of feature name to feature
 * type name. fixed builds that map once from the classes it is given. variable rebuilds it from
 * the model named by a DataModelNameProvider whenever that name changes, keeping the last result
 * in a cache guarded by a lock. Both hand callers read-only views, and each inner map is read-only
 * too.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class EClassStructuredMapProvider implements Provider<Map<String, Map<String, String>>> {
	
	public static Provider<Map<String, Map<String, String>>> variable(DataModelNameProvider provider, IProject project) {
		return new EClassStructuredMapProvider(provider, project);
	}
	
	public static Provider<Map<String, Map<String, String>>> fixed(Set<EClass> classes) {
		final Map<String, Map<String, String>> cache = new HashMap<>();
		build(cache, classes);
		return Providers.of(Collections.unmodifiableMap(cache));
	}
	
	private final DataModelNameProvider provider;
	private final IProject project;
	
	private final Object lock = new Object();
	
	private String cachedModelName = null; // @GuardedBy(lock)
	private final Map<String, Map<String, String>> cache = new HashMap<>(); // @GuardedBy(lock)
	
	private EClassStructuredMapProvider(DataModelNameProvider provider, IProject project) {
		if (provider == null) {
			throw new NullPointerException("provider can not be null");
		}
		
		this.provider = provider;
		this.project = project;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.lang.Provider#get()
	 */
	@Override
	public Map<String, Map<String, String>> get() {
		final String modelName = provider.getName();
		
		synchronized (lock) {
			// ObjectUtils.equals treats two nulls as equal, so a null name after a null name
			// reuses the empty cache, while any change of name clears the cache and rebuilds it.
			if (!ObjectUtils.equals(cachedModelName, modelName)) {
				cachedModelName = modelName;
				cache.clear();
				
				// A null name leaves the cache empty rather than reading any model.
				if (modelName != null) {
					build(cache, ModelIOs.readModel(ModelIOs.openNamedModelStream(project, modelName, false)));
				}
			}
			
			// The view holds a copy of the shared cache, so a later call with another name leaves
			// its contents as they were.
			return Collections.unmodifiableMap(new HashMap<>(cache));
		}
	}
	
	private static void build(Map<String, ? super Map<String, String>> cache, Set<EClass> classes) {
		for (EClass entity : classes) {
			final Map<String, String> next = new HashMap<>();
			for (EStructuralFeature feature : entity.getEStructuralFeatures()) {
				final EClassifier type = feature.getEType();
				// Features whose type is null are left out of the feature map.
				if (type != null) {
					next.put(feature.getName(), type.getName());
				}
			}
			
			// Two classes with the same name share one key, so the later one replaces the earlier
			// entry.
			cache.put(entity.getName(), Collections.unmodifiableMap(next));
		}
	}
}
