/*
 * Task selected by the id dev.angular.stop. It passes its constructor arguments straight to the
 * superclass and differs from it only by supplying the action path angular/stop.
 */
package com.elrorio.pas.compiler.dev.module.tasks.angular;

import ch.e2e.builder.compiler.build.tasks.source.SourceManager;

import javax.ws.rs.client.Client;

public class DevAngularStopTask extends DevAngularDeployInfoTask {

    public static final String TASK_ID = "dev.angular.stop";

    public static Boolean select(String taskId) {
        return taskId.equals(TASK_ID);
    }

    public DevAngularStopTask(SourceManager sourceManager, String taskId, Client client) {
        super(sourceManager, taskId, client);
    }

    @Override
    protected String getActionPath() {
        return "angular/stop";
    }
}
