/*
 * Registers the Ruby methods of the X509Attribute extension class on a Ruby module, using the same
 * three steps per method as the SSLSocket populator. Each step builds an invoker bound to the
 * module with a visibility, attaches arity, Java target and signature metadata with
 * populateMethod, and adds the invoker under its Ruby name. Operator and setter names are mapped
 * from Java-legal names, such as op_equal to "==" and set_oid to "oid=". After registration, the
 * runtime records one Java-name to Ruby-name pair per method.
 */
package org.jruby.gen;

import org.jruby.Ruby;
import org.jruby.RubyModule;
import org.jruby.anno.TypePopulator;
import org.jruby.internal.runtime.methods.JavaMethod;

public class org$jruby$ext$openssl$X509Attribute$POPULATOR extends TypePopulator {
    /**
     * Every invoker below is created with cls as its owner, so the methods belong to the module
     * passed in.
     */
    public void populate(RubyModule cls, Class clazz) {
        Ruby ruby = cls.getRuntime();
        JavaMethod method;
        // "=="
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$1$0$op_equal(cls, org.jruby.runtime.Visibility.PUBLIC);
        // "==" cannot be a Java identifier, so the Java method is op_equal. With arity 1, the Ruby
        // expression a == b calls it with b as the single IRubyObject after the ThreadContext.
        populateMethod(
            method,
            1,
            "op_equal",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "op_equal", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("==", method);
        // "value"
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$0$0$value(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "value",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "value", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("value", method);
        // "oid"
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$0$0$oid(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "oid",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "oid", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {} // parameter types
            );
        cls.addMethodAtBootTimeOnly("oid", method);
        // "oid="
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$1$0$set_oid(cls, org.jruby.runtime.Visibility.PUBLIC);
        // set_oid lists only an IRubyObject and no ThreadContext, while set_value below takes
        // both. Each array follows its own Java signature, and in both cases the arity of 1 counts
        // only the IRubyObject.
        populateMethod(
            method,
            1,
            "set_oid",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "set_oid", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("oid=", method);
        // "value="
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$1$0$set_value(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "set_value",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "set_value", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("value=", method);
        // "initialize"
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$0$1$initialize(cls, org.jruby.runtime.Visibility.PRIVATE);
        // Private like SSLSocket's initialize, with arity -1 and an IRubyObject array, so any
        // number of Ruby arguments reaches the one Java method.
        populateMethod(
            method,
            -1,
            "initialize",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "initialize", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject[].class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("initialize", method);
        // "to_der"
        method = new org.jruby.ext.openssl.X509Attribute$INVOKER$i$0$0$to_der(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "to_der",
            false,
            false,
            org.jruby.ext.openssl.X509Attribute.class, // type
            "to_der", // java method
            org.jruby.runtime.builtin.IRubyObject.class, // return type
            new Class[] {org.jruby.runtime.ThreadContext.class} // parameter types
            );
        cls.addMethodAtBootTimeOnly("to_der", method);
        // The records mirror the seven registrations in order. Three of them (==, oid= and value=)
        // map a differently named Java method, and the rest repeat the same name; the class string
        // must match org.jruby.ext.openssl.X509Attribute exactly.
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "op_equal", "==");
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "value", "value");
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "oid", "oid");
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "set_oid", "oid=");
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "set_value", "value=");
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "initialize", "initialize");
        ruby.addBoundMethod("org.jruby.ext.openssl.X509Attribute", "to_der", "to_der");
    }
}
