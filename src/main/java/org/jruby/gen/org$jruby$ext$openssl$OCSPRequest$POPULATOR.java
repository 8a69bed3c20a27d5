/*
 * Registers the Ruby instance methods of OCSPRequest. Each is wrapped in a dedicated JavaMethod
 * invoker, described to the base populator with its arity and Java signature, and added to the
 * class under its Ruby name. Nine methods are installed in turn through the reused local m. The
 * closing block then records, for each one, the Java method backing the Ruby name, which here is
 * identical to it.
 */
package org.jruby.gen;

import org.jruby.RubyModule;
import org.jruby.anno.TypePopulator;
import org.jruby.internal.runtime.methods.JavaMethod;
import org.jruby.runtime.Visibility;

public class org$jruby$ext$openssl$OCSPRequest$POPULATOR extends TypePopulator {
    public void populate(RubyModule cls, Class type) {
        org.jruby.Ruby ruby = cls.getRuntime();
        JavaMethod m;
        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$0$0$add_nonce(cls, Visibility.PUBLIC);
        // add_nonce has arity -1 and receives its Ruby arguments as a single IRubyObject array
        // with no ThreadContext. Any argument count, including none, reaches the Java method,
        // which must handle an empty array.
        populateMethod(m, -1, "add_nonce", false, false, org.jruby.ext.openssl.OCSPRequest.class, "add_nonce", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("add_nonce", m);

        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$1$0$add_certid(cls, Visibility.PUBLIC);
        populateMethod(m, 1, "add_certid", false, false, org.jruby.ext.openssl.OCSPRequest.class, "add_certid", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("add_certid", m);

        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$0$0$to_der(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "to_der", false, false, org.jruby.ext.openssl.OCSPRequest.class, "to_der", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("to_der", m);

        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$1$0$initialize_copy(cls, Visibility.PRIVATE);
        populateMethod(m, 1, "initialize_copy", false, false, org.jruby.ext.openssl.OCSPRequest.class, "initialize_copy", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("initialize_copy", m);

        // sign and verify both take the ThreadContext plus an argument array with arity -1. How
        // many Ruby arguments they accept is decided inside the Java methods, not by the invoker.
        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$0$0$sign(cls, Visibility.PUBLIC);
        populateMethod(m, -1, "sign", false, false, org.jruby.ext.openssl.OCSPRequest.class, "sign", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("sign", m);

        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$0$0$verify(cls, Visibility.PUBLIC);
        populateMethod(m, -1, "verify", false, false, org.jruby.ext.openssl.OCSPRequest.class, "verify", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("verify", m);

        // initialize uses the same context-plus-array form as sign. Like initialize_copy above, it
        // is PRIVATE, so neither can be called with an explicit receiver.
        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$0$0$initialize(cls, Visibility.PRIVATE);
        populateMethod(m, -1, "initialize", false, false, org.jruby.ext.openssl.OCSPRequest.class, "initialize", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("initialize", m);

        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$0$0$certid(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "certid", false, false, org.jruby.ext.openssl.OCSPRequest.class, "certid", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("certid", m);

        // check_nonce is the only fixed-arity method in this class that also takes the
        // ThreadContext. Because the context is not a Ruby argument, its arity is 1 while its
        // parameter array has two entries.
        m = new org.jruby.ext.openssl.OCSPRequest$INVOKER$i$1$0$check_nonce(cls, Visibility.PUBLIC);
        populateMethod(m, 1, "check_nonce", false, false, org.jruby.ext.openssl.OCSPRequest.class, "check_nonce", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("check_nonce", m);

        // Java and Ruby names coincide for all nine entries. Renaming a Ruby method means changing
        // both its addMethodAtBootTimeOnly name and the third argument here.
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "add_nonce", "add_nonce");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "add_certid", "add_certid");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "to_der", "to_der");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "initialize_copy", "initialize_copy");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "sign", "sign");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "verify", "verify");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "initialize", "initialize");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "certid", "certid");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPRequest", "check_nonce", "check_nonce");
    }}
