package com.talnoro.wizard;

public class WizardDialog extends javax.swing.JDialog {
}
