package ch.e2e.builder.compiler.build.tasks.source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the modules' task factories and creates the source manager of a project.
 */
public class SourceManagerFactory {

    private final List<TaskFactory> taskFactories = new ArrayList<>();

    public void addTaskFactory(TaskFactory taskFactory) {
        taskFactories.add(taskFactory);
    }

    public SourceManager createSourceManager(File projectFolder) {
        // The list is shared, not copied: a factory added later also reaches managers created
        // earlier.
        return new SourceManager(projectFolder, taskFactories);
    }
}
