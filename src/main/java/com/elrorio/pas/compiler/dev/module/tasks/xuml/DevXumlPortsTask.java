/*
 * Builds an XML list of port numbers taken from the project document and from each API components
 * document, then keeps it for other tasks through getJsonDocument. getSourceSet must run before
 * executeTask, because it fills apiFileNames, which collectApiPorts iterates. Ports come out in a
 * fixed order: the service port, then the control port, then the API ports in folder-listing,
 * component, stereotype and tag order. The result is held in jsonDocument after marshalling and is
 * otherwise read back lazily from the written file.
 */
package com.elrorio.pas.compiler.dev.module.tasks.xuml;

import ch.e2e.builder.compiler.build.BuildException;
import ch.e2e.builder.compiler.build.tasks.CacheAbleTask;
import ch.e2e.builder.compiler.build.tasks.Logging;
import ch.e2e.builder.compiler.build.tasks.constants.Files;
import ch.e2e.builder.compiler.build.tasks.source.JsonDocumentSource;
import ch.e2e.builder.compiler.build.tasks.source.SourceManager;
import ch.e2e.builder.compiler.build.utils.JaxbUtils;
import ch.e2e.builder.compiler.document.JsonDocument;
import ch.e2e.builder.compiler.document.json.xuml.XumlAppliedStereotype;
import ch.e2e.builder.compiler.document.json.xuml.XumlProject;
import ch.e2e.builder.compiler.document.json.xuml.component.XumlComponent;
import ch.e2e.builder.compiler.document.json.xuml.component.XumlComponents;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

public class DevXumlPortsTask extends CacheAbleTask implements JsonDocumentSource {

    public static final String TASK_ID = "dev.xuml.ports.xml";

    /**
     * Maps a stereotype name to the tags whose simple values hold ports; the tags are read in
     * array order, so port comes before tracePort.
     */
    private static final Map<String, String[]> STEREOTYPE_PORT_TAGS = new HashMap<>();

    static {
        STEREOTYPE_PORT_TAGS.put("E2ERESTService", new String[]{"port", "tracePort"});
    }

    public static Boolean select(String taskId) {
        // Whole-string regular-expression match against TASK_ID, in which each '.' matches any
        // character.
        return taskId.matches(TASK_ID);
    }

    /**
     * Null until getSourceSet assigns it.
     */
    private List<String> apiFileNames;

    private JsonDocument jsonDocument;

    public DevXumlPortsTask(SourceManager sourceManager, String taskId) {
        super(sourceManager, taskId);
    }

    @Override
    protected Set<String> getSourceSet() {
        Set<String> sources = super.getSourceSet();
        sources.add("project.xml");
        apiFileNames = collectApiFileNames();
        sources.addAll(apiFileNames);
        return sources;
    }

    private List<String> collectApiFileNames() {

        // list returns null when the api folder is missing or unreadable; the filter keeps only
        // names ending in ".api.json".
        String[] apiJsonFileNames =
                new File(getSourceManager().getProjectFolder(), "api").list((dir, name) -> name.endsWith(".api.json"));

        if (apiJsonFileNames != null) {

            // For example, "orders.api.json" becomes "orders", which the Files helper turns into
            // the source name that getSourceSet registers.
            return Arrays.stream(apiJsonFileNames)
                    .map(DevXumlPortsTask::getApiName)
                    .map(Files::api__APINAME__APINAME_components_xml)
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    private static String getApiName(String apiFileName) {
        // Removes every occurrence of the text, not only a trailing one.
        return apiFileName.replace(".api.json", "");
    }

    @Override
    protected void executeTask(int level) throws BuildException {

        // Assigned before marshalling so that getJsonDocument serves this in-memory result without
        // reading the file.
        jsonDocument = new Result(collectPorts());
        JaxbUtils.marshalXml(jsonDocument, getDestinationFile());
    }

    private List<Integer> collectPorts() {

        // Duplicates are kept; nothing is de-duplicated or sorted.
        List<Integer> ports = new ArrayList<>();
        ports.addAll(collectProjectPorts());
        ports.addAll(collectApiPorts());
        return ports;
    }

    private List<Integer> collectProjectPorts() {

        // Assumes the "project.xml" source implements JsonDocumentSource; otherwise the cast
        // throws ClassCastException.
        XumlProject xumlProject = ((JsonDocumentSource) getSourceManager().getSource("project.xml")).getJsonDocument(XumlProject.class);
        List<Integer> ports = new ArrayList<>();
        ports.add(xumlProject.getServicePort());
        ports.add(xumlProject.getControlPort());

        return ports;
    }

    private List<Integer> collectApiPorts() {

        List<Integer> apiPorts = new ArrayList<>();

        // Empty when the api folder had no matching files, leaving only the project ports.
        for (String apiFileName : apiFileNames) {

            XumlComponents xumlComponents = ((JsonDocumentSource) getSourceManager().getSource(apiFileName)).getJsonDocument(XumlComponents.class);

            for (XumlComponent component : xumlComponents.getComponent()) {
                for (XumlAppliedStereotype stereotype : component.getAppliedStereotypes()) {
                    apiPorts.addAll(getApiPorts(stereotype));
                }
            }
        }

        return apiPorts;
    }

    private static List<Integer> getApiPorts(XumlAppliedStereotype stereotype) {

        // A stereotype missing from the map yields null and adds no ports.
        String[] tags = STEREOTYPE_PORT_TAGS.get(stereotype.getStereotype());

        if (tags != null) {
            List<Integer> ports = new ArrayList<>(tags.length);
            for (String tag : tags) {
                // A missing tag returns the null default and is skipped; "8080" becomes 8080,
                // while a non-numeric value such as "abc" is silently dropped.
                Object port = stereotype.getSimpleTagValue(tag, null);
                if (port != null) {
                    try {
                        ports.add(Integer.valueOf(port.toString()));
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }
            return ports;
        }
        return Collections.emptyList();
    }

    @Override
    public <T extends JsonDocument> T getJsonDocument(Class<T> asClass) {

        // When this task did not run in this build, the result is read back from the file written
        // earlier; a read failure is logged and leaves jsonDocument null, so null is returned.
        if (jsonDocument == null) {
            try {
                jsonDocument = JaxbUtils.unmarshalXml(getFile(), asClass);
            } catch (Exception e) {
                Logging.logger.log(Level.WARNING, String.format("Could not read the result '%s'", getFile()), e);
            }
        }
        // Unchecked cast: the cached object is returned whatever asClass is asked for, so a
        // mismatch surfaces as a ClassCastException in the caller.
        return (T) jsonDocument;
    }

    @XmlRootElement
    public static class Result implements JsonDocument {

        /**
         * JAXB writes a "ports" wrapper element holding one "port" element per entry.
         */
        @XmlElementWrapper
        @XmlElement(name = "port")
        private final List<Integer> ports;

        public Result(List<Integer> ports) {
            // Wraps the given list in a read-only view, so callers of getPorts cannot modify it.
            this.ports = Collections.unmodifiableList(ports);
        }

        /**
         * No-argument constructor needed by JAXB for unmarshalling; it starts with an empty list that JAXB fills.
         */
        public Result() {
            this.ports = new ArrayList<>();
        }

        public List<Integer> getPorts() {
            return ports;
        }
    }
}
