package com.talnoro.ghTester.wsi;

import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.XSLTTransformer;
import com.talnoro.utils.xml.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.wsi.WSIException;
import org.wsi.test.analyzer.BasicProfileAnalyzer;
import org.wsi.test.analyzer.config.AnalyzerConfig;
import org.wsi.test.analyzer.config.AssertionResultsOption;
import org.wsi.test.analyzer.config.WSDLElement;
import org.wsi.test.analyzer.config.WSDLReference;
import org.wsi.test.analyzer.config.impl.AssertionResultsOptionImpl;
import org.wsi.test.analyzer.config.impl.WSDLElementImpl;
import org.wsi.test.analyzer.config.impl.WSDLReferenceImpl;
import org.wsi.test.common.AddStyleSheet;
import org.wsi.test.common.impl.AddStyleSheetImpl;
import org.wsi.test.document.DocumentFactory;

/**
 * Builds an analyzer config for one WSDL port and runs the analyzer, which writes an XML report.
 * The report is then transformed with XSL into an HTML file, which is returned.
 */
public class WSIReportGenerator {
    
    private final WSIReportSettings settings;
    
    private static final String REPORT_STYLESHEET = "/xsl/report.xsl"; //$NON-NLS-1$
    
    /**
     * Only the port is checked here. generateReport also dereferences the service, WSDL
     * definition, WSDL URI, result type and assertion document.
     */
    public WSIReportGenerator(WSIReportSettings pSettings) {
        if (pSettings.getPort() == null) {
            throw new IllegalArgumentException("A port must be specified on the WSI Report Settings in order to generate a report"); //$NON-NLS-1$
        }
        settings=pSettings;
    }
    
    public File generateReport() throws IOException, WSIException, TransformerException, URISyntaxException{
        // The suffix has no leading dot, so file names end directly in "xml" and "html".
        File report = File.createTempFile("examplecorp_wsi_report", "xml");
        File htmlReport = File.createTempFile("examplecorp_wsi_report", "html");
        
        //create a new document factory
        DocumentFactory documentFactory = DocumentFactory.newInstance();
        //create a new analyzer config
        AnalyzerConfig config = documentFactory.newAnalyzerConfig();
        //set to less verbose
        config.setVerboseOption(false);
        
        //create the results options
        AssertionResultsOption aro = new AssertionResultsOptionImpl();
        aro.setAssertionResultType(settings.getResultType().getType());
        aro.setShowAssertionDescription(settings.getResultOptions().contains(ResultOption.ShowAssertionDescription));
        aro.setShowFailureDetail(settings.getResultOptions().contains(ResultOption.ShowFailureDetail));
        aro.setShowFailureMessage(settings.getResultOptions().contains(ResultOption.ShowFailureMessage));
        aro.setShowMessageEntry(settings.getResultOptions().contains(ResultOption.ShowMessageEntry));
        
        //set the results options
        config.setAssertionResultsOption(aro);
        
        //set our temp report filename
        config.setReportLocation(report.getAbsolutePath());
        
        //set the report option to always replace a report given a filename clash.
        config.setReplaceReport(true);
        
        // The stylesheet is referenced by href inside the XML report and also applied directly at
        // the transform below.
        AddStyleSheet ss = new AddStyleSheetImpl();
        URL xsl = EclipseUtils.findFileURL("org.wsi", REPORT_STYLESHEET); //$NON-NLS-1$

        // Converted to a File, so the href and the transform source both use a local file path.
        File xslFile= new File(xsl.getFile());
        ss.setHref(xslFile.toURI().toString());
        ss.setType("text/xsl"); //$NON-NLS-1$
        
        //set the add stylesheet value
        config.setAddStyleSheet(ss);
        
        URL tad = EclipseUtils.findFileURL("org.wsi", settings.getTestAssertionDocument().getDocumentLocation()); //$NON-NLS-1$
        File tadFile = new File(tad.getFile());
        
        //set the location of the TAD
        config.setTestAssertionsDocumentLocation(tadFile.toURI().toString());
        //set the correlation type
        config.setCorrelationType("");
        
        //create a wsdl reference
        WSDLReference wsdlRef = new WSDLReferenceImpl();
        wsdlRef.setServiceLocation("");
        
        //create a wsdl element for the port we're using
        WSDLElement wsdlEle = new WSDLElementImpl();
        //set the port name
        wsdlEle.setName(settings.getPort().getName());
        //set the port namespace
        wsdlEle.setNamespace(settings.getWsdlDefinition().getTargetNamespace());
        //set the parent service name
        wsdlEle.setParentElementName(settings.getService().getQName().getLocalPart());
        //set the type - in this case 'port'
        wsdlEle.setType("port"); //$NON-NLS-1$
        //add the element to the reference
        wsdlRef.setWSDLElement(wsdlEle);
                
        //set the location of the WSDL
        wsdlRef.setWSDLLocation(settings.getWsdlURI().toString());
        
        //add the reference to the configuration we're using
        config.setWSDLReference(wsdlRef);

        
        //now run the wsi analyzer
        ArrayList<AnalyzerConfig> list = new ArrayList<AnalyzerConfig>();
        // The analyzer takes a list of configs. Only this one is run.
        list.add(config);
        BasicProfileAnalyzer analyzer = new BasicProfileAnalyzer(list);
        // Writes the XML report to the configured location, replacing any existing file. It must
        // finish before the transform reads that file.
        analyzer.validateConformance();
        
        //obtain a source and destination for the transform
        Source xmlSource = new StreamSource(report);
        Source xsltSource = new StreamSource(xslFile);
        
        Transformer trans = XSLTTransformer.getTransformer(XMLUtils.newTransformerFactory(), xsltSource);
        
        // try-with-resources closes the HTML stream even when the transform throws.
        try (FileOutputStream os = new FileOutputStream(htmlReport)) {
            trans.transform(xmlSource, new StreamResult(os));
        }
        
        
        return htmlReport;
    }

    
}
