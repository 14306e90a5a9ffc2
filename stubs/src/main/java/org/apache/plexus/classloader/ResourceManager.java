/*
 * Wraps one URL class loader; addJarResource adds a jar to it, and createChild ignores its name.
 */
package org.apache.plexus.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Stand-in for the container's API: a class loader over jars, with children. A child's loader
 * loads classes through its parent first, but finds resources in its own jars first.
 */
public class ResourceManager
{
    private JarClassLoader classLoader;

    public ResourceManager( ClassLoader parent )
    {
        classLoader = new JarClassLoader( parent );
    }

    public ResourceManager createChild( String name )
    {
        return new ResourceManager( classLoader );
    }

    public void addJarResource( File jar )
        throws MalformedURLException
    {
        classLoader.addURL( jar.toURI().toURL() );
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    private static class JarClassLoader
        extends URLClassLoader
    {
        JarClassLoader( ClassLoader parent )
        {
            super( new URL[0], parent );
        }

        protected void addURL( URL url )
        {
            super.addURL( url );
        }

        public URL getResource( String name )
        {
            URL url = findResource( name );

            return url != null ? url : super.getResource( name );
        }
    }
}
