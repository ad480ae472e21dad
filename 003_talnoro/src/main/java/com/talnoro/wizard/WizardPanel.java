package com.talnoro.wizard;

public abstract class WizardPanel extends javax.swing.JPanel {
}
