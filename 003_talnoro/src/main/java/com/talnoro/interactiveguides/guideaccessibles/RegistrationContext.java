package com.talnoro.interactiveguides.guideaccessibles;

/**
 * Where a screen registers its guide accessibles: each name is qualified with the names of the
 * containers around it ("root.container.name") and stored in the {@link GuideAccessibleRegistry}.
 */
public class RegistrationContext {

	private final GuideAccessibleRegistry registry;
	private final String prefix;

	public RegistrationContext(GuideAccessibleRegistry registry, String prefix) {
		this.registry = registry;
		this.prefix = prefix;
	}

	/** The context for a container named {@code name} inside this one. */
	public RegistrationContext child(String name) {
		return new RegistrationContext(registry, qualify(name));
	}

	public void register(String name, GuideAccessible accessible) {
		registry.add(qualify(name), accessible);
	}

	String qualify(String name) {
		return prefix == null || prefix.isEmpty() ? name : prefix + "." + name;
	}
}
