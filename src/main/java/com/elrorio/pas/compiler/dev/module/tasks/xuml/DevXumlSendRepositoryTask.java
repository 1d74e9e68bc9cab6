/*
 * Uploads the zip built by BuildDevRepositoryTask to the XUML container of the development stack.
 * Listing the ensure-environment and repository task ids as sources ties this task to both
 * results. The service path comes from the XUML container, and the request body is the zip file
 * sent as application/zip.
 */
package com.elrorio.pas.compiler.dev.module.tasks.xuml;

import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.serviceRepository.stack.DevContainerType;

import com.elrorio.pas.compiler.dev.module.tasks.DevEnsureEnvironmentTask;
import com.elrorio.pas.compiler.dev.module.tasks.DevTask;

import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;

/**
 * Posts the repository zip to the XUML container of the ensured environment.
 */
public class DevXumlSendRepositoryTask extends DevTask {

    public static final String TASK_ID = "dev.xuml.send.repository";

    public static Boolean select(String taskId) {
        return taskId.equals(TASK_ID);
    }

    public DevXumlSendRepositoryTask(SourceManager sourceManager, String taskId, Client client) {
        super(sourceManager, taskId, client);
    }

    @Override
    protected Set<String> getSourceSet() {
        var sources = super.getSourceSet();
        // A source entry can be a task id as well as a project file, so this task depends on the
        // environment being ensured.
        sources.add(DevEnsureEnvironmentTask.TASK_ID);
        sources.add(BuildDevRepositoryTask.TASK_ID);
        return sources;
    }

    @Override
    protected String getServicePath() {
        return getDevServicePath(getDevContainer(DevContainerType.XUML));
    }

    @Override
    protected String getActionPath() {
        return "xuml/repository";
    }

    @Override
    protected Entity<?> getEntity() {
        // Reads the zip through the source manager by the repository task's id, so the upload is
        // exactly the file that task wrote.
        return Entity.entity(getSourceManager().getSource(BuildDevRepositoryTask.TASK_ID).getFile(), "application/zip");
    }
}
