package com.talnoro.tags.system;

public class DateTimeVariable {
}

