package com.talnoro.fieldactions.masking;

public class FixedValueSubstitutionFieldAction extends DataMaskFieldAction {
}

