/*
 * Checks the outcome of the dev stack start and passes it on. It declares the start-environment
 * task as its source and reads that task's stored Result. It reports the Result's error, or the
 * lack of any Result, to the error handler. It then republishes the same Result as its own
 * document and destination file. Dev tasks read the stack details through this task's id, as
 * DevTask.getDevContainer does.
 */
package com.elrorio.pas.compiler.dev.module.tasks;

import ch.e2e.builder.compiler.build.BuildException;
import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;
import ch.e2e.builder.compiler.build.tasks.Logging;
import ch.e2e.builder.compiler.build.tasks.source.JsonDocumentSource;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.build.utils.JaxbUtils;
import ch.e2e.builder.compiler.document.JsonDocument;

import java.util.Set;
import java.util.logging.Level;

public class DevEnsureEnvironmentTask extends CacheAbleTask implements JsonDocumentSource {

    /**
     * Matched by select, and used by DevTask as the source id for reading the stack result.
     */
    public static final String TASK_ID = "dev.ensure.environment";

    private JsonDocument jsonDocument;

    public static Boolean select(String id) {

        return id.equals(TASK_ID);
    }

    public DevEnsureEnvironmentTask(SourceManager sourceManager, String id) {
        super(sourceManager, id);
    }

    @Override
    protected Set<String> getSourceSet() {

        var sources = super.getSourceSet();
        // Declares the start task as a source, so that executeTask can fetch it from the source
        // manager by this id.
        sources.add(DevStartEnvironmentTask.TASK_ID);
        return sources;
    }

    @Override
    protected void executeTask(int dependencyLevel) throws BuildException {

        // The cast assumes the source registered under this id is a DevStartEnvironmentTask; any
        // other type throws ClassCastException.
        var devStartTask = (DevStartEnvironmentTask) sourceManager.getSource(DevStartEnvironmentTask.TASK_ID);
        var result = devStartTask.getJsonDocument(DevStartEnvironmentTask.Result.class);

        // A null result, as when the start task's file could not be unmarshalled, is replaced by
        // an empty Result that carries an error. The document stored below is therefore never
        // null, and readers see the error instead.
        if (result == null) {
            result = new DevStartEnvironmentTask.Result();
            result.setError(new BuildException("No result from %s".formatted(DevStartEnvironmentTask.TASK_ID)));
            getErrorHandler().error(result.getError());
        } else if (result.getError() != null) {
            getErrorHandler().error(result.getError());
        }

        // The Result is kept in memory and written to this task's destination file even when it
        // carries an error, so later reads in this run need no unmarshalling.
        jsonDocument = result;
        JaxbUtils.marshalXml(result, getDestinationFile());
    }

    @Override
    public <T extends JsonDocument> T getJsonDocument(Class<T> type) {

        // On a fresh instance the document is loaded lazily from the file of an earlier build. If
        // unmarshalling fails, the exception is logged and null is returned.
        if (jsonDocument == null) {
            try {
                jsonDocument = JaxbUtils.unmarshalXml(getFile(), type);
            } catch (Exception e) {
                Logging.logger.log(Level.WARNING, String.format("Could not read the result '%s'", getFile()), e);
            }
        }
        // Unchecked cast: the only type ever stored is DevStartEnvironmentTask.Result, so callers
        // must ask for that type.
        return (T) jsonDocument;
    }

}
