package com.talnoro.fieldactions;

public interface EditableFieldAction {
}

