/*
 * Keeps one process-wide registry of cloud extensions keyed by type id. It is filled once at
 * construction, with the Amazon extension only, and cannot be changed afterwards. Callers look up
 * a type's descriptor or serializer by id, list all descriptors, or get a fresh map from id to
 * editor. An id that is not registered gives a placeholder Unknown object instead of null, so
 * saved settings of unrecognised types still resolve.
 */
package com.talnoro.ghTester.cloud;

import com.talnoro.ghTester.cloud.amazon.AmazonExtension;
import com.talnoro.ghTester.cloud.api.CloudExtension;
import com.talnoro.ghTester.cloud.api.CloudSerializer;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;
import com.talnoro.ghTester.cloud.api.ui.CloudEditor;
import com.talnoro.ghTester.cloud.unknown.UnknownSerializer;
import com.talnoro.ghTester.cloud.unknown.UnknownTypeDescriptor;
import com.talnoro.utils.GeneralUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * A simple class to be used as a registry for cloud types.
 */
public class CloudRegistry {
	private static final CloudRegistry INSTANCE = new CloudRegistry();
	private final Map<String, CloudExtension<?>> m_extensions;

	public static final CloudRegistry getInstance() {
		return INSTANCE;
	}

	private CloudRegistry() {
		final Map<String, CloudExtension<?>> extensions = new LinkedHashMap<String, CloudExtension<?>>();

		// The LinkedHashMap keeps insertion order, which fixes the order of descriptors and
		// editors. An extension with an id already present would replace the earlier one.
		for (final CloudExtension<?> ext : Collections.singleton(new AmazonExtension())) {
			extensions.put(ext.getTypeDescriptor().getId(), ext);
		}

		m_extensions = GeneralUtils.unmodifiable(extensions);
	}

	/**
	 * New editors are built on every call, one per extension in registration order. The returned
	 * map can be changed and belongs to the caller.
	 */
	public Map<String, CloudEditor<?>> createEditors() {
		final Map<String, CloudEditor<?>> editors = new LinkedHashMap<String, CloudEditor<?>>(m_extensions.size());
		for (final CloudExtension<?> ext : m_extensions.values()) {
			editors.put(ext.getTypeDescriptor().getId(), ext.createEditor());
		}
		return editors;
	}

	/**
	 * Returns null only for a null or blank id. For example, "amazon" gives the Amazon descriptor,
	 * and "foo" gives an UnknownTypeDescriptor for "foo".
	 */
	public CloudTypeDescriptor getDescriptor(String id) {
		CloudTypeDescriptor result = null;
		if (StringUtils.isNotBlank(id)) {
			final CloudExtension<?> ext = m_extensions.get(id);
			if (ext != null) {
				result = ext.getTypeDescriptor();
			} else {
				result = new UnknownTypeDescriptor(id);
			}
		}
		return result;
	}

	public Set<CloudTypeDescriptor> getDescriptors() {
		final Set<CloudTypeDescriptor> typeDescriptors = new LinkedHashSet<CloudTypeDescriptor>();
		for (final CloudExtension<?> ext : m_extensions.values()) {
			typeDescriptors.add(ext.getTypeDescriptor());
		}
		return GeneralUtils.unmodifiable(typeDescriptors);
	}

	/**
	 * Uses the same blank, known and unknown cases as getDescriptor.
	 */
	public CloudSerializer<?> getSerializer(String id) {
		CloudSerializer<?> result = null;
		if (StringUtils.isNotBlank(id)) {
			final CloudExtension<?> ext = m_extensions.get(id);
			if (ext != null) {
				result = ext.getSerializer();
			} else {
				result = new UnknownSerializer(id);
			}
		}
		return result;
	}
}
