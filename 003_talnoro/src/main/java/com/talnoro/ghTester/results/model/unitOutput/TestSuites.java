/*
 * Holds JUnit-style run totals and a map of test suites, and writes the whole tree out as XML
 * files. Totals are not kept in step automatically, so updateTotals must run after test cases
 * change and before writing, or the file holds stale counts. CastorFileWriter serializes the
 * object with CastorSerializer and stores it as UTF-8 in a folder it creates when constructed.
 */
package com.talnoro.ghTester.results.model.unitOutput;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class TestSuites {

	public long tests;
	public long disabled;
	public long errors;
	public long failures;
	public float time;
	
	public long getTests() {
		return tests;
	}
	public void setTests(long tests) {
		this.tests = tests;
	}
	public long getDisabled() {
		return disabled;
	}
	public void setDisabled(long disabled) {
		this.disabled = disabled;
	}
	public long getErrors() {
		return errors;
	}
	public void setErrors(long errors) {
		this.errors = errors;
	}
	public long getFailures() {
		return failures;
	}
	public void setFailures(long failures) {
		this.failures = failures;
	}
	public float getTime() {
		return time;
	}
	public void setTime(float time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public Map<Long, TestSuite> getSuites() {
		return suites;
	}
	public void setSuites(Map<Long, TestSuite> suites) {
		this.suites = suites;
	}

	public String name = "";
	/**
	 * Because of synchronizedMap, single puts and gets from several threads do not corrupt the
	 * map.
	 */
	public Map<Long, TestSuite> suites = Collections.synchronizedMap(new HashMap<Long, TestSuite>());

	public List<TestSuite> getTestSuitesList(){
		// Returns a copy of the values taken at call time, so later map changes do not show in the
		// list, and its order follows the HashMap.
		List<TestSuite> list = new ArrayList<TestSuite>(suites.values());
		return list;
	}
	
	/**
	 * Recounts from scratch instead of adding, so repeated calls are harmless, and disabled,
	 * errors and time are left as they are. For example, one suite with 3 cases (1 failed) and one
	 * with 2 cases (none failed) give 5 tests and 1 failure.
	 */
	public void updateTotals(){
		int tests = 0;
		int failures = 0;
		for(TestSuite s:suites.values()){
			int sTests = 0 ;
			int sFails = 0;
			for(TestCase tc:s.getTestCases().values()){
				// A case counts as failed only when getFailure returns non-null.
				if(tc.getFailure()!=null){
					sFails++;
				}
				sTests++;
			}
			s.setTests(sTests);
			s.setFailures(sFails);
			tests+=sTests;
			failures+=sFails;
		}
		setTests(tests);
		setFailures(failures);
		
	}
	

	
	
	public static class CastorFileWriter implements FileWriter{
		private final Logger logger = LoggerFactory.getLogger(CastorFileWriter.class.getName()); 
		
		private final File folder;

		public CastorFileWriter(String outputFolder){
			File folder = new File(outputFolder);
			// The folder is created here, so if creation fails the writer cannot be built at all.
			if (!folder.exists()) {
				boolean createdDirsOK = folder.mkdirs();
				if(!createdDirsOK){
					logger.log(Level.ERROR, "Error Recording JUnit output: failed to create output folder: " + outputFolder);
					throw new IllegalStateException("failed to create output folder: " + outputFolder);
				}
			}
			this.folder = folder;
		}
		
		@Override
		@SneakyThrows
		public void write(String testsuite, TestSuites suites) {
			// Serialization runs outside the try, so its exceptions reach the caller, and
			// @SneakyThrows lets checked ones through undeclared; only errors from opening or
			// writing the file are logged and swallowed.
			String outputData = CastorSerializer.createXML(suites);
			// The first argument becomes the file name inside the folder, and an existing file
			// with that name is overwritten.
			File resultsFile = new File(folder , testsuite);
			try(FileOutputStream fos = new FileOutputStream(resultsFile)){
				fos.write(outputData.getBytes(StandardCharsets.UTF_8));
				fos.flush();
			} catch (Exception fex) {
				logger.log(Level.ERROR, "Error flushing jUnit output to file: " + fex.getMessage());
			}
		}
		
	}
	
	public interface FileWriter{
		public void write(String filename, TestSuites output);
	}
	
}
