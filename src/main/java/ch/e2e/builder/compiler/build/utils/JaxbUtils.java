/*
 * Reads and writes JAXB-mapped objects as XML files.
 */
package ch.e2e.builder.compiler.build.utils;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JaxbUtils {

    /**
     * Writes the object as XML, creating the file's folder.
     */
    public static void marshalXml(Object object, File file) {
        // This creates missing folders so that the write can open the file.
        file.getParentFile().mkdirs();
        JAXB.marshal(object, file);
    }

    public static <T> T unmarshalXml(File file, Class<T> type) throws JAXBException {
        // A new context is made on each call. The cast throws ClassCastException when the root
        // element maps to another class.
        return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(file));
    }
}
