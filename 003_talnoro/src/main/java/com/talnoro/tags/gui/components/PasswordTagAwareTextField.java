package com.talnoro.tags.gui.components;

public class PasswordTagAwareTextField extends javax.swing.JPanel {
}

