package com.talnoro.swing.ui;

/** Told which option the user chose, before the non-modal pane closes. */
public interface NonModalOptionPaneListener {

	void onOptionSelected(int option);
}
