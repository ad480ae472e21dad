package com.talnoro.fieldactions.masking;

public class AutoValueCreationFieldAction extends DataMaskFieldAction {
}

