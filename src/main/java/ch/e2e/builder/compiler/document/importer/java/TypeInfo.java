package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.compiler.uml.BridgeClass;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a Java type to the model: a base type, an array of a supported type or an imported class.
 */
public class TypeInfo {

	private static final Map<Class<?>, String> BASE_TYPES = new HashMap<Class<?>, String>();

	static {
		for (Class<?> type : new Class<?>[] { String.class, char.class, Character.class }) {
			// char and Character map to String as well.
			BASE_TYPES.put(type, "String");
		}
		BASE_TYPES.put(boolean.class, "Boolean");
		BASE_TYPES.put(Boolean.class, "Boolean");
		for (Class<?> type : new Class<?>[] { byte.class, Byte.class, short.class, Short.class, int.class,
				Integer.class, long.class, Long.class, BigInteger.class }) {
			BASE_TYPES.put(type, "Integer");
		}
		for (Class<?> type : new Class<?>[] { float.class, Float.class, double.class, Double.class,
				BigDecimal.class }) {
			BASE_TYPES.put(type, "Float");
		}
		// byte[] is Blob, found here before the array branch; Byte[] is an array of Integer.
		BASE_TYPES.put(byte[].class, "Blob");
	}

	private final Class<?> javaType;

	private final BridgeClass bridgeType;

	private final boolean array;

	private final BridgeClass arrayElement;

	private final String nativeArrayElement;

	private TypeInfo(Class<?> javaType, BridgeClass bridgeType, boolean array, BridgeClass arrayElement) {
		this.javaType = javaType;
		this.bridgeType = bridgeType;
		this.array = array;
		this.arrayElement = arrayElement;
		Class<?> element = javaType == null ? null : javaType.getComponentType();
		// Set only for an array of a base type: int[] gives "int", and byte[] gives "byte" though
		// it is no array here; int[][] gives null, as int[] is no base type.
		this.nativeArrayElement = element != null && getBaseType(element) != null ? element.getName() : null;
	}

	/**
	 * Returns the type info of a Java type, <code>null</code> if the type is not supported.
	 */
	public static TypeInfo getTypeInfo(Class<?> type, ImportClassLoader classLoader) {
		String baseType = getBaseType(type);
		if (baseType != null) {
			return new TypeInfo(type,
					classLoader.getHelpers().getElementHelper().findBaseType("Base Types/" + baseType, null), false, null);
		}
		if (type.isArray()) {
			TypeInfo element = getTypeInfo(type.getComponentType(), classLoader);
			// Nesting is not kept: int[][] is an array of Integer, like int[]. An unsupported
			// element makes the whole array unsupported.
			return element == null ? null : new TypeInfo(type, element.bridgeType, true, element.bridgeType);
		}
		try {
			JavaClass javaClass = classLoader.loadAndInitializeJavaClass(type.getName(), false, false);
			// A class that can't be found or imported counts as unsupported.
			return javaClass == null ? null : new TypeInfo(type, javaClass, false, null);
		} catch (ClassNotFoundException e) {
			Logging.logger.fine(e.getMessage());
			return null;
		}
	}

	public static TypeInfo getTypeInfo(JavaClass javaClass, ImportClassLoader classLoader) {
		// The loader is not used.
		return new TypeInfo(javaClass.getJavaType(), javaClass, false, null);
	}

	private static String getBaseType(Class<?> type) {
		// Subclasses count too, so java.sql.Timestamp is DateTime.
		if (Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)) {
			return "DateTime";
		}
		return BASE_TYPES.get(type);
	}

	/**
	 * A Java callback is an interface, which the model implements.
	 */
	public static boolean isJavaCallback(Class<?> clazz) {
		// Every interface qualifies, annotation types included.
		return clazz.isInterface();
	}

	/**
	 * A Java service is a class with a public initialize method taking one Java callback; a class
	 * whose methods can't be listed, since a class they name can't be loaded, is none.
	 */
	public static boolean isJavaService(Class<?> clazz) {
		try {
			if (!clazz.isInterface()) {
				// Declared methods only: an inherited initialize does not make a service.
				for (Method method : clazz.getDeclaredMethods()) {
					if (Modifier.isPublic(method.getModifiers()) && method.getName().equals("initialize")
							&& method.getParameterTypes().length == 1 && isJavaCallback(method.getParameterTypes()[0])) {
						return true;
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			return false;
		}
		return false;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	public BridgeClass getBridgeType() {
		return bridgeType;
	}

	public boolean isArray() {
		return array;
	}

	public BridgeClass getArrayElement() {
		return arrayElement;
	}

	public String getNativeArrayElement() {
		return nativeArrayElement;
	}
}
