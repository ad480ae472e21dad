package com.talnoro.fieldactions;

public interface FieldActionComponentFactory {
}

