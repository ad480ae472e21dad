package com.talnoro.ghTester.homescreen.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A home-screen layout read from its configuration: the table-layout size of the screen, its
 * sections in the order they are laid out, and its feed streams.
 */
public class Layout {

	private final String id;
	private final String name;
	private final double[][] size;
	private final List<Section> sections = new ArrayList<>();
	private final List<Stream> streams = new ArrayList<>();

	/**
	 * @param size the columns and rows of the screen, as a TableLayout takes them
	 */
	public Layout(String id, String name, double[][] size) {
		this.id = id;
		this.name = name;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double[][] getSize() {
		return size;
	}

	public void addSection(Section section) {
		sections.add(section);
	}

	/**
	 * @return the sections added so far, in order; read-only
	 */
	public List<Section> getSections() {
		return Collections.unmodifiableList(sections);
	}

	public void addStreams(Stream stream) {
		streams.add(stream);
	}

	/**
	 * @return the streams added so far, in order; read-only
	 */
	public List<Stream> getStreams() {
		return Collections.unmodifiableList(streams);
	}
}
