/*
 * Builds every request from the base URI. Creating and listing use project paths under
 * projects/ID/devstacks. Reading and deleting use stack paths under devstacks/ID. Create, get and
 * list block and read XML bodies into DevStackResponse objects. Delete returns a Future that the
 * caller awaits.
 */
package ch.e2e.builder.compiler.serviceRepository;

import ch.e2e.builder.compiler.serviceRepository.stack.DevStackOptions;
import ch.e2e.builder.compiler.serviceRepository.stack.DevStackResponse;

import java.util.concurrent.Future;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The REST client of the service repository, which creates, lists and removes the dev stacks of a
 * project. A call that fails or is answered with an error throws.
 */
public class ServiceRepositoryService {

    /**
     * Supplied by the caller and never closed here. Each call builds a fresh WebTarget from it.
     */
    private final Client client;
    private final String baseUri;

    public ServiceRepositoryService(Client client, String baseUri) {
        this.client = client;
        this.baseUri = baseUri;
    }

    /**
     * POSTs the options as XML to the project's devstacks path and reads the created stack from
     * the XML answer.
     */
    public DevStackResponse createDevStack(String projectId, DevStackOptions options) {
        return projectDevStacks(projectId).request(MediaType.APPLICATION_XML_TYPE)
                .post(Entity.xml(options), DevStackResponse.class);
    }

    public DevStackResponse getDevStack(String devStackId) {
        return devStack(devStackId).request(MediaType.APPLICATION_XML_TYPE).get(DevStackResponse.class);
    }

    public DevStackResponse[] getDevStacksForProject(String projectId) {
        return projectDevStacks(projectId).request(MediaType.APPLICATION_XML_TYPE).get(DevStackResponse[].class);
    }

    /**
     * Sends the DELETE asynchronously with no accepted media type. The Future yields the raw
     * Response, so the caller must check its status.
     */
    public Future<Response> deleteDevStack(String devStackId) {
        return devStack(devStackId).request().async().delete();
    }

    private WebTarget projectDevStacks(String projectId) {
        return client.target(baseUri).path("projects").path(projectId).path("devstacks");
    }

    private WebTarget devStack(String devStackId) {
        // Example: id s7 gives BASE/devstacks/s7. Both getDevStack and deleteDevStack use this
        // target.
        return client.target(baseUri).path("devstacks").path(devStackId);
    }
}
