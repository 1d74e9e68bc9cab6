/*
 * Builds a UML operation from a reflected method or constructor. The private constructor resolves
 * each parameter type through TypeInfo and names it from a parsed source declaration when one
 * matches. Otherwise it derives a unique name from the type. The public constructors then add the
 * return parameter, which addParameter renames to "return". Any parameter or return type without
 * TypeInfo throws JavaTypeNotSupportedException, and callers catch it to skip the method.
 */
package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.compiler.uml.BridgeClass;
import ch.e2e.builder.compiler.uml.BridgeOperation;
import ch.e2e.builder.compiler.uml.BridgeParameter;
import ch.e2e.builder.compiler.uml.Comment;
import ch.e2e.builder.compiler.uml.Direction;
import ch.e2e.builder.compiler.uml.Helpers;
import ch.e2e.builder.compiler.uml.UmlElement;
import ch.e2e.builder.jdp.ast.MethodDeclaration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Operation extends BridgeOperation implements ElementParent {
	private ArrayList exceptions = new ArrayList();
	private ArrayList<String> paramNames = new ArrayList<String>();
	private String classname;

	/**
	 * Constructor for constructor.
	 * 
	 * @param constructor
	 * @param classname
	 * @param classLoader
	 * @throws JavaTypeNotSupportedException
	 */
	public Operation(Constructor<?> constructor, String classname, JavaClass declaringClass, ImportClassLoader classLoader, Helpers helpers)
			throws JavaTypeNotSupportedException {
		// A constructor operation is named after the class, so the source lookup searches
		// declarations under the class name.
		this(classname, classname, constructor.getDeclaringClass().getName(), constructor.getParameterTypes(), classLoader, helpers);

		// The return type is the declaring JavaClass itself. The null name is replaced by "return"
		// in addParameter.
		addParameter(new Parameter(null, TypeInfo.getTypeInfo(declaringClass, classLoader), Direction.RETURN, this, helpers));
	}

	/**
	 * Constructor for regular methods.
	 * 
	 * @param method
	 * @param classname
	 * @param classLoader
	 * @throws JavaTypeNotSupportedException
	 */
	public Operation(java.lang.reflect.Method method, String classname, ImportClassLoader classLoader, Helpers helpers)
			throws JavaTypeNotSupportedException {
		this(method.getName(), classname, method.getDeclaringClass().getName(), method.getParameterTypes(), classLoader, helpers);

		setStatic(Modifier.isStatic(method.getModifiers()));

		if (Modifier.isPublic(method.getModifiers())) {
			setVisibility("public");
		} else if (Modifier.isProtected(method.getModifiers())) {
			setVisibility("protected");
		} else if (Modifier.isPrivate(method.getModifiers())) {
			setVisibility("private");
		} else {
			setVisibility("package");
		}

		// Void methods get no return parameter. An unsupported return type aborts construction
		// after the in-parameters were already added.
		if (!method.getReturnType().getName().equals("void")) {
			TypeInfo typeInfo = TypeInfo.getTypeInfo(method.getReturnType(), classLoader);

			if (typeInfo != null) {
				addParameter(new Parameter(null, typeInfo, Direction.RETURN, this, helpers));
			} else {
				throw new JavaTypeNotSupportedException("The return parameter type '" + method.getReturnType().getName()
						+ "' of operation '" + method.getName() + "' is not supported");
			}
		}
	}

	@Override
	public int getIndexOfChild(Object child) {
		return getAllChildren().indexOf(child);
	}
	
	private Operation(String name, String classname, String fullClassname, Class<?>[] parameters, ImportClassLoader classLoader, Helpers helpers)
			throws JavaTypeNotSupportedException {
		// An empty comment is the default description. It is replaced only when a matching source
		// declaration has a non-empty description.
		super(name, new Comment("", helpers), helpers);
		this.classname = classname;

		int length = parameters.length;

		// With no parameters the source lookup is skipped, so a parameterless operation keeps the
		// empty description.
		if (length > 0) {
			List<MethodDeclaration> methodDeclarations = classLoader.getMethodDeclarations(fullClassname);
			MethodDeclaration methodDeclaration = findMethodDeclaration(name, parameters, methodDeclarations);

			List<ch.e2e.builder.jdp.ast.Parameter> formalParameters = null;
			if (methodDeclaration != null) {
				String description = methodDeclaration.getDescription();
				if (description != null && description.length() > 0) {
					setDescription(new Comment("<html>" + description + "</html>", helpers));
				}
				formalParameters = methodDeclaration.getParameters();
			}

			for (int i = 0; i < length; i++) {
				Class<?> parameterType = parameters[i];

				String paramname = parameterType.getName();
				Direction direction = Direction.IN;
				TypeInfo typeinfo = TypeInfo.getTypeInfo(parameterType, classLoader);

				if (typeinfo != null) {
					// Formal names are taken by position. This is valid because
					// findMethodDeclaration only accepts a declaration with the same parameter
					// count.
					paramname = formalParameters == null ? findParameterName(paramname, typeinfo) : formalParameters.get(i).getName();
					Parameter parameter = new Parameter(paramname, typeinfo, direction, this, helpers);
					addParameter(parameter);
				} else {
					throw new JavaTypeNotSupportedException(
							"The parameter type '" + paramname + "' in operation '" + name + "' is not supported");
				}
			}
		}
	}

	/**
	 * Returns the first declaration with the same name and count whose parameter type texts equal
	 * the simple names of the reflected types. Returns null when none matches.
	 */
	private MethodDeclaration findMethodDeclaration(String operationName, Class<?>[] parameters,
			List<? extends MethodDeclaration> methodDeclarations) {
		MethodDeclaration result = null;
		int length = parameters.length;
		for (MethodDeclaration methodDeclaration : methodDeclarations) {
			List<ch.e2e.builder.jdp.ast.Parameter> formalParameters = methodDeclaration.getParameters();
			if (formalParameters.size() == length) {
				if (methodDeclaration.getName().equals(operationName)) {
					boolean matches = true;
					int i = 0;
					while (matches && (i < length)) {
						ch.e2e.builder.jdp.ast.Parameter fp = formalParameters.get(i);
						Class<?> p = parameters[i];
						String formalType = fp.getType();
						// A simple name is "String" for java.lang.String and "int[]" for an int
						// array. A type written fully qualified in the source therefore does not
						// match.
						String type = p.getSimpleName();
						matches = type.equals(formalType);
						i++;
					}
					if (matches) {
						result = methodDeclaration;
						break;
					}
				}
			}
		}
		return result;
	}

	public String getClassname() {
		return classname;
	}

	public ArrayList getExceptions() {
		return exceptions;
	}

	@Override
	public String getKey(Completable child) {
		String key;
		// The return parameter gets its own key so it can be told apart from the in-parameters.
		if (child.equals(getReturnType())) {
			key = "operation.returntype";
		} else {
			key = "operation";
		}
		return key;
	}

	@Override
	public void addParameter(BridgeParameter parameter) {
		super.addParameter(parameter);
		if (parameter.getDirection().equals(Direction.RETURN)) {
			parameter.setName("return");
		}
	}

	@Override
	public void setParameters(ArrayList<UmlElement> parameters) {
		super.setParameters(parameters);
		for (UmlElement p : parameters) {
			BridgeParameter parameter = (BridgeParameter) p;
			if (parameter.getDirection().equals(Direction.RETURN)) {
				parameter.setName("return");
			}
		}
	}

	/**
	 * Names come from the type name. For array class names containing '[', the element type plus
	 * 's' is used when it is known. For example, element "com.x.Foo" gives "com.x.Foos", which
	 * becomes "foos".
	 */
	private String findParameterName(String paramName, TypeInfo typeInfo) {
		BridgeClass bridgeType = typeInfo.getBridgeType();
		BridgeClass blobType = getHelpers().getElementHelper().findBaseType("Base Types/Blob", null);
		if (typeInfo.isArray() || (bridgeType != null && bridgeType.getName().equals(blobType.getName()))) {
			// name array parameters after their element type
			if (paramName.indexOf('[') != -1) {
				if (typeInfo.getNativeArrayElement() == null) {
					if (typeInfo.getArrayElement() instanceof JavaClass) {
						paramName = ((JavaClass) typeInfo.getArrayElement()).getFullName() + 's';
					}
				} else {
					paramName = typeInfo.getNativeArrayElement() + 's';
				}
			}
		}

		// Qualified names are cut to the last segment and lower-cased, so "java.lang.String"
		// becomes "string". A name without a dot gets a "p" prefix, so "int" becomes "pInt".
		int index = paramName.lastIndexOf('.');
		if (index == -1) {
			paramName = findName("p" + Character.toUpperCase(paramName.charAt(0)) + paramName.substring(1));
		} else {
			paramName = paramName.substring(index + 1);
			paramName = findName(Character.toLowerCase(paramName.charAt(0)) + paramName.substring(1));
		}
		return paramName;
	}

	private String findName(String name) {
		if (name.endsWith("[]")) {
			name = name.substring(0, name.length() - 2) + "s";
		}
		String paramName = name;
		int i = 0;
		// paramNames is kept per operation, so a second String parameter becomes "string_1" and a
		// third "string_2".
		while (paramNames.contains(paramName)) {
			paramName = name + '_' + ++i;
		}
		paramNames.add(paramName);
		return paramName;
	}
}
