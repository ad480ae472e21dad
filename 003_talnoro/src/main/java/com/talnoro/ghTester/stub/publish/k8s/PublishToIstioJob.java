/*
 * Publishes a project by writing its deployment file as Istio YAML. It gathers the project name,
 * project file path, readable environment name, the HCL product flag and an id-to-name lookup from
 * the project's application model. It then hands them, with the library path and copied-lib count,
 * to K8sYamlFileDirector, whose createIstioYaml writes the output to the given writer.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.licence.Product;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

/**
 * Publish job that writes the deployment file as Istio yaml.
 */
public class PublishToIstioJob extends PublishToK8sJob {

   public PublishToIstioJob(final Project project, final CloudFilesPublishParameters publishParams) {
       super(project, publishParams);
   }

   @Override
   protected void writeDeploymentFile(final Set<String> ldLibraryPath, final Writer w) throws IOException {
       // The name provider resolves an item id through the application model at call time, so
       // names are looked up only when the YAML comments need them.
       final K8sYamlFileDirector director =
                       new K8sYamlFileDirector(getPublishParams(), getProject().getProjectDefinition().getName(),
                                       getProject().getProjectFilePath(),
                                       EnvironmentUtils.getReadableName(getPublishParams().getEnvironment()),
                                       ldLibraryPath,
                                       getNumberLibsCopied(),
                                       Product.getProduct().isHCL(),
                                       id -> getProject().getApplicationModel().getItem(id).getName());
       director.createIstioYaml(w);
   }


}
