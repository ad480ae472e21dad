/*
 * Holds a component's dependency IDs, and reads and writes them as one string under the
 * "dependencies" config key through the GeneralUtils split and concat helpers.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Component dependencies. The class is mutable.
 */
public class Dependencies
{
	private static final String CONFIG_DEPENDENCIES = "dependencies";

	public static Dependencies load(Config config)
	{
		return new Dependencies(GeneralUtils.splitStringCollection(config.getString(CONFIG_DEPENDENCIES)));
	}

	public static void save(Config config, Dependencies dependencies)
	{
		if (dependencies != null)
		{
			// Nothing is written when dependencies is null or the joined string is null, so any
			// existing config value stays as it is.
			String deps = GeneralUtils.concatStringCollection(dependencies.immutable());
			if (deps != null)
			{
				config.set(CONFIG_DEPENDENCIES, deps);
			}
		}
	}

	/**
	 * A LinkedHashSet drops duplicate IDs and keeps the order in which each ID was first added.
	 */
	private final Set<String> m_mutable = new LinkedHashSet<String>();

	public Dependencies()
	{
	}

	public Dependencies(Collection<? extends String> ids)
	{
		m_mutable.addAll(ids);
	}

	/**
	 * Returns the backing set itself, so a caller's edits change this object; immutable() gives a
	 * read-only view that still shows those edits.
	 */
	public Set<String> mutable()
	{
		return m_mutable;
	}

	public Set<String> immutable()
	{
		return Collections.unmodifiableSet(m_mutable);
	}
}
