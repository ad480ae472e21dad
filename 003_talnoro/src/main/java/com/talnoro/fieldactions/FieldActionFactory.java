package com.talnoro.fieldactions;

import java.util.Set;

/** Says which categories of field action a kind of field takes. */
public interface FieldActionFactory {

	Set<FieldActionCategory> getSupportedFieldActionCategories();
}
