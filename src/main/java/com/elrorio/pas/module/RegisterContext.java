package com.elrorio.pas.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the instances that the program exports to its modules, by type, and sets the modules'
 * {@link Import} fields from them.
 */
public class RegisterContext {

    private final Map<Class<?>, Object> exports = new HashMap<>();

    /**
     * Holds one instance per type. Exporting the same type again replaces the earlier instance.
     */
    public <T> RegisterContext export(Class<T> type, T instance) {
        exports.put(type, instance);
        return this;
    }

    /**
     * Sets every {@link Import} field of the module, inherited fields too.
     */
    public void inject(Object module) throws IllegalAccessException {
        for (var type = module.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (var field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Import.class)) {
                    field.setAccessible(true);
                    // Lookup uses the field's exact declared type, not a supertype or subtype. A
                    // field with no matching export is set to null.
                    field.set(module, exports.get(field.getType()));
                }
            }
        }
    }
}
