package ch.e2e.builder.compiler.uml;

import java.util.HashMap;
import java.util.Map;

/**
 * The factories of one model: each stereotype, package and base type exists once per name or path.
 */
public class Helpers {

	private final StereotypeFactory stereotypeFactory = new StereotypeFactory();

	private final PackagesFactory packagesFactory = new PackagesFactory();

	private final ElementHelper elementHelper = new ElementHelper();

	public StereotypeFactory getStereotypeFactory() {
		return stereotypeFactory;
	}

	public PackagesFactory getPackagesFactory() {
		return packagesFactory;
	}

	public ElementHelper getElementHelper() {
		return elementHelper;
	}

	public class StereotypeFactory {

		private final Map<String, BridgeStereotype> stereotypes = new HashMap<String, BridgeStereotype>();

		public BridgeStereotype getStereotype(String name) {
			// computeIfAbsent creates the stereotype only on first use, so each name maps to a
			// single instance.
			return stereotypes.computeIfAbsent(name, key -> new BridgeStereotype(key, Helpers.this));
		}
	}

	public class PackagesFactory {

		private final Map<String, BridgePackage> packages = new HashMap<String, BridgePackage>();

		/**
		 * Returns the package of a '/'-separated path, creating it and its parents on first use.
		 */
		public BridgePackage getPackage(String path, BridgeStereotype stereotype) {
			// The path is used as the key exactly as given, so "a/b" and "a/b/" are different
			// packages.
			BridgePackage result = packages.get(path);
			if (result == null) {
				// "a/b/c" becomes package "c" owned by "a/b", and that in turn becomes "b" owned
				// by "a". A path with no '/', or with only a leading '/', gets no owner.
				int index = path.lastIndexOf('/');
				result = new BridgePackage(path.substring(index + 1), stereotype, Helpers.this);
				if (index > 0) {
					// The parents are created with the child's stereotype if they do not exist
					// yet.
					result.setOwningPackage(getPackage(path.substring(0, index), stereotype));
				}
				// The path is stored after the recursion, so the parents are cached before the
				// child.
				packages.put(path, result);
			}
			return result;
		}
	}

	public class ElementHelper {

		private final Map<String, BridgeClass> baseTypes = new HashMap<String, BridgeClass>();

		/**
		 * Returns the base type of a path such as "Base Types/Blob", creating it on first use.
		 */
		public BridgeClass findBaseType(String path, UmlElement context) {
			BridgeClass result = baseTypes.get(path);
			if (result == null) {
				int index = path.lastIndexOf('/');
				result = new BridgeClass(getStereotypeFactory().getStereotype("BaseType"), Helpers.this);
				result.setName(path.substring(index + 1));
				// "Base Types/Blob" becomes class "Blob" in package "Base Types", a package
				// created without a stereotype. Math.max keeps the substring bounds valid when the
				// path has no '/'.
				result.setOwningPackage(getPackagesFactory().getPackage(path.substring(0, Math.max(index, 0)), null));
				baseTypes.put(path, result);
			}
			return result;
		}
	}
}
