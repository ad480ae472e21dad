package com.talnoro.fieldactions;

public enum FieldActionCategory {
	;
}

