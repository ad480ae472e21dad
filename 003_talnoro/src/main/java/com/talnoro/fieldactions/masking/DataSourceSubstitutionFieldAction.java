package com.talnoro.fieldactions.masking;

public class DataSourceSubstitutionFieldAction extends DataMaskFieldAction {
}

