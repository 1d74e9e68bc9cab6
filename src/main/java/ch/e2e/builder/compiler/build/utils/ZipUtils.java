package ch.e2e.builder.compiler.build.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes a zip of the project files, each entry named by its path in the project.
     */
    public static void zip(File projectFolder, Collection<String> paths, OutputStream out) throws IOException {
        // Closing the zip also closes out.
        try (var zip = new ZipOutputStream(out)) {
            for (var path : paths) {
                // Entries follow the order of paths, named as given, so use '/'; a repeated path
                // throws ZipException.
                zip.putNextEntry(new ZipEntry(path));
                Files.copy(new File(projectFolder, path).toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
