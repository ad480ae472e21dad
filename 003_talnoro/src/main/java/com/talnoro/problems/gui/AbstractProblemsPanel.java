package com.talnoro.problems.gui;

public abstract class AbstractProblemsPanel extends javax.swing.JPanel {
}
