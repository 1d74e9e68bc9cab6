package ch.e2e.builder.compiler.document.importer.java;

import ch.e2e.builder.compiler.document.importer.java.asm.DependencyVisitor;
import ch.e2e.builder.compiler.uml.BridgeOperation;
import ch.e2e.builder.compiler.uml.Generalization;
import ch.e2e.builder.compiler.uml.Helpers;
import ch.e2e.builder.compiler.uml.UmlElement;
import ch.e2e.builder.jdp.JavaDocParser;
import ch.e2e.builder.jdp.ast.MethodDeclaration;
import ch.e2e.io.FileUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.objectweb.asm.ClassReader;

/**
 * Class loader used to import java classes from the add-on, tools, j2ee and
 * registered jar files.
 */
public class ImportClassLoader extends ClassLoader
{
  //J-
  private static ArrayList< JarFile >  systemJarfiles  = new ArrayList< JarFile >();
  private static ClassLoaderJarfile    addOnJar;
  private static ClassLoaderJarfile    e2etoolsJar;
  private static ClassLoaderJarfile    j2eeJarfile;

  private HashMap< String, ImportedClass > classes;
  private HashMap< String, JavaClass >     javaClasses;
  private ArrayList< ClassLoaderJarfile >  jarfiles;
  private ArrayList< String >              ignoredClasses;
  private ArrayList< String >              searchStack = new ArrayList< String >();
  private Helpers                          helpers;
	private UserAbortedClassSearchException	 abortException;
	private JarfileFinder										 jarfileFinder;
  //J+

  /**
   * Return the builder environment.
   *
   * @return the builder environment.
   */
  public Helpers getHelpers()
  {
    return helpers;
  }



  static
  {
    // Reads the boot class path property; if that property is not set, split fails and the class
    // cannot initialize.
    String u_bootClasspath = System.getProperty( "sun.boot.class.path");
    String u_javaHome   = System.getProperty( "java.home").toLowerCase();

    String[] u_jarfiles = u_bootClasspath.split( File.pathSeparator);
    for (String u_jarfile : u_jarfiles)
    {
      // only the system jarfiles
      if (u_jarfile.toLowerCase().startsWith( u_javaHome))
      {
        try
        {
          systemJarfiles.add( new JarFile( u_jarfile));
        }
        catch (IOException e)
        {
          Logging.logger.warning( u_jarfile + " of sun.boot.class.path not found.");
        }
      }
    }
    
    // Requires the system property ch.e2e.builder.system.library.path to be set; the File
    // constructor throws on a null path.
    File u_libraryPath = new File( System.getProperty( "ch.e2e.builder.system.library.path"));
    File u_addOn = new File( u_libraryPath, "addon.jar");
    try
    {
       addOnJar = ClassLoaderJarfile.getJarfile( u_addOn);
    }
    catch (Exception e)
    {
      Logging.logger.severe( 
        "Caught a " + e.getClass().getName() + ": " + e.getMessage() +
        ", when loading " + u_addOn.getAbsolutePath());
    }

    File u_e2etoolsJar = new File( u_libraryPath, "e2etools.jar");
    try
    {
       e2etoolsJar = ClassLoaderJarfile.getJarfile( u_e2etoolsJar);
    }
    catch (Exception e)
    {
      Logging.logger.severe( 
        "Caught a " + e.getClass().getName() + ": " + e.getMessage() +
        ", when loading " + u_e2etoolsJar.getAbsolutePath());
    }

    File u_j2eeJar = new File( u_libraryPath, "../contrib/j2ee.jar");

    // Prefers the j2ee.jar in ../contrib next to the library path, and falls back to the library
    // path itself.
    if (!u_j2eeJar.exists())
    {
      u_j2eeJar = new File( u_libraryPath, "j2ee.jar");
    }
    
    try
    {
       j2eeJarfile = ClassLoaderJarfile.getJarfile( u_j2eeJar);
    }
    catch (Exception e)
    {
      Logging.logger.severe( 
        "Caught a " + e.getClass().getName() + ": " + e.getMessage() +
        ", when loading " + u_j2eeJar.getAbsolutePath());
    }
  }



