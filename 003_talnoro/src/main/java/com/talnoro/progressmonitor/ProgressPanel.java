package com.talnoro.progressmonitor;

public abstract class ProgressPanel extends javax.swing.JPanel {
}
