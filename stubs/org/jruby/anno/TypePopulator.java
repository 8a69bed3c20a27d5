// Stand-in for the JRuby host: the base of the generated populators that bind a class's methods.
package org.jruby.anno;

import org.jruby.RubyModule;
import org.jruby.internal.runtime.methods.JavaMethod;

public abstract class TypePopulator {
    public abstract void populate(RubyModule cls, Class clazz);

    public static void populateMethod(JavaMethod javaMethod, int arity, String simpleName, boolean isStatic,
            boolean notImplemented, Class nativeTarget, String nativeName, Class nativeReturn, Class[] nativeArguments) {
        javaMethod.setArity(arity);
    }
}
