package com.talnoro.fieldactions;

public class FieldActionGroup {
}

