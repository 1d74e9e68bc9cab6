package com.elrorio.pas.compiler.core;

import ch.e2e.builder.compiler.build.tasks.source.SourceManagerFactory;
import ch.e2e.builder.compiler.serviceRepository.ServiceRepositoryService;
import ch.e2e.builder.compiler.utils.EnvUtils;

import com.elrorio.pas.compiler.dev.module.DevStackModule;
import com.elrorio.pas.module.RegisterContext;

import java.io.File;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

/**
 * Starts the compiler: registers the modules and builds the given tasks of a project.
 * Usage: Main PROJECT_FOLDER TASK_ID...
 * The service repository is reached at the setting SERVICE_REPOSITORY_URI.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // Needs the project folder and at least one task. Exit codes: 2 for usage, 1 when any task
        // reported errors, 0 otherwise.
        if (args.length < 2) {
            System.err.println("Usage: Main PROJECT_FOLDER TASK_ID...");
            System.exit(2);
        }
        var client = ClientBuilder.newClient();
        var sourceManager = register(client, EnvUtils.get("SERVICE_REPOSITORY_URI", "http://localhost:8090"))
                .createSourceManager(new File(args[0]));
        var failed = false;
        for (int i = 1; i < args.length; i++) {
            // Tasks are built in argument order. A task with errors does not stop the later ones.
            var errors = sourceManager.build(args[i]);
            System.out.printf("%s: %s%n", args[i], sourceManager.getSource(args[i]).getDestinationFile());
            for (var error : errors) {
                System.out.printf("  error: %s%n", error.getMessage());
            }
            failed |= !errors.isEmpty();
        }
        // The client is closed here because System.exit does not return.
        client.close();
        System.exit(failed ? 1 : 0);
    }

    /**
     * Exports the client, the service repository and the source manager factory to the modules and
     * registers them.
     */
    public static SourceManagerFactory register(Client client, String serviceRepositoryUri) throws Exception {
        var sourceManagerFactory = new SourceManagerFactory();
        // Everything the modules import must be exported before inject runs.
        var registerContext = new RegisterContext()
                .export(Client.class, client)
                .export(ServiceRepositoryService.class, new ServiceRepositoryService(client, serviceRepositoryUri))
                .export(SourceManagerFactory.class, sourceManagerFactory);

        var module = new DevStackModule();
        // Inject runs before register so that the module's @Import fields are set when it
        // registers.
        registerContext.inject(module);
        module.register(registerContext);
        return sourceManagerFactory;
    }
}
