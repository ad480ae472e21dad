package com.talnoro.fieldactions.masking.exceptions;

public class ValueProviderException extends Exception {
}

