package com.talnoro.problems.gui;

public class DefaultProblemsDialog extends javax.swing.JDialog {
}
