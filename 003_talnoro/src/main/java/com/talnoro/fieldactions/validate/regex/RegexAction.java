package com.talnoro.fieldactions.validate.regex;

public class RegexAction extends com.talnoro.fieldactions.FieldAction {
}

