/*
 * Models a test script of type "GH Tester" stored in a quality-management server, and converts it
 * to and from XOM XML documents. The fromXML methods let the RQMTestScript base class fill the
 * common fields first, then read the GH-specific values from fixed child elements of the test
 * script root. toXML extends the base document the same way, adding GH fields after the base
 * content. Input parameters are written in two forms, a variables block and numbered key/value
 * elements, and fromXML accepts either. The parameter map is copied on every get and set, so
 * callers never share it with the object.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.common.Version;
import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.util.ConversionIterator;
import com.talnoro.ghtester.rqm.common.util.FilterIterator;
import com.talnoro.ghtester.rqm.qmintegration.internal.lib.RQMTestScript;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Text;

public class GHTestScript extends RQMTestScript implements GHResource {

	/**
	 * Each of these paths selects the text child of one direct child element of the test script
	 * root, so an absent or empty element gives no node and the field reads back as null.
	 */
	protected static final String GHT_TESTID_XPATH = QM_TESTSCRIPT + "/" + GHT_TESTID + "/text()";

	protected static final String GHT_TESTPATH_XPATH = QM_TESTSCRIPT + "/" + GHT_TESTPATH + "/text()";

	protected static final String GHT_PROJECTID_XPATH = QM_TESTSCRIPT + "/" + GHT_PROJECTID + "/text()";

	protected static final String GHT_PROJECTNAME_XPATH = QM_TESTSCRIPT + "/" + GHT_PROJECTNAME + "/text()";

	protected static final String GHT_ENVID_XPATH = QM_TESTSCRIPT + "/" + GHT_ENVID + "/text()";

	protected static final String GHT_ENVNAME_XPATH = QM_TESTSCRIPT + "/" + GHT_ENVNAME + "/text()";

	protected static final String GHT_LINK_XPATH = QM_TESTSCRIPT + "/" + GHT_LINK + "/text()";

	protected static final String GHT_VERSION_XPATH = QM_TESTSCRIPT + "/" + GHT_VERSION + "/text()";

	protected static final String GHT_INPUT_COUNT_XPATH = QM_TESTSCRIPT + "/" + GHT_INPUT_COUNT + "/text()";

	/**
	 * Selects the variable elements themselves, not text, because each one carries its own name
	 * and value children read with the relative paths below.
	 */
	protected static final String RQM_VARIABLES_XPATH = QM_TESTSCRIPT + "/" + QM_VARIABLES + "/" + QM_VARIABLE;

	protected static final String RQM_VAR_NAME_XPATH = QM_VAR_NAME + "/text()";

	protected static final String RQM_VAR_VALUE_XPATH = QM_VAR_VALUE + "/text()";

	/**
	 * Lazy pipeline: documents pass through only when their script-type value equals "GH Tester",
	 * the same type the constructor sets, and each one is parsed when the caller advances the
	 * returned iterator.
	 */
	public static Iterator<GHTestScript> fromXML(Iterator<Document> docs) {
		Iterator<Document> filter = new FilterIterator<Document>(docs) {
			@Override
			protected boolean filter(Document xml) {
				Node type = xPathToolbox.getSingle(xml, QM_SCRIPT_TYPE_XPATH);
				return type.getValue().equals("GH Tester");
			}
		};
		return new ConversionIterator<Document, GHTestScript>(filter) {
			@Override
			protected GHTestScript convert(Document in) {
				return fromXML(in);
			}
		};
	}

	public static GHTestScript fromXML(Document xml) {
		return fromXML(xml, null);
	}

	/**
	 * Fills dest, or a new instance if dest is null, and returns it; base fields are read before
	 * the GH fields, and a missing GH element leaves the matching field null.
	 */
	public static GHTestScript fromXML(Document xml, GHTestScript dest) {
		if (dest == null)
			dest = new GHTestScript();
		RQMTestScript.fromXML(xml, dest);
		
		Text text = null;
		text = (Text) xPathToolbox.getSingle(xml, GHT_TESTPATH_XPATH);
		dest.setTestPath(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_TESTID_XPATH);
		dest.setTestId(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_PROJECTID_XPATH);
		dest.setProjectId(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_PROJECTNAME_XPATH);
		dest.setProjectName(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_ENVID_XPATH);
		dest.setEnvId(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_ENVNAME_XPATH);
		dest.setEnvName(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_LINK_XPATH);
		dest.setUrl(text != null ? text.getValue() : null);
		
		text = (Text) xPathToolbox.getSingle(xml, GHT_VERSION_XPATH);
		dest.setCreatedAtVersion(text != null ? text.getValue() : null);
		
		// The variables block takes priority; the numbered key/value elements are read only when
		// it holds no variables.
		Map<String, String> qmInputParameters = new HashMap<String, String>();
		Iterable<Node> variablesIterator = xPathToolbox.getAll(xml, RQM_VARIABLES_XPATH);
		for ( Node nextNode : variablesIterator) {
			text = (Text) xPathToolbox.getSingle(nextNode, RQM_VAR_NAME_XPATH);
			// A missing name or value becomes "", so several nameless variables collapse into one
			// "" key, and a repeated name keeps the last value.
			String name = text != null ? text.getValue() : "";
			
			text = (Text) xPathToolbox.getSingle(nextNode, RQM_VAR_VALUE_XPATH);
			String value = text != null ? text.getValue() : "";
			
			qmInputParameters.put(name, value);
		}
		if (qmInputParameters.size() > 0) {
			dest.setInputParameters(qmInputParameters);
		}
		else {
			String inputCountText = null;
			text = (Text) xPathToolbox.getSingle(xml, GHT_INPUT_COUNT_XPATH);
			// A missing count text becomes "0" and a blank one 0, so no numbered pairs are read; a
			// non-numeric count throws NumberFormatException from Integer.valueOf.
			inputCountText = text != null ? text.getValue() : "0";
			
			int inputCount = (inputCountText == null || inputCountText.trim().isEmpty() ? 0 : Integer.valueOf(inputCountText.trim()));		
			
			Map<String, String> ghInputParameters = new HashMap<String, String>();
			// Numbering starts at 1 to match toXML: a count of 2 reads the elements named
			// GHT_KEY_PREFIX + "1", GHT_VALUE_PREFIX + "1", then the same prefixes with "2".
			for(int i=1; i<= inputCount; i++){
				String paramNameXPath = getParamNameXPathFor(i);
				text = (Text) xPathToolbox.getSingle(xml, paramNameXPath);
				String name = text != null ? text.getValue() : "";
				
				String paramValueXPath = getParamValueXPathFor(i);
				text = (Text) xPathToolbox.getSingle(xml, paramValueXPath);
				String value = text != null ? text.getValue() : "";
				
				ghInputParameters.put(name, value);
			}
			dest.setInputParameters(ghInputParameters);
		}
		return dest;
	}

	private static String getParamNameXPathFor(int parameterNumber){
		return QM_TESTSCRIPT + "/" + GHT_KEY_PREFIX + parameterNumber + "/text()";
	}
	
	private static String getParamValueXPathFor(int parameterNumber){
		return QM_TESTSCRIPT + "/" + GHT_VALUE_PREFIX + parameterNumber + "/text()";
	}
	
	private String testId;
	private String testPath;
	private String envId;
	private String envName;
	private String projectId;
	private String projectName;
	private String createdAtVersion;
	private String url; 
	/**
	 * Starts empty so toXML can run before any parameters are set and then writes a count of 0.
	 */
	private Map<String, String> inputParameters = new HashMap<String, String>();	
	
	
	/**
	 * The type set here is the value the iterator form of fromXML filters on, so scripts built
	 * here pass that filter once written out.
	 */
	public GHTestScript() {
		setType("GH Tester");
	}
	
	@Override
	public Document toXML() {
		Document xml = super.toXML();
		Element root = xml.getRootElement();
		Element elem;
		// Both loops below walk this one key set, so the variables block and the numbered pairs
		// list the keys in the same HashMap order; that order, not insertion order, decides which
		// key gets number 1.
		Set<String> inputKeySet = inputParameters.keySet();
		int inputCount = inputKeySet.size();
		// With no parameters no variables element is written, so on reading back fromXML falls
		// through to the input count, which is written as 0.
		if(inputCount > 0){
			//Translate map to variables tags for RQM
			elem = new Element(QM_VARIABLES, QUALITY_MANAGER.getUri());
			for(String inputKey : inputKeySet){
				Element variable = new Element(QM_VARIABLE, QUALITY_MANAGER.getUri());
				Element name = new Element(QM_VAR_NAME, QUALITY_MANAGER.getUri());
				name.appendChild(inputKey);
				Element value = new Element(QM_VAR_VALUE, QUALITY_MANAGER.getUri());
				value.appendChild(inputParameters.get(inputKey));
				
				variable.appendChild(name);
				variable.appendChild(value);
				
				elem.appendChild(variable);
			}
			root.appendChild(elem);
		}				
		
		//GHT_TESTID
		elem = new Element(GHT_TESTID, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(testId);
		root.appendChild(elem);
		//GHT_TESTPATH
		elem = new Element(GHT_TESTPATH, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(testPath);
		root.appendChild(elem);
		//GHT_ENVID
		elem = new Element(GHT_ENVID, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(envId);
		root.appendChild(elem);
		//GHT_ENVNAME
		elem = new Element(GHT_ENVNAME, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(envName);
		root.appendChild(elem);
		//GHT_PROJECTID
		elem = new Element(GHT_PROJECTID, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(projectId);
		root.appendChild(elem);
		//GHT_PROJECTNAME
		elem = new Element(GHT_PROJECTNAME, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(projectName);
		root.appendChild(elem);
		//GHT_LINK
		elem = new Element(GHT_LINK, RQMResource.RS_NAMESPACE.getUri());
		elem.appendChild(url);
		root.appendChild(elem);
		//GHT_VERSION
		elem = new Element(GHT_VERSION, RQMResource.RS_NAMESPACE.getUri());
		// Writes the running Version constant rather than createdAtVersion, so a document read
		// back reports the version that last wrote it.
		elem.appendChild(Version.VERSION_STRING);
		root.appendChild(elem);
		//GHT_INPUT_COUNT (to store the name-value pairs)
		elem = new Element(GHT_INPUT_COUNT, RQMResource.RS_NAMESPACE.getUri());
		// The count lets fromXML know how many numbered pairs to read, since it looks them up by
		// number instead of scanning.
		elem.appendChild(String.valueOf(inputCount));
		root.appendChild(elem);
		
		//GHT name-value pairs
		if(inputCount > 0){
			int inputNumber = 1;
			for(String inputKey : inputKeySet){
				Element key = new Element(GHT_KEY_PREFIX + inputNumber, RQMResource.RS_NAMESPACE.getUri());
				key.appendChild(inputKey);
				Element value = new Element(GHT_VALUE_PREFIX + inputNumber, RQMResource.RS_NAMESPACE.getUri());
				value.appendChild(inputParameters.get(inputKey));
				root.appendChild(key);
				root.appendChild(value);
				inputNumber++;
			}
		}
		
		return xml;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getTestPath() {
		return testPath;
	}

	public void setTestPath(String testPath) {
		this.testPath = testPath;
	}
	
	public String getEnvId() {
		return envId;
	}

	public void setEnvId(String envId) {
		this.envId = envId;
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getCreatedAtVersion() {
		return createdAtVersion;
	}
	
	public void setCreatedAtVersion(String version) {
		this.createdAtVersion = version;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns a copy, so changes to the result do not reach this script; use setInputParameters to
	 * change them.
	 */
	public Map<String, String> getInputParameters() {
		return new HashMap<String, String>(inputParameters);
	}

	/**
	 * Stores a copy, so later changes to the caller's map are not seen here.
	 */
	public void setInputParameters(Map<String, String> inputParameters) {
		this.inputParameters = new HashMap<String, String>(inputParameters);
	}

	public String toString() {
		return "GHTestScript ['" + getTitle() + "']";
	}
	
}
