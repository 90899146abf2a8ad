/*
 * Finds every top-level and nested class file directly inside one package. It asks the class
 * loader for each class-path root that contains the package directory, then lists that directory
 * or scans the jar's entries. It returns fully qualified names in a set, so a package spread over
 * several roots is merged without duplicates.
 */
package com.quaneno.oa.lib.protocol.router;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part of ARouter's start on the JVM. On a phone ARouter lists the app's dex files for
 * the route tables that arouter-compiler generated from the @Route annotations; Robolectric has no
 * dex files, so this lists the same classes ({@code com/alibaba/android/arouter/routes/*.class})
 * from the class path. Registered for every run in robolectric.properties.
 */
@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        // Class-loader resource lookups take slash-separated paths, so a.b.c becomes a/b/c.
        String dir = packageName.replace('.', '/');
        Set<String> names = new HashSet<>();
        Enumeration<URL> roots = ShadowARouterClassUtils.class.getClassLoader().getResources(dir);
        // One URL per class-path root that has the directory. Roots with a protocol other than
        // file or jar add nothing.
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] files;
                try {
                    files = new File(root.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                // listFiles gives null when the path cannot be listed as a directory. Such a root
                // is skipped.
                if (files == null) continue;
                for (File f : files) {
                    String name = f.getName();
                    if (name.endsWith(".class")) {
                        // 6 is the length of ".class": Foo.class gives packageName + ".Foo", and
                        // Outer$Inner.class gives packageName + ".Outer$Inner". Subdirectories are
                        // never included, because their names lack the suffix.
                        names.add(packageName + "." + name.substring(0, name.length() - 6));
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                // The connection gives the whole jar, so the loop sees the entries of every
                // package and has to filter them.
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // Keeps only entries directly in dir. With dir com/x, com/x/A.class passes,
                    // but com/x/sub/B.class fails because another slash follows com/x/.
                    if (name.startsWith(dir + "/") && name.endsWith(".class") && name.indexOf('/', dir.length() + 1) < 0) {
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        return names;
    }
}
