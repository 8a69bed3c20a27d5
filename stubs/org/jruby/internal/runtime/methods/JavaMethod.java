// Stand-in for the JRuby host: a method that calls a Java method by reflection, the overload chosen by argument count.
package org.jruby.internal.runtime.methods;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.jruby.RubyModule;
import org.jruby.runtime.Block;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

/**
 * Unlike JRuby, where JavaMethod is abstract and each generated subclass calls its Java target
 * directly, this stub is concrete and looks up the named Java method by reflection, trying each
 * overload whose parameters fit the arguments given.
 */
public class JavaMethod extends DynamicMethod {
    private final Method[] overloads;
    private final boolean isStatic;
    private int arity = -1;

    public JavaMethod(RubyModule module, Visibility visibility, Class<?> target, String javaName, boolean isStatic) {
        super(module, visibility);
        this.isStatic = isStatic;
        this.overloads = Arrays.stream(target.getMethods())
            .filter(m -> m.getName().equals(javaName) && Modifier.isStatic(m.getModifiers()) == isStatic)
            .sorted(Comparator.comparing(m -> Arrays.asList(m.getParameterTypes()).contains(IRubyObject[].class)))
            .toArray(Method[]::new);
        if (overloads.length == 0) throw new IllegalStateException("no method " + javaName + " in " + target.getName());
    }

    public void setArity(int arity) { this.arity = arity; }

    @Override
    public IRubyObject call(ThreadContext context, IRubyObject self, String name, IRubyObject[] args, Block block) {
        if (arity < 0 || args.length == arity) {
            for (Method method : overloads) {
                Object[] actual = bind(method.getParameterTypes(), context, self, args, block);
                if (actual == null) continue;
                try {
                    Object result = method.invoke(isStatic ? null : self, actual);
                    return result == null ? context.nil : (IRubyObject) result;
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ") for " + name);
    }

    private Object[] bind(Class<?>[] types, ThreadContext context, IRubyObject self, IRubyObject[] args, Block block) {
        List<Object> actual = new ArrayList<>();
        int i = 0, end = types.length;
        if (i < end && types[i] == ThreadContext.class) { actual.add(context); i++; }
        if (isStatic) { actual.add(self); i++; }
        boolean takesBlock = end > i && types[end - 1] == Block.class;
        if (takesBlock) end--;
        if (end - i == 1 && types[i] == IRubyObject[].class) actual.add(args);
        else if (end - i != args.length) return null;
        else for (int k = 0; k < args.length; k++) {
            if (!types[i + k].isInstance(args[k])) return null;
            actual.add(args[k]);
        }
        if (takesBlock) actual.add(block);
        return actual.toArray();
    }
}
