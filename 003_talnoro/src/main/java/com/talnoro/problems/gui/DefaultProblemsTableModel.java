package com.talnoro.problems.gui;

public class DefaultProblemsTableModel {
}
