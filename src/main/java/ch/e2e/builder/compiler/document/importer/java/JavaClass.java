package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.base.error.XSLTErrorHandler;
import ch.e2e.builder.compiler.error.JavaOperationImportWarning;
import ch.e2e.builder.compiler.uml.BridgeClass;
import ch.e2e.builder.compiler.uml.BridgePackage;
import ch.e2e.builder.compiler.uml.BridgeStereotype;
import ch.e2e.builder.compiler.uml.Helpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Imports a Java class through reflection. Attributes and non-static operations are imported only
 * when the class has a public constructor; otherwise only public static methods are taken.
 */
public class JavaClass extends BridgeClass implements ElementParent {

	public static final String PROPERTY_PACKAGE = "package";

	/**
	 * Java reflection class type.
	 */
	private Class<?> type;

	/**
	 * Fully qualified classname.
	 */
	private String fullName;

	/**
	 * Getter methods
	 */
	private ArrayList<Method> getter = new ArrayList<Method>();

	/**
	 * Setter methods
	 */
	private ArrayList<Method> setter = new ArrayList<Method>();

	/**
	 * Type is importable; it has a public default constructor or a public
	 * static method.
	 */
	private boolean importable = false;

	/**
	 * Identify a class as containing a default constructor.
	 */
	private boolean publicDefaultConstructor = false;

	/**
	 * Indicates that the java class has already been initialized, so that it
	 * is not introspected twice.
	 */
	private boolean initialized = false;

	public JavaClass(Class<?> clazz, Helpers helpers) {
		this(clazz, helpers.getStereotypeFactory().getStereotype("JavaClass"), helpers);
	}

	protected JavaClass(Class<?> clazz, BridgeStereotype stereotype, Helpers helpers) {
		super(stereotype, helpers);
		setAbstract(Modifier.isAbstract(clazz.getModifiers()));
		this.type = clazz;
		this.fullName = clazz.getName();
	}

	/**
	 * Create a map entry class.
	 * 
	 * @param name The name of the map entry class.
	 * @param mapEntry The java map class.
	 * @param classloader The Java class loader.
	 * @param helpers The helpers class.
	 * @throws ClassNotFoundException if a class cannot be found for either the
	 *             key or value types.
	 */
	public JavaClass(String name, MapEntry mapEntry, ImportClassLoader classloader, Helpers helpers)
			throws ClassNotFoundException {
		super(helpers.getStereotypeFactory().getStereotype("MapEntry"), helpers);
		importable = true;
		fullName = "ch.e2e.bridge.map." + name;

		// Set package info. These classes are always organized to be in this
		// package and directory.
		setPropertyValueQuietly(PROPERTY_PACKAGE, "ch.e2e.bridge.map");
		setOwningPackage(getHelpers().getPackagesFactory().getPackage("ch.e2e.bridge.map".replace('.', '/'),
				getHelpers().getStereotypeFactory().getStereotype("Repository")));
		setName(name);

		// Key and value types are loaded through the import class loader; a missing class throws
		// ClassNotFoundException out of the constructor.
		Class<?> keyClass = classloader.loadClass(mapEntry.getKey().getName());
		Attribute key = new Attribute("key", TypeInfo.getTypeInfo(keyClass, classloader), this, helpers);
		// The accessors of a map entry always use the "get" prefix, including for boolean keys or
		// values.
		key.setGetterPrefix("get");
		addAttribute(key);

		Class<?> valueClass = classloader.loadClass(mapEntry.getValue().getName());
		Attribute value = new Attribute("value", TypeInfo.getTypeInfo(valueClass, classloader), this, helpers);
		value.setGetterPrefix("get");
		addAttribute(value);
	}

	/**
	 * Runs only once per instance. The flag is set before any introspection, so a call that throws
	 * part way through is not repeated.
	 */
	public void initialize(ImportClassLoader classLoader) throws UserAbortedClassSearchException {
		if (!initialized) {

			// Prevent the class from being initialized more than once.
			initialized = true;

			// Check if this type can be imported. Search for default
			// constructor and static methods.
			importable = checkImportable(type, classLoader);

			// Set package info
			String[] names = split(fullName);
			// A class in the default package has no package part, so no package property or owning
			// package is set for it.
			if (names[0] != null) {
				setPropertyValueQuietly(PROPERTY_PACKAGE, names[0]);
				BridgePackage owningPackage = getHelpers().getPackagesFactory().getPackage(names[0].replace('.', '/'),
						getHelpers().getStereotypeFactory().getStereotype("Repository"));
				// Walks from the owning package up to the root and clears the module on each
				// ancestor, so the whole package chain is left without a module.
				BridgePackage parent = owningPackage;
				while (parent != null) {
					parent.setModule(null);
					parent = parent.getOwningPackage();
				}

				setOwningPackage(owningPackage);
			}

			setName(names[1]);

			// Import features, operations and constants.
			findAttributes(type, classLoader);
			findOperations(type, classLoader);
			findConstants(type, classLoader);

		}
	}

