package com.hcl.products.onetest.datasets.options;

/** How a cursor is opened on a data set. */
public final class CursorOptions {

	private final DSOpenMode openMode;
	private final DSAccessMode accessMode;
	private final DSFetchMode fetchMode;
	private final boolean wrap;
	private final boolean shuffle;
	private final String cursorName;

	/**
	 * @param wrap whether the cursor starts again at the first row after the last
	 * @param shuffle whether rows come in random order (not with sequential fetch)
	 * @param cursorName the name of a shared cursor ("" for a private one)
	 */
	public CursorOptions(DSOpenMode openMode, DSAccessMode accessMode, DSFetchMode fetchMode, boolean wrap, boolean shuffle,
			String cursorName) {
		this.openMode = openMode;
		this.accessMode = accessMode;
		this.fetchMode = fetchMode;
		this.wrap = wrap;
		this.shuffle = shuffle;
		this.cursorName = cursorName;
	}

	public DSFetchMode getFetchMode() {
		return fetchMode;
	}
}
