/*
 * Loads each named class from one jar through the import class loader and prints its UML view: its
 * name, package, stereotype, flags, superclasses, attributes and operations. The two system
 * properties are set first, before the loader exists. After the last class it prints the classes
 * the loader ignored and the jars it used, then closes the loader's files.
 */
import ch.e2e.builder.compiler.document.importer.java.Attribute;
import ch.e2e.builder.compiler.document.importer.java.ClassLoaderJarfile;
import ch.e2e.builder.compiler.document.importer.java.ImportClassLoader;
import ch.e2e.builder.compiler.document.importer.java.JavaClass;
import ch.e2e.builder.compiler.document.importer.java.Parameter;
import ch.e2e.builder.compiler.uml.BridgeClass;
import ch.e2e.builder.compiler.uml.BridgeOperation;
import ch.e2e.builder.compiler.uml.BridgeParameter;
import ch.e2e.builder.compiler.uml.Direction;
import ch.e2e.builder.compiler.uml.Generalization;
import ch.e2e.builder.compiler.uml.Helpers;
import ch.e2e.builder.compiler.uml.UmlElement;

import java.io.File;

/**
 * Imports classes from a jar and prints the UML classes made of them.
 * Usage: java -cp "target/classes:target/dependency/*" examples/ImportJavaClass.java JAR CLASS...
 * Run from the project's root after the build, which makes target/rt.jar and target/lib.
 */
public class ImportJavaClass {

	public static void main(String[] args) throws Exception {
		// The host's part: where the boot class path and the installation's library folder are.
		if (System.getProperty("sun.boot.class.path") == null) {
			// This is set only when absent, so a value given with -D wins. The chain of '..' steps
			// climbs from java.home to the root, so the joined path resolves to the absolute path
			// of target/rt.jar as long as java.home is at most eight folders deep.
			System.setProperty("sun.boot.class.path",
					System.getProperty("java.home") + "/../../../../../../../.." + new File("target/rt.jar").getAbsolutePath());
		}
		if (System.getProperty("ch.e2e.builder.system.library.path") == null) {
			System.setProperty("ch.e2e.builder.system.library.path", new File("target/lib").getAbsolutePath());
		}

		ImportClassLoader loader = new ImportClassLoader(new Helpers());
		// args[0] is the jar and the remaining arguments are class names. With no argument at all,
		// args[0] throws ArrayIndexOutOfBoundsException.
		loader.addJarfile(ClassLoaderJarfile.getJarfile(new File(args[0])));
		for (int i = 1; i < args.length; i++) {
			JavaClass javaClass = loader.loadJavaClass(args[i]);
			// A class the loader can't find prints one line and does not stop the run.
			if (javaClass == null) {
				System.out.println(args[i] + ": not found");
				continue;
			}
			System.out.printf("%s (package %s, stereotype %s%s%s)%n", javaClass.getName(),
					javaClass.getPropertyValue(JavaClass.PROPERTY_PACKAGE), javaClass.getStereotype().getName(),
					javaClass.isAbstract() ? ", abstract" : "", javaClass.isImportable() ? "" : ", not importable");
			for (Generalization generalization : javaClass.getGenerals()) {
				System.out.println("  superclass " + generalization.getGeneral().getName());
			}
			for (UmlElement element : javaClass.getAttributes()) {
				Attribute attribute = (Attribute) element;
				System.out.printf("  attribute %s: %s%n", attribute.getName(), typeName(attribute.getType()));
			}
			for (BridgeOperation operation : javaClass.getOperations()) {
				StringBuilder parameters = new StringBuilder();
				for (UmlElement element : operation.getParameters()) {
					Parameter parameter = (Parameter) element;
					// Only IN parameters go in the list; the result is read from getReturnType
					// below.
					if (parameter.getDirection() == Direction.IN) {
						// An array's bridge type is its element's bridge type, so a String[]
						// parameter prints the element type's name followed by [].
						parameters.append(parameters.length() > 0 ? ", " : "").append(parameter.getName()).append(": ")
								.append(typeName(parameter.getType())).append(parameter.getTypeInfo().isArray() ? "[]" : "");
					}
				}
				BridgeParameter result = operation.getReturnType();
				System.out.printf("  operation %s%s %s(%s): %s%n", operation.getVisibility(),
						operation.isStatic() ? " static" : "", operation.getName(), parameters,
						result == null ? "void" : typeName(result.getType()) + (((Parameter) result).getTypeInfo().isArray() ? "[]" : ""));
				if (!operation.getDescription().getText().isEmpty()) {
					System.out.println("    " + operation.getDescription().getText());
				}
			}
		}
		// This is printed after all classes, so it covers every load of the run.
		System.out.println("ignored classes: " + loader.getIgnoredClasses());
		System.out.println("jars used: " + loader.getJarfiles());
		loader.closeFiles();
	}

	private static String typeName(BridgeClass type) {
		// A null type stands for a Java type the model does not support, as Attribute.getType
		// returns it.
		return type == null ? "(not supported)" : type.getName();
	}
}
