package ch.e2e.builder.compiler.build.tasks.constants;

/**
 * The project's files, relative to the project folder.
 */
public class Files {

    /**
     * For api "shop": "api/shop/shop.components.xml"; the name is used twice.
     */
    public static String api__APINAME__APINAME_components_xml(String api) {
        return "api/%s/%s.components.xml".formatted(api, api);
    }
}
