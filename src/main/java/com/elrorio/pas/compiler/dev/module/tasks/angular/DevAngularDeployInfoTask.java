package com.elrorio.pas.compiler.dev.module.tasks.angular;

import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.serviceRepository.stack.DevContainerType;

import com.elrorio.pas.compiler.dev.module.tasks.DevEnsureEnvironmentTask;
import com.elrorio.pas.compiler.dev.module.tasks.DevTask;

import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;

/**
 * Base of the Angular container's tasks. They call the ANGULAR container of the ensured
 * environment and send it the deploy info: where the xUML container's service answers.
 */
public abstract class DevAngularDeployInfoTask extends DevTask {

    public DevAngularDeployInfoTask(SourceManager sourceManager, String id, Client client) {
        super(sourceManager, id, client);
    }

    @Override
    protected Set<String> getSourceSet() {
        // Adds the environment task as a source, so every Angular task depends on the environment
        // being ensured.
        var sources = super.getSourceSet();
        sources.add(DevEnsureEnvironmentTask.TASK_ID);
        return sources;
    }

    @Override
    protected String getServicePath() {
        // Calls the Angular container of the ensured stack.
        return getDevServicePath(getDevContainer(DevContainerType.ANGULAR));
    }

    @Override
    protected Entity<?> getEntity() {
        // The container is looked up on each call, so the path sent is the one the xUML container
        // has at that moment.
        var xumlServicePath = getDevServicePath(getDevContainer(DevContainerType.XUML));
        return Entity.json("{\"xumlServicePath\": \"%s\"}".formatted(xumlServicePath));
    }
}