	/**
	 * Class ImportClassLoader Constructor
	 *
	 * @param a_jarfileFinder
	 * @param a_helpers
	 */
	public ImportClassLoader( JarfileFinder a_jarfileFinder, Helpers a_helpers)
	{
		super();
    jarfileFinder = a_jarfileFinder;
    helpers       = a_helpers;
    classes       = new HashMap< String, ImportedClass >();
    javaClasses   = new HashMap< String, JavaClass >();
    jarfiles      = new ArrayList< ClassLoaderJarfile >();
    ignoredClasses = new ArrayList< String >();
	}



  /**
   * Class ImportClassLoader Constructor
   *
   * @param a_helpers
   */
  public ImportClassLoader( Helpers a_helpers)
  {
  	this( null, a_helpers);
  }
  


  /**
   * Closes all jar files.
   */
  public void closeFiles()
  {
    int  u_length = jarfiles.size ();
    
    for (int u_i = 0; u_i < u_length; ++u_i)
    {
      ClassLoaderJarfile u_jarfile = jarfiles.get( u_i);
      
      try
      {
        u_jarfile.close();
      }
      catch( IOException u_e)
      {
        Logging.logger.fine( u_e.getMessage());
      }
    }
  }
  
  
  
  /**
   * Removes a jar file from the list of loaded jar files. Removes all
   * classes of the jar file from the result set.
   *
   * @param a_jarfile  the jar file to remove.
   */
  public void removeJarfile( ClassLoaderJarfile a_jarfile)
  {
    jarfiles.remove( a_jarfile);
    // Only javaClasses is cleared; the ImportedClass entries stay in classes, so findClass still
    // returns the classes already defined from that jar.
    String[] u_classnames = a_jarfile.getClassnames();
    
    for (String u_classname : u_classnames)
    {
      javaClasses.remove( u_classname);
    }
  }
  
  
  
  /**
   * Adds a jar file to the list of loaded jar files. The result set is not changed automatically.
   *
   * @param a_jarfile  the jar file to add.
   */
  public void addJarfile( ClassLoaderJarfile a_jarfile)
  {
    if (!jarfiles.  contains( a_jarfile))
    {
      jarfiles.add( a_jarfile);
    }
  }



	/**
	 * Return the abortException.
	 *
	 * @return the abortException.
	 */
	public UserAbortedClassSearchException getAbortException()
	{
		return abortException;
	}



	/**
   * Returns the registered jar files and the jar files from which classes were loaded.
   *
   * @return the jar files.
   */
  public ArrayList< ClassLoaderJarfile > getJarfiles()
  {
    // The jar of every loaded class is added to jarfiles, so the returned list also holds jars
    // that were not registered through addJarfile.
    for( JavaClass u_javaClass : javaClasses.values())
    {
      String         u_classname = u_javaClass.getFullName();
      ImportedClass  u_class     = classes.get( u_classname);
      
      // Assumes every loaded JavaClass also has an ImportedClass entry; a class without one would
      // cause a NullPointerException here.
      if (u_class.jarfile != null && !jarfiles.contains( u_class.jarfile))
      {
        addJarfile( u_class.jarfile);
      }
    }
    
    return jarfiles;
  }
  
  

  /**
   * Loads a class from the specified jar files. Recursively loads all the invoked methods
   * from all classes in order to find classes that are not located in the system jar files.
   *
   * @param a_classname the full qualified name of the class.
   *
   * @return a JavaClass, <code>null</code> if not found.
   *
   * @throws ClassNotFoundException Thrown if class could not completely loaded.
   */
  public JavaClass loadJavaClass( String a_classname) throws ClassNotFoundException
  {
    return loadAndInitializeJavaClass( a_classname, true, true);
  }
  


  /**
   * Loads a unloaded java class.
   * Initializes the class and loads the java class of the general class if needed.
   *
   * @param a_className
   * @param a_recursive
   * @return the java class, <code>null</code> if not loaded.
   * @throws ClassNotFoundException
   */
  public JavaClass loadAndInitializeJavaClass( String a_className, boolean a_recursive, boolean a_loadSystemClass) throws ClassNotFoundException
  {
    // The abort state is reset at the start of every load, including the nested loads started by
    // loadUsedClasses and loadType.
    abortException = null;
    JavaClass u_result = javaClasses.get( a_className);
    
    if (u_result == null)
    {
      // loadJavaClass returns null for a system class when a_loadSystemClass is false, and
      // initializeJavaClass does nothing for null, so such a class is not added to javaClasses.
      u_result = loadJavaClass( a_className, a_loadSystemClass);
      initializeJavaClass( u_result, a_className, a_recursive, a_loadSystemClass);
    }

    return u_result;
  }



