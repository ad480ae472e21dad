package com.talnoro.interactiveguides;

import java.io.File;

/**
 * What the guide selector shows of a guide without loading its steps: its ID, name and category
 * ("A/B" for category B inside A), and the file that holds it.
 */
public class GuideReference {

	private final String id;
	private final String name;
	private final String category;
	private final File file;

	public GuideReference(String id, String name, String category, File file) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.file = file;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public File getFile() {
		return file;
	}
}
