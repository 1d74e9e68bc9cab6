/*
 * Checks how ImportClassLoader turns compiled classes into UML model elements. Each test writes
 * small Java sources, compiles them with the system compiler and packs the output into a jar in a
 * temporary folder. A fresh loader then loads classes by full name, and the tests assert on the
 * resulting JavaClass, Attribute and BridgeOperation objects. The helper methods reduce those
 * elements to name lists so the assertions compare plain strings.
 */
package ch.e2e.builder.compiler.document.importer.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.e2e.builder.base.error.XSLTErrorHandler;
import ch.e2e.builder.compiler.uml.BridgeOperation;
import ch.e2e.builder.compiler.uml.BridgeParameter;
import ch.e2e.builder.compiler.uml.Helpers;
import ch.e2e.builder.compiler.uml.UmlElement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportClassLoaderTest {

	/**
	 * Captures the package name and the first class, interface or enum name. DOTALL lets the lazy
	 * gap span lines, so for "package a.b; public abstract class Item extends Base" group 1 is a.b
	 * and group 2 is Item.
	 */
	private static final Pattern TYPE = Pattern.compile("package ([\\w.]+);.*?(?:class|interface|enum) (\\w+)", Pattern.DOTALL);

	/**
	 * JUnit supplies a new empty folder for each test, so jars from different tests never mix.
	 */
	@TempDir
	Path dir;

	/**
	 * One Helpers instance is shared by every loader in a test and by the MapEntry class built
	 * directly in createsMapEntryClasses.
	 */
	private final Helpers helpers = new Helpers();

	/**
	 * Compiles the sources into a jar, leaving out the classes named Missing*; with withSources the
	 * jar holds each class's source beside it.
	 */
	private ClassLoaderJarfile jar(String name, boolean withSources, String... sources) throws IOException {
		// Source and class folders are keyed by the jar name, so a test that builds two jars keeps
		// their files apart.
		Path src = dir.resolve(name + "-src");
		Path classes = dir.resolve(name + "-classes");
		List<String> arguments = new ArrayList<String>(List.of("-d", classes.toString()));
		for (String source : sources) {
			Matcher matcher = TYPE.matcher(source);
			// Fails the test at this point when a source has no package or type declaration,
			// rather than letting group() throw later.
			assertTrue(matcher.find());
			// javac needs a public type in a file of the same name, so a.b and Item give
			// a/b/Item.java.
			Path file = src.resolve(matcher.group(1).replace('.', '/')).resolve(matcher.group(2) + ".java");
			Files.createDirectories(file.getParent());
			Files.writeString(file, source);
			arguments.add(file.toString());
		}
		// All sources are compiled in one run so they can refer to each other, such as Item
		// extending Base. The null streams fall back to the standard ones, and the result 0 means
		// success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));

		Path jar = dir.resolve(name + ".jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			// With withSources set, the .java files are packed too, which lets the loader read
			// parameter names and Javadoc from the source.
			for (Path root : withSources ? List.of(classes, src) : List.of(classes)) {
				for (Path file : Files.walk(root).filter(Files::isRegularFile).collect(Collectors.toList())) {
					// Missing* classes compile normally but are kept out of the jar, so the loader
					// meets references it cannot resolve; this is how ignored classes arise.
					if (!file.getFileName().toString().startsWith("Missing")) {
						// Relativizing gives entry names such as a/b/Item.class. Backslashes are
						// replaced because jar entries always use '/'.
						out.putNextEntry(new JarEntry(root.relativize(file).toString().replace('\\', '/')));
						out.write(Files.readAllBytes(file));
					}
				}
			}
		}
		// The try block has already closed the jar stream, so the file is complete before it is
		// opened here.
		return ClassLoaderJarfile.getJarfile(jar.toFile());
	}

	/**
	 * With no arguments, this gives a loader without jars, which listsTheStandardJavaClasses
	 * relies on.
	 */
	private ImportClassLoader loader(ClassLoaderJarfile... jarfiles) {
		ImportClassLoader loader = new ImportClassLoader(helpers);
		for (ClassLoaderJarfile jarfile : jarfiles) {
			loader.addJarfile(jarfile);
		}
		return loader;
	}

	private static List<String> names(List<? extends UmlElement> elements) {
		return elements.stream().map(UmlElement::getName).collect(Collectors.toList());
	}

	private static List<String> sortedNames(List<? extends UmlElement> elements) {
		return names(elements).stream().sorted().collect(Collectors.toList());
	}

	private static BridgeOperation operation(JavaClass javaClass, String name) {
		// Throws NoSuchElementException when no operation has that name, which fails the test.
		return javaClass.getOperations().stream().filter(op -> op.getName().equals(name)).findFirst().orElseThrow();
	}

	private static List<String> parameterTypes(BridgeOperation operation) {
		return operation.getParameters().stream().map(p -> ((BridgeParameter) p).getType().getName())
				.collect(Collectors.toList());
	}

	@Test
	void importsABeanClass() throws Exception {
		ImportClassLoader loader = loader(jar("bean", false, """
				package a.b;
				public abstract class Item extends Base {
					public static final int MAX = 10;
					private String name;
					private String label;
					private boolean active;
					private int count;
					public Item() {}
					public String getName() { return name; }
					public void setName(String name) { this.name = name; }
					public String getLabel() { return label; }
					public void setLabel(String label) { this.label = label; }
					public boolean isActive() { return active; }
					public void setActive(boolean active) { this.active = active; }
					public int getCount() { return count; }
					public static Item create(String name) { return null; }
					public int add(int amount) { return count += amount; }
				}""", """
				package a.b;
				public class Base { public Base() {} }"""));

		// The jar holds no sources, so parameter names below come from types alone.
		JavaClass item = loader.loadJavaClass("a.b.Item");

		assertEquals("Item", item.getName());
		assertEquals("JavaClass", item.getStereotype().getName());
		// The Java package a.b becomes a model package b nested in a.
		assertEquals("a.b", item.getPropertyValue(JavaClass.PROPERTY_PACKAGE));
		assertEquals("b", item.getOwningPackage().getName());
		assertEquals("a", item.getOwningPackage().getOwningPackage().getName());
		assertTrue(item.isAbstract());
		// name, label and active each have a getter and a setter and keep declaration order, with
		// the constant MAX after them. count has only a getter, so it is not an attribute.
		assertEquals(List.of("name", "label", "active", "MAX"), names(item.getAttributes()));
		Attribute name = (Attribute) item.getAttributes().get(0);
		Attribute active = (Attribute) item.getAttributes().get(2);
		assertEquals("String", name.getType().getName());
		// Both String attributes share a single type object instead of each getting its own.
		assertSame(name.getType(), ((Attribute) item.getAttributes().get(1)).getType());
		// The boolean getter isActive gives the prefix "is", while other getters use "get".
		assertEquals("is", active.getGetterPrefix());
		// The primitives boolean and int map to the base types Boolean and Integer.
		assertEquals("Boolean", active.getType().getName());
		assertEquals("Integer", ((Attribute) item.getAttributes().get(3)).getType().getName());

		// getCount has no setter, so it is an operation
		assertEquals(List.of("add", "create", "getCount"), sortedNames(item.getOperations()));
		BridgeOperation create = operation(item, "create");
		assertTrue(create.isStatic());
		assertEquals("public", create.getVisibility());
		// Without source, the String parameter is named after its type as "string". The return
		// value is modelled as a trailing parameter named "return", of type Item.
		assertEquals(List.of("string", "return"), names(create.getParameters()));
		assertEquals(List.of("String", "Item"), parameterTypes(create));
		BridgeOperation add = operation(item, "add");
		assertFalse(add.isStatic());
		assertEquals("Integer", add.getReturnType().getType().getName());
		// add has one parameter, amount, so its return type is the child at index 1.
		assertEquals(1, add.getIndexOfChild(add.getReturnType()));

		// Base is loaded as a JavaClass through the generalization. Anything else leaves null, and
		// the next line then fails.
		JavaClass base = item.getGenerals().get(0).getGeneral() instanceof JavaClass b ? b : null;
		assertEquals("a.b.Base", base.getFullName());
		// Base only extends Object, and Object is not modelled as a general.
		assertTrue(base.getGenerals().isEmpty());
	}

	@Test
	void mapsJavaTypesToBaseTypes() throws Exception {
		// Pairs of Java type and field name. Every field gets a getter and setter, so each one is
		// a candidate attribute.
		String[][] fields = { { "char", "c" }, { "Long", "l" }, { "java.math.BigInteger", "bi" }, { "double", "d" },
				{ "java.math.BigDecimal", "bd" }, { "java.util.Date", "date" }, { "java.util.Calendar", "cal" },
				{ "byte[]", "blob" }, { "String[]", "texts" }, { "java.util.List", "list" } };
		StringBuilder source = new StringBuilder("package t;\npublic class Types {\npublic Types() {}\n");
		for (String[] field : fields) {
			// Capitalizes the first letter, so bi becomes Bi and the accessors become getBi and
			// setBi.
			String property = Character.toUpperCase(field[1].charAt(0)) + field[1].substring(1);
			// %1$s is the type, %2$s the field and %3$s the property. For {"char", "c"} this gives
			// "private char c; public char getC() { return c; } public void setC(char v) {}".
			source.append("private %1$s %2$s; public %1$s get%3$s() { return %2$s; } public void set%3$s(%1$s v) {}\n"
					.formatted(field[0], field[1], property));
		}
		JavaClass types = loader(jar("types", false, source.append("}").toString())).loadJavaClass("t.Types");

		List<String> attributeTypes = types.getAttributes().stream().map(a -> ((Attribute) a).getType().getName())
				.collect(Collectors.toList());
		// list has no matching base type, so it is left out and nine attributes remain.
		assertEquals(List.of("c", "l", "bi", "d", "bd", "date", "cal", "blob", "texts"), names(types.getAttributes()));
		// char maps to String, Long and BigInteger to Integer, double and BigDecimal to Float,
		// Date and Calendar to DateTime, byte[] to Blob, and String[] to String.
		assertEquals(List.of("String", "Integer", "Integer", "Float", "Float", "DateTime", "DateTime", "Blob", "String"),
				attributeTypes);
		// Index 8 is texts, so String[] stays an array of String. Index 7 is blob, where byte[]
		// maps to Blob as a whole and is not an array.
		assertTrue(((Attribute) types.getAttributes().get(8)).getTypeInfo().isArray());
		assertFalse(((Attribute) types.getAttributes().get(7)).getTypeInfo().isArray());
	}

	@Test
	void importsOnlyStaticMethodsWithoutPublicConstructorAndNoEnum() throws Exception {
		ImportClassLoader loader = loader(jar("util", false, """
				package c;
				public class Util {
					private String value;
					private Util() {}
					public static int twice(int x) { return 2 * x; }
					public int own() { return 0; }
					public String getValue() { return value; }
					public void setValue(String value) { this.value = value; }
				}""", """
				package c;
				public enum Color { RED; public static Color parse(String s) { return RED; } }"""));

		JavaClass util = loader.loadJavaClass("c.Util");

		// Util stays importable even though its only constructor is private.
		assertTrue(util.isImportable());
		// Without a public constructor, the getter and setter pair for value yields no attribute,
		// and only static methods are kept.
		assertTrue(util.getAttributes().isEmpty());
		assertEquals(List.of("twice"), names(util.getOperations()));
		// An enum is not importable, even with a public static method.
		assertFalse(loader.loadJavaClass("c.Color").isImportable());
	}

	@Test
	void importsCallbacksAndServices() throws Exception {
		ImportClassLoader loader = loader(jar("service", false, """
				package d;
				public interface Listener { int LIMIT = 3; void changed(String what); int count(); }""", """
				package d;
				public class Service {
					private String name;
					public Service() {}
					public void initialize(Listener listener) {}
					public static String version() { return "1"; }
					public void run() {}
					public String getName() { return name; }
					public void setName(String name) { this.name = name; }
				}"""));

		JavaClass listener = loader.loadJavaClass("d.Listener");
		JavaClass service = loader.loadJavaClass("d.Service");

		// The interface is modelled as a JavaCallback, and its abstract methods become operations.
		assertInstanceOf(JavaCallback.class, listener);
		assertEquals("JavaCallback", listener.getStereotype().getName());
		assertEquals(List.of("changed", "count"), sortedNames(listener.getOperations()));
		// The interface constant LIMIT does not become an attribute.
		assertTrue(listener.getAttributes().isEmpty());
		// A class with a method that takes a callback becomes a JavaService. Only initialize and
		// the static version are kept, so run and the name accessors are dropped.
		assertInstanceOf(JavaService.class, service);
		assertEquals("JavaCallbackService", service.getStereotype().getName());
		assertEquals(List.of("initialize", "version"), sortedNames(service.getOperations()));
		// The parameter type is the same object as the loaded Listener, so a second load of a
		// class returns the cached instance.
		assertSame(listener, ((BridgeParameter) operation(service, "initialize").getParameters().get(0)).getType());
		assertTrue(service.getAttributes().isEmpty());
	}

	@Test
	void namesParametersFromJavadocOrFromTheirTypes() throws Exception {
		// withSources is true, so Doc.java travels in the jar beside Doc.class.
		JavaClass doc = loader(jar("doc", true, """
				package e;
				public class Doc {
					public Doc() {}
					/**
					 * Moves the item.
					 * @param distance how far
					 */
					public void move(int distance, String reason) {}
					public void mark(java.lang.String note, int level, String other, int[] values) {}
				}""")).loadJavaClass("e.Doc");

		BridgeOperation move = operation(doc, "move");
		// Both names of move come from the source, because its reflected parameter types match the
		// declared ones.
		assertEquals(List.of("distance", "reason"), names(move.getParameters()));
		// The first sentence of the Javadoc becomes the description, wrapped in html tags.
		assertEquals("<html>Moves the item.</html>", move.getDescription().getText());
		// the qualified type in the source does not match the reflected simple name
		BridgeOperation mark = operation(doc, "mark");
		// Names are built from types: String gives string, int gives pInt, the second String gets
		// the suffix _1, and int[] gives pInts.
		assertEquals(List.of("string", "pInt", "string_1", "pInts"), names(mark.getParameters()));
		// mark has no Javadoc, so its description is empty.
		assertEquals("", mark.getDescription().getText());
	}

	@Test
	void loadsReferencedClassesAndIgnoresMissingOnesOnce() throws Exception {
		ImportClassLoader loader = loader(jar("refs", false, """
				package f;
				public class User {
					public User() {}
					public Object run(Object o) {
						new Made();
						Object cast = (Cast) o;
						boolean checked = o instanceof Checked;
						new MissingOne();
						return Field.value;
					}
					public void take(Param[] params) {}
				}""", """
				package f;
				public class Other { public Other() {} public void use() { new MissingOne(); } public void link(MissingOne one) {} }""",
				"package f; public class Made { public Made() {} }", "package f; public class Cast {}",
				"package f; public class Checked {}", "package f; public class Field { public static Object value; }",
				"package f; public class Param { public Param() {} }", "package f; public class MissingOne {}"));

		loader.loadJavaClass("f.User");
		loader.loadJavaClass("f.Other");

		List<String> loaded = loader.getJavaClasses().stream().map(JavaClass::getFullName).sorted()
				.collect(Collectors.toList());
		// Classes that User's method bodies reach through new, a cast, instanceof, a static field
		// read and an array parameter are all loaded.
		assertEquals(List.of("f.Cast", "f.Checked", "f.Field", "f.Made", "f.Other", "f.Param", "f.User"), loaded);
		// MissingOne is referenced from both User and Other, yet it is recorded only once.
		assertEquals(List.of("f.MissingOne"), loader.getIgnoredClasses());
	}

	@Test
	void listsTheClassesWhoseSearchNeededTheJarfileFinder() throws Exception {
		// An anonymous JarfileFinder that overrides nothing, so it only supplies its default
		// behaviour.
		ImportClassLoader loader = new ImportClassLoader(new JarfileFinder() {
		}, helpers);
		loader.addJarfile(jar("finder", false, "package f; public class Child extends MissingBase {}",
				"package f; public class MissingBase {}"));

		// Child cannot be defined while its superclass is absent from the jar, so loading it
		// returns null.
		assertNull(loader.loadJavaClass("f.Child"));
		// The missing superclass is listed before the class whose load failed because of it.
		assertEquals(List.of("f.MissingBase", "f.Child"), loader.getIgnoredClasses());
	}

	@Test
	void tracksAndRemovesJarfiles() throws Exception {
		ClassLoaderJarfile one = jar("one", false, "package g; public class One { public One() {} }");
		ClassLoaderJarfile two = jar("two", false, "package g; public class Two { public Two() {} }");
		ImportClassLoader loader = loader(one, two);
		loader.loadJavaClass("g.One");
		loader.loadJavaClass("g.Two");

		// Jarfiles are listed in the order they were added.
		assertEquals(List.of(one, two), loader.getJarfiles());
		loader.removeJarfile(two);
		// Removing a jarfile also drops the classes that were loaded from it.
		assertEquals(List.of("g.One"), loader.getJavaClasses().stream().map(JavaClass::getFullName)
				.collect(Collectors.toList()));
		assertEquals(List.of(one), loader.getJarfiles());
		loader.closeFiles();
		// closeFiles closes the remaining jarfile, so reading from it afterwards throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> one.getClassInputStream("g.One"));
	}

	@Test
	void listsTheStandardJavaClasses() throws Exception {
		List<String> classes = Arrays.asList(loader().getStandardJavaClasses());

		assertTrue(classes.containsAll(List.of("java.lang.String", "java.util.List", "javax.xml.parsers.SAXParser")));
		// Every listed standard class lies under java. or javax.
		assertTrue(classes.stream().allMatch(name -> name.startsWith("java.") || name.startsWith("javax.")));
	}

	@Test
	void createsMapEntryClasses() throws Exception {
		ImportClassLoader loader = loader(jar("entry", false, "package h; public class Value { public Value() {} }"));

		// Builds a JavaClass straight from a MapEntry of a Boolean key and the loaded h.Value
		// class, without going through loadJavaClass.
		JavaClass entry = new JavaClass("Entry", new MapEntry(Boolean.class, loader.loadClass("h.Value")), loader, helpers);

		// The map entry class goes into the fixed package ch.e2e.bridge.map, whatever its key and
		// value types are.
		assertEquals("ch.e2e.bridge.map.Entry", entry.getFullName());
		assertEquals("MapEntry", entry.getStereotype().getName());
		assertEquals("map", entry.getOwningPackage().getName());
		assertEquals("bridge", entry.getOwningPackage().getOwningPackage().getName());
		// The entry always has the two attributes key and value, both read with the "get" prefix.
		assertEquals(List.of("key", "value"), names(entry.getAttributes()));
		Attribute key = (Attribute) entry.getAttributes().get(0);
		Attribute value = (Attribute) entry.getAttributes().get(1);
		assertEquals("Boolean", key.getType().getName());
		assertEquals("get", key.getGetterPrefix());
		assertEquals("h.Value", ((JavaClass) value.getType()).getFullName());
		assertEquals("get", value.getGetterPrefix());
	}

	@Test
	void leavesOutOperationsOfUnsupportedTypesWithAWarning() throws Exception {
		List<String> warnings = new ArrayList<String>();
		// Collects warning messages so the test can count them.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The loader reports its warnings through the logger named after XSLTErrorHandler.
		Logger logger = Logger.getLogger(XSLTErrorHandler.class.getName());
		logger.addHandler(handler);
		try {
			JavaClass mixed = loader(jar("mixed", false, """
					package i;
					public class Mixed {
						public Mixed() {}
						public java.util.List<String> names() { return null; }
						public void take(java.util.Map<String, String> map) {}
						public int size() { return 0; }
					}""")).loadJavaClass("i.Mixed");

			// names returns a generic List and take expects a Map, so both operations are dropped
			// and only size remains.
			assertEquals(List.of("size"), names(mixed.getOperations()));
			assertEquals(2, warnings.size());
			assertTrue(warnings.stream().anyMatch(warning -> warning.contains("i.Mixed.names()")));
			// The warning shows the erased signature, so take's Map<String, String> parameter
			// appears as java.util.Map.
			assertTrue(warnings.stream().anyMatch(warning -> warning.contains("i.Mixed.take(java.util.Map)")));
		} finally {
			// Loggers are global, so the handler is removed even when an assertion fails, to keep
			// it out of later tests.
			logger.removeHandler(handler);
		}
	}
}
