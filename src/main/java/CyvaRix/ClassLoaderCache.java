/*
 * Keeps one process-wide table from jar path strings to class loaders, creating a URL class loader
 * for a path on first request and returning that same loader afterwards.
 */
package CyvaRix;

import java.io.IOException;
import java.util.Hashtable;

class ClassLoaderCache {

	private static final ClassLoaderCache instance = new ClassLoaderCache();

	public static ClassLoaderCache getInstance() {
		return instance;
	}

	public static ClassLoader getLoader(String jarPath) throws IOException {
		return getInstance().findOrCreate(jarPath);
	}

	private Hashtable loaders = new Hashtable();
	private Object lock = new Object();

	private ClassLoaderCache() {
	}

	public void register(String jarPath, ClassLoader loader) {
		synchronized (lock) {
			loaders.put(jarPath, loader);
		}
	}

	public ClassLoader findOrCreate(String jarPath) throws IOException {
		ClassLoader loader;

		synchronized (lock) {
			loader = (ClassLoader)loaders.get(jarPath);
			if (loader == null) {
				// The new loader's parent is the loader of this class, and the key is the path
				// string as given, so two spellings of one file get separate loaders.
				loader = new java.net.URLClassLoader(new java.net.URL[] { new java.io.File(jarPath).toURI().toURL() }, getClass().getClassLoader());
				register(jarPath, loader);
			}
		}

		return loader;
	}
}
