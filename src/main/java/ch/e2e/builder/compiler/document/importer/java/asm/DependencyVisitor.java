package ch.e2e.builder.compiler.document.importer.java.asm;

import java.util.LinkedHashSet;
import java.util.Set;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Collects the classes that a class file references: its superclass and interfaces, the types of
 * its fields and methods, and in the method bodies the owners of calls and field accesses and the
 * types of new, casts and instanceof.
 */
public class DependencyVisitor extends ClassVisitor
{
	/**
	 * A LinkedHashSet keeps the first-seen order and drops repeats, so a class used many times is
	 * listed once.
	 */
	private final Set< String > classes = new LinkedHashSet< String >();

	public DependencyVisitor()
	{
		super( Opcodes.ASM9);
	}

	/**
	 * Returns the dotted names of the referenced classes, array element types included, no
	 * primitives.
	 */
	public Set< String > getClasses()
	{
		return classes;
	}

	@Override
	public void visit( int a_version, int a_access, String a_name, String a_signature, String a_superName, String[] a_interfaces)
	{
		// The super name is null only for java.lang.Object, which has no superclass.
		if (a_superName != null)
		{
			addInternalName( a_superName);
		}
		for (String u_interface : a_interfaces)
		{
			addInternalName( u_interface);
		}
	}

	@Override
	public FieldVisitor visitField( int a_access, String a_name, String a_descriptor, String a_signature, Object a_value)
	{
		addType( Type.getType( a_descriptor));
		// Returning null skips the field's annotations and attributes; only its declared type
		// counts.
		return null;
	}

	@Override
	public MethodVisitor visitMethod( int a_access, String a_name, String a_descriptor, String a_signature, String[] a_exceptions)
	{
		addMethodDescriptor( a_descriptor);

		return new MethodVisitor( Opcodes.ASM9)
		{
			@Override
			public void visitTypeInsn( int a_opcode, String a_type)
			{
				// For an array type the operand is a descriptor such as [Ljava/lang/String;.
				// getObjectType makes that an array type, which addType unwraps.
				addInternalName( a_type);
			}

			@Override
			public void visitFieldInsn( int a_opcode, String a_owner, String a_name, String a_descriptor)
			{
				// The owner can be an array type, for example a clone call on an array, so it goes
				// through addType like any other type.
				addInternalName( a_owner);
				addType( Type.getType( a_descriptor));
			}

			@Override
			public void visitMethodInsn( int a_opcode, String a_owner, String a_name, String a_descriptor, boolean a_isInterface)
			{
				addInternalName( a_owner);
				addMethodDescriptor( a_descriptor);
			}
		};
	}

	/**
	 * A void return has sort VOID and is dropped by addType.
	 */
	private void addMethodDescriptor( String a_descriptor)
	{
		addType( Type.getReturnType( a_descriptor));
		for (Type u_type : Type.getArgumentTypes( a_descriptor))
		{
			addType( u_type);
		}
	}

	private void addInternalName( String a_internalName)
	{
		addType( Type.getObjectType( a_internalName));
	}

	private void addType( Type a_type)
	{
		// getElementType strips every dimension, so int[][] becomes int and is then dropped as a
		// primitive.
		if (a_type.getSort() == Type.ARRAY)
		{
			a_type = a_type.getElementType();
		}
		if (a_type.getSort() == Type.OBJECT)
		{
			classes.add( a_type.getClassName());
		}
	}
}
