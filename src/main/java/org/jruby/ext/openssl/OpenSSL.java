/*
 * Defines the top-level OpenSSL Ruby module as a subclass of RubyModule, so per-runtime state (a
 * debug flag and a queue of error messages) can live on the module object itself. load builds the
 * module and then has each other class register under it. newError and getClass resolve
 * "::"-separated paths under the module for the rest of the code, and pushError fills the queue
 * that the errors method drains.
 */
package org.jruby.ext.openssl;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyString;
import org.jruby.exceptions.RaiseException;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** The OpenSSL module: its start, its module functions and the error queue that OpenSSL.errors empties. */
public class OpenSSL extends RubyModule {
    private boolean debug;
    /**
     * pushError fills this list and errors empties it. It exists once per runtime, because it
     * lives on the module instance.
     */
    private final List<IRubyObject> errors = new ArrayList<>();

    private OpenSSL(Ruby runtime) {
        super(runtime, "OpenSSL", runtime.getObject());
    }

    /** The start, called by the host: defines module OpenSSL and everything below it. */
    public static void load(Ruby runtime) {
        OpenSSL openssl = new OpenSSL(runtime);
        // The module is registered as a constant before anything else, so that
        // runtime.getModule("OpenSSL") inside getClass and pushError finds this instance.
        runtime.getObject().setConstant("OpenSSL", openssl);
        // OpenSSLError is defined first because PKey and OCSP look it up by name as the parent of
        // their own error classes.
        openssl.defineClassUnder("OpenSSLError", runtime.getStandardError(), null);
        openssl.defineAnnotatedMethods(OpenSSL.class);
        Digest.createDigest(runtime, openssl);
        BN.createBN(runtime, openssl);
        Cipher.createCipher(runtime, openssl);
        // PKey comes before RSA, DH and EC, which all receive the module it returns; RSA reads the
        // PKey and PKeyError constants from it.
        RubyModule pkey = PKey.createPKey(runtime, openssl);
        PKeyRSA.createPKeyRSA(runtime, pkey);
        PKeyDH.createPKeyDH(runtime, pkey);
        PKeyEC.createPKeyEC(runtime, pkey);
        X509.createX509(runtime, openssl);
        OCSP.createOCSP(runtime, openssl);
        SSLContext.createSSL(runtime, openssl);
    }

    /** A new exception of the class at path below OpenSSL, such as "PKey::RSAError". */
    static RaiseException newError(Ruby runtime, String path, String message) {
        return runtime.newRaiseException(getClass(runtime, path), message);
    }

    /** The class at path below OpenSSL, such as "PKey::EC::Point". */
    static RubyClass getClass(Ruby runtime, String path) {
        RubyModule type = runtime.getModule("OpenSSL");
        // Walks one segment at a time with getConstantAt, so "PKey::RSAError" resolves OpenSSL,
        // then PKey, then RSAError.
        for (String name : path.split("::")) type = (RubyModule) type.getConstantAt(name);
        return (RubyClass) type;
    }

    /** Queues the reason a check answered false, for OpenSSL.errors. */
    static void pushError(Ruby runtime, String message) {
        ((OpenSSL) runtime.getModule("OpenSSL")).errors.add(runtime.newString(message));
    }

    @JRubyMethod(meta = true)
    public static IRubyObject check_func(IRubyObject self, IRubyObject[] args) {
        return self.getRuntime().getNil();
    }

    @JRubyMethod(name = "debug", meta = true)
    public static IRubyObject getDebug(IRubyObject self) {
        // Any truthy value passed to debug= sets this flag, and it is only read back here.
        return self.getRuntime().newBoolean(((OpenSSL) self).debug);
    }

    @JRubyMethod(name = "debug=", meta = true)
    public static IRubyObject setDebug(IRubyObject self, IRubyObject value) {
        ((OpenSSL) self).debug = value.isTrue();
        return value;
    }

    @JRubyMethod(name = "fips_mode", meta = true)
    public static IRubyObject get_fips_mode(ThreadContext context, IRubyObject self) {
        return context.runtime.getFalse();
    }

    @JRubyMethod(name = "fips_mode=", meta = true)
    public static IRubyObject set_fips_mode(ThreadContext context, IRubyObject self, IRubyObject value) {
        // Only a truthy value raises; false or nil is accepted, and the answer is still false.
        if (value.isTrue()) throw newError(context.runtime, "OpenSSLError", "FIPS mode is not supported");
        return context.runtime.getFalse();
    }

    @JRubyMethod(meta = true)
    public static IRubyObject Digest(IRubyObject self, IRubyObject name) {
        // Looks the name up among the constants of OpenSSL::Digest, so "SHA256" returns the class
        // OpenSSL::Digest::SHA256; a name with no class there gives NameError.
        IRubyObject digest = ((RubyModule) ((RubyModule) self).getConstant("Digest")).getConstantAt(name.asJavaString());
        if (!(digest instanceof RubyClass)) throw self.getRuntime().newNameError("uninitialized constant OpenSSL::Digest::" + name);
        return digest;
    }

    @JRubyMethod(meta = true)
    public static IRubyObject deprecated_warning_flag(IRubyObject self) {
        return self.getRuntime().getNil();
    }

    @JRubyMethod(name = "_disable_security_restrictions!", meta = true, visibility = Visibility.PRIVATE)
    public static IRubyObject _disable_security_restrictions(ThreadContext context, IRubyObject self) {
        // This only warns; nothing else changes.
        context.runtime.warn("OpenSSL._disable_security_restrictions! is deprecated: Java 17 has no crypto restriction to lift");
        return context.nil;
    }

    @JRubyMethod(meta = true)
    public static IRubyObject errors(IRubyObject self) {
        List<IRubyObject> queued = ((OpenSSL) self).errors;
        // Builds the result from the queue and then clears the queue, so the next call starts
        // empty.
        IRubyObject result = self.getRuntime().newArray(queued);
        queued.clear();
        return result;
    }

    @JRubyMethod(meta = true)
    public static IRubyObject fixed_length_secure_compare(ThreadContext context, IRubyObject self, IRubyObject a, IRubyObject b) {
        byte[] left = ((RubyString) a).getBytes(), right = ((RubyString) b).getBytes();
        // Unequal lengths raise ArgumentError instead of answering false. Equal-length inputs are
        // compared with MessageDigest.isEqual, so "abc" and "abc" give true.
        if (left.length != right.length) throw context.runtime.newArgumentError("inputs must be of equal length");
        return context.runtime.newBoolean(MessageDigest.isEqual(left, right));
    }
}
