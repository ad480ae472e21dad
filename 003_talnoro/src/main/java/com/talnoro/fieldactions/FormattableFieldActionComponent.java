package com.talnoro.fieldactions;

public abstract class FormattableFieldActionComponent extends FieldActionComponent {
}

