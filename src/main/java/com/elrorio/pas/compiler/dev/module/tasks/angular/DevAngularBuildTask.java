/*
 * Defines a build task selected only by the exact id dev.angular.build.zip that adds
 * dev.angular.sources to its parent's source set and requests the angular/build action path,
 * accepting only a zip media type. Its handleResponse override streams the body of any 2xx
 * response into the destination file. Any other status becomes an error built from the status code
 * and reason phrase.
 */
package com.elrorio.pas.compiler.dev.module.tasks.angular;

import ch.e2e.builder.compiler.build.tasks.source.SourceManager;

import java.io.InputStream;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class DevAngularBuildTask extends DevAngularDeployInfoTask {

    public static final String TASK_ID = "dev.angular.build.zip";

    private static final String ACTION_PATH = "angular/build";
    private static final MediaType[] ACCEPTED_MEDIA_TYPES = {
            new MediaType("application", "zip")};

    /**
     * Case-sensitive, whole-string comparison.
     */
    public static Boolean select(String taskId) {
        return taskId.equals(TASK_ID);
    }

    public DevAngularBuildTask(SourceManager sourceManager, String taskId, Client client) {
        super(sourceManager, taskId, client);
    }

    @Override
    protected Set<String> getSourceSet() {
        Set<String> sources = super.getSourceSet();
        sources.add("dev.angular.sources");
        return sources;
    }

    @Override
    protected String getActionPath() {
        return ACTION_PATH;
    }

    @Override
    protected MediaType[] getAcceptedMediaTypes() {
        return ACCEPTED_MEDIA_TYPES;
    }

    @Override
    protected void handleResponse(Response response) {

        // Any 2xx family counts, so 200 or 204 both download, while 404 reports "404 - Not Found".
        if (isSuccessful(response)) {
            downloadAngularBuild(response);
        } else {
            handleError(
                    new Exception(
                            String.format("%d - %s", response.getStatus(), response.getStatusInfo().getReasonPhrase())
                    )
            );
        }
    }

    private void downloadAngularBuild(Response response) {

        // Try-with-resources closes the entity stream even when writing fails, and any exception
        // from reading or writing goes to handleError instead of propagating.
        try (InputStream input = response.readEntity(InputStream.class)) {
            writeToDestinationFile(input);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private static boolean isSuccessful(Response response) {
        return response.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL);
    }
}
