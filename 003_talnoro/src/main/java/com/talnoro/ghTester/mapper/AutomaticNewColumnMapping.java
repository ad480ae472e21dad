package com.talnoro.ghTester.mapper;

	/**
	 * Special case of TestDataMapping to demonstrate that the user should have linked to the new column created rather than creating a tag with the same name
	 *
	 */
	public class AutomaticNewColumnMapping extends TestDataMapping {
		
		public AutomaticNewColumnMapping(String columnName) {
			super(columnName);
		}
		
		@Override
		public Mapping createClone() {
			// The clone keeps this subclass so CursorMapper.getWarnings still reports it after
			// copying.
			return new AutomaticNewColumnMapping(getColumnName());
		}
	}
