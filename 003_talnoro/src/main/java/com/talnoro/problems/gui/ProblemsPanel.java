package com.talnoro.problems.gui;

public class ProblemsPanel extends javax.swing.JPanel {
}
