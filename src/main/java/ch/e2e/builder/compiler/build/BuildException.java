/*
 * Builder error raised while building a task.
 */
package ch.e2e.builder.compiler.build;

import ch.e2e.builder.base.error.BuilderException;

public class BuildException extends BuilderException {

    public BuildException(String message) {
        super(message);
    }
}
