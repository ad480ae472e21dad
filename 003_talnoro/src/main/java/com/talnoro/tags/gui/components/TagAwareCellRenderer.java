package com.talnoro.tags.gui.components;

public class TagAwareCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}

