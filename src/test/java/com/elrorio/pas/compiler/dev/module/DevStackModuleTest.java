/*
 * Runs the dev module's tasks against an in-process DevStackServer and a temporary project holding
 * project.xml, api files, a components file and one Angular source. Each test obtains a
 * SourceManager through Main.register, builds task ids, and checks the returned errors as
 * messages, the result files under build, and what the server recorded. Many tests create a fresh
 * SourceManager after a build, so results and up-to-date checks must work from the files on disk
 * alone.
 */
package com.elrorio.pas.compiler.dev.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.e2e.builder.compiler.build.tasks.source.ProjectFileSource;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.serviceRepository.ServiceRepositoryService;
import ch.e2e.builder.compiler.serviceRepository.stack.DevStackOptions;

import com.elrorio.pas.compiler.core.Main;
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

import devstack.DevStackServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevStackModuleTest {

    @TempDir
    Path project;

    private DevStackServer server;

    private Client client;

    @BeforeEach
    void setUp() throws IOException {
        // The test URLs use getPort rather than the 0 passed here.
        server = new DevStackServer(0);
        client = ClientBuilder.newClient();
        // The service port 20000 and control port 21000 are the first two entries of the computed
        // port list.
        write("project.xml", "<project><projectId>orders</projectId><profileId>dev</profileId>"
                + "<servicePort>20000</servicePort><controlPort>21000</controlPort></project>");
        write("api/orders.api.json", "{}");
        // Two REST services give the ports 20100 and 20200 and one trace port, 20201; "none" adds
        // no trace port. The SOAP service's 20300 does not appear in the expected port lists.
        write("api/orders/orders.components.xml", """
                <components>
                    <component><appliedStereotype stereotype="E2ERESTService">
                        <tag name="port" value="20100"/><tag name="tracePort" value="none"/>
                    </appliedStereotype></component>
                    <component><appliedStereotype stereotype="E2ERESTService">
                        <tag name="port" value="20200"/><tag name="tracePort" value="20201"/>
                    </appliedStereotype></component>
                    <component><appliedStereotype stereotype="E2ESOAPService">
                        <tag name="port" value="20300"/>
                    </appliedStereotype></component>
                </components>""");
        // Input for the Angular tasks; the server receives it zipped under its project path.
        write("angular/src/main.ts", "console.log('orders');");
    }

    @AfterEach
    void tearDown() {
        // The client is closed before the server stops.
        client.close();
        server.stop();
    }

    private void write(String path, String content) throws IOException {
        var file = project.resolve(path);
        // Creates nested folders such as api/orders before the file is written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** A source manager of the project, as Main joins the module to the compiler. */
    private SourceManager sourceManager() throws Exception {
        // A new manager on each call, so it sees only what earlier builds left on disk.
        return Main.register(client, "http://localhost:" + server.getPort()).createSourceManager(project.toFile());
    }

    private static List<String> messages(Set<Exception> errors) {
        return errors.stream().map(Exception::getMessage).collect(Collectors.toList());
    }

    private static List<Integer> ports(SourceManager sourceManager) {
        // Reads the ports back from the JSON result that the ports task wrote.
        return ((DevXumlPortsTask) sourceManager.getSource(DevXumlPortsTask.TASK_ID))
                .getJsonDocument(DevXumlPortsTask.Result.class).getPorts();
    }

    /**
     * Returns the entry names in the order they are stored in the zip.
     */
    private static List<String> entries(byte[] zip) throws IOException {
        var names = new ArrayList<String>();
        try (var in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (var entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    void resolvesEveryTaskIdOfTheModule() throws Exception {
        var sourceManager = sourceManager();
        var tasks = Map.of(
                DevStartEnvironmentTask.TASK_ID, DevStartEnvironmentTask.class,
                DevEnsureEnvironmentTask.TASK_ID, DevEnsureEnvironmentTask.class,
                DevAngularBuildTask.TASK_ID, DevAngularBuildTask.class,
                DevAngularNpmInstallTask.TASK_ID, DevAngularNpmInstallTask.class,
                DevAngularServeTask.TASK_ID, DevAngularServeTask.class,
                DevAngularSourceTask.TASK_ID, DevAngularSourceTask.class,
                DevAngularStopTask.TASK_ID, DevAngularStopTask.class,
                DevXumlPortsTask.TASK_ID, DevXumlPortsTask.class,
                DevXumlSendRepositoryTask.TASK_ID, DevXumlSendRepositoryTask.class,
                BuildDevRepositoryTask.TASK_ID, BuildDevRepositoryTask.class);
        // The id is passed as the failure message, so a mismatch names the task id that resolved
        // wrongly.
        tasks.forEach((id, type) -> assertInstanceOf(type, sourceManager.getSource(id), id));

        assertInstanceOf(ProjectFileSource.class, sourceManager.getSource("project.xml"));
        assertTrue(sourceManager.build("project.xml").isEmpty());
        // An id that is neither a task nor a project file fails with exactly one message.
        assertEquals(List.of("'no.such.task' is neither a task nor a project file"),
                messages(sourceManager.build("no.such.task")));
    }

    @Test
    void writesThePortsAndRebuildsThemOnlyWhenASourceChanged() throws Exception {
        var sourceManager = sourceManager();
        assertTrue(sourceManager.build(DevXumlPortsTask.TASK_ID).isEmpty());
        // Ports follow the order service, control, then each component's port and trace port:
        // 20000, 21000, 20100, 20200, 20201.
        assertEquals(List.of(20000, 21000, 20100, 20200, 20201), ports(sourceManager()));

        assertTrue(sourceManager().getSource(DevXumlPortsTask.TASK_ID).isUpToDate());
        // The new project.xml holds only the two ports. Its timestamp is pushed a minute ahead so
        // the file is surely newer than the built result, even with coarse file system timestamps.
        write("project.xml", "<project><servicePort>30000</servicePort><controlPort>31000</controlPort></project>");
        project.resolve("project.xml").toFile().setLastModified(System.currentTimeMillis() + 60_000);
        var changed = sourceManager();
        assertFalse(changed.getSource(DevXumlPortsTask.TASK_ID).isUpToDate());
        assertTrue(changed.build(DevXumlPortsTask.TASK_ID).isEmpty());
        // Only the first two ports change, because the components file is untouched.
        assertEquals(List.of(30000, 31000, 20100, 20200, 20201), ports(sourceManager()));
    }

    @Test
    void buildsTheSourcesFirstAndReportsTheirErrors() throws Exception {
        Files.delete(project.resolve("api/orders/orders.components.xml"));

        // Building ports first builds its sources, and the deleted components file fails as an
        // unknown source.
        var errors = messages(sourceManager().build(DevXumlPortsTask.TASK_ID));

        assertEquals("'api/orders/orders.components.xml' is neither a task nor a project file", errors.get(0));
        // When a source fails, the ports task writes no result file.
        assertFalse(Files.exists(project.resolve("build/" + DevXumlPortsTask.TASK_ID)));
    }

    @Test
    void startsTheEnvironmentAndKeepsItWhileHealthy() throws Exception {
        // The temporary folder name serves as the project id under which the earlier stack is
        // created.
        var projectId = project.getFileName().toString();
        var repository = new ServiceRepositoryService(client, "http://localhost:" + server.getPort());
        var oldStack = repository.createDevStack(projectId, new DevStackOptions()).getId();

        assertTrue(sourceManager().build(DevStartEnvironmentTask.TASK_ID).isEmpty());

        assertEquals(1, server.stacks.size());
        var stack = server.stacks.values().iterator().next();
        // Starting the environment leaves a single stack, and its id differs from the one created
        // first.
        assertFalse(stack.id().equals(oldStack));
        // The ports of the project become xumlPort options, and both container environments carry
        // their entries.
        assertTrue(stack.options().contains("<xumlPort>20000</xumlPort><xumlPort>21000</xumlPort><xumlPort>20100</xumlPort>"));
        assertTrue(stack.options().contains("<xumlEnv><entry><key>LOG_LEVEL</key><value>debug</value></entry></xumlEnv>"));
        assertTrue(stack.options().contains("<angularEnv><entry><key>PROXY</key><value>on</value></entry></angularEnv>"));
        var result = ((DevStartEnvironmentTask) sourceManager().getSource(DevStartEnvironmentTask.TASK_ID))
                .getJsonDocument(DevStartEnvironmentTask.Result.class);
        assertNotNull(result.getHealthCheck());
        assertEquals(stack.id(), result.getDevStackResponse().getId());
        // The written start result counts as up to date for a fresh manager.
        assertTrue(sourceManager().getSource(DevStartEnvironmentTask.TASK_ID).isUpToDate());
    }

    @Test
    void reportsAStackWhoseContainersDoNotAnswer() throws Exception {
        // Binds a free port and releases it at once, so the containers the server reports on that
        // port never answer.
        try (var socket = new ServerSocket(0)) {
            server.containerPort = socket.getLocalPort();
        }

        var errors = messages(sourceManager().build(DevStartEnvironmentTask.TASK_ID));

        assertEquals(1, errors.size());
        // The reach failure names the stack and then the unreachable container.
        assertTrue(errors.get(0).startsWith("Development stack 'stack-1' could not be reached (Development container 'localhost'"));
    }

    @Test
    void ensureReportsAMissingStartResult() throws Exception {
        new ServiceRepositoryService(client, "http://localhost:" + server.getPort())
                .createDevStack(project.getFileName().toString(), new DevStackOptions());
        // A start result that is not valid JSON, dated ahead so that the start task is left as it
        // is and ensure reads this text.
        write("build/dev.start.environment", "no result");
        project.resolve("build/dev.start.environment").toFile().setLastModified(System.currentTimeMillis() + 60_000);

        assertEquals(List.of("No result from dev.start.environment"),
                messages(sourceManager().build(DevEnsureEnvironmentTask.TASK_ID)));
        var written = ((DevEnsureEnvironmentTask) sourceManager().getSource(DevEnsureEnvironmentTask.TASK_ID))
                .getJsonDocument(DevStartEnvironmentTask.Result.class);
        // Ensure writes the error into its own result as well as returning it.
        assertEquals("No result from dev.start.environment", written.getError().getMessage());
    }

    @Test
    void drivesTheAngularContainer() throws Exception {
        var sourceManager = sourceManager();
        assertTrue(sourceManager.build(DevAngularServeTask.TASK_ID).isEmpty());
        // Serving also sends the zipped Angular sources, and the npm install and serve results
        // land under build.
        assertEquals(List.of("angular/src/main.ts"), entries(server.angularSources));
        assertTrue(Files.exists(project.resolve("build/" + DevAngularNpmInstallTask.TASK_ID)));
        assertTrue(Files.exists(project.resolve("build/" + DevAngularServeTask.TASK_ID)));
        assertTrue(sourceManager.build(DevAngularStopTask.TASK_ID).isEmpty());
        assertTrue(sourceManager.build(DevAngularBuildTask.TASK_ID).isEmpty());
        // The build result is the zip that the server returns, with the source placed under dist.
        assertEquals(List.of("dist/src/main.ts"),
                entries(Files.readAllBytes(project.resolve("build/" + DevAngularBuildTask.TASK_ID))));

        assertTrue(sourceManager().getSource(DevAngularSourceTask.TASK_ID).isUpToDate());
        write("angular/src/app.ts", "export class App {}");
        // A new file dated a minute ahead makes the Angular source task out of date.
        project.resolve("angular/src/app.ts").toFile().setLastModified(System.currentTimeMillis() + 60_000);
        assertFalse(sourceManager().getSource(DevAngularSourceTask.TASK_ID).isUpToDate());
    }

    @Test
    void reportsAnAngularBuildThatFails() throws Exception {
        Files.delete(project.resolve("angular/src/main.ts"));

        // With no source left, the server's 409 answer is reported as its status line.
        assertEquals(List.of("409 - Conflict"), messages(sourceManager().build(DevAngularBuildTask.TASK_ID)));
    }

    @Test
    void packsAndSendsTheXumlRepository() throws Exception {
        assertTrue(sourceManager().build(DevXumlSendRepositoryTask.TASK_ID).isEmpty());

        // The uploaded zip holds project.xml and the two api files.
        assertEquals(List.of("project.xml", "api/orders.api.json", "api/orders/orders.components.xml"),
                entries(server.repository));
    }

    @Test
    void startsANewStackWithThePortsReadBackFromAnEarlierBuild() throws Exception {
        assertTrue(sourceManager().build(DevStartEnvironmentTask.TASK_ID).isEmpty());
        // Clearing the server's stacks forces the next start to create a new one.
        server.stacks.clear();

        var sourceManager = sourceManager();
        // The ports from the first build are still up to date, so the second start reads them back
        // from disk.
        assertTrue(sourceManager.getSource(DevXumlPortsTask.TASK_ID).isUpToDate());
        assertTrue(sourceManager.build(DevStartEnvironmentTask.TASK_ID).isEmpty());

        assertEquals(1, server.stacks.size());
        // The new stack still gets the trace port 20201, so the ports read from disk are complete.
        assertTrue(server.stacks.values().iterator().next().options().contains("<xumlPort>20201</xumlPort>"));
    }
}
