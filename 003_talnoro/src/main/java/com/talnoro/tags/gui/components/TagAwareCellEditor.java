package com.talnoro.tags.gui.components;

public class TagAwareCellEditor extends javax.swing.DefaultCellEditor {
	public TagAwareCellEditor(final TagAwareTextField field) {
		super(field);
	}
}