	/**
	 * Load the java class but do not initialize it.
	 *
	 * @param a_className  the class to load.
	 * @param a_loadSystemClass  <code>true</code>, if system classes should be loaded.
	 * @return  the loaded java class.
	 * @throws ClassNotFoundException
	 */
	public JavaClass loadJavaClass( String a_className, boolean a_loadSystemClass) throws ClassNotFoundException
	{
		JavaClass u_result = javaClasses.get( a_className);
		
		if (u_result == null && 
			(a_loadSystemClass || !isSystemClass( a_className)))
		{
			// Goes through the overridden loadClass, so the jar search order of findClass applies
			// rather than parent-first delegation.
			Class< ? > u_clazz = loadClass( a_className);
			
			if (u_clazz != null)
			{
				// The callback check comes before the service check, so a class that matches both
				// becomes a JavaCallback.
				if (TypeInfo.isJavaCallback( u_clazz))
				{
					u_result = new JavaCallback( u_clazz, helpers);
				}
				else if (TypeInfo.isJavaService( u_clazz))
				{
					u_result = new JavaService( u_clazz, helpers);
				}
				else
				{
					u_result = new JavaClass( u_clazz, helpers);
				}
				
				javaClasses.put( a_className, u_result);
			}
		}

		return u_result;
	}



	/**
	 * Initializes the javaClass by loading and initializing the general class.
	 *
	 * @param a_javaClass  the java class to initialize.
	 * @param a_className  the name of the class to load.
	 * @param a_recursive  <code>true</code>, if recursively all methods must be loaded.
	 * @param a_loadSystemClass  <code>true</code>, if system classes should be loaded.
	 * @throws ClassNotFoundException If a referenced class could not be found.
	 */
	public void initializeJavaClass( JavaClass a_javaClass, 
																	 String a_className, 
																	 boolean a_recursive, 
																	 boolean a_loadSystemClass) throws ClassNotFoundException
	{
		if (a_javaClass != null)
		{
			a_javaClass.initialize( this);
			// Bytes are null for classes taken from the system jars, and loadUsedClasses then
			// skips the scan.
			byte[] u_bytes = getBytes( a_className);

			if (a_recursive)
			{
				try
				{
					loadUsedClasses( u_bytes, a_javaClass);
				}
				catch( Exception u_e)
				{
					if (u_e instanceof ClassNotFoundException)
					{
						throw (ClassNotFoundException)u_e;
					}
				}
			}
      
      // The superclass is loaded after the class itself, so a generalization is built only for
      // superclasses outside the system jars.
      Class  u_clazz = loadClass( a_className);
			Class  u_superClass = u_clazz.getSuperclass();

			if (u_superClass != null && !isSystemClass( u_superClass.getName()))
			{
				JavaClass  u_general = javaClasses.get( u_superClass.getName());
				
				if (u_general == null)
				{
					u_general = loadJavaClass( u_superClass.getName(), a_loadSystemClass);
					// Recurses up the superclass chain; a superclass already held in javaClasses
					// is reused without being initialized again.
					initializeJavaClass( u_general, u_superClass.getName(), a_recursive, a_loadSystemClass);
				}

				Generalization  u_gz = new Generalization( u_general, a_javaClass, helpers);
				a_javaClass.addGeneral( u_gz);
			}
		}

	}
  
  
  
  /**
   * Returns a collection of loaded java classes.
   * 
   * @return a collection of loaded java classes.
   */
  public Collection< JavaClass > getJavaClasses()
  {
    return javaClasses.values();
  }
  
  

  /**
   * Returns a list of classes, which are referenced but could not found.
   *
   * @return a list of classes, which are referenced but could not found.
   */
  public ArrayList< String > getIgnoredClasses()
  {
    return ignoredClasses;
  }
  
  
  
