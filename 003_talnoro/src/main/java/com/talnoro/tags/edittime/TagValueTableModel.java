package com.talnoro.tags.edittime;

public class TagValueTableModel {
}

