/*
 * Stands for a plain project file when no factory claims the id. The file lives at the project
 * folder plus the id, counts as up to date while it exists, and its content is read as XML into a
 * document.
 */
package ch.e2e.builder.compiler.build.tasks.source;

import ch.e2e.builder.compiler.build.BuildException;
import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;
import ch.e2e.builder.compiler.build.utils.JaxbUtils;
import ch.e2e.builder.compiler.document.JsonDocument;

import java.io.File;

/**
 * A file of the project: always up to date while it exists; its document is read from it.
 */
public class ProjectFileSource extends CacheAbleTask implements JsonDocumentSource {

    public ProjectFileSource(SourceManager sourceManager, String id) {
        super(sourceManager, id);
    }

    @Override
    public File getFile() {
        return new File(sourceManager.getProjectFolder(), getId());
    }

    @Override
    public boolean isUpToDate() {
        return getFile().exists();
    }

    @Override
    protected void executeTask(int dependencyLevel) throws BuildException {
        // build calls this only when the file is missing, so reaching it means the id matched no
        // task and names no existing file.
        throw new BuildException("'%s' is neither a task nor a project file".formatted(getId()));
    }

    @Override
    public <T extends JsonDocument> T getJsonDocument(Class<T> type) {
        try {
            return JaxbUtils.unmarshalXml(getFile(), type);
        } catch (Exception e) {
            // Any read or parse failure gives null, and the cause is dropped.
            return null;
        }
    }
}
