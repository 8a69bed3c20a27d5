/*
 * Registers the Ruby-visible methods of the OpenSSL Diffie-Hellman key class on a JRuby class
 * object during boot, and maps each Java method to its Ruby name. For each method, populate builds
 * a small invoker object, describes the Java method it forwards to, installs it under a Ruby name,
 * and later records the Java-to-Ruby name pairing with the runtime. The one class-level method,
 * generate, goes on the singleton class. All the others go on the class itself.
 */
package org.jruby.gen;

import org.jruby.anno.TypePopulator;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$generate_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$get_g;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$get_p;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$initialize;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$params;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$priv_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$private_p;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$pub_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$public_p;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$q;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$to_der;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$0$0$to_pem;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$1$0$compute_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$1$0$set_g;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$1$0$set_p;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$1$0$set_priv_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$1$0$set_pub_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$2$0$set_key;
import org.jruby.ext.openssl.PKeyDH$INVOKER$i$3$0$set_pqg;
import org.jruby.ext.openssl.PKeyDH$INVOKER$s$0$0$generate;
import org.jruby.internal.runtime.methods.JavaMethod;

/**
 * A TypePopulator subclass that JRuby calls when PKeyDH's annotated methods need binding. It has
 * no fields, so all of its state lives in the class objects passed to populate.
 */
