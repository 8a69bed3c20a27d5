/*
 * Defines OpenSSL::Digest plus one subclass per supported hash name, and records which hash an
 * instance names. PKey.signer and OCSPCertificateId read that name back through getName.
 */
package org.jruby.ext.openssl;

import java.util.List;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::Digest: names the hash that a sign method uses. */
public class Digest extends RubyObject {
    /**
     * These are the supported names, and each also becomes a subclass, so OpenSSL::Digest::SHA256
     * exists as a class.
     */
    static final List<String> NAMES = List.of("MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512");
    private String name;

    public Digest(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createDigest(Ruby runtime, RubyModule openssl) {
        RubyClass digest = openssl.defineClassUnder("Digest", runtime.getObject(), Digest::new);
        digest.defineAnnotatedMethods(Digest.class);
        for (String name : NAMES) digest.defineClassUnder(name, digest, null);
    }

    /** The OpenSSL name of the hash, such as "SHA256". */
    public String getName() { return name; }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
        // Digest itself needs the hash name as its one argument; a subclass takes no argument and
        // uses its own class name.
        boolean named = getMetaClass().getBaseName().equals("Digest");
        if (args.length != (named ? 1 : 0)) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ")");
        // Names are normalized, so "sha-256" becomes "SHA256".
        name = named ? args[0].asJavaString().toUpperCase().replace("-", "") : getMetaClass().getBaseName();
        if (!NAMES.contains(name)) throw OpenSSL.newError(context.runtime, "OpenSSLError", "Unsupported digest algorithm (" + args[0] + ")");
        return this;
    }

    @JRubyMethod(name = "name")
    public IRubyObject name(ThreadContext context) { return context.runtime.newString(name); }
}
