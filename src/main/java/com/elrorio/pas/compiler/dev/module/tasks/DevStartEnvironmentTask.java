/*
 * Sets up a new development stack for the project and waits until it answers. executeTask first
 * deletes every stack the repository lists for the project. It then builds DevStackOptions from
 * the ports in dev.xuml.ports.xml, the ids in project.xml and selected environment values, and has
 * the repository create the stack. Next it polls each container's health endpoint until all of
 * them return 200 or the rounds run out. The outcome is kept as a Result in memory and in the
 * destination file. isUpToDate repeats the health check, so a cached result counts only while the
 * project's single stack still answers.
 */
package com.elrorio.pas.compiler.dev.module.tasks;

import ch.e2e.builder.base.error.BuilderException;
import ch.e2e.builder.compiler.build.BuildException;
import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;
import ch.e2e.builder.compiler.build.tasks.Logging;
import ch.e2e.builder.compiler.build.tasks.source.JsonDocumentSource;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.build.tasks.source.TaskFactory;
import ch.e2e.builder.compiler.build.utils.JaxbUtils;
import ch.e2e.builder.compiler.document.JsonDocument;
import ch.e2e.builder.compiler.document.json.xuml.XumlProject;
import ch.e2e.builder.compiler.serviceRepository.DevStackRemover;
import ch.e2e.builder.compiler.serviceRepository.ServiceRepositoryService;
import ch.e2e.builder.compiler.serviceRepository.stack.DevContainerResponse;
import ch.e2e.builder.compiler.serviceRepository.stack.DevStackOptions;
import ch.e2e.builder.compiler.serviceRepository.stack.DevStackResponse;
import ch.e2e.builder.compiler.utils.EnvUtils;

import com.elrorio.pas.compiler.dev.module.tasks.xuml.DevXumlPortsTask;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.annotation.XmlRootElement;

public class DevStartEnvironmentTask extends CacheAbleTask implements JsonDocumentSource {

    private static final String PROJECT_ID_ENV_KEY = "PROJECT_ID";
    private static final String PROFILE_ID_ENV_KEY = "PROFILE_ID";
    /**
     * Number of polling rounds, read from the environment with a default of 20. Each failed round
     * ends with a one-second pause, so the default allows about 20 seconds plus the time the
     * requests take.
     */
    private static final int STARTUP_TIMEOUT = EnvUtils.get("xuml_development_service_startup_timeout", 20);
    public static final String TASK_ID = "dev.start.environment";
    private static final String OPENSEARCH_HOSTS_ENV_KEY = "OPENSEARCH_HOSTS";
    /**
     * When the variable is unset this is an empty string, and that empty value is still passed to
     * the stack under the same key.
     */
    private static final String OPENSEARCH_HOSTS = EnvUtils.get(OPENSEARCH_HOSTS_ENV_KEY, "");
    private static final String OPENSEARCH_USER_ENV_KEY = "OPENSEARCH_USER";
    private static final String OPENSEARCH_USER = EnvUtils.get(OPENSEARCH_USER_ENV_KEY, "");
    private static final String OPENSEARCH_PASSWORD_ENV_KEY = "OPENSEARCH_PASSWORD";
    private static final String OPENSEARCH_PASSWORD = EnvUtils.get(OPENSEARCH_PASSWORD_ENV_KEY, "");
    /**
     * Taken from the variable of the same name, or from the built-in default, and passed to the
     * stack under that name.
     */
    public static final String KEYCLOAK_URI = EnvUtils.get("KEYCLOAK_URI", "http://pas-keycloak:8080/pas/keycloak");
    private static final String KEYCLOAK_REALM = EnvUtils.get("KEYCLOAK_REALM", "PAS");
    /**
     * Builder-process variables whose names start with these prefixes are chosen by
     * EnvUtils.selectEnv and passed to the xuml or Angular containers respectively.
     */
    public static final String XUML_DEVCONTAINER_ENV_KEY_PREFIX = "XUML_DEVCONTAINER_";
    public static final String NG_DEVCONTAINER_ENV_KEY_PREFIX = "NG_DEVCONTAINER_";
    private final ServiceRepositoryService repositoryService;
    private final Client client;
    /**
     * Set at the end of every run; otherwise getJsonDocument loads it lazily from the destination
     * file.
     */
    private JsonDocument jsonDocument;

    public DevStartEnvironmentTask(SourceManager sourceManager, String id, ServiceRepositoryService repositoryService,
            Client client) {
        super(sourceManager, id);
        this.repositoryService = repositoryService;
        this.client = client;
    }

