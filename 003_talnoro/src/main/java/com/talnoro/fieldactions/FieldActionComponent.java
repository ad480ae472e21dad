package com.talnoro.fieldactions;

public abstract class FieldActionComponent {
}

