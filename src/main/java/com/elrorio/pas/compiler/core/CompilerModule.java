package com.elrorio.pas.compiler.core;

import ch.e2e.builder.compiler.build.tasks.source.SourceManagerFactory;

import com.elrorio.pas.module.Import;
import com.elrorio.pas.module.RegisterContext;

/**
 * A module of the compiler: it registers its task factories with the source manager factory.
 */
public abstract class CompilerModule {

    /**
     * Set by RegisterContext.inject, which Main calls before register.
     */
    @Import
    protected SourceManagerFactory sourceManagerFactory;

    public abstract void register(RegisterContext registerContext) throws Exception;
}
