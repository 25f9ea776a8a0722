package io.zaltelor.zaltelor.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexFile;

/**
 * The host's part for Sugar: Sugar finds its tables by listing the classes of the app's dex file,
 * and the JVM has none. This lists the compiled classes under target/classes instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) {
        List<String> names = new ArrayList<>();
        try {
            File root = new File(ShadowDexFile.class.getResource("/io/zaltelor/zaltelor/orm").toURI());
            collect(root, "io.zaltelor.zaltelor.orm", names);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names.toArray(new String[0]);
    }

    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, pkg + "." + name, names);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                names.add(pkg + "." + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
