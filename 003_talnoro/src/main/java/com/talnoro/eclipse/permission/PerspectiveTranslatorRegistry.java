package com.talnoro.eclipse.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The translators between permissions and perspectives, registered as perspectives load. */
public final class PerspectiveTranslatorRegistry {

	private static final PerspectiveTranslatorRegistry INSTANCE = new PerspectiveTranslatorRegistry();

	private final Map<String, PerspectiveTranslator> m_byPerspective = new ConcurrentHashMap<String, PerspectiveTranslator>();

	private PerspectiveTranslatorRegistry() {
	}

	public static PerspectiveTranslatorRegistry getInstance() {
		return INSTANCE;
	}

	public void register(final PerspectiveTranslator translator) {
		m_byPerspective.put(translator.getPerspectiveId(), translator);
	}

	/** @return the id of the permission that controls the perspective, or null when none does */
	public String getPermissionId(final String perspectiveId) {
		final PerspectiveTranslator translator = m_byPerspective.get(perspectiveId);
		return translator == null ? null : translator.getId();
	}
}
