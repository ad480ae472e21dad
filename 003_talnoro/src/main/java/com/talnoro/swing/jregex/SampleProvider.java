package com.talnoro.swing.jregex;

/** Something that can show a sample of the text its regular expressions are matched against. */
public interface SampleProvider {

	String fetchSample();
}