  /**
   * Returns all java and javax classes.
   *
   * @return all java and javax classes, an empty array if no classes found.
   * @throws IOException Thrown if rt.jar could not be read.
   */
  public String[] getStandardJavaClasses() throws IOException
  {
    ArrayList< String >  u_classnames = new ArrayList< String >();
    JarFile              u_rt         = null;
    int                  u_length     = systemJarfiles.size();
    
    // Stops at the first system jar whose name ends with "rt.jar"; without such a jar the result
    // is an empty array.
    for (int u_i = 0; u_i < u_length && u_rt == null; ++u_i)
    {
      JarFile u_jarFile = systemJarfiles.get( u_i);
      
      if (u_jarFile.getName().endsWith( "rt.jar"))
      {
        u_rt = u_jarFile;
      }
    }
    
    if (u_rt != null)
    {
      ClassLoaderJarfile u_jarFile = ClassLoaderJarfile.getJarfile( new File( u_rt.getName()));
      String[] u_allClassnames = u_jarFile.getClassnames();
      
      for (String u_clazz : u_allClassnames)
      {
        if (u_clazz.startsWith( "java.") || u_clazz.startsWith( "javax."))
        {
          u_classnames.add( u_clazz);
        }
      }
    }
    
    String[] u_result = new String[ u_classnames.size()];
    u_classnames.toArray( u_result);
    
    return u_result;
  }
  
  

 	/**
 	 * Loads the method declarations from the javadoc for the specified class.
 	 *
 	 * @param a_classname  the name of the class to load.
 	 */
  public List< MethodDeclaration > getMethodDeclarations( String a_classname)
  {
  	ImportedClass  u_importedClass = classes.get( a_classname);
  	
  	if (u_importedClass == null)
  	{
  		return Collections.emptyList();
  	}
  	else
  	{
  		return u_importedClass.getMethodDeclarations();
  	}
  }

  

	/**
	 * Checks if the class is a system class.
	 *
	 * @param a_classname  the name of the class to search.
	 * @return <code>true</code>, if the class is found in the rt.jar.
	 */
	private boolean isSystemClass( String a_classname)
	{
		int         u_length = systemJarfiles.size();
		ZipEntry    u_entry  = null;
		JarFile     u_jarFile;
		
    for (int u_i = 0; u_i < u_length && u_entry == null; ++u_i)
    {
      u_jarFile = systemJarfiles.get( u_i);
      // Converts the dotted class name to a jar entry path, for example "a.b.C" becomes
      // "a/b/C.class".
      String u_classname = a_classname.replace( '.', '/') + ".class";
      u_entry   = u_jarFile.getEntry( u_classname);
    }
    
    return u_entry != null;
	}



  /**
   * Loads all classes referenced in the class bytes and load the referenced
   * types.
   *
   * @param a_bytes  the bytes of the class to parse.
   */
  private void loadUsedClasses( byte[] a_bytes, JavaClass a_javaClass) throws ClassNotFoundException
  {
    if( a_bytes != null)
    {
      // detect all references to java classes
      ClassReader       u_classReader = new ClassReader( a_bytes);
      DependencyVisitor u_visitor     = new DependencyVisitor();

      u_classReader.accept( u_visitor, 0);

      // load all referenced classes
      for( String u_classname : u_visitor.getClasses())
      {
        // Referenced classes are loaded without recursion and without system classes, so this scan
        // reaches only one level of references.
        loadAndInitializeJavaClass( u_classname, false, false);
      }
      
	    // load referenced classes from the parameter types.
      for (BridgeOperation u_operation : a_javaClass.getOperations())
      {
      	List< UmlElement > u_params = u_operation.getParameters();
      	
      	for (UmlElement u_parameter : u_params)
      	{
      		// Every parameter is expected to be a Parameter; another UmlElement type would cause a
      		// ClassCastException here.
      		loadType( (Parameter)u_parameter);
      	}
      }
    }
  }



	/**
	 * Loads the parameter type, if necessary.
	 * 
	 * @param a_parameter  the parameter to load.
	 * @throws ClassNotFoundException
	 */
	private void loadType( Parameter a_parameter) throws ClassNotFoundException
	{
		if (!a_parameter.isPrimitive())
		{
			String   u_classname = a_parameter.getNativeType();
			
			if (a_parameter.getJavaClass().isArray())
			{
				// Drops the trailing two characters of an array type name, for example "Foo[]"
				// becomes "Foo"; only one array dimension is removed.
				u_classname = u_classname.substring( 0, u_classname.length() - 2);
			}

			loadAndInitializeJavaClass( u_classname, false, false);
		}
	}


