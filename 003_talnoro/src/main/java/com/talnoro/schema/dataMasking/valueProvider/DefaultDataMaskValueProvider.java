/*
 * Chooses and caches a masking value provider per value provider key, wrapping each one in an
 * IntegrityValueProvider. The single-value get looks up or creates the provider for the action and
 * delegates to it, and close closes every cached provider. A data source substitution action gets
 * a DataSourceValueProvider for its source in the project, and an auto value creation action gets
 * an AutoValueCreationValueProvider.
 */
package com.talnoro.schema.dataMasking.valueProvider;

import com.talnoro.fieldactions.masking.AutoValueCreationFieldAction;
import com.talnoro.fieldactions.masking.DataMaskFieldAction;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultDataMaskValueProvider implements DataMaskValueProvider {

	/**
	 * Keyed by the action's value provider key, so actions that share a key also share one
	 * provider and its state.
	 */
	private final Map<String, DataMaskValueProvider> m_providers = new HashMap<>();
	private final Project m_project;
	
	public DefaultDataMaskValueProvider(Project project) {
		// Checked up front because the project is used only later, when a data source provider is
		// first created.
		if (project == null) {
			throw new IllegalArgumentException(GHMessages.DefaultDataMaskValueProvider_prjCannotBeNull);
		}
		
		this.m_project = project;
	}
	
	@Override
	public String get(DataMaskFieldAction<?> fieldAction, String unmaskedValue) {
		return getProvider(fieldAction).get(fieldAction, unmaskedValue);
	}

	@Override
	public String get(DataMaskFieldAction<?> fieldAction, Collection<String> values) {
		// Filtered lookup is not supported; always returns null.
		return null;
	}

	@Override
	public void close() {
		// Only providers already created through get are in the map, so close touches nothing
		// else.
		for (DataMaskValueProvider provider : this.m_providers.values()) {
			provider.close();
		}
	}
	
	private DataMaskValueProvider getProvider(DataMaskFieldAction<?> fieldAction) {
		String key = fieldAction.getValueProviderKey();
		
		// A provider is created on first use only. A later action with the same key reuses the
		// cached one, even if that action is of a different type.
		if (!this.m_providers.containsKey(key)) {
			this.m_providers.put(key, new IntegrityValueProvider(getValueProvider(fieldAction)));
		}
		
		return this.m_providers.get(key);
	}
	
	private DataMaskValueProvider getValueProvider(DataMaskFieldAction<?> fieldAction) {
		if (fieldAction instanceof DataSourceSubstitutionFieldAction) {
			DataSourceSubstitutionFieldAction substitutionAction = (DataSourceSubstitutionFieldAction) fieldAction;
			
			try {
				return new DataSourceValueProvider(substitutionAction.getSourceId(), this.m_project);
			} catch (DataSourceException e) {
				// A data source that cannot be created surfaces as a ValueProviderException from
				// get.
				throw new ValueProviderException(GHMessages.DefaultDataMaskValueProvider_failedToCreateDataSource);
			}
		} else {
			if (fieldAction instanceof AutoValueCreationFieldAction) {
				return new AutoValueCreationValueProvider();
			}
		}
		
		// Action types other than these two get the empty string.
		return new EmptyStringValueProvider();
	}
	
}
