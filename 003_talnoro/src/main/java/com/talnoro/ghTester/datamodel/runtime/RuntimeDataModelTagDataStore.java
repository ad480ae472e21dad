/*
 * Serves data model tags at run time. Structural questions go to a design-time store, while value
 * reads, writes and resets go to a TagToDataModelAdapter. buildModel creates that adapter over a
 * resolver and registers it in the engine context as the DataModelAccess implementation. Its
 * replacer uses a store that renders data model tags as literal %%path%% references instead of
 * their values.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.datamodel.model.data.EObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.tags.ForwardingTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.UserTagConstants;

public class RuntimeDataModelTagDataStore extends ForwardingTagDataStore {
	
	/**
	 * Returns data model tags as tag references instead of resolving their values
	 */
	private static final class DataModelAsTagRefTagDataStore extends ForwardingTagDataStore {
		private final TagDataStore self;

		private DataModelAsTagRefTagDataStore(TagDataStore self) {
			this.self = self;
		}

		@Override
		protected TagDataStore delegate() {
			return self;
		}

		@Override
		public Object getValue(String key, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject)
				throws TagNotFoundException {
			// For a data model tag key k this returns the text %%k%% unevaluated; any other key
			// resolves through the wrapped store.
			if (UserTagConstants.isDataModelTag(key)) {				
				return "%%" + key + "%%";
			}
			return super.getValue(key, context, resultSet, sourceObject);
		}
	}

	private final TagToDataModelAdapter model;
	private final DesignTimeDataModelTagDataStore delegate;
	public static TagToDataModelAdapter buildModel(TagDataStore self, EObjectResolver<ManagedEObject> dataResolver, Context context) {

		if(dataResolver == null ){
			// Fails fast on a null resolver, before anything is pushed onto the context.
			throw new NullPointerException("EObjectResolver<ManagedEObject> may not be null");
		}

		TagDataStore noDatModel = new DataModelAsTagRefTagDataStore(self);
		TagToDataModelAdapter model = new TagToDataModelAdapter(dataResolver, context.getConsoleWriter(), new TagDataStoreTagReplacer(noDatModel));
		// The adapter is pushed onto the context before it is returned, so it is already
		// registered when a store is built around it.
		context.pushImplementation(DataModelAccess.class, model);
		return model;
	}
	
	public RuntimeDataModelTagDataStore(DesignTimeDataModelTagDataStore delegate, TagToDataModelAdapter model) {
		this.delegate = delegate;
		this.model = model;
	}
	
	@Override
	public DesignTimeDataModelTagDataStore delegate() {
		return delegate;
	}
	
	@Override
	public Object getValue(String path, FieldActionProcessingContext ctx, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
		// Only the path and the source object reach the adapter; the processing context and result
		// set are not passed on.
		return model.getValue(path, sourceObject);
	}
	
	@Override
	public void resetAllToDefault() {
		model.clear();
	}
	
	@Override
	public void setValue(String path, Object value) throws TagNotFoundException {
		model.setValue(path, value);
	}
}
