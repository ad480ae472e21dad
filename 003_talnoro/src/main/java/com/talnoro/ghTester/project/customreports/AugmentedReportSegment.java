/*
 * Builds a segment whose list holds the given segment followed by the segments the report's
 * augmenter adds, and merges fragments into one HTML body. AugmentedFragment joins the bodies of
 * valid fragments in list order, each wrapped by CustomReportGenerator.formatReportWrapper, and
 * appends an index of later fragments to the fragment at the augmenter's index location. Body and
 * resources are computed once in the constructor and returned whatever segment is passed in.
 */
package com.talnoro.ghTester.project.customreports;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.reportTemplates.CustomReportGenerator;
import com.talnoro.ghTester.reportTemplates.HTMLFragment;
import com.talnoro.ghTester.reportTemplates.ReportAugmenter;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.PairValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Augmented report segment augments the report over and above a specific segment being defined
 */
public class AugmentedReportSegment extends CustomReportSegment {
	private List<CustomReportSegment> m_segments;
	
	/**
	 * Create a segment with the returned augmented segments and the given segment first
	 * @param segment
	 */
	public AugmentedReportSegment(CustomReportSegment segment) {
		if (segment != null) {
			// copyTo runs first, so augmentReport receives a segment already holding the
			// original's settings.
			segment.copyTo(this);
			this.m_segments = segment.getReport().getAugmenter().augmentReport(this);
			// Inserting at index 0 puts the original segment ahead of all augmented ones.
			this.m_segments.add(0, segment);
		}
	}
	 
	public List<CustomReportSegment> getSegments(){
		return m_segments;
	}
	
	public HTMLFragment generateFragment(final List<PairValue<HTMLFragment, CustomReportSegment>> fragments){
		return new AugmentedFragment(this.getReport().getAugmenter(), fragments);
	}
	
	private static class AugmentedFragment implements HTMLFragment{

		private String m_body;
		private List<File> m_resources;
		
		public AugmentedFragment(ReportAugmenter augmenter, final List<PairValue<HTMLFragment, CustomReportSegment>> fragments){
			generate(augmenter, fragments);
		}
		
		@Override
		public void generateFragment(Project project, ILaunch launch,
				ExecutionIdExposer executionIdExposer, EditableResource editableResource, final String resultsServerLink, TagDataStoreTagReplacer tagDataStoreTagReplacer, CustomReportSegment segment)
				throws Exception {
		}
		
		private void generate(ReportAugmenter augmenter, final List<PairValue<HTMLFragment, CustomReportSegment>> fragments){
			//generate indexing if required and insert in right location; add each report fragment
			StringBuffer sb = new StringBuffer();
			int indexLoc = augmenter.getIndexLocation();
			
			for (int i = 0; i < fragments.size(); i++){
				PairValue<HTMLFragment, CustomReportSegment> fragment = fragments.get(i);
				// Invalid fragments add no body and cannot carry the index; if the fragment at the
				// index location is invalid, no index is emitted.
				if (fragment.getFirst().isValid()) {
					String body = fragment.getFirst().getBody(fragment.getSecond());
					
					// For example, with index location 0 and valid fragments A, B and C, A's body
					// is followed by an index linking to B and C.
					if (indexLoc == i){
						//generate index
						body += this.generateIndex(fragments, augmenter);
					}
					// The flag is true for every list entry but the last, even when all later
					// entries are invalid.
					sb.append(CustomReportGenerator.formatReportWrapper(fragment, body, i < fragments.size() - 1));
				}
			}	
			m_body = sb.toString();
			m_resources = collectResources(fragments);
		}
		
		private List<File> collectResources(
				List<PairValue<HTMLFragment, CustomReportSegment>> fragments) {
			List<File> resources = new ArrayList<File>();
			for (PairValue<HTMLFragment, CustomReportSegment> fragment : fragments) {
				// Resources are gathered from every fragment, valid or not; null lists are
				// skipped.
				List<File> fragmentResources = fragment.getFirst().getResources(fragment.getSecond());
				if (fragmentResources != null) {
					resources.addAll(fragmentResources);
				}
			}
			
			return resources;
		}

		private String generateIndex(final List<PairValue<HTMLFragment, CustomReportSegment>> fragments, ReportAugmenter augmenter){
			int indexLoc = augmenter.getIndexLocation();
			StringBuffer sb = new StringBuffer();
			// Only fragments after the index location are listed, and each links to its anchor
			// name.
			for (int i = indexLoc + 1; i < fragments.size(); i++){
				PairValue<HTMLFragment, CustomReportSegment> fragment = fragments.get(i);
				if (fragment.getFirst().isValid()) {
					sb.append("   <li><a href=\"#").append(fragment.getFirst().getIndexLocationName()).append("\">")
					.append(fragment.getFirst().getIndexDisplayName()).append("</a></li>\n");
				}
			}
			
			// When no valid fragment follows, an empty string is returned, so no heading with an
			// empty list appears.
			if (sb.length() > 0){
				return String.format("\n<h2>%s</h2>\n<ol>%s</ol>\n", augmenter.getIndexDisplayName(), sb.toString());
			}
			return "";
		}

		@Override
		public boolean shouldAugmentReport() {
			// The merged fragment always reports itself valid and augmentable, and offers no index
			// entry of its own.
			return true;
		}

		@Override
		public String getIndexDisplayName() {
			return null;
		}

		@Override
		public String getIndexLocationName() {
			return null;
		}

		@Override
		public String getBody(CustomReportSegment segment) {
			return m_body;
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public List<File> getResources(CustomReportSegment segment) {
			return m_resources;
		}
		
	}
}
