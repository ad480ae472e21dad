package com.talnoro.licence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Tells whether the program runs inside a container, and whether it is the container image that
 * runs tests (the image sets the system property {@value #DOCKER_RUN_TESTS_PROPERTY} to true).
 */
public final class ContainerUtils {

	public static final String DOCKER_RUN_TESTS_PROPERTY = "docker.runtests";

	private ContainerUtils() {
	}

	/**
	 * True in a Docker or Kubernetes container: Docker's marker file, the Kubernetes service
	 * variable, or a container control group of the first process.
	 */
	public static boolean inContainer() {
		if (Files.exists(Paths.get("/.dockerenv")) || System.getenv("KUBERNETES_SERVICE_HOST") != null) {
			return true;
		}
		Path cgroup = Paths.get("/proc/1/cgroup");
		try {
			String groups = Files.exists(cgroup) ? new String(Files.readAllBytes(cgroup), StandardCharsets.UTF_8) : "";
			return groups.contains("docker") || groups.contains("kubepods") || groups.contains("containerd");
		} catch (IOException e) {
			return false;
		}
	}

	/** True for the test-running container image, inside a container. */
	public static boolean isDockerRunTests() {
		return Boolean.getBoolean(DOCKER_RUN_TESTS_PROPERTY) && inContainer();
	}
}
