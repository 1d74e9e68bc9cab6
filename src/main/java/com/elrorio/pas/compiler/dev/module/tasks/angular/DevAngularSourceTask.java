/*
 * Unlike the other Angular tasks, it replaces the deploy-info JSON body with a zip of the angular
 * folder. The zip is built in memory from the same file list that makes up its sources and is sent
 * to the angular/sources action.
 */
package com.elrorio.pas.compiler.dev.module.tasks.angular;

import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.build.utils.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Set;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;

/**
 * Uploads the project's angular folder as a zip. Its files are the task's sources, so it runs
 * again when one of them changed.
 */
public class DevAngularSourceTask extends DevAngularDeployInfoTask {

    public static final String TASK_ID = "dev.angular.sources";

    /**
     * Relative to the project folder. The folder is listed twice, once for the sources and once
     * for the zip.
     */
    private static final String ANGULAR_FOLDER = "angular";

    public static Boolean select(String taskId) {
        return taskId.equals(TASK_ID);
    }

    public DevAngularSourceTask(SourceManager sourceManager, String taskId, Client client) {
        super(sourceManager, taskId, client);
    }

    @Override
    protected Set<String> getSourceSet() {
        var sources = super.getSourceSet();
        // Every file under the angular folder becomes a source, in addition to the environment
        // task inherited from the base class.
        sources.addAll(getSourceManager().getProjectFiles(ANGULAR_FOLDER));
        return sources;
    }

    @Override
    protected String getActionPath() {
        return "angular/sources";
    }

    @Override
    protected Entity<?> getEntity() {
        // Built fully in memory, so the whole folder's zip is held as one byte array.
        var zip = new ByteArrayOutputStream();
        try {
            ZipUtils.zip(getSourceManager().getProjectFolder(), getSourceManager().getProjectFiles(ANGULAR_FOLDER), zip);
        } catch (IOException e) {
            // Wrapped because getEntity declares no checked exception. The IOException stays
            // attached as the cause.
            throw new UncheckedIOException(e);
        }
        // Sent as application/zip in place of the base class's JSON, so this request carries no
        // xUML service path.
        return Entity.entity(zip.toByteArray(), "application/zip");
    }
}
