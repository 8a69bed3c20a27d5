/*
 * Holds an upper-cased cipher name, which PKey.toPEM later hands to BouncyCastle to encrypt a PEM
 * key.
 */
package org.jruby.ext.openssl;

import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::Cipher: names the encryption of a PEM key, such as "AES-256-CBC". */
public class Cipher extends RubyObject {
    private String name;

    public Cipher(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createCipher(Ruby runtime, RubyModule openssl) {
        openssl.defineClassUnder("Cipher", runtime.getObject(), Cipher::new).defineAnnotatedMethods(Cipher.class);
    }

    public String getName() { return name; }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject name) {
        this.name = name.asJavaString().toUpperCase();
        try {
            // This is a trial run. It builds an encryptor for the name with a one-char password
            // and encrypts one byte, so an unknown or unsupported name fails here at construction
            // rather than later, when a key is written.
            new JcePEMEncryptorBuilder(this.name).setProvider(PKey.BC).build(new char[1]).encrypt(new byte[1]);
        } catch (Exception e) {
            // The message shows the name as the caller gave it, before upper-casing.
            throw OpenSSL.newError(context.runtime, "OpenSSLError", "unsupported cipher algorithm (" + name + ")");
        }
        return this;
    }

    @JRubyMethod
    public IRubyObject name(ThreadContext context) { return context.runtime.newString(name); }
}
