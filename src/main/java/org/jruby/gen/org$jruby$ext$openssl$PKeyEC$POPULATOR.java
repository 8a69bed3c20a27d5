/*
 * Exposes the Java methods of PKeyEC to Ruby by installing them on a Ruby class. For each method,
 * populate builds an invoker object, describes it to populateMethod (arity, Ruby and Java names,
 * return type, Java parameter types), then installs it under a Ruby name. The two factory methods
 * go on the singleton class and the rest become instance methods. After each group is installed,
 * the runtime records every Java-to-Ruby name pair through addBoundMethod. One local variable
 * holds each invoker in turn, so each must be installed before the next assignment overwrites it.
 */
package org.jruby.gen;

/**
 * Extends TypePopulator, whose populateMethod hook this class uses; cls is the Ruby class being
 * filled, and clazz is never read here.
 */
public class org$jruby$ext$openssl$PKeyEC$POPULATOR extends org.jruby.anno.TypePopulator {
    /**
     * Mutates cls and its singleton class in place, in a fixed sequence where every alias comes
     * after the method it names.
     */
    public void populate(org.jruby.RubyModule cls, Class clazz) {
        // Class-level methods must live on the singleton class, which is why the first two
        // invokers are bound to metaClass instead of cls.
        org.jruby.RubyClass metaClass = cls.getSingletonClass();
        // The runtime is used only to record bound-name pairs after each group of installs.
        org.jruby.Ruby __ruby__ = cls.getRuntime();
        org.jruby.internal.runtime.methods.JavaMethod method;
        // generate has arity 1, and its fourth populateMethod argument is true; that flag is set
        // only here and for builtin_curves, the two methods put on metaClass. Its Java signature
        // takes the thread context, the receiver and the one Ruby argument.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$s$1$0$generate(metaClass, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "generate",
            true,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "generate",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class,org.jruby.runtime.builtin.IRubyObject.class});
        metaClass.addMethodAtBootTimeOnly("generate", method);
        // builtin_curves takes no Ruby arguments, so its arity is 0; its Java parameters are just
        // the context and the receiver, and it returns a RubyArray.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$s$0$0$builtin_curves(metaClass, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "builtin_curves",
            true,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "builtin_curves",
            org.jruby.RubyArray.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        metaClass.addMethodAtBootTimeOnly("builtin_curves", method);
        // The singleton methods are recorded before any instance method is built; each call gives
        // the Java class name, the Java method name and the Ruby name, which coincide for these
        // two.
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "generate", "generate");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "builtin_curves", "builtin_curves");
        // From here on, invokers are bound to cls, so they become instance methods of PKeyEC
        // objects.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$1$0$set_group(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "set_group",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "set_group",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.builtin.IRubyObject.class});
        // The Java method set_group is installed under the Ruby setter name group=, so Ruby
        // assignment syntax reaches it; its bound-name record later uses the same group= string.
        cls.addMethodAtBootTimeOnly("group=", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$oid(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "oid",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "oid",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("oid", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$public_to_pem(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "public_to_pem",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "public_to_pem",
            org.jruby.RubyString.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("public_to_pem", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$public_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "public_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "public_key",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("public_key", method);
        // The parameter class array mirrors the Java method's own signature, which for to_text is
        // empty, without even a thread context.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$to_text(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "to_text",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "to_text",
            org.jruby.RubyString.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("to_text", method);
        // dsa_verify_asn1 is the only two-argument method in this class: arity 2 and two
        // IRubyObject parameters after the thread context.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$2$0$dsa_verify_asn1(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            2,
            "dsa_verify_asn1",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "dsa_verify_asn1",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("dsa_verify_asn1", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$public_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "public_p",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "public_p",
            org.jruby.RubyBoolean.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("public?", method);
        // defineAlias looks up public? on cls, so it has to follow that install; swapping the two
        // lines would leave the alias nothing to copy.
        cls.defineAlias("public_key?", "public?");
        // Setters follow the group= pattern: set_public_key becomes public_key=, and
        // set_private_key later becomes private_key=.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$1$0$set_public_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "set_public_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "set_public_key",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("public_key=", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$to_pem(cls, org.jruby.runtime.Visibility.PUBLIC);
        // to_pem gets arity -1 because its Java form takes an IRubyObject array, so Ruby callers
        // can pass a varying number of arguments.
        populateMethod(
            method,
            -1,
            "to_pem",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "to_pem",
            org.jruby.RubyString.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject[].class});
        cls.addMethodAtBootTimeOnly("to_pem", method);
        // export copies the to_pem entry, so both Ruby names run the same invoker.
        cls.defineAlias("export", "to_pem");
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$public_to_der(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "public_to_der",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "public_to_der",
            org.jruby.RubyString.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("public_to_der", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$check_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "check_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "check_key",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("check_key", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$private_to_der(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "private_to_der",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "private_to_der",
            org.jruby.RubyString.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("private_to_der", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$private_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "private_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "private_key",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        cls.addMethodAtBootTimeOnly("private_key", method);
        // initialize is the only PRIVATE registration here, so Ruby code reaches it through new
        // rather than by direct call; like to_pem it has arity -1, and it also receives the
        // caller's Block.
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$initialize(cls, org.jruby.runtime.Visibility.PRIVATE);
        populateMethod(
            method,
            -1,
            "initialize",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "initialize",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject[].class,org.jruby.runtime.Block.class});
        cls.addMethodAtBootTimeOnly("initialize", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$to_der(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "to_der",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "to_der",
            org.jruby.RubyString.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("to_der", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$1$0$dsa_sign_asn1(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "dsa_sign_asn1",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "dsa_sign_asn1",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("dsa_sign_asn1", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$generate_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "generate_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "generate_key",
            org.jruby.ext.openssl.PKeyEC.class, new Class[] { org.jruby.runtime.ThreadContext.class});
        // The Java method generate_key is installed as generate_key! and then aliased back to
        // generate_key, so both Ruby spellings share one invoker; its bound-name record pairs the
        // Java name with the bang form only.
        cls.addMethodAtBootTimeOnly("generate_key!", method);
        cls.defineAlias("generate_key", "generate_key!");
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$group(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "group",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "group",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("group", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$1$0$dh_compute_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "dh_compute_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "dh_compute_key",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("dh_compute_key", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$1$0$set_private_key(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            1,
            "set_private_key",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "set_private_key",
            org.jruby.runtime.builtin.IRubyObject.class, new Class[] { org.jruby.runtime.ThreadContext.class,org.jruby.runtime.builtin.IRubyObject.class});
        cls.addMethodAtBootTimeOnly("private_key=", method);
        method = new org.jruby.ext.openssl.PKeyEC$INVOKER$i$0$0$private_p(cls, org.jruby.runtime.Visibility.PUBLIC);
        populateMethod(
            method,
            0,
            "private_p",
            false,
            false,
            org.jruby.ext.openssl.PKeyEC.class,
            "private_p",
            org.jruby.RubyBoolean.class, new Class[] { });
        cls.addMethodAtBootTimeOnly("private?", method);
        // Same ordering rule as public_key?: the alias must follow the install of private?.
        cls.defineAlias("private_key?", "private?");
        // Instance bound-name records come after all instance installs. The aliases public_key?,
        // export, generate_key and private_key? get no record of their own; only the names they
        // point to are recorded.
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "set_group", "group=");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "oid", "oid");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "public_to_pem", "public_to_pem");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "public_key", "public_key");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "to_text", "to_text");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "dsa_verify_asn1", "dsa_verify_asn1");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "public_p", "public?");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "set_public_key", "public_key=");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "to_pem", "to_pem");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "public_to_der", "public_to_der");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "check_key", "check_key");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "private_to_der", "private_to_der");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "private_key", "private_key");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "initialize", "initialize");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "to_der", "to_der");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "dsa_sign_asn1", "dsa_sign_asn1");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "generate_key", "generate_key!");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "group", "group");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "dh_compute_key", "dh_compute_key");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "set_private_key", "private_key=");
        __ruby__.addBoundMethod("org.jruby.ext.openssl.PKeyEC", "private_p", "private?");
    }
}
