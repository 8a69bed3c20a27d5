/*
 * Installs the module functions of the OpenSSL Ruby module. Every invoker is built against the
 * module's singleton class and added there, so the methods are called on the module itself, and
 * populateMethod is told each one is static. Several Ruby names differ from their Java names:
 * getDebug becomes debug, setDebug becomes debug=, and set_fips_mode becomes fips_mode=. The
 * addBoundMethod block at the end repeats each Java-to-Ruby pairing and must match the names given
 * to addMethodAtBootTimeOnly.
 */
package org.jruby.gen;

import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.anno.TypePopulator;
import org.jruby.internal.runtime.methods.JavaMethod;
import org.jruby.runtime.Visibility;

public class org$jruby$ext$openssl$OpenSSL$POPULATOR extends TypePopulator {
    public void populate(RubyModule cls, Class type) {
        // The singleton class is fetched once, before any invoker is built. Every invoker
        // constructor and addMethodAtBootTimeOnly call below targets it rather than cls.
        RubyClass singletonClass = cls.getSingletonClass();
        org.jruby.Ruby ruby = cls.getRuntime();
        JavaMethod m;
        // In every signature here, an IRubyObject for the receiver precedes the Ruby arguments.
        // getDebug shows this: its one IRubyObject parameter gives arity 0. check_func, whose
        // parameters are the receiver plus an argument array, gets arity -1, so the Java method
        // sees any argument count.
        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$0$0$check_func(singletonClass, Visibility.PUBLIC);
        populateMethod(m, -1, "check_func", true, false, org.jruby.ext.openssl.OpenSSL.class, "check_func", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject[].class});
        singletonClass.addMethodAtBootTimeOnly("check_func", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$0$0$getDebug(singletonClass, Visibility.PUBLIC);
        populateMethod(m, 0, "getDebug", true, false, org.jruby.ext.openssl.OpenSSL.class, "getDebug", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("debug", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$1$0$set_fips_mode(singletonClass, Visibility.PUBLIC);
        // set_fips_mode takes the context, the receiver and the new value. Only the value counts,
        // which gives arity 1, and it is installed under the setter name fips_mode=.
        populateMethod(m, 1, "set_fips_mode", true, false, org.jruby.ext.openssl.OpenSSL.class, "set_fips_mode", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("fips_mode=", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$1$0$Digest(singletonClass, Visibility.PUBLIC);
        // Digest takes the receiver and one Ruby argument, so its arity is 1. It keeps its
        // capitalised Java name as the Ruby name.
        populateMethod(m, 1, "Digest", true, false, org.jruby.ext.openssl.OpenSSL.class, "Digest", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("Digest", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$1$0$setDebug(singletonClass, Visibility.PUBLIC);
        populateMethod(m, 1, "setDebug", true, false, org.jruby.ext.openssl.OpenSSL.class, "setDebug", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("debug=", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$0$0$get_fips_mode(singletonClass, Visibility.PUBLIC);
        populateMethod(m, 0, "get_fips_mode", true, false, org.jruby.ext.openssl.OpenSSL.class, "get_fips_mode", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("fips_mode", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$0$0$deprecated_warning_flag(singletonClass, Visibility.PUBLIC);
        populateMethod(m, 0, "deprecated_warning_flag", true, false, org.jruby.ext.openssl.OpenSSL.class, "deprecated_warning_flag", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("deprecated_warning_flag", m);

        // _disable_security_restrictions is the only PRIVATE function in this module. It is
        // installed with a trailing exclamation mark its Java name lacks, so Ruby code must call
        // it without an explicit receiver or through send.
        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$0$0$_disable_security_restrictions(singletonClass, Visibility.PRIVATE);
        populateMethod(m, 0, "_disable_security_restrictions", true, false, org.jruby.ext.openssl.OpenSSL.class, "_disable_security_restrictions", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("_disable_security_restrictions!", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$0$0$errors(singletonClass, Visibility.PUBLIC);
        populateMethod(m, 0, "errors", true, false, org.jruby.ext.openssl.OpenSSL.class, "errors", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("errors", m);

        m = new org.jruby.ext.openssl.OpenSSL$INVOKER$s$2$0$fixed_length_secure_compare(singletonClass, Visibility.PUBLIC);
        // fixed_length_secure_compare is the only two-argument function here. Its four-entry
        // parameter array holds the context, the receiver and the two values being compared, which
        // gives arity 2.
        populateMethod(m, 2, "fixed_length_secure_compare", true, false, org.jruby.ext.openssl.OpenSSL.class, "fixed_length_secure_compare", org.jruby.runtime.builtin.IRubyObject.class, new Class[] {org.jruby.runtime.ThreadContext.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class, org.jruby.runtime.builtin.IRubyObject.class});
        singletonClass.addMethodAtBootTimeOnly("fixed_length_secure_compare", m);

        // The second argument is the Java method name and the third the Ruby name it was installed
        // under. Renamed entries such as debug=, fips_mode= and _disable_security_restrictions!
        // appear only in the third position.
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "check_func", "check_func");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "getDebug", "debug");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "set_fips_mode", "fips_mode=");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "Digest", "Digest");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "setDebug", "debug=");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "get_fips_mode", "fips_mode");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "deprecated_warning_flag", "deprecated_warning_flag");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "_disable_security_restrictions", "_disable_security_restrictions!");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "errors", "errors");
        ruby.addBoundMethod("org.jruby.ext.openssl.OpenSSL", "fixed_length_secure_compare", "fixed_length_secure_compare");
    }}
