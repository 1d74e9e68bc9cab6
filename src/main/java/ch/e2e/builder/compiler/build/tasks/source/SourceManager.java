package ch.e2e.builder.compiler.build.tasks.source;

import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The sources of one project, one per id: the task of the highest-priority factory that matches
 * the id, else the project file of that path.
 */
public class SourceManager {

    private final File projectFolder;

    private final List<TaskFactory> taskFactories;

    private final Map<String, CacheAbleTask> sources = new HashMap<>();

    public SourceManager(File projectFolder, List<TaskFactory> taskFactories) {
        this.projectFolder = projectFolder;
        this.taskFactories = taskFactories;
    }

    public File getProjectFolder() {
        return projectFolder;
    }

    public CacheAbleTask getSource(String id) {
        // Created once per id and cached, so every task reading an id shares one task and its
        // build result. No matching factory means a plain project file.
        return sources.computeIfAbsent(id, key -> taskFactories.stream()
                .filter(taskFactory -> taskFactory.matchId(key))
                .max(Comparator.comparing(TaskFactory::getPriority))
                .map(taskFactory -> taskFactory.createTask(key, this))
                .orElseGet(() -> new ProjectFileSource(this, key)));
    }

    /**
     * Builds the source of the id and its sources.
     *
     * @return the errors that were reported
     */
    public Set<Exception> build(String id) {
        return getSource(id).build(0);
    }

    /**
     * Returns the ids of the project files under a folder of the project.
     */
    public List<String> getProjectFiles(String folder) {
        var root = projectFolder.toPath();
        var path = root.resolve(folder);
        // A missing folder gives an empty list, not an error.
        if (!Files.isDirectory(path)) {
            return List.of();
        }
        try (var files = Files.walk(path)) {
            // Ids are relative to the project folder, with '/' on every OS and sorted, e.g.
            // "api/shop/shop.components.xml".
            return files.filter(Files::isRegularFile)
                    .map(file -> root.relativize(file).toString().replace(File.separatorChar, '/'))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
