/*
 * Base of build tasks that run by a REST call. executeTask builds the target from the service and
 * action paths, posts the entity asking for the accepted media types, and passes the response to
 * the subclass. Any exception along the way goes to handleError, which records it in the task's
 * error handler, so CacheAbleTask.build returns it. The nested factory gives one shared client to
 * every task it creates.
 */
package ch.e2e.builder.compiler.build.tasks.rest;

import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;
import ch.e2e.builder.compiler.build.tasks.source.SimpleTaskFactory;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A task that posts its entity to SERVICE_PATH/ACTION_PATH and hands the answer to
 * handleResponse. A call that fails goes to handleError.
 */
public abstract class RestTask extends CacheAbleTask {

    private static final MediaType[] JSON = {MediaType.APPLICATION_JSON_TYPE};

    protected final Client client;

    public RestTask(SourceManager sourceManager, String id, Client client) {
        super(sourceManager, id);
        this.client = client;
    }

    protected abstract String getServicePath();

    protected abstract String getActionPath();

    protected abstract Entity<?> getEntity();

    protected abstract void handleResponse(Response response);

    protected MediaType[] getAcceptedMediaTypes() {
        return JSON;
    }

    @Override
    protected void executeTask(int dependencyLevel) {
        // The response is closed when handleResponse returns, so the handler must read the body
        // before then, for example through writeToDestinationFile. An error status does not throw
        // here; handleResponse has to check it.
        try (var response = client.target(getServicePath()).path(getActionPath())
                .request(getAcceptedMediaTypes())
                .post(getEntity())) {
            handleResponse(response);
        } catch (Exception e) {
            handleError(e);
        }
    }

    protected void handleError(Exception e) {
        getErrorHandler().error(e);
    }

    protected void writeToDestinationFile(InputStream input) throws IOException {
        var file = getDestinationFile().toPath();
        // The build folder may not exist yet.
        Files.createDirectories(file.getParent());
        // This overwrites the output of an earlier run; without the option the copy would throw
        // FileAlreadyExistsException.
        Files.copy(input, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Creates the REST tasks of a class through its (SourceManager, String, Client) constructor.
     */
    public static class Factory extends SimpleTaskFactory {

        private final Client client;

        public Factory(Class<? extends RestTask> taskClass, Client client, double priority) {
            super(taskClass, priority);
            this.client = client;
        }

        @Override
        public CacheAbleTask createTask(String id, SourceManager sourceManager) {
            // The arguments follow the order of the parameter types.
            return newTask(new Class<?>[]{SourceManager.class, String.class, Client.class}, sourceManager, id, client);
        }
    }
}