public class org$jruby$ext$openssl$PKeyDH$POPULATOR extends TypePopulator {
    /**
     * cls is the Ruby class being filled in. The clazz parameter is never read here, because every
     * populateMethod call names PKeyDH.class directly.
     */
    public void populate(org.jruby.RubyModule cls, Class clazz) {
        
        // One variable is reused for every invoker. Each one is installed before the variable is
        // overwritten, so reuse loses nothing.
        JavaMethod method;
        // Class-level Ruby methods must be added to the singleton class so they can be called on
        // the class, as in generate, rather than on an instance.
        org.jruby.RubyClass singletonClass = cls.getSingletonClass();
        // The runtime holds the Java-name to Ruby-name bindings added throughout this method.
        org.jruby.Ruby runtime = cls.getRuntime();
        
        // Load java methods
        
        method = new PKeyDH$INVOKER$s$0$0$generate(singletonClass, org.jruby.runtime.Visibility.PUBLIC);
        // Arity is -1 because the Java method takes an IRubyObject array of variable arguments.
        // The true flag marks it as static, which is why the parameter list includes ThreadContext
        // and an explicit IRubyObject receiver before the array.
        populateMethod(method, -1, "generate", true, false, org.jruby.ext.openssl.PKeyDH.class,
                "generate", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class,org.jruby.runtime.builtin.IRubyObject[].class});
        // Goes on singletonClass, not cls, so generate is a class method of PKeyDH.
        singletonClass.addMethodAtBootTimeOnly("generate", method);
        // Only generate is bound here, beside its registration. The instance methods are bound
        // together at the end of populate.
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "generate", "generate");
        method = new PKeyDH$INVOKER$i$1$0$compute_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity 1 matches the single IRubyObject parameter. The two false flags mark it as a
        // non-static instance method.
        populateMethod(method, 1, "compute_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "compute_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("compute_key", method);
        method = new PKeyDH$INVOKER$i$1$0$set_priv_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 1, "set_priv_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "set_priv_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        // The Ruby name differs from the Java name: set_priv_key is exposed as the setter
        // priv_key=. The same pattern gives pub_key=, p= and g=.
        cls.addMethodAtBootTimeOnly("priv_key=", method);
        method = new PKeyDH$INVOKER$i$1$0$set_pub_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 1, "set_pub_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "set_pub_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("pub_key=", method);
        method = new PKeyDH$INVOKER$i$0$0$get_g(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity 0 with an empty parameter list, so g is called with no arguments.
        populateMethod(method, 0, "get_g", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "get_g", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("g", method);
        method = new PKeyDH$INVOKER$i$0$0$params(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "params", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "params", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("params", method);
        method = new PKeyDH$INVOKER$i$1$0$set_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 1, "set_p", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "set_p", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("p=", method);
        method = new PKeyDH$INVOKER$i$0$0$priv_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "priv_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "priv_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("priv_key", method);
        method = new PKeyDH$INVOKER$i$0$0$public_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        // The return type is RubyBoolean rather than IRubyObject, and the Ruby name becomes the
        // predicate public?.
        populateMethod(method, 0, "public_p", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "public_p", org.jruby.RubyBoolean.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("public?", method);
        method = new PKeyDH$INVOKER$i$0$0$to_pem(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity -1 because the Java signature ends in an IRubyObject array, so to_pem accepts a
        // variable number of arguments after the ThreadContext.
        populateMethod(method, -1, "to_pem", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "to_pem", org.jruby.RubyString.class, new Class[] {org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("to_pem", method);
        // The same invoker instance is installed a second time, so to_s and to_pem run identical
        // code.
        cls.addMethodAtBootTimeOnly("to_s", method);
        // export is defined as an alias of to_pem. It is placed after to_pem is added to cls, so
        // the alias has a method to resolve.
        cls.defineAlias("export", "to_pem");
        method = new PKeyDH$INVOKER$i$0$0$pub_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "pub_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "pub_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("pub_key", method);
        method = new PKeyDH$INVOKER$i$0$0$get_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "get_p", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "get_p", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("p", method);
        method = new PKeyDH$INVOKER$i$0$0$q(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity stays 0 although the Java method takes a ThreadContext, because the context is
        // supplied by the runtime and is not counted as a Ruby argument.
        populateMethod(method, 0, "q", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "q", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("q", method);
        method = new PKeyDH$INVOKER$i$2$0$set_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity 2 counts only the two IRubyObject parameters after ThreadContext, so set_key takes
        // exactly two Ruby arguments.
        populateMethod(method, 2, "set_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "set_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("set_key", method);
        method = new PKeyDH$INVOKER$i$0$0$to_der(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "to_der", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "to_der", org.jruby.RubyString.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("to_der", method);
        method = new PKeyDH$INVOKER$i$1$0$set_g(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 1, "set_g", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "set_g", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("g=", method);
        // PRIVATE visibility keeps initialize from being called directly on an instance. Arity -1
        // lets construction take a variable number of arguments.
        method = new PKeyDH$INVOKER$i$0$0$initialize(cls, org.jruby.runtime.Visibility.PRIVATE);
        populateMethod(method, -1, "initialize", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "initialize", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("initialize", method);
        method = new PKeyDH$INVOKER$i$0$0$generate_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "generate_key", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "generate_key", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        // The Java method generate_key is exposed with a bang suffix as generate_key!.
        cls.addMethodAtBootTimeOnly("generate_key!", method);
        method = new PKeyDH$INVOKER$i$0$0$private_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(method, 0, "private_p", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "private_p", org.jruby.RubyBoolean.class, new Class[] {});
        // Like public?, this returns RubyBoolean and is exposed under the predicate name private?.
        cls.addMethodAtBootTimeOnly("private?", method);
        method = new PKeyDH$INVOKER$i$3$0$set_pqg(cls, org.jruby.runtime.Visibility.PUBLIC);
        // Arity 3 counts the three IRubyObject parameters after ThreadContext, so set_pqg takes
        // exactly three Ruby arguments.
        populateMethod(method, 3, "set_pqg", false, false, org.jruby.ext.openssl.PKeyDH.class,
                "set_pqg", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("set_pqg", method);
        
        // Bind Java methods to names
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "compute_key", "compute_key");
        // Each call records one pairing: the Java method name, then the primary Ruby name used
        // with addMethodAtBootTimeOnly above. to_s and export get no entries of their own, since
        // they share to_pem's invoker or alias it.
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "set_priv_key", "priv_key=");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "set_pub_key", "pub_key=");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "get_g", "g");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "params", "params");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "set_p", "p=");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "priv_key", "priv_key");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "public_p", "public?");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "to_pem", "to_pem");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "pub_key", "pub_key");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "get_p", "p");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "q", "q");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "set_key", "set_key");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "to_der", "to_der");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "set_g", "g=");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "initialize", "initialize");
        // The Ruby name must match the earlier registration exactly, including the bang, so
        // generate_key! rather than generate_key.
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "generate_key", "generate_key!");
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "private_p", "private?");
        // This is the last binding. Its Ruby name matches its Java name, as with compute_key,
        // params, priv_key, pub_key, q, set_key, to_der and initialize.
        runtime.addBoundMethod("org.jruby.ext.openssl.PKeyDH", "set_pqg", "set_pqg");
    }
}
