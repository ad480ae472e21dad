package com.talnoro.problems.gui;

public abstract class AbstractProblemsDialog extends javax.swing.JDialog {
}