	/**
   * Return the byte array of the imported class with the specified name.
   *
   * @param a_classname the name of the class to search.
   *
   * @return the byte array, <code>null</code> if not found.
   */
  private byte[] getBytes( String a_classname)
  {
    byte[]  u_result = null;
    ImportedClass u_class = classes.get( a_classname);

    if( u_class != null)
    {
      u_result = u_class.bytes;
    }

    return u_result;
  }

 
 
  /* (non-Javadoc)
   * @see java.lang.ClassLoader#loadClass(java.lang.String)
   */
  @Override
  public Class< ? > loadClass( String a_className) throws ClassNotFoundException
  {
  	return findClass( a_className);
  }
  


  /**
   * Load the class with the specified name.
   *
   * @param a_classname the full qualified name of the class.
   *
   * @return if available, the loaded class else null.
   */
  @Override
  protected Class< ? > findClass( String a_classname) throws ClassNotFoundException
  {
    Class< ? >       u_clazz = null;
    
    // A name recorded in ignoredClasses resolves to null from then on, without searching any jar
    // again; only findAdditionalJarfile adds to that list.
    if (ignoredClasses.contains( a_classname))
    {
      u_clazz = null;
    }
    else
    {
      ImportedClass  u_classAndBytes = classes.get( a_classname);

      if( u_classAndBytes == null)
      {
      	// searchStack holds the names being looked up in nested findClass calls, for example while
      	// resolveClass pulls in a superclass.
      	searchStack.add( a_classname);
      	
        try
        {
          // addOnJar, e2etoolsJar and j2eeJarfile stay null when the static initializer failed to
          // open them; a lookup then ends in a NullPointerException here.
          InputStream u_in = addOnJar.getClassInputStream( a_classname);
          
          if (u_in == null)
          {
          	u_in = e2etoolsJar.getClassInputStream( a_classname);
          	
          	if (u_in == null)
          	{
          		u_in = j2eeJarfile.getClassInputStream( a_classname);
          	}
          }
          
          ClassLoaderJarfile  u_jarfile = null;
          int                 u_length = jarfiles.size();

          // Registered jar files are searched only after the add-on, tools and j2ee jars miss, and
          // in registration order; the first jar that has the class wins, and u_jarfile keeps that
          // jar so the class can later be reported through getJarfiles.
          for (int u_i = 0; u_i < u_length && u_in == null; ++u_i)
          {
          	u_jarfile = jarfiles.get( u_i);
            u_in = u_jarfile.getClassInputStream( a_classname);
          }
          
          if( u_in != null)
          {
            // collect all bytes of the file
          	ByteArrayOutputStream  u_out = new ByteArrayOutputStream();
          	FileUtilities.copy( u_in, u_out);
          	byte[]  u_bytes = u_out.toByteArray();
          	// Classes from the fixed jars and registered jars are defined by this loader itself,
          	// so their bytes are kept in ImportedClass for the dependency scan in loadUsedClasses.
          	u_clazz = loadClass( u_bytes);
          	
            if( u_clazz != null)
            {
              classes.put( a_classname, new ImportedClass( u_clazz, u_bytes, u_jarfile));
            }
          }
          
          // A class found in neither the fixed nor the registered jars is taken from the system
          // jars through the system class loader; it is stored with no bytes and no jar file, so
          // it is never scanned for dependencies and never adds a jar to getJarfiles.
          if (u_clazz == null)
          {
          	JarFile  u_jarFile;
          	u_length   = systemJarfiles.size();
          	
          	ZipEntry    u_entry  = null;
            
            for (int u_i = 0; u_i < u_length && u_entry == null; ++u_i)
            {
              u_jarFile = systemJarfiles.get( u_i);
              String u_fileName = a_classname.replace( '.', '/') + ".class";
              u_entry   = u_jarFile.getEntry( u_fileName);
            }

            if( u_entry != null)
            {
              u_clazz = ClassLoader.getSystemClassLoader().loadClass( a_classname);
              classes.put( a_classname, new ImportedClass( u_clazz, null, null));
            }
          }
          
          // Reached only when no jar and no system jar holds the class; findAdditionalJarfile
          // always returns null and marks the name as ignored.
          if (u_clazz == null && !ignoredClasses.contains( a_classname))
          {
            u_clazz = findAdditionalJarfile( a_classname);
          }
        }
        catch( IOException u_io)
        {
          // A jar that cannot be read is reported, not taken as a jar without the class.
          searchStack.remove( a_classname);
          throw new ClassNotFoundException( a_classname, u_io);
        }
        
        // Removed here, and by the catch above before it throws, so searchStack holds only names
        // whose lookup is still in progress further up the call chain.
        searchStack.remove( a_classname);
      }
      else
      {
        u_clazz = u_classAndBytes.clazz;
      }
    }

    return u_clazz;
  }


