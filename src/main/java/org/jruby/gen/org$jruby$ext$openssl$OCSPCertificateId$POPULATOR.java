/*
 * Installs the Ruby instance methods of OCSPCertificateId. Each Java method is wrapped in its own
 * JavaMethod invoker, described to the base populator with its arity and Java signature, then
 * added to the class under its Ruby name. The one local m is reused for all nine methods, so each
 * invoker must be added before m is reassigned. The closing block records which Java method backs
 * each Ruby name; here every Ruby name equals its Java name.
 */
package org.jruby.gen;

import org.jruby.RubyModule;
import org.jruby.anno.TypePopulator;
import org.jruby.internal.runtime.methods.JavaMethod;
import org.jruby.runtime.Visibility;

public class org$jruby$ext$openssl$OCSPCertificateId$POPULATOR extends TypePopulator {
    public void populate(RubyModule cls, Class type) {
        org.jruby.Ruby ruby = cls.getRuntime();
        JavaMethod m;
        // The second populateMethod argument is the Ruby arity. It is 0 here even though the
        // parameter array holds a ThreadContext, because the invoker supplies the context and it
        // is not a Ruby argument.
        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$0$0$issuer_name_hash(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "issuer_name_hash", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "issuer_name_hash", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("issuer_name_hash", m);

        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$0$0$serial(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "serial", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "serial", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("serial", m);

        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$0$0$to_der(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "to_der", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "to_der", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("to_der", m);

        // initialize_copy is PRIVATE, so ordinary calls with an explicit receiver cannot reach it.
        // It takes one Ruby argument, the object being copied from.
        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$1$0$initialize_copy(cls, Visibility.PRIVATE);
        populateMethod(m, 1, "initialize_copy", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "initialize_copy", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("initialize_copy", m);

        // cmp and cmp_issuer each take exactly one Ruby argument, matching the single IRubyObject
        // in their parameter arrays.
        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$1$0$cmp(cls, Visibility.PUBLIC);
        populateMethod(m, 1, "cmp", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "cmp", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("cmp", m);

        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$1$0$cmp_issuer(cls, Visibility.PUBLIC);
        populateMethod(m, 1, "cmp_issuer", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "cmp_issuer", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("cmp_issuer", m);

        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$0$0$hash_algorithm(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "hash_algorithm", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "hash_algorithm", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {});
        cls.addMethodAtBootTimeOnly("hash_algorithm", m);

        // Arity -1 registers initialize as taking a variable count of arguments, although the Java
        // signature lists a ThreadContext and three IRubyObject parameters. Ruby callers are
        // therefore not held to exactly three arguments.
        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$initialize(cls, Visibility.PRIVATE);
        populateMethod(m, -1, "initialize", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "initialize", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("initialize", m);

        m = new org.jruby.ext.openssl.OCSPCertificateId$INVOKER$i$0$0$issuer_key_hash(cls, Visibility.PUBLIC);
        populateMethod(m, 0, "issuer_key_hash", false, false, org.jruby.ext.openssl.OCSPCertificateId.class, "issuer_key_hash", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("issuer_key_hash", m);

        // Each pair of Java method name and Ruby name must match an addMethodAtBootTimeOnly name
        // above. If they drift apart, the binding names a method the class does not define.
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "issuer_name_hash", "issuer_name_hash");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "serial", "serial");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "to_der", "to_der");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "initialize_copy", "initialize_copy");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "cmp", "cmp");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "cmp_issuer", "cmp_issuer");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "hash_algorithm", "hash_algorithm");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "initialize", "initialize");
        ruby.addBoundMethod("org.jruby.ext.openssl.OCSPCertificateId", "issuer_key_hash", "issuer_key_hash");
    }}
