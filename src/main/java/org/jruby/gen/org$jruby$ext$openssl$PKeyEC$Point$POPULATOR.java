/*
 * Exposes the Java methods of PKeyEC.Point to Ruby as instance methods. For each method, populate
 * builds an invoker, describes it through populateMethod, and adds it to cls under its Ruby name.
 * No singleton class is touched, so Point gets no class-level methods from this code. Once all
 * eleven Ruby names are installed, the runtime pairs each Java method name with one Ruby name.
 */
package org.jruby.gen;

public class org$jruby$ext$openssl$PKeyEC$Point$POPULATOR extends org.jruby.anno.TypePopulator {
    public void populate(org.jruby.RubyModule cls, Class clazz) {
        org.jruby.Ruby __ruby__ = cls.getRuntime();
        org.jruby.internal.runtime.methods.JavaMethod method;
        // op_equal is installed twice, under == and eql?, reusing the same invoker object rather
        // than calling defineAlias.
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$1$0$op_equal(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "op_equal",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "op_equal",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("==", method);
        cls.addMethodAtBootTimeOnly("eql?", method);
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$1$0$add(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "add",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "add",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("add", method);
        // to_bn has arity -1, the variable-arity value also given to mul and initialize.
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$to_bn(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            -1,
            "to_bn",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "to_bn",
            org.jruby.ext.openssl.BN.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("to_bn", method);
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$mul(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            -1,
            "mul",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "mul",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("mul", method);
        // initialize is the only PRIVATE entry, so Ruby code reaches it through new rather than by
        // name.
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$initialize(cls, org.jruby.runtime.Visibility.PRIVATE);
        populateMethod(
            method,
            -1,
            "initialize",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "initialize",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("initialize", method);
        // Java names ending in _b and _p are exposed with Ruby's ! and ? suffixes, here
        // set_to_infinity! and below infinity?; the bound-name records repeat the same mapping.
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$0$0$set_to_infinity_b(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "set_to_infinity_b",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "set_to_infinity_b",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("set_to_infinity!", method);
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$0$0$group(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "group",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "group",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("group", method);
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$0$0$infinity_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "infinity_p",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "infinity_p",
            org.jruby.RubyBoolean.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("infinity?", method);
        // to_octet_string takes exactly one Ruby argument, passed to Java after the thread
        // context.
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$1$0$to_octet_string(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "to_octet_string",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "to_octet_string",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("to_octet_string", method);
        method = new org.jruby.ext.openssl.PKeyEC$Point$INVOKER$i$0$0$inspect(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "inspect",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.Point.class,
            "inspect",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("inspect", method);
        // Bound-name records follow all installs; eql? has no record, since it shares the op_equal
        // invoker already paired with ==.
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "op_equal", "==");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "add", "add");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "to_bn", "to_bn");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "mul", "mul");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "initialize", "initialize");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "set_to_infinity_b", "set_to_infinity!");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "group", "group");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "infinity_p", "infinity?");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "to_octet_string", "to_octet_string");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC.Point", "inspect", "inspect");
    }
}
