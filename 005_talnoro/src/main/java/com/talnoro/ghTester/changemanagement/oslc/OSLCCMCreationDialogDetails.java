package com.talnoro.ghTester.changemanagement.oslc;

/**
 * A delegated creation dialog offered by an OSLC CM services document: its title, shown in the selection
 * combo box, its URL, and the size in pixels that the provider suggests for it.
 */
public class OSLCCMCreationDialogDetails {

	private final String title;
	private final String url;
	private final int hintWidth;
	private final int hintHeight;

	public OSLCCMCreationDialogDetails(final String title, final String url, final int hintWidth, final int hintHeight) {
		this.title = title;
		this.url = url;
		this.hintWidth = hintWidth;
		this.hintHeight = hintHeight;
	}

	public String getUrl() {
		return url;
	}

	public int getHintWidth() {
		return hintWidth;
	}

	public int getHintHeight() {
		return hintHeight;
	}

	@Override
	public String toString() {
		return title;
	}
}
