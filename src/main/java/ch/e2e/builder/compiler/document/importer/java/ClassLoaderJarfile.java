package ch.e2e.builder.compiler.document.importer.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * A jar file registered with the import class loader.
 */
public class ClassLoaderJarfile
{
	private final File    file;
	private final JarFile jarFile;

	private ClassLoaderJarfile( File a_file) throws IOException
	{
		file    = a_file;
		// Opened at once and held until close, which the owner must call.
		jarFile = new JarFile( a_file);
	}

	public static ClassLoaderJarfile getJarfile( File a_file) throws IOException
	{
		return new ClassLoaderJarfile( a_file);
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Returns the dotted names of the classes in the jar file.
	 */
	public String[] getClassnames()
	{
		ArrayList< String >       u_classnames = new ArrayList< String >();
		Enumeration< JarEntry >   u_entries    = jarFile.entries();

		while (u_entries.hasMoreElements())
		{
			String u_name = u_entries.nextElement().getName();

			if (u_name.endsWith( ".class"))
			{
				// Cuts the six characters of ".class": "a/b/C$D.class" gives "a.b.C$D", so nested
				// classes keep their '$'.
				u_classnames.add( u_name.substring( 0, u_name.length() - 6).replace( '/', '.'));
			}
		}

		return u_classnames.toArray( new String[ u_classnames.size()]);
	}

	/**
	 * Returns the bytes of the class file, <code>null</code> if the jar file does not hold it.
	 */
	public InputStream getClassInputStream( String a_classname) throws IOException
	{
		return getInputStream( a_classname, ".class");
	}

	/**
	 * Returns a reader of the class's java source beside its class file, <code>null</code> if the
	 * jar file does not hold it.
	 */
	public Reader getJavaDocReader( String a_classname)
	{
		try
		{
			InputStream u_in = getInputStream( a_classname, ".java");
			// The source is read as UTF-8. The reader works only while the jar is open; the caller
			// closes it.
			return u_in == null ? null : new InputStreamReader( u_in, StandardCharsets.UTF_8);
		}
		catch (IOException u_e)
		{
			// A read error counts as no source and is logged at fine only.
			Logging.logger.fine( u_e.getMessage());
			return null;
		}
	}

	private InputStream getInputStream( String a_classname, String a_extension) throws IOException
	{
		// Dotted name to entry path: "a.b.C" with ".java" looks up "a/b/C.java".
		ZipEntry u_entry = jarFile.getEntry( a_classname.replace( '.', '/') + a_extension);
		return u_entry == null ? null : jarFile.getInputStream( u_entry);
	}

	public void close() throws IOException
	{
		jarFile.close();
	}

	@Override
	public String toString()
	{
		return file.getPath();
	}
}
