/*
 * Adds the dev-stack tasks to the compiler by giving the inherited source manager factory ten task
 * factories when register is called. Each factory recognises one task id and builds the matching
 * task. The fields marked @Import are read as the factories are built, so they must be filled
 * before register runs. Tasks built later then share the same repository service and client.
 * SimpleTaskFactory entries get neither object, the RestTask factories get only the client, and
 * the start-environment factory gets both.
 */
package com.elrorio.pas.compiler.dev.module;

import ch.e2e.builder.compiler.build.tasks.rest.RestTask;
import ch.e2e.builder.compiler.build.tasks.source.SimpleTaskFactory;
import ch.e2e.builder.compiler.serviceRepository.ServiceRepositoryService;

import com.elrorio.pas.compiler.core.CompilerModule;
import com.elrorio.pas.compiler.dev.module.tasks.DevEnsureEnvironmentTask;
import com.elrorio.pas.compiler.dev.module.tasks.DevStartEnvironmentTask;
import com.elrorio.pas.compiler.dev.module.tasks.angular.DevAngularBuildTask;
import com.elrorio.pas.compiler.dev.module.tasks.angular.DevAngularNpmInstallTask;
import com.elrorio.pas.compiler.dev.module.tasks.angular.DevAngularServeTask;
import com.elrorio.pas.compiler.dev.module.tasks.angular.DevAngularSourceTask;
import com.elrorio.pas.compiler.dev.module.tasks.angular.DevAngularStopTask;
import com.elrorio.pas.compiler.dev.module.tasks.xuml.BuildDevRepositoryTask;
import com.elrorio.pas.compiler.dev.module.tasks.xuml.DevXumlPortsTask;
import com.elrorio.pas.compiler.dev.module.tasks.xuml.DevXumlSendRepositoryTask;
import com.elrorio.pas.module.Import;
import com.elrorio.pas.module.RegisterContext;

import javax.ws.rs.client.Client;

public class DevStackModule extends CompilerModule {

    /**
     * Only the start-environment factory receives this service, which that task uses to list,
     * create, query and remove dev stacks.
     */
    @Import
    ServiceRepositoryService serviceRepositoryService;

    /**
     * Handed to every RestTask factory for its requests, and to the start-environment factory for
     * the container health probes.
     */
    @Import
    Client client;

    @Override
    public void register(RegisterContext registerContext) throws Exception {
        // The context argument is not used; all registration happens in registerTasks.
        registerTasks();
    }

    private void registerTasks() {
        // All ten factories are given the same priority value, so none of them is ranked above
        // another by this module.
        sourceManagerFactory.addTaskFactory(new DevStartEnvironmentTask.Factory(serviceRepositoryService, client, 2.0));
        // The ensure task only reads the start task's stored result and sends no request, so it
        // needs no client and uses the plain factory.
        sourceManagerFactory.addTaskFactory(new SimpleTaskFactory(DevEnsureEnvironmentTask.class, 2.0));
        sourceManagerFactory.addTaskFactory(new RestTask.Factory(DevAngularBuildTask.class, client, 2.0));
        sourceManagerFactory.addTaskFactory(new RestTask.Factory(DevAngularNpmInstallTask.class, client, 2.0));
        sourceManagerFactory.addTaskFactory(new RestTask.Factory(DevAngularServeTask.class, client, 2.0));
        sourceManagerFactory.addTaskFactory(new RestTask.Factory(DevAngularSourceTask.class, client, 2.0));
        sourceManagerFactory.addTaskFactory(new RestTask.Factory(DevAngularStopTask.class, client, 2.0));
        sourceManagerFactory.addTaskFactory(new SimpleTaskFactory(DevXumlPortsTask.class, 2.0));
        sourceManagerFactory.addTaskFactory(new RestTask.Factory(DevXumlSendRepositoryTask.class, client, 2.0));
        sourceManagerFactory.addTaskFactory(new SimpleTaskFactory(BuildDevRepositoryTask.class, 2.0));
    }

}
