/*
 * Holds Diffie-Hellman domain parameters and an optional key pair as plain BigIntegers. They are
 * built either by generating a fresh prime of a given bit size or by reading DH parameters from
 * PEM or DER. generate_key! draws a private exponent and derives the public value from p and g.
 * compute_key combines that exponent with a peer's public value into a shared secret padded to p's
 * length. Serialisation writes only p and g; q is kept only for params and its accessor.
 */
package org.jruby.ext.openssl;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.asn1.pkcs.DHParameter;
import org.bouncycastle.crypto.generators.DHParametersGenerator;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.jruby.Ruby;
import org.jruby.RubyBoolean;
import org.jruby.RubyClass;
import org.jruby.RubyInteger;
import org.jruby.RubyModule;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Block;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::PKey::DH: parameters p and g (q when set), and a key pair on them. */
public class PKeyDH extends PKey {
    /**
     * Shared by all instances, both for prime generation and for private exponents.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private BigInteger p, q, g, pubKey, privKey;

    public PKeyDH(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createPKeyDH(Ruby runtime, RubyModule pkey) {
        pkey.defineClassUnder("DH", (RubyClass) pkey.getConstant("PKey"), PKeyDH::new).defineAnnotatedMethods(PKeyDH.class);
        pkey.defineClassUnder("DHError", (RubyClass) pkey.getConstant("PKeyError"), null);
    }

    private RuntimeException newDHError(String message) {
        return OpenSSL.newError(getRuntime(), "PKey::DHError", message);
    }

    @JRubyMethod(meta = true)
    public static IRubyObject generate(ThreadContext context, IRubyObject self, IRubyObject[] args) {
        // Delegates to new, so DH.generate(bits, g) behaves like DH.new(bits, g) and returns a key
        // pair.
        return ((RubyClass) self).newInstance(context, args, Block.NULL_BLOCK);
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
        if (args.length == 0) return this;
        if (args[0] instanceof RubyInteger) {
            DHParametersGenerator generator = new DHParametersGenerator();
            // The integer is the prime's bit size; 64 is the certainty passed for primality
            // testing.
            generator.init((int) ((RubyInteger) args[0]).getLongValue(), 64, RANDOM);
            p = generator.generateParameters().getP();
            // The generator defaults to 2 when none is given.
            g = args.length > 1 ? BN.getBigInteger(args[1]) : BigInteger.TWO;
            // A generated group gets a key pair at once, so public? and private? are both true.
            return generate_key();
        }
        try {
            byte[] der = ((RubyString) args[0]).getBytes();
            // Text containing a PEM header is decoded first and must be of type DH PARAMETERS; any
            // other input is parsed as DER.
            if (args[0].toString().contains("-----BEGIN")) {
                PemObject pem = new PemReader(new StringReader(args[0].toString())).readPemObject();
                if (!pem.getType().equals("DH PARAMETERS")) throw new IllegalArgumentException(pem.getType());
                der = pem.getContent();
            }
            DHParameter params = DHParameter.getInstance(der);
            p = params.getP();
            // Reading parameters sets no key pair and no q; generate_key! must run before
            // compute_key.
            g = params.getG();
        } catch (Exception e) {
            throw newDHError("invalid DH PARAMETERS: " + e.getMessage());
        }
        return this;
    }

    @JRubyMethod(name = "generate_key!")
    public IRubyObject generate_key() {
        if (p == null || g == null) throw newDHError("incomplete DH parameters");
        // The private exponent lies in [2, p-2]; with p = 23 it is drawn from 2..21, and pub_key =
        // g^priv mod p.
        privKey = BigIntegers.createRandomInRange(BigInteger.TWO, p.subtract(BigInteger.TWO), RANDOM);
        pubKey = g.modPow(privKey, p);
        return this;
    }

    @JRubyMethod
    public IRubyObject compute_key(IRubyObject peerPubKey) {
        if (privKey == null || p == null) throw newDHError("incomplete DH key: no private key");
        BigInteger peer = BN.getBigInteger(peerPubKey);
        // Peer values of 1 or less, or of p-1 or more, are rejected; for p = 23 only 2..21 pass.
        if (peer.compareTo(BigInteger.ONE) <= 0 || peer.compareTo(p.subtract(BigInteger.ONE)) >= 0) throw newDHError("invalid public key");
        // The secret is left-padded to p's byte length, so a 2048-bit p always yields 256 bytes.
        return getRuntime().newString(BigIntegers.asUnsignedByteArray(BigIntegers.getUnsignedByteLength(p), peer.modPow(privKey, p)));
    }

    @JRubyMethod
    public RubyString to_der() {
        if (p == null || g == null) throw newDHError("incomplete DH parameters");
        // Only p and g are encoded, with the private-value length field set to 0; q and the keys
        // are not written.
        return toDER(getRuntime(), new DHParameter(p, g, 0));
    }

    @JRubyMethod(name = { "to_pem", "to_s" })
    public RubyString to_pem(ThreadContext context, IRubyObject[] args) {
        // Extra arguments are ignored, and the PEM type is always DH PARAMETERS.
        return toPEM(context.runtime, new PemObject("DH PARAMETERS", to_der().getBytes()));
    }

    @JRubyMethod
    public IRubyObject params() {
        return params(getRuntime(), new String[] { "p", "q", "g", "pub_key", "priv_key" }, p, q, g, pubKey, privKey);
    }

    @JRubyMethod(name = "public?")
    public RubyBoolean public_p() { return getRuntime().newBoolean(pubKey != null); }

    @JRubyMethod(name = "private?")
    public RubyBoolean private_p() { return getRuntime().newBoolean(privKey != null); }

    @JRubyMethod(name = "p")
    public IRubyObject get_p() { return BN.newBNOrNil(getRuntime(), p); }
    @JRubyMethod
    public IRubyObject q(ThreadContext context) { return BN.newBNOrNil(context.runtime, q); }
    @JRubyMethod(name = "g")
    public IRubyObject get_g() { return BN.newBNOrNil(getRuntime(), g); }
    @JRubyMethod
    public IRubyObject pub_key() { return BN.newBNOrNil(getRuntime(), pubKey); }
    @JRubyMethod
    public IRubyObject priv_key() { return BN.newBNOrNil(getRuntime(), privKey); }

    @JRubyMethod(name = "p=")
    public IRubyObject set_p(IRubyObject value) { p = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "g=")
    public IRubyObject set_g(IRubyObject value) { g = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "pub_key=")
    public IRubyObject set_pub_key(IRubyObject value) { pubKey = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "priv_key=")
    public IRubyObject set_priv_key(IRubyObject value) { privKey = BN.getBigInteger(value); return value; }

    @JRubyMethod
    public IRubyObject set_pqg(ThreadContext context, IRubyObject p, IRubyObject q, IRubyObject g) {
        // q is stored for params and q but never written by to_der.
        this.p = BN.getBigInteger(p); this.q = BN.getBigInteger(q); this.g = BN.getBigInteger(g);
        return this;
    }

    @JRubyMethod
    public IRubyObject set_key(ThreadContext context, IRubyObject pubKey, IRubyObject privKey) {
        // The pair is stored as given, without checking that pub_key = g^priv mod p.
        this.pubKey = BN.getBigInteger(pubKey); this.privKey = BN.getBigInteger(privKey);
        return this;
    }
}