    @Override
    protected Set<String> getSourceSet() {

        var result = super.getSourceSet();
        // getDevXumlPorts and getProject read these two ids; listing them here declares those
        // dependencies.
        result.add("dev.xuml.ports.xml");
        result.add("project.xml");
        return result;
    }

    @Override
    protected void executeTask(int dependencyLevel) throws BuildException {

        // Removal runs before creation so the project should end up with a single stack; the
        // up-to-date check treats zero or several stacks as unhealthy.
        removeOldDevStacks();
        createNewDevStack(dependencyLevel);
    }

    private void createNewDevStack(int dependencyLevel) {

        // Exceptions from reading sources, creating the stack or being interrupted are caught into
        // result.error instead of being thrown. The finally block stores and writes the Result
        // whether creation succeeded or not.
        var result = new Result();
        try {
            var project = getProject();

            // This is the whole process environment; only the variables with the two prefixes are
            // passed on below.
            Map<String, String> env = System.getenv();

            var options = new DevStackOptions()
                    .setXumlPorts(getDevXumlPorts())
                    .env("KEYCLOAK_URI", KEYCLOAK_URI)
                    .env("KEYCLOAK_REALM", KEYCLOAK_REALM)
                    .env(PROJECT_ID_ENV_KEY, project.getProjectId())
                    .env(PROFILE_ID_ENV_KEY, project.getProfileId())
                    .env(OPENSEARCH_HOSTS_ENV_KEY, OPENSEARCH_HOSTS)
                    .env(OPENSEARCH_USER_ENV_KEY, OPENSEARCH_USER)
                    .env(OPENSEARCH_PASSWORD_ENV_KEY, OPENSEARCH_PASSWORD)
                    .xumlEnv(EnvUtils.selectEnv(XUML_DEVCONTAINER_ENV_KEY_PREFIX, env))
                    .angularEnv(EnvUtils.selectEnv(NG_DEVCONTAINER_ENV_KEY_PREFIX, env));

            // The stack is created under the project folder name from getProjectId. The projectId
            // from project.xml only goes into the container environment.
            var devStackResponse = repositoryService.createDevStack(getProjectId(), options);
            result.setDevStackResponse(devStackResponse);
            // A health timeout is reported to the error handler, not stored in result.error. Only
            // an interruption from the wait reaches the catch below.
            checkHealth(devStackResponse.getId(), dependencyLevel, result);
        } catch (Exception e) {
            result.setError(e);
        } finally {
            this.jsonDocument = result;
            JaxbUtils.marshalXml(result, getDestinationFile());
        }
    }

    /**
     * If the ports task has no document, this throws a NullPointerException, which
     * createNewDevStack stores as the Result error.
     */
    private List<Integer> getDevXumlPorts() {

        return ((DevXumlPortsTask) getSourceManager().getSource("dev.xuml.ports.xml"))
                .getJsonDocument(DevXumlPortsTask.Result.class)
                .getPorts();
    }

    private void checkHealth(String devStackId, int dependencyLevel, Result result) throws InterruptedException {

        // The lock is local and never shared, so nothing notifies it; wait(1000) acts as a
        // one-second pause that still ends on interruption.
        final var lock = new Object();

        HealthCheckResult healthCheckResult = null;
        synchronized (lock) {

            for (int i = 0; i < STARTUP_TIMEOUT; i++) {
                // compileControl is asked before each round whether the task should stop; if so,
                // the loop ends and the failure is reported below in the same way as a timeout.
                if (compileControl.shouldAbortTask(getTaskInfo(), dependencyLevel)) {
                    break;
                }
                Logging.logger.info(String.format("try access development stack '%s' ...", devStackId));
                healthCheckResult = checkHealth(devStackId);
                // On the first healthy round the check time is stored in the Result and the method
                // returns without reporting an error.
                if (healthCheckResult.healthy) {
                    result.setHealthCheck(new Date());
                    return;
                }

                lock.wait(1000L);
            }
        }
        // Reached when every round failed or the task was aborted; the message of the last check
        // is included in the log entry and in the error.
        Logging.logger.warning(String.format("development stack '%s' could not be reached (%s)", devStackId, healthCheckResult));
        getErrorHandler().error(new BuildException(String.format("Development stack '%s' could not be reached (%s)", devStackId, healthCheckResult)));
    }

