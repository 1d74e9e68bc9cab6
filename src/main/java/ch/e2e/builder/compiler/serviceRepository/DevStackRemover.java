/*
 * Pairs a dev stack's id with the pending asynchronous DELETE for it. Several removals can
 * therefore be started first and awaited one by one afterwards.
 */
package ch.e2e.builder.compiler.serviceRepository;

import ch.e2e.builder.compiler.serviceRepository.stack.DevStackResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

/**
 * Removes a dev stack: the request starts in the constructor, getResponse waits for its answer.
 */
public class DevStackRemover {

    private final String devStackId;
    private final Future<Response> future;

    public DevStackRemover(DevStackResponse devStack, ServiceRepositoryService repositoryService) {
        this.devStackId = devStack.getId();
        // The DELETE is issued here, so creating the object already removes the stack. The id is
        // read first because the stack object is not kept.
        this.future = repositoryService.deleteDevStack(devStackId);
    }

    public Response getResponse() throws ExecutionException, InterruptedException {
        // Blocks until the server answers. A failed request surfaces as ExecutionException, while
        // an error status comes back as a Response and is not thrown.
        return future.get();
    }

    public String getDevStackId() {
        return devStackId;
    }
}
