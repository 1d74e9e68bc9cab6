package ch.e2e.builder.compiler.build.tasks.source;

import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;

/**
 * Creates the tasks of the ids it matches. Of several factories matching one id, the one of the
 * highest priority creates the task.
 */
public abstract class TaskFactory {

    /**
     * Compared in SourceManager.getSource; the higher value creates the task.
     */
    private final Double priority;

    public TaskFactory(Double priority) {
        this.priority = priority;
    }

    public Double getPriority() {
        return priority;
    }

    /**
     * Must not return null, since SourceManager unboxes the result.
     */
    public abstract Boolean matchId(String id);

    public abstract CacheAbleTask createTask(String id, SourceManager sourceManager);
}
