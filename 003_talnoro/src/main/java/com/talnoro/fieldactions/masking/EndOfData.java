package com.talnoro.fieldactions.masking;

public class EndOfData {
}

