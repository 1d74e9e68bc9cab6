/*
 * Base class for REST tasks that call a service inside the dev stack. Every request body is an
 * empty JSON object. Each handled response is recorded by writing the current time into the
 * destination file. Subclasses find their target container through the stack Result published
 * under DevEnsureEnvironmentTask's id: getDevContainer selects a container by type, and
 * getDevServicePath turns it into a base URL.
 */
package com.elrorio.pas.compiler.dev.module.tasks;

import ch.e2e.builder.compiler.build.tasks.rest.RestTask;
import ch.e2e.builder.compiler.build.tasks.source.JsonDocumentSource;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.serviceRepository.stack.DevContainerResponse;
import ch.e2e.builder.compiler.serviceRepository.stack.DevContainerType;
import ch.e2e.builder.compiler.serviceRepository.stack.DevStackResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

public abstract class DevTask extends RestTask {

    public DevTask(SourceManager sourceManager, String id, Client client) {
        super(sourceManager, id, client);
    }

    @Override
    protected Entity<?> getEntity() {
        // The same fixed body "{}" is sent for every request.
        return Entity.json("{}");
    }

    @Override
    protected void handleResponse(Response response) {
        try {
            // Creates the parent folders and the file when they are missing, then overwrites the
            // file with the current date text, so only the latest run's time remains.
            Path file = getDestinationFile().toPath();
            Files.createDirectories(file.getParent());
            if (Files.notExists(file)) {
                Files.createFile(file);
            }
            Files.write(file, new Date().toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isUpToDate() {

        // A recorded error makes the task run and send its request again, even when the base class
        // considers the output current.
        return super.isUpToDate() && !getErrorHandler().hasErrors();
    }

    public DevContainerResponse getDevContainer(DevContainerType type) {

        var devEnvResult = ((JsonDocumentSource) getSourceManager().getSource(DevEnsureEnvironmentTask.TASK_ID))
                .getJsonDocument(DevStartEnvironmentTask.Result.class);
        DevStackResponse devStack = devEnvResult.getDevStackResponse();

        // Only the first container of the requested type is used; when there is none, an
        // IllegalStateException names the stack id and the type.
        return devStack.getContainers().stream()
                .filter(devContainer -> devContainer.getType() == type)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        String.format("Dev stack '%s' contains no container of type '%s'", devStack.getId(), type)));

    }

    public String getDevServicePath(DevContainerResponse devContainer) {

        return String.format("http://%s:%s", devContainer.getHostname(), devContainer.getPort());
    }
}