	/**
	 * Get the type of this java class.
	 * 
	 * @return
	 */
	public Class<?> getJavaType() {
		return type;
	}

	/**
	 * Get the fully qualified java type name.
	 * 
	 * @return
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Return true if the type can be imported.
	 * 
	 * @return
	 */
	public boolean isImportable() {
		return importable;
	}

	/**
	 * Return true if the java class has a public default constructor.
	 * 
	 * @return
	 */
	public boolean hasPublicDefaultConstructor() {
		return publicDefaultConstructor;
	}
	
	@Override
	public String toString() {
		return getFullName();
	}

	@Override
	protected boolean containsOperationDefinition(String name) {
		// Always true, so every operation name is treated as defined by this class.
		return true;
	}

	private boolean checkImportable(Class<?> clazz, ImportClassLoader classLoader)
			throws UserAbortedClassSearchException {
		publicDefaultConstructor = hasPublicDefaultConstructor(clazz, classLoader);
		// Enums are never importable, even when they declare public static methods.
		return (publicDefaultConstructor || hasPublicStaticOperation(clazz, classLoader)) && !clazz.isEnum();
	}

	/**
	 * Check if this class has a public default constructor.
	 * 
	 * @return
	 */
	private boolean hasPublicDefaultConstructor(Class<?> clazz, ImportClassLoader classLoader)
			throws UserAbortedClassSearchException {
		boolean result = false;
		try {
			Constructor[] constructors = clazz.getDeclaredConstructors();
			// Any public non-abstract constructor sets the flag, whatever its parameters are, so
			// the field name overstates the check.
			for (int i = 0; i < constructors.length && !result; i++) {
				result = (Modifier.isPublic(constructors[i].getModifiers()))
						&& (!Modifier.isAbstract(constructors[i].getModifiers()));
			}
		} catch (Throwable e) {
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more depending class of '" + getFullName() + "'.");
		}
		return result;
	}

	/**
	 * Check if this class has a public static operation.
	 * 
	 * @return
	 */
	private boolean hasPublicStaticOperation(Class<?> clazz, ImportClassLoader classLoader)
			throws UserAbortedClassSearchException {
		boolean result = false;
		try {
			Method[] methods = clazz.getDeclaredMethods();
			for (int i = 0; i < methods.length && !result; i++) {
				result = (Modifier.isPublic(methods[i].getModifiers()))
						&& (Modifier.isStatic(methods[i].getModifiers()));
			}
		} catch (Throwable e) {
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more depending class of '" + getFullName() + "'.");
		}
		return result;
	}

