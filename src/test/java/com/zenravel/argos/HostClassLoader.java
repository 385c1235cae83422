package com.zenravel.argos;

/**
 * The test JVM's system class loader. RxJava 1 asks the system class loader for android.os.Build to
 * learn whether it runs on Android; there android-all's uninstrumented Build fails in native code, so
 * this loader answers that it has no android.os.Build. The app's classes see Robolectric's Build.
 */
public class HostClassLoader extends ClassLoader {

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
