package com.talnoro.tags.gui.components;

public class TagTable extends javax.swing.JTable {
}

