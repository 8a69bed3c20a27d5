// Stand-in for the JRuby host: a module with a name, a parent, constants, a method table and a singleton class.
package org.jruby;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jruby.anno.JRubyMethod;
import org.jruby.anno.TypePopulator;
import org.jruby.internal.runtime.methods.DynamicMethod;
import org.jruby.internal.runtime.methods.JavaMethod;
import org.jruby.runtime.ObjectAllocator;
import org.jruby.runtime.builtin.IRubyObject;

public class RubyModule extends RubyObject {
    private final String baseName;
    private final RubyModule parent;
    private final Map<String, DynamicMethod> methods = new HashMap<>();
    private final Map<String, IRubyObject> constants = new HashMap<>();
    private final List<RubyModule> includes = new ArrayList<>();
    private RubyClass singletonClass;

    public RubyModule(Ruby runtime, String baseName, RubyModule parent) {
        super(runtime, null);
        this.baseName = baseName;
        this.parent = parent;
    }

    @Override
    public RubyClass getMetaClass() { return this instanceof RubyClass ? runtime.getClassClass() : runtime.getModuleClass(); }

    @Override
    protected RubyModule dispatchClass() { return getSingletonClass(); }

    public String getName() {
        return parent == null || parent == runtime.getObject() ? baseName : parent.getName() + "::" + baseName;
    }

    public String getBaseName() { return baseName; }

    @Override
    public String toString() { return getName(); }

    public RubyModule defineModuleUnder(String name) {
        RubyModule module = new RubyModule(runtime, name, this);
        setConstant(name, module);
        return module;
    }

    public RubyClass defineClassUnder(String name, RubyClass superClass, ObjectAllocator allocator) {
        RubyClass klass = new RubyClass(runtime, name, this, superClass, allocator);
        setConstant(name, klass);
        return klass;
    }

    public void setConstant(String name, IRubyObject value) { constants.put(name, value); }

    public IRubyObject getConstantAt(String name) { return constants.get(name); }

    public IRubyObject getConstant(String name) {
        // Looks only in this module's own table and then Object's; JRuby also searches
        // superclasses and included modules, and calls const_missing before raising NameError.
        IRubyObject value = constants.containsKey(name) ? constants.get(name) : runtime.getObject().getConstantAt(name);
        if (value == null) throw runtime.newNameError("uninitialized constant " + getName() + "::" + name);
        return value;
    }

    public RubyClass getSingletonClass() {
        if (singletonClass == null) singletonClass = new RubyClass(runtime, "#<Class:" + getName() + ">", null, singletonSuperClass(), null);
        return singletonClass;
    }

    protected RubyClass singletonSuperClass() { return runtime.getModuleClass(); }

    protected RubyModule getSuperModule() { return null; }

    public void includeModule(RubyModule module) { includes.add(module); }

    public void addMethodAtBootTimeOnly(String name, DynamicMethod method) { methods.put(name, method); }

    public void defineAlias(String newName, String oldName) { methods.put(newName, searchMethod(oldName)); }

    public DynamicMethod searchMethod(String name) {
        for (RubyModule module = this; module != null; module = module.getSuperModule()) {
            if (module.methods.containsKey(name)) return module.methods.get(name);
            // Only directly included modules are checked, and only their own methods; modules they
            // include in turn are not searched, unlike Ruby's ancestor chain.
            for (RubyModule included : module.includes) {
                if (included.methods.containsKey(name)) return included.methods.get(name);
            }
        }
        return null;
    }

    public boolean isInstance(IRubyObject object) {
        for (RubyModule module = object.getMetaClass(); module != null; module = module.getSuperModule()) {
            if (module == this || module.includes.contains(this)) return true;
        }
        return false;
    }

    public void defineAnnotatedMethods(Class<?> clazz) {
        try {
            Class<?> populator = Class.forName("org.jruby.gen." + clazz.getCanonicalName().replace('.', '$') + "$POPULATOR");
            ((TypePopulator) populator.getDeclaredConstructor().newInstance()).populate(this, clazz);
            return;
        } catch (ClassNotFoundException e) {
            // no populator: bind the annotated methods by reflection
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Method method : clazz.getDeclaredMethods()) {
            JRubyMethod anno = method.getAnnotation(JRubyMethod.class);
            if (anno == null) continue;
            RubyModule target = anno.meta() ? getSingletonClass() : this;
            JavaMethod javaMethod = new JavaMethod(target, anno.visibility(), clazz, method.getName(), Modifier.isStatic(method.getModifiers()));
            for (String name : anno.name().length == 0 ? new String[] { method.getName() } : anno.name()) {
                target.addMethodAtBootTimeOnly(name, javaMethod);
            }
        }
    }
}
