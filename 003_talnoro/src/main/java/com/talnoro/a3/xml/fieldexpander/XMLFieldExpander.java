package com.talnoro.a3.xml.fieldexpander;

public class XMLFieldExpander {
}
