package com.talnoro.interactiveguides;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.talnoro.utils.systemproperties.InstallLocation;

/**
 * The guides installed with the product: every guide file (*.xml) in the "guides" folder of the
 * configuration folder, read once when first asked for. A file that isn't a valid guide is
 * logged and left out.
 */
public class GuideManager {

	public static final GuideManager INSTANCE = new GuideManager(new File(InstallLocation.getConfigDirectory(), "guides"));

	private static final Logger LOG = Logger.getLogger(GuideManager.class.getName());

	private final File directory;
	private Map<String, GuideReference> references;

	public GuideManager(File directory) {
		this.directory = directory;
	}

	public synchronized Collection<GuideReference> getGuideReferences() {
		return new ArrayList<>(load().values());
	}

	/** Returns null when no guide has that ID. */
	public synchronized GuideReference getGuideReference(String id) {
		return id == null ? null : load().get(id);
	}

	public boolean guideExists(String id) {
		return getGuideReference(id) != null;
	}

	private Map<String, GuideReference> load() {
		if (references == null) {
			references = new LinkedHashMap<>();
			File[] files = directory.listFiles((dir, name) -> name.endsWith(".xml"));
			if (files != null) {
				for (File file : files) {
					try {
						GuideReference reference = GuideReferenceFactory.create(file);
						references.put(reference.getId(), reference);
					} catch (GuideReferenceFactory.InvalidGuideException e) {
						LOG.log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
		return references;
	}
}
