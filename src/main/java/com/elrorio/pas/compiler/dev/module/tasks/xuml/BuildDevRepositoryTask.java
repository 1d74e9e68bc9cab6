/*
 * Packs project.xml and every project file under api into one zip at the task's destination file.
 * getSourceSet names the inputs, and executeTask zips that same set relative to the project
 * folder, so the files the task tracks and the files it packs cannot drift apart.
 */
package com.elrorio.pas.compiler.dev.module.tasks.xuml;

import ch.e2e.builder.compiler.build.BuildException;
import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.build.utils.ZipUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

/**
 * Builds the repository that the xUML container deploys: a zip of project.xml and the project's
 * api files.
 */
public class BuildDevRepositoryTask extends CacheAbleTask {

    public static final String TASK_ID = "dev.xuml.repository.zip";

    public static Boolean select(String taskId) {
        return taskId.equals(TASK_ID);
    }

    public BuildDevRepositoryTask(SourceManager sourceManager, String taskId) {
        super(sourceManager, taskId);
    }

    @Override
    protected Set<String> getSourceSet() {
        var sources = super.getSourceSet();
        sources.add("project.xml");
        sources.addAll(getSourceManager().getProjectFiles("api"));
        return sources;
    }

    @Override
    protected void executeTask(int dependencyLevel) throws BuildException {
        var file = getDestinationFile();
        // Creates the build folder first, because FileOutputStream fails when the parent directory
        // does not exist.
        file.getParentFile().mkdirs();
        try (var out = new FileOutputStream(file)) {
            ZipUtils.zip(getSourceManager().getProjectFolder(), getSourceSet(), out);
        } catch (IOException e) {
            // A write failure surfaces as a BuildException that names the file and carries the IO
            // message.
            throw new BuildException("Could not write '%s' (%s)".formatted(file, e.getMessage()));
        }
    }
}
