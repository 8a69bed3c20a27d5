// Stand-in for the JRuby host: the runtime, holding the core classes, nil, true and false, and making values and errors.
package org.jruby;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jruby.exceptions.RaiseException;
import org.jruby.internal.runtime.methods.DynamicMethod;
import org.jruby.runtime.Block;
import org.jruby.runtime.ObjectAllocator;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

public final class Ruby {
    private final RubyClass objectClass, moduleClass, classClass;
    private final RubyClass stringClass, integerClass, symbolClass, arrayClass, hashClass, timeClass;
    private final RubyClass standardError, argumentError, nameError, typeError, eofError;
    private final IRubyObject nil, trueObject, falseObject;
    private final Map<String, RubySymbol> symbols = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> boundMethods = new HashMap<>();
    private final ThreadContext context;

    public Ruby() {
        objectClass = new RubyClass(this, "Object", null, null, RubyObject::new);
        moduleClass = defineClass("Module", objectClass, null);
        classClass = defineClass("Class", moduleClass, null);
        objectClass.setConstant("Object", objectClass);
        nil = new RubyNil(this, defineClass("NilClass", objectClass, null));
        trueObject = new RubyBoolean(this, defineClass("TrueClass", objectClass, null), true);
        falseObject = new RubyBoolean(this, defineClass("FalseClass", objectClass, null), false);
        stringClass = defineClass("String", objectClass, null);
        integerClass = defineClass("Integer", objectClass, null);
        symbolClass = defineClass("Symbol", objectClass, null);
        arrayClass = defineClass("Array", objectClass, null);
        hashClass = defineClass("Hash", objectClass, null);
        timeClass = defineClass("Time", objectClass, null);
        RubyClass exception = defineClass("Exception", objectClass, (runtime, klass) -> new RubyException(runtime, klass, null));
        standardError = defineClass("StandardError", exception, null);
        argumentError = defineClass("ArgumentError", standardError, null);
        nameError = defineClass("NameError", standardError, null);
        typeError = defineClass("TypeError", standardError, null);
        eofError = defineClass("EOFError", defineClass("IOError", standardError, null), null);
        RubyClass io = defineClass("IO", objectClass, null);
        io.defineModuleUnder("WaitReadable");
        io.defineModuleUnder("WaitWritable");
        context = new ThreadContext(this);
        classClass.addMethodAtBootTimeOnly("new", new DynamicMethod(classClass, Visibility.PUBLIC) {
            public IRubyObject call(ThreadContext context, IRubyObject self, String name, IRubyObject[] args, Block block) {
                return ((RubyClass) self).newInstance(context, args, block);
            }
        });
        objectClass.addMethodAtBootTimeOnly("initialize", new DynamicMethod(objectClass, Visibility.PRIVATE) {
            public IRubyObject call(ThreadContext context, IRubyObject self, String name, IRubyObject[] args, Block block) {
                return nil;
            }
        });
        // dup here only allocates and calls initialize_copy; Ruby's dup also copies the receiver's
        // instance variables before calling initialize_copy.
        objectClass.addMethodAtBootTimeOnly("dup", new DynamicMethod(objectClass, Visibility.PUBLIC) {
            public IRubyObject call(ThreadContext context, IRubyObject self, String name, IRubyObject[] args, Block block) {
                IRubyObject copy = self.getMetaClass().allocate();
                copy.callMethod(context, "initialize_copy", self);
                return copy;
            }
        });
    }

    /**
     * One context, made in the constructor, is returned to every thread here, whereas JRuby keeps
     * a separate ThreadContext for each thread.
     */
    public ThreadContext getCurrentContext() { return context; }

    public RubyClass getObject() { return objectClass; }
    public RubyClass getModuleClass() { return moduleClass; }
    public RubyClass getClassClass() { return classClass; }
    public RubyClass getStandardError() { return standardError; }

    public RubyClass getClass(String name) { return (RubyClass) objectClass.getConstantAt(name); }

    public RubyModule getModule(String name) { return (RubyModule) objectClass.getConstantAt(name); }

    public RubyClass defineClass(String name, RubyClass superClass, ObjectAllocator allocator) {
        return objectClass.defineClassUnder(name, superClass, allocator);
    }

    public void addBoundMethod(String className, String javaName, String rubyName) {
        boundMethods.put(className + "#" + javaName, rubyName);
    }

    public IRubyObject getNil() { return nil; }
    public RubyBoolean getTrue() { return (RubyBoolean) trueObject; }
    public RubyBoolean getFalse() { return (RubyBoolean) falseObject; }
    public RubyBoolean newBoolean(boolean value) { return value ? getTrue() : getFalse(); }

    public RubyString newString(String value) { return new RubyString(this, stringClass, value.getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
    public RubyString newString(byte[] bytes) { return new RubyString(this, stringClass, bytes); }
    /**
     * Gives a RubyInteger over a BigInteger in this stub, where JRuby's newFixnum gives a
     * RubyFixnum.
     */
    public RubyInteger newFixnum(long value) { return newInteger(BigInteger.valueOf(value)); }
    public RubyInteger newInteger(BigInteger value) { return new RubyInteger(this, integerClass, value); }
    public RubySymbol newSymbol(String name) { return symbols.computeIfAbsent(name, n -> new RubySymbol(this, symbolClass, n)); }
    public RubyArray newArray(IRubyObject... values) { return newArray(Arrays.asList(values)); }
    public RubyArray newArray(List<? extends IRubyObject> values) { return new RubyArray(this, arrayClass, values); }
    public RubyHash newHash() { return new RubyHash(this, hashClass); }
    public RubyTime newTime(java.util.Date time) { return new RubyTime(this, timeClass, time); }

    public RaiseException newRaiseException(RubyClass type, String message) {
        return new RaiseException(new RubyException(this, type, message));
    }
    public RaiseException newArgumentError(String message) { return newRaiseException(argumentError, message); }
    public RaiseException newNameError(String message) { return newRaiseException(nameError, message); }
    public RaiseException newTypeError(String message) { return newRaiseException(typeError, message); }
    public RaiseException newEOFError(String message) { return newRaiseException(eofError, message); }

    public void warn(String message) { System.err.println("warning: " + message); }
}
