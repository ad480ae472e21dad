package com.talnoro.tags.extensions;

public interface ITagPickerMenuProvider {
}

