package com.talnoro.tags.gui;

public class TagNameTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}