    /**
     * Any failure to fetch the stack is turned into an unhealthy result, so the polling loop goes
     * on to the next round instead of failing.
     */
    private HealthCheckResult checkHealth(String devStackId) {

        try {
            var devStack = repositoryService.getDevStack(devStackId);

            return checkContainersHealth(devStack);
        } catch (Exception e) {
            return new HealthCheckResult(e);
        }
    }

    private HealthCheckResult checkContainersHealth(DevStackResponse devStack) {

        // Each HealthChecker sends its request when it is constructed, and collecting the list
        // forces every construction, so all containers are probed in parallel before any response
        // is awaited.
        var healthCheckers = devStack.getContainers().stream()
                .map(devContainerResponse -> new HealthChecker(devContainerResponse, client))
                .collect(Collectors.toList());

        // Returns on the first non-200 response or failure; the responses after that are still
        // awaited and closed, so no request stays open. A stack with no containers counts as healthy.
        try {
            for (var healthChecker : healthCheckers) {
                try (var response = healthChecker.getResponse()) {
                    if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                        var status = response.getStatusInfo();
                        // For example, a 503 reply produces "503 - Service Unavailable", which is
                        // wrapped in a message naming the container's hostname.
                        return healthChecker.newHealthCheckResult(String.format("%d - %s", status.getStatusCode(), status.getReasonPhrase()));
                    }
                } catch (Exception e) {
                    return healthChecker.newHealthCheckResult(e);
                }
            }
            return new HealthCheckResult();
        } finally {
            healthCheckers.forEach(HealthChecker::close);
        }
    }

    /**
     * Deletes every stack listed for the project folder name. Each failed deletion, and a failed
     * listing, is only logged, so creating the new stack goes ahead in every case.
     */
    private void removeOldDevStacks() {
        try {
            var stackRemovers = Arrays.stream(repositoryService.getDevStacksForProject(getProjectId()))
                    .map(devStack -> new DevStackRemover(devStack, repositoryService))
                    .collect(Collectors.toList());

            for (var stackRemover : stackRemovers) {
                try {
                    var response = stackRemover.getResponse();
                    var statusInfo = response.getStatusInfo();
                    // A 2xx status means the stack was removed and 404 means it was already gone.
                    // For example, 204 passes (204 / 100 == 2), 404 passes, and 500 is logged.
                    if (statusInfo.getStatusCode() / 100 != 2
                            && statusInfo.getStatusCode() != Response.Status.NOT_FOUND.getStatusCode()) {
                        Logging.logger.warning(
                                String.format("Failed to remove old dev stack '%s' (%d - %s)", stackRemover.getDevStackId(),
                                        statusInfo.getStatusCode(), statusInfo.getReasonPhrase()));
                    }
                } catch (Exception e) {
                    Logging.logger.warning(
                            String.format("Failed to remove old dev stacks '%s' (%s)", stackRemover.getDevStackId(),
                                    e.getMessage()));
                }
            }
        } catch (Exception e) {
            Logging.logger.warning(String.format("Failed to remove old dev stacks for project '%s'", getProjectId()));
        }
    }

    /**
     * The name of the project folder serves as the project id for all repository calls in this
     * task.
     */
    private String getProjectId() {
        return getSourceManager().getProjectFolder().getName();
    }

    private XumlProject getProject() {
        return ((JsonDocumentSource) getSourceManager().getSource("project.xml"))
                .getJsonDocument(XumlProject.class);
    }

    @Override
    public boolean isUpToDate() {

        // A cached result counts only if the base check passes, no errors were recorded, and the
        // project's stack answers now. Otherwise the task runs again and replaces the stack.
        if (super.isUpToDate() && !getErrorHandler().hasErrors()) {
            return checkHealth().healthy;
        }
        return false;
    }

    /**
     * Finds the stack through the repository, not the stored Result, and requires exactly one.
     * Zero stacks give "no dev stack found", two or more give "More than one dev stack found", and
     * both count as unhealthy.
     */
    private HealthCheckResult checkHealth() {
        try {
            var projectId = getProjectId();
            var devStacks = repositoryService.getDevStacksForProject(projectId);
            if (devStacks.length == 1) {
                return checkHealth(devStacks[0].getId());
            } else if (devStacks.length == 0) {
                return new HealthCheckResult(String.format("no dev stack found for project '%s'", projectId));
            } else {
                return new HealthCheckResult(String.format("More than one dev stack found for project '%s'", projectId));
            }
        } catch (Exception e) {
            return new HealthCheckResult(e);
        }
    }

    @Override
    public <T extends JsonDocument> T getJsonDocument(Class<T> type) {

        // Whatever is cached is returned as it is, so the first successful load decides the
        // object; the requested type only guides unmarshalling.
        if (jsonDocument == null) {
            try {
                jsonDocument = JaxbUtils.unmarshalXml(getFile(), type);
            } catch (Exception e) {
                Logging.logger.log(Level.WARNING, String.format("Could not read the result '%s'", getFile()), e);
            }
        }
        return (T) jsonDocument;
    }

    /**
     * Builds tasks only for TASK_ID and gives each of them the repository service and client it
     * was constructed with.
     */
    public static class Factory extends TaskFactory {

        ServiceRepositoryService repositoryService;
        Client client;

        public Factory(ServiceRepositoryService repositoryService, Client client, Double priority) {
            super(priority);
            this.repositoryService = repositoryService;
            this.client = client;
        }

        @Override
        public Boolean matchId(String id) {
            return TASK_ID.equals(id);
        }

        @Override
        public CacheAbleTask createTask(String id, SourceManager sourceManager) {

            return new DevStartEnvironmentTask(sourceManager, id, repositoryService, client);
        }
    }

    /**
     * Serialised with JAXB to the destination file. healthCheck stays null when the stack never
     * answered; error holds exceptions caught during creation.
     */
    @XmlRootElement
    public static class Result implements JsonDocument {

        private DevStackResponse devStackResponse;
        private Date healthCheck;
        private BuilderException error;

        public DevStackResponse getDevStackResponse() {
            return devStackResponse;
        }

        public void setDevStackResponse(DevStackResponse devStackResponse) {
            this.devStackResponse = devStackResponse;
        }

        public Date getHealthCheck() {
            return healthCheck;
        }

        public void setHealthCheck(Date healthCheck) {
            this.healthCheck = healthCheck;
        }

        public BuilderException getError() {
            return error;
        }

        public void setError(BuilderException error) {
            this.error = error;
        }

        /**
         * Wraps any exception, so the field holds a BuilderException whichever overload is used.
         */
        public void setError(Exception e) {
            this.error = new BuilderException(e);
        }
    }

    /**
     * Sends one asynchronous GET to the health path of a single container over HTTP, using the
     * container's hostname and port, and starts it as soon as the object is built.
     */
    private static class HealthChecker {

        private final DevContainerResponse devContainer;
        private final Future<Response> future;

        public HealthChecker(DevContainerResponse devContainerResponse, Client client) {
            this.devContainer = devContainerResponse;
            this.future = client
                    .target(UriBuilder.fromPath("health")
                            .scheme("http")
                            .host(devContainerResponse.getHostname())
                            .port(devContainerResponse.getPort()))
                    .request(MediaType.APPLICATION_JSON_TYPE)
                    .async()
                    .get();
        }

        public Response getResponse() throws ExecutionException, InterruptedException {
            // Blocks until the request finishes; later calls return the same response from the
            // completed future, which close relies on.
            return this.future.get();
        }

        public void close() {
            try {
                // Closing waits through getResponse for a request that is still in flight, then
                // releases its response.
                getResponse().close();
            } catch (Exception e) {
                // the failed request holds no response
            }
        }

        public HealthCheckResult newHealthCheckResult(Exception e) {

            return new HealthCheckResult(devContainer, e);
        }

        public HealthCheckResult newHealthCheckResult(String message) {

            return new HealthCheckResult(devContainer, message);
        }

    }

    /**
     * A result counts as healthy exactly when its message is empty, as with the no-argument
     * constructor. An exception without a message gives its class name, so it counts as unhealthy.
     */
    private static class HealthCheckResult {

        private final boolean healthy;
        private final String message;

        public HealthCheckResult(DevContainerResponse devContainer, Exception e) {

            this(devContainer, e.getMessage());
        }

        public HealthCheckResult(DevContainerResponse devContainer, String message) {
            // For example, hostname "c1" with message "Connection refused" gives "Development
            // container 'c1' could not be reached (Connection refused)".
            this(String.format("Development container '%s' could not be reached (%s)",
                    devContainer.getHostname(), message));
        }

        public HealthCheckResult(Exception e) {
            this(Objects.toString(e.getMessage(), e.toString()));
        }

        public HealthCheckResult(String message) {

            // A null message becomes empty, so the no-argument constructor yields a healthy
            // result.
            this.message = message == null ? "" : message;
            healthy = this.message.isEmpty();
        }

        public HealthCheckResult() {
            this((String) null);
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
