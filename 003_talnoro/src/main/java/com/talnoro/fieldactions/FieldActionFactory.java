package com.talnoro.fieldactions;

public interface FieldActionFactory {
}

