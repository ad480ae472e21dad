package com.talnoro.fieldactions;

public enum FieldActionObjectAttribute {
	;
}

