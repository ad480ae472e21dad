package com.talnoro.tags.gui;

public class UserTagListCellRenderer extends javax.swing.DefaultListCellRenderer {
}

