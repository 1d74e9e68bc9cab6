package ch.e2e.builder.compiler.utils;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Reads settings from the process environment.
 */
public class EnvUtils {

    public static String get(String name, String defaultValue) {
        var value = System.getenv(name);
        // Only an unset variable falls back to the default.
        return value == null ? defaultValue : value;
    }

    public static int get(String name, int defaultValue) {
        // A value that is not a whole number throws NumberFormatException.
        return Integer.parseInt(get(name, String.valueOf(defaultValue)));
    }

    /**
     * Returns the entries whose name starts with the prefix, the prefix removed from the name.
     */
    public static Map<String, String> selectEnv(String prefix, Map<String, String> env) {
        // With prefix "XUML_", the entry XUML_PORT=8080 becomes PORT=8080. Entries without the
        // prefix are dropped.
        return env.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(prefix))
                .collect(Collectors.toMap(entry -> entry.getKey().substring(prefix.length()), Map.Entry::getValue));
    }
}
