package com.talnoro.tags.extensions;

public class TagPickerMenu {
}

