/*
 * Picks which schema sources the selection tree shows: every source, only those whose location
 * type is FILE, or only those whose location type is URL. Each constant carries a localized label
 * that toString returns, so the constants can be shown directly in a list or combo box.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.SchemaSource;

public enum Filter {
	All(GHMessages.Filter_all) {
		@Override
		public boolean acceptSource(SchemaSource source) {
			return true;
		}
	},
	 Files(GHMessages.Filter_files) {
		@Override
		public boolean acceptSource(SchemaSource source) {
			if (source.getSourceType() == LocationType.FILE){
				return true;
			} else {
				return false;
			}
		}
	},
	Urls(GHMessages.Filter_urls) {
		@Override
		public boolean acceptSource(SchemaSource source) {
			if (source.getSourceType() == LocationType.URL){
				return true;
			} else {
				return false;
			}
		}
	};
	
	private String filterName;
	
	Filter(String filterName){
		this.filterName = filterName;
	}
	
	@Override
	public String toString() {
		return filterName;
	}
	
	public abstract boolean acceptSource(SchemaSource source);
	
	/**
	 * All is used as the starting filter, so a new tree model hides nothing until a filter is
	 * chosen.
	 */
	public static Filter getDefaultFilter() {
		return Filter.All;
	}
}