	/**
	 * Handles the currently unresolved class: marks it as ignored and
	 * clears the search stack if a jar file finder is available.
	 *
	 * @param a_classname  the name of the currently unresolved class.
	 * @return always <code>null</code>.
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private Class< ? >  findAdditionalJarfile( String a_classname) throws ClassNotFoundException, IOException
	{
		Class< ? >  u_clazz = null;
		
		if (jarfileFinder == null)
		{
			ignoredClasses.add( a_classname);
		}
		else
		{
			// Both branches mark the class as ignored, so later lookups for it return null at
			// once.
			ignoredClasses.add( a_classname);
      
      for (String u_string : searchStack)
      {
      	if (!ignoredClasses.contains( u_string))
      	{
      		ignoredClasses.add( u_string);
      	}
      }
      
      // With a jar file finder present, the names still being searched are dropped from the stack.
      searchStack.clear();
		}
		
		return u_clazz;
	}



	/**
	 * Creates a new class from an array of bytes. This is a helper method for
	 * {@link #findClass(String)}.
	 *
	 * @param a_classBytes  the bytes of the class to create.
	 * @return a new class instance.
	 */
  private Class< ? > loadClass( byte[] a_classBytes) throws UserAbortedClassSearchException
  {
    Class< ? >  u_newClass = null;

    try
    {
      // A null name lets defineClass take the name from the class bytes.
      u_newClass = defineClass( null, a_classBytes, 0, a_classBytes.length);
      // resolveClass may call loadClass again for referenced types, which re-enters findClass and
      // grows searchStack.
      resolveClass( u_newClass);
    }
    catch( NoClassDefFoundError u_error)
    {
    	if (abortException != null)
    	{
    		throw abortException;
    	}
    }
    catch( Throwable u_e)
    {
      u_e.printStackTrace();
    }

    return u_newClass;
  }



	/**
	 * Utility class ImportedClass
	 * Stores the imported class and the bytes of the class.
	 */
	private class  ImportedClass
	{
		private byte[] 								bytes;
		private ClassLoaderJarfile				jarfile;
		private Class< ? >							clazz;
		private List< MethodDeclaration > methodDeclarations;

	  public ImportedClass( Class< ? > a_clazz, byte[] a_bytes, ClassLoaderJarfile a_jarfile)
	  {
	    //J-
	    clazz         = a_clazz;
	    bytes         = a_bytes;
	    jarfile       = a_jarfile;
	    //J+
	  }



		/**
		 * Parses the javadoc and creates a list of method declarations.
		 *
		 * @return a list of method declarations, an empty list if no method declarations found.
		 */
		public List< MethodDeclaration > getMethodDeclarations()
		{
			if (methodDeclarations == null)
			{
				// Set before parsing, so a missing jar, missing javadoc or parse failure is cached
				// as an empty list and never retried.
				methodDeclarations = Collections.emptyList();
				
				if (this.jarfile != null)
				{
					Reader  u_reader = jarfile.getJavaDocReader( this.clazz.getName());
					
					if (u_reader != null)
					{
						try
						{
							methodDeclarations = JavaDocParser.parse( u_reader);
						}
						catch( Exception u_e)
						{
							Logging.logger.info( "Caught a " + u_e.getClass().getName() + ": " + u_e.getMessage());
						}
						finally
						{
							try { u_reader.close(); } catch (IOException u_e) {}
						}
					}
				}
			}
			
			return methodDeclarations;
		}
		
		
		
	}
	
}
