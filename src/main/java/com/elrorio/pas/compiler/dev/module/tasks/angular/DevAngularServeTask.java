/*
 * Sends the deploy info to the angular/serve action of the Angular container. Its sources include
 * the npm install task, which gives the chain sources, npm install, serve.
 */
package com.elrorio.pas.compiler.dev.module.tasks.angular;

import ch.e2e.builder.compiler.build.tasks.source.SourceManager;

import java.util.Set;

import javax.ws.rs.client.Client;

public class DevAngularServeTask extends DevAngularDeployInfoTask {

    public static final String TASK_ID = "dev.angular.serve";

    public static Boolean select(String taskId) {
        return taskId.equals(TASK_ID);
    }

    public DevAngularServeTask(SourceManager sourceManager, String taskId, Client client) {
        super(sourceManager, taskId, client);
    }

    @Override
    protected Set<String> getSourceSet() {
        var sources = super.getSourceSet();
        // Only the install task is named here; the upload is reached through it.
        sources.add(DevAngularNpmInstallTask.TASK_ID);
        return sources;
    }

    @Override
    protected String getActionPath() {
        return "angular/serve";
    }
}
