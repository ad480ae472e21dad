package com.talnoro.tags.gui.components;

public class TagComboBoxPanel extends javax.swing.JPanel {
}