	/**
	 * For every get and set method pair, search for the existence of features
	 * within the java class. For each property found, create a matching
	 * property.
	 * 
	 * @param clazz Class to import features from.
	 * @param classLoader
	 * @throws UserAbortedClassSearchException
	 */
	protected void findAttributes(Class<?> clazz, ImportClassLoader classLoader)
			throws UserAbortedClassSearchException {
		if (publicDefaultConstructor) {
			// Class to be imported must have a public default constructor.
			try {
				Field[] fields = clazz.getDeclaredFields();
				for (Field field : fields) {
					Class<?> type = field.getType();
					String attribute = field.getName();
					// Capitalises the field name to build the accessor suffix, e.g. field "count"
					// gives "getCount" and "setCount". An empty name would throw here, but field
					// names are never empty.
					attribute = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);

					try {
						Method getter = findGetter(attribute, type, clazz);

						try {
							// A property is created only when both a getter and a public setter
							// exist that take exactly the field's type.
							if (getter != null && findSetter(attribute, field, clazz)) {
								String name = getter.getName();
								// Recovers the prefix from the getter name, e.g. "isActive" with
								// suffix "Active" gives "is".
								String getterPrefix = name.substring(0, name.length() - attribute.length());

								TypeInfo typeInfo = TypeInfo.getTypeInfo(type, classLoader);
								if (typeInfo == null) {
									// The field type is not supported, so the getter is dropped
									// and findOperations may import it as a plain operation. The
									// setter stays recorded.
									this.getter.remove(getter);
								} else {
									addAttribute(
											new Attribute(field.getName(), typeInfo, getterPrefix, this, getHelpers()));
								}
							}
						} catch (NoSuchMethodException e) {
							// class does not have this setter so remove the
							// getter
							this.getter.remove(getter);
						}
					} catch (NoSuchMethodException e) {
						// class does not have this getter
					}
				}
			} catch (Throwable e) {
				if (classLoader.getAbortException() != null) {
					throw classLoader.getAbortException();
				}

				Logging.logger.warning("Could not load one or more field class of '" + getFullName() + "'.");
			}
		}
	}

	/**
	 * Search for constant fields.
	 * 
	 * @param clazz
	 * @param classLoader
	 * @throws UserAbortedClassSearchException
	 */
	protected void findConstants(Class<?> clazz, ImportClassLoader classLoader)
			throws UserAbortedClassSearchException {
		try {
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				int modifiers = field.getModifiers();

				// If the field is public, static and final, then it's a
				// constant.
				if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
					Class<?> type = field.getType();
					String name = field.getName();

					addAttribute(new Attribute(name, TypeInfo.getTypeInfo(type, classLoader), this, getHelpers()));
				}
			}
		} catch (Throwable e) {
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more field class of '" + getFullName() + "'.");
		}
	}

	/**
	 * Search for a setter on the give field.
	 */
	private boolean findSetter(String methodPostfix, Field field, Class<?> clazz) throws NoSuchMethodException {
		Method setter = clazz.getMethod("set" + methodPostfix, field.getType());
		boolean isPublic = Modifier.isPublic(setter.getModifiers());
		if (isPublic) {
			this.setter.add(setter);
		}
		return isPublic;
	}

	/**
	 * Search for a getter on the give field.
	 */
	private Method findGetter(String methodPostfix, Class<?> type, Class<?> clazz) throws NoSuchMethodException {
		NoSuchMethodException ex;
		try {
			Method getter = clazz.getMethod("get" + methodPostfix);
			boolean isPublic = Modifier.isPublic(getter.getModifiers());
			if (isPublic) {
				// A non-public getter is still returned, but it is not recorded, so findOperations
				// does not exclude it.
				this.getter.add(getter);
			}
			return getter;
		} catch (NoSuchMethodException e) {
			ex = e;
		}

		// The "is" prefix is tried only for boolean and Boolean fields. If that lookup also fails,
		// its own NoSuchMethodException is thrown rather than the one from "get".
		if ((Boolean.class.isAssignableFrom(type) || type.isPrimitive() && type.getName().equals("boolean"))) {
			Method getter = clazz.getMethod("is" + methodPostfix);
			boolean isPublic = Modifier.isPublic(getter.getModifiers());
			if (isPublic) {
				this.getter.add(getter);
			}
			return getter;
		} else {
			throw ex;
		}
	}

	/**
	 * Find all other methods that are not setters or getter.
	 */
	protected void findOperations(Class<?> clazz, ImportClassLoader classLoader) throws UserAbortedClassSearchException {
		try {
			Method[] methods = clazz.getDeclaredMethods();

			if (publicDefaultConstructor) {
				for (Method method : methods) {

					// Skips bridge methods, which share the VOLATILE modifier bit, and skips
					// accessors already imported as attributes.
					if (Modifier.isPublic(method.getModifiers()) && !Modifier.isVolatile(method.getModifiers())
							&& !setter.contains(method) && !getter.contains(method)) {

						// add a regular operation
						try {
							Operation op = new Operation(method, getName(), classLoader, getHelpers());
							addOperation(op);
						} catch (JavaTypeNotSupportedException e) {
							JavaOperationImportWarning warning = new JavaOperationImportWarning(method.toString());
							XSLTErrorHandler.getInstance().warning(warning);

							Logging.logger
									.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
						}
					}
				}
			} else {
				for (Method method : methods) {
					if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
						try {
							Operation op = new Operation(method, getName(), classLoader, getHelpers());
							addOperation(op);
						} catch (JavaTypeNotSupportedException e) {
							JavaOperationImportWarning warning = new JavaOperationImportWarning(method.toString());
							XSLTErrorHandler.getInstance().warning(warning);

							Logging.logger
									.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
						}
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more parameter class of a operation in class '"
					+ getFullName() + "'.");
		}
		catch (Throwable e) {
			Logging.logger.severe("Caught a " + e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void findConstructors(Class<?> clazz, ImportClassLoader classLoader)
			throws UserAbortedClassSearchException {
		try {
			Constructor[] constructors = clazz.getDeclaredConstructors();

			if (publicDefaultConstructor) {
				for (Constructor constructor : constructors) {

					// Add constructor
					if (Modifier.isPublic(constructor.getModifiers()) && !Modifier.isAbstract(constructor.getModifiers())) {
						Operation op = new Operation(constructor, getName(), this, classLoader, getHelpers());
						addOperation(op);
					}
				}
			}
		} catch (NoClassDefFoundError e) {
			if (classLoader.getAbortException() != null) {
				throw classLoader.getAbortException();
			}

			Logging.logger.warning("Could not load one or more parameter class of a operation in class '"
					+ getFullName() + "'.");
		}
		catch (Throwable e) {

		}
	}

	@Override
	public String getKey(Completable child) {
		return "class";
	}

	private String[] split(String className) {
		// Index 0 is the package and index 1 the simple name, e.g. "a.b.C" gives {"a.b", "C"}.
		// Without a dot, index 0 stays null.
		String[] names = { null, null };
		int idx = className.lastIndexOf('.');
		if (idx > 0) {
			names[0] = className.substring(0, idx);
			names[1] = className.substring(idx + 1);
		} else {
			names[1] = className;
		}
		return names;
	}
}
