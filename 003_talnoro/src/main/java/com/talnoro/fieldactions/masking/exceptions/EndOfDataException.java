package com.talnoro.fieldactions.masking.exceptions;

public class EndOfDataException extends Exception {
}

