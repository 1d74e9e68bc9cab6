package ch.e2e.builder.compiler.build.tasks;

import ch.e2e.builder.compiler.build.BuildException;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A build task whose result is a file under the project's build folder. It runs only when that
 * file is missing or older than the file of one of its sources.
 */
public abstract class CacheAbleTask {

    protected final SourceManager sourceManager;

    protected final CompileControl compileControl = new CompileControl();

    private final String id;

    private final TaskInfo taskInfo = new TaskInfo();

    private final ErrorHandler errorHandler = new ErrorHandler();

    private Set<Exception> sourceErrors;

    public CacheAbleTask(SourceManager sourceManager, String id) {
        this.sourceManager = sourceManager;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public SourceManager getSourceManager() {
        return sourceManager;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Returns the ids of the sources that this task reads; subclasses add theirs.
     */
    protected Set<String> getSourceSet() {
        return new LinkedHashSet<>();
    }

    /**
     * Called only from build, after every source was built and only when isUpToDate is false; a
     * thrown error is recorded, not passed on.
     */
    protected abstract void executeTask(int dependencyLevel) throws BuildException;

    public File getDestinationFile() {
        return new File(sourceManager.getProjectFolder(), "build/" + id);
    }

    /**
     * Returns the file that the task's readers read: its destination file.
     */
    public File getFile() {
        return getDestinationFile();
    }

    /**
     * A task without sources is up to date whenever its destination exists. A source file that is
     * missing or strictly newer forces a rebuild; equal times count as up to date.
     */
    public boolean isUpToDate() {
        var destination = getDestinationFile();
        if (!destination.exists()) {
            return false;
        }
        for (var source : getSourceSet()) {
            var file = sourceManager.getSource(source).getFile();
            if (!file.exists() || file.lastModified() > destination.lastModified()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the sources first, then this task unless it is up to date; once per source manager.
     *
     * @return the errors that this task and its sources reported
     */
    public Set<Exception> build(int dependencyLevel) {
        if (sourceErrors == null) {
            // Assigned before the sources are built, so a source cycle that comes back here
            // returns the errors so far instead of recursing.
            sourceErrors = new LinkedHashSet<>();
            for (var source : getSourceSet()) {
                // Sources are built first, one level deeper, so their files are current when
                // isUpToDate compares times.
                sourceErrors.addAll(sourceManager.getSource(source).build(dependencyLevel + 1));
            }
            if (!isUpToDate()) {
                Logging.logger.info("building '%s'".formatted(id));
                try {
                    executeTask(dependencyLevel);
                } catch (BuildException | RuntimeException e) {
                    errorHandler.error(e);
                }
            }
        }
        // A fresh set on each call, so callers may change it; one exception reached by two paths
        // appears once.
        var errors = new LinkedHashSet<>(sourceErrors);
        errors.addAll(errorHandler.getErrors());
        return errors;
    }

    public static class ErrorHandler {

        private final List<Exception> errors = new ArrayList<>();

        public void error(Exception error) {
            Logging.logger.warning(error.getMessage());
            errors.add(error);
        }

        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        public List<Exception> getErrors() {
            // The live list: errors added later show up in it.
            return errors;
        }
    }

    public static class TaskInfo {
    }

    /**
     * Tells a running task to stop: once the thread that builds it is interrupted.
     */
    public static class CompileControl {

        public boolean shouldAbortTask(TaskInfo taskInfo, int dependencyLevel) {
            // Both arguments are ignored; isInterrupted leaves the flag set, so every later check
            // also says abort.
            return Thread.currentThread().isInterrupted();
        }
    }
}
