/*
 * Task factory driven by reflection on one task class: matchId calls the class's public static
 * select(String), and createTask calls a public constructor. Subclasses reuse newTask with other
 * constructor signatures.
 */
package ch.e2e.builder.compiler.build.tasks.source;

import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;

/**
 * Matches the ids that the task class's static select(String) accepts, and creates the task
 * through its (SourceManager, String) constructor.
 */
public class SimpleTaskFactory extends TaskFactory {

    protected final Class<? extends CacheAbleTask> taskClass;

    public SimpleTaskFactory(Class<? extends CacheAbleTask> taskClass, double priority) {
        super(priority);
        this.taskClass = taskClass;
    }

    @Override
    public Boolean matchId(String id) {
        try {
            // select must be public and static and take one String. invoke boxes a boolean result,
            // so the cast to Boolean also holds for a boolean return. Without such a method, every
            // match fails with IllegalStateException.
            return (Boolean) taskClass.getMethod("select", String.class).invoke(null, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public CacheAbleTask createTask(String id, SourceManager sourceManager) {
        return newTask(new Class<?>[]{SourceManager.class, String.class}, sourceManager, id);
    }

    protected CacheAbleTask newTask(Class<?>[] parameterTypes, Object... arguments) {
        try {
            // getConstructor finds only a public constructor with exactly these parameter types.
            return taskClass.getConstructor(parameterTypes).newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
