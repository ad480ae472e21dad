package com.talnoro.ghTester.environment.model;

import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.IResourceUtils;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvironmentUtils {

	private static Pattern secretPattern = Pattern.compile("secret://(.+)");

	/**
	 * Returns the IDs of all visible environments except the current one,
	 * ordered by lower-cased display name.
	 */
	public static Collection<String> getOtherEnvironments(final Project project) {
		// Keyed by lower-cased display name, so values() come out in case-insensitive name order.
		// Two environments whose names differ only in case share a key, and the later ID replaces
		// the earlier one.
		final TreeMap<String, String> ids = new TreeMap<String, String>();

		final EnvironmentRegistry registry = project.getEnvironmentRegistry();
		for (String id : registry.getVisibleEnvironmentIDs()) {
			if (!id.equals(project.getEnvironmentRegistry().getEnvironmentID())) {
				ids.put(registry.getEnvironmentDisplayName(id).toLowerCase(), id);
			}
		}
		return ids.values();
	}

	public static Map<CollationKey, String> getSortedEnvironmentNameIdMap(final EnvironmentRegistry registry) {
		final Map<CollationKey, String> map = new TreeMap<CollationKey, String>();

		// Collator uses the default locale, so the sort order follows locale rules rather than raw
		// character codes. Equal display names share a key, and only the last ID is kept.
		Collator collator = Collator.getInstance();
		Collection<String> idCollection = registry.getVisibleEnvironmentIDs();

		for (String id : idCollection) {
			String displayName = registry.getEnvironmentDisplayName(id);
			CollationKey key = collator.getCollationKey(displayName);
			if (key != null) {
				map.put(key, id);
			}
		}
		return map;
	}

	/**
	 * The base environment's name is swapped for the no-selection label before any extension is
	 * stripped.
	 */
	public static String getReadableName(final Environment environment) {
		String name = environment.getName();

		if (name.equals(EnvironmentConstants.BASE_ENVIRONMENT_NAME)) {
			name = EnvironmentConstants.NO_ENVIRONMENT_SELECTED;
		}

		return IResourceUtils.getNameWithoutExtension(name);
	}

	public static String getPhysicalBinding(final String logicalID, final Project project, final EnvironmentRegistry registry, final String envID) {
		// Wraps the default properties with the shared environment for envID, so the binding comes
		// from that environment or is null if it has none.
		final HierarchicalEnvironment env = HierarchicalEnvironment.createFixed(project, envID);

		return getPhysicalBinding(logicalID, env);
	}

	public static String getPhysicalBinding(final String logicalID, final Environment env) {
		if (env != null) {
			return env.getBinding(logicalID);
		}
		return null;
	}

	public static Set<String> getAllPhysicalBindings(final String logicalResourceID, final Project project, final EnvironmentRegistry registry) {
		final Set<String> allBindings = new HashSet<>();
		// Runs over every environment ID, not only the visible ones. The set merges equal physical
		// items bound in several environments.
		for (String envID : registry.getEnvironmentIDs()) {
			final String binding = EnvironmentUtils.getPhysicalBinding(logicalResourceID, project, registry, envID);
			if (binding != null) {
				allBindings.add(binding);
			}
		}
		return allBindings;
	}

	/**
	 * Union over all registry environments of the logical IDs bound to any of the given physical
	 * items.
	 */
	public static Set<String> getAllBoundLogicalIDs(final List<String> physicalItemIDs, final EnvironmentRegistry envRegistry) {
		final Set<String> ret = new HashSet<>();
		for (final String envID : envRegistry.getEnvironmentIDs()) {
			ret.addAll(EnvironmentUtils.getBoundLogicalIDs(physicalItemIDs, envRegistry.getEnvironment(envID)));
		}
		return ret;
	}

	public static Set<String> getBoundLogicalIDs(final List<String> physicalItemIDs, final Environment env) {
		final Set<String> ret = new HashSet<>();
		// A logical ID is added once even when its value matches several entries of
		// physicalItemIDs.
		for (final Map.Entry<String, String> entry : env.getBindings().entrySet()) {
			for (final String physicalItemID : physicalItemIDs) {
				if (entry.getValue().equals(physicalItemID)) {
					ret.add(entry.getKey());
				}
			}
		}
		return ret;
	}

	public static boolean deleteBindingsForLogicalID(final String logicalId, final EnvironmentRegistry reg) {
		boolean ret = false;

		for (final String envId : reg.getEnvironmentIDs()) {
			final EnvironmentEditableResource resource = reg.getResource(envId);
			// Environments without an editable resource are skipped. Only environments that
			// actually hold the binding are saved, and these are the only ones that make the
			// result true.
			if (resource != null) {
				final Environment environment = resource.getEnvironment();
				if (environment.getBinding(logicalId) != null) {
					environment.removeBinding(logicalId);
					reg.saveResource(resource);
					ret = true;
				}
			}
		}
		return ret;
	}

	public static boolean deleteBindingsForPhysicalID(final String physicalID, final EnvironmentRegistry reg) {
		boolean ret = false;
		for (String envID : reg.getEnvironmentIDs()) {
			EnvironmentEditableResource resource = reg.getResource(envID);
			if (resource != null) {
				Environment environment = resource.getEnvironment();

				// Matching logical IDs are collected first, so no binding is removed while the
				// bindings map is still being iterated.
				List<String> boundLogicalIDs = new ArrayList<String>();

				for (Map.Entry<String, String> binding : environment.getBindings().entrySet()) {
					if (binding.getValue().equals(physicalID)) {
						boundLogicalIDs.add(binding.getKey());
					}
				}

				for (final String logicalID : boundLogicalIDs) {
					environment.removeBinding(logicalID);
				}

				// Saves and sets the result for every environment that has an editable resource,
				// whether or not a binding matched.
				reg.saveResource(resource);
				ret = true;
			}
		}

		return ret;
	}

	public static Optional<String> getSecretKey(String value) {
		Matcher m = secretPattern.matcher(value);
		if (m.matches()) {
			return Optional.of(m.group(1));
		}
		return Optional.empty();
	}
}
