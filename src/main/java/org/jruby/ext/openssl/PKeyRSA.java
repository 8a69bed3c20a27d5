/*
 * Implements OpenSSL::PKey::RSA on eight BigInteger fields that together hold the whole key state,
 * with null meaning unset. initialize fills them by generating a key pair or from whatever readKey
 * parses, or leaves them all null. The setters and set_key, set_factors and set_crt_params then
 * change them one group at a time. Every output (PEM, DER, text, params, and the JCE keys behind
 * the four encrypt and decrypt methods) is rebuilt from the fields at call time, so a setter's
 * change shows up in the next output.
 */
package org.jruby.ext.openssl;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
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

/** OpenSSL::PKey::RSA: the key is its eight numbers, any of which may be unset. */
public class PKeyRSA extends PKey {
    /**
     * Same order as setAll and all(), which params relies on to pair each name with its number.
     */
    private static final String[] NAMES = { "n", "e", "d", "p", "q", "dmp1", "dmq1", "iqmp" };
    /**
     * These are the values of the Ruby padding constants that crypt accepts as its second
     * argument.
     */
    private static final int PKCS1_PADDING = 1, NO_PADDING = 3, PKCS1_OAEP_PADDING = 4;
    private BigInteger n, e, d, p, q, dmp1, dmq1, iqmp;

    public PKeyRSA(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createPKeyRSA(Ruby runtime, RubyModule pkey) {
        RubyClass rsa = pkey.defineClassUnder("RSA", (RubyClass) pkey.getConstant("PKey"), PKeyRSA::new);
        pkey.defineClassUnder("RSAError", (RubyClass) pkey.getConstant("PKeyError"), null);
        rsa.setConstant("PKCS1_PADDING", runtime.newFixnum(PKCS1_PADDING));
        rsa.setConstant("NO_PADDING", runtime.newFixnum(NO_PADDING));
        rsa.setConstant("PKCS1_OAEP_PADDING", runtime.newFixnum(PKCS1_OAEP_PADDING));
        rsa.defineAnnotatedMethods(PKeyRSA.class);
    }

    private RuntimeException newRSAError(String message) {
        return OpenSSL.newError(getRuntime(), "PKey::RSAError", message);
    }

    @JRubyMethod(meta = true)
    public static IRubyObject generate(IRubyObject self, IRubyObject[] args) {
        // Same as RSA.new with the same arguments, because it just creates an instance through
        // initialize.
        return ((RubyClass) self).newInstance(self.getRuntime().getCurrentContext(), args, Block.NULL_BLOCK);
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args, Block block) {
        // With no arguments, all eight numbers stay null, giving an empty key to fill through the
        // setters.
        if (args.length == 0) return this;
        try {
            // An Integer first argument is a size in bits, so generate(2048) makes a new 2048-bit
            // key.
            if (args[0] instanceof RubyInteger) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // The exponent may be a BN or an Integer; without one, RSAKeyGenParameterSpec.F4
                // (65537) is used.
                BigInteger exponent = args.length > 1 ? BN.getBigInteger(args[1]) : RSAKeyGenParameterSpec.F4;
                generator.initialize(new RSAKeyGenParameterSpec((int) ((RubyInteger) args[0]).getLongValue(), exponent));
                // The generated private key is cast to its CRT form so that all eight numbers can
                // be taken from it.
                RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
                setAll(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(),
                    key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
                return this;
            }
            // Anything else is treated as key data, read with the optional second argument as its
            // pass phrase.
            Object read = readKey(args[0], args.length > 1 ? args[1] : null);
            // A public key is accepted only if its algorithm is rsaEncryption; it sets n and e and
            // clears the other six.
            if (read instanceof SubjectPublicKeyInfo && ((SubjectPublicKeyInfo) read).getAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
                RSAPublicKey key = RSAPublicKey.getInstance(((SubjectPublicKeyInfo) read).parsePublicKey());
                setAll(key.getModulus(), key.getPublicExponent(), null, null, null, null, null, null);
                return this;
            }
            // A private key must likewise be RSA. An EC key read here matches neither branch and
            // reaches the error below.
            if (read instanceof PrivateKeyInfo && ((PrivateKeyInfo) read).getPrivateKeyAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
                RSAPrivateKey key = RSAPrivateKey.getInstance(((PrivateKeyInfo) read).parsePrivateKey());
                setAll(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrime1(), key.getPrime2(),
                    key.getExponent1(), key.getExponent2(), key.getCoefficient());
                return this;
            }
        } catch (Exception ex) {
            // Any exception from generation or parsing, including a TypeError for a bad exponent,
            // is reported as RSAError with its message appended.
            throw newRSAError("Neither PUB key nor PRIV key: " + ex.getMessage());
        }
        throw newRSAError("Neither PUB key nor PRIV key");
    }

    /**
     * Expects eight values in the order of NAMES.
     */
    private void setAll(BigInteger... values) {
        n = values[0]; e = values[1]; d = values[2]; p = values[3]; q = values[4]; dmp1 = values[5]; dmq1 = values[6]; iqmp = values[7];
    }

    private BigInteger[] all() { return new BigInteger[] { n, e, d, p, q, dmp1, dmq1, iqmp }; }

    /**
     * public? needs n and e; nothing else is checked.
     */
    @JRubyMethod(name = "public?")
    public RubyBoolean public_p() { return getRuntime().newBoolean(n != null && e != null); }

    /**
     * private? needs n and d only; e and the factors may still be unset.
     */
    @JRubyMethod(name = "private?")
    public RubyBoolean private_p() { return getRuntime().newBoolean(n != null && d != null); }

    @Override
    SubjectPublicKeyInfo publicKeyInfo() {
        // Same test as public?, but raised as RSAError instead of answering false.
        if (n == null || e == null) throw newRSAError("incomplete RSA key");
        try {
            return new SubjectPublicKeyInfo(RSA_ALGORITHM, new RSAPublicKey(n, e));
        } catch (java.io.IOException ex) {
            throw newRSAError(ex.getMessage());
        }
    }

    private RSAPrivateKey privateKeyStructure() {
        BigInteger[] v = all();
        // Unset numbers become 0 so that the structure can still be built; after set_key(n, e, d)
        // alone, the five factor and CRT fields are written as 0.
        for (int i = 0; i < v.length; i++) if (v[i] == null) v[i] = BigInteger.ZERO;
        return new RSAPrivateKey(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
    }

    @Override
    PrivateKeyInfo privateKeyInfo() {
        // Requires private?; the numbers beyond n and d may be zero-filled by privateKeyStructure.
        if (!private_p().isTrue()) throw newRSAError("private key needed.");
        try {
            return new PrivateKeyInfo(RSA_ALGORITHM, privateKeyStructure());
        } catch (java.io.IOException ex) {
            throw newRSAError(ex.getMessage());
        }
    }

    @JRubyMethod(name = { "to_pem", "to_s" })
    public RubyString to_pem(ThreadContext context, IRubyObject[] args) {
        // A private key writes its PrivateKeyInfo, encrypted when args give a Cipher and a pass
        // phrase. A public-only key ignores args and writes the same output as public_to_pem.
        return private_p().isTrue() ? toPEM(context.runtime, privateKeyInfo(), args) : public_to_pem(context);
    }

    @JRubyMethod
    public RubyString to_der() {
        // A private key is written as the bare RSAPrivateKey structure, not wrapped in
        // PrivateKeyInfo as to_pem does; a public key is written as SubjectPublicKeyInfo.
        return toDER(getRuntime(), private_p().isTrue() ? privateKeyStructure() : publicKeyInfo());
    }

    @JRubyMethod
    public RubyString public_to_pem(ThreadContext context) { return toPEM(context.runtime, publicKeyInfo()); }

    @JRubyMethod
    public RubyString public_to_der(ThreadContext context) { return toDER(context.runtime, publicKeyInfo()); }

    @JRubyMethod
    public PKeyRSA public_key() {
        // Built directly with the same class and only n and e, bypassing initialize; the original
        // is left unchanged.
        PKeyRSA key = new PKeyRSA(getRuntime(), getMetaClass());
        key.setAll(n, e, null, null, null, null, null, null);
        return key;
    }

    @JRubyMethod
    public IRubyObject oid() { return getRuntime().newString("rsaEncryption"); }

    @JRubyMethod
    public RubyString to_text() {
        StringBuilder text = new StringBuilder();
        boolean priv = private_p().isTrue();
        // n.bitLength sizes the header, as in "Private-Key: (2048 bit)", and the labels switch
        // between private and public wording.
        text.append(priv ? "Private-Key: (" : "Public-Key: (").append(n.bitLength()).append(" bit)\n");
        // toByteArray keeps a leading 0x00 when the top bit is set, so a 2048-bit n prints as 257
        // bytes starting with 00.
        appendHex(text, priv ? "modulus" : "Modulus", n.toByteArray());
        // The exponent is printed in decimal and then in hex, as in "publicExponent: 65537
        // (0x10001)".
        text.append(priv ? "publicExponent: " : "Exponent: ").append(e).append(" (0x").append(e.toString(16)).append(")\n");
        String[] labels = { "privateExponent", "prime1", "prime2", "exponent1", "exponent2", "coefficient" };
        BigInteger[] values = { d, p, q, dmp1, dmq1, iqmp };
        // The loop condition stops at once for a public key; for a private key, unset numbers are
        // skipped rather than printed.
        for (int i = 0; priv && i < labels.length; i++) if (values[i] != null) appendHex(text, labels[i], values[i].toByteArray());
        return getRuntime().newString(text.toString());
    }

    @JRubyMethod
    public IRubyObject params(ThreadContext context) {
        return params(context.runtime, NAMES, all());
    }

    private Key publicKey() throws Exception {
        if (n == null || e == null) throw newRSAError("incomplete RSA key");
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
    }

    private Key privateKey() throws Exception {
        if (n == null || d == null) throw newRSAError("private key needed.");
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // Unless all five of p, q, dmp1, dmq1 and iqmp are set, the key is built from n and d
        // alone.
        if (p == null || q == null || dmp1 == null || dmq1 == null || iqmp == null) return factory.generatePrivate(new RSAPrivateKeySpec(n, d));
        return factory.generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q, dmp1, dmq1, iqmp));
    }

    private IRubyObject crypt(IRubyObject[] args, boolean usePrivate, int mode) {
        if (args.length < 1 || args.length > 2) throw getRuntime().newArgumentError("wrong number of arguments (given " + args.length + ", expected 1..2)");
        // Padding defaults to PKCS1_PADDING. The values 1, 3 and 4 map to JCE transformations, and
        // any other value raises RSAError before any key is made.
        int padding = args.length > 1 ? (int) ((RubyInteger) args[1]).getLongValue() : PKCS1_PADDING;
        String transformation = padding == PKCS1_PADDING ? "RSA/ECB/PKCS1Padding" : padding == NO_PADDING ? "RSA/ECB/NoPadding"
            : padding == PKCS1_OAEP_PADDING ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : null;
        if (transformation == null) throw newRSAError("unknown padding type");
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
            // The choice of key and the direction are independent: private_encrypt uses the
            // private key in ENCRYPT_MODE, and public_decrypt uses the public key in DECRYPT_MODE.
            cipher.init(mode, usePrivate ? privateKey() : publicKey());
            return getRuntime().newString(cipher.doFinal(((RubyString) args[0]).getBytes()));
        } catch (org.jruby.exceptions.RaiseException ex) {
            // Ruby errors, such as the RSAError from publicKey or privateKey, are rethrown as they
            // are rather than wrapped again by the catch below.
            throw ex;
        } catch (Exception ex) {
            // Other failures, such as input too long for the key or bad padding when decrypting,
            // become RSAError with the JCE message.
            throw newRSAError(ex.getMessage());
        }
    }

    @JRubyMethod
    public IRubyObject public_encrypt(ThreadContext context, IRubyObject[] args) { return crypt(args, false, javax.crypto.Cipher.ENCRYPT_MODE); }

    @JRubyMethod
    public IRubyObject public_decrypt(ThreadContext context, IRubyObject[] args) { return crypt(args, false, javax.crypto.Cipher.DECRYPT_MODE); }

    @JRubyMethod
    public IRubyObject private_encrypt(ThreadContext context, IRubyObject[] args) { return crypt(args, true, javax.crypto.Cipher.ENCRYPT_MODE); }

    @JRubyMethod
    public IRubyObject private_decrypt(ThreadContext context, IRubyObject[] args) { return crypt(args, true, javax.crypto.Cipher.DECRYPT_MODE); }

    /**
     * Unset numbers read as nil here, whereas params gives them as a BN of 0.
     */
    private IRubyObject get(BigInteger value) { return BN.newBNOrNil(getRuntime(), value); }

    @JRubyMethod(name = "n")
    public IRubyObject get_n() { return get(n); }
    @JRubyMethod(name = "e")
    public IRubyObject get_e() { return get(e); }
    @JRubyMethod(name = "d")
    public IRubyObject get_d() { return get(d); }
    @JRubyMethod(name = "p")
    public IRubyObject get_p() { return get(p); }
    @JRubyMethod(name = "q")
    public IRubyObject get_q() { return get(q); }
    @JRubyMethod(name = "dmp1")
    public IRubyObject get_dmp1() { return get(dmp1); }
    @JRubyMethod(name = "dmq1")
    public IRubyObject get_dmq1() { return get(dmq1); }
    @JRubyMethod(name = "iqmp")
    public IRubyObject get_iqmp() { return get(iqmp); }

    /**
     * Each setter takes a BN, an Integer or nil. nil unsets the number, and any other type raises
     * TypeError.
     */
    @JRubyMethod(name = "n=")
    public IRubyObject set_n(ThreadContext context, IRubyObject value) { n = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "e=")
    public IRubyObject set_e(ThreadContext context, IRubyObject value) { e = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "d=")
    public IRubyObject set_d(ThreadContext context, IRubyObject value) { d = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "p=")
    public IRubyObject set_p(ThreadContext context, IRubyObject value) { p = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "q=")
    public IRubyObject set_q(ThreadContext context, IRubyObject value) { q = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "dmp1=")
    public IRubyObject set_dmp1(ThreadContext context, IRubyObject value) { dmp1 = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "dmq1=")
    public IRubyObject set_dmq1(ThreadContext context, IRubyObject value) { dmq1 = BN.getBigInteger(value); return value; }
    @JRubyMethod(name = "iqmp=")
    public IRubyObject set_iqmp(ThreadContext context, IRubyObject value) { iqmp = BN.getBigInteger(value); return value; }

    @JRubyMethod
    public IRubyObject set_key(ThreadContext context, IRubyObject n, IRubyObject e, IRubyObject d) {
        // Replaces all three numbers, so passing nil for d drops the private part.
        this.n = BN.getBigInteger(n); this.e = BN.getBigInteger(e); this.d = BN.getBigInteger(d);
        return this;
    }

    @JRubyMethod
    public IRubyObject set_factors(ThreadContext context, IRubyObject p, IRubyObject q) {
        // Sets p and q but not the CRT values, and privateKey still needs all five before it uses
        // the CRT form.
        this.p = BN.getBigInteger(p); this.q = BN.getBigInteger(q);
        return this;
    }

    @JRubyMethod
    public IRubyObject set_crt_params(ThreadContext context, IRubyObject dmp1, IRubyObject dmq1, IRubyObject iqmp) {
        // Supplies the last three of the five numbers that privateKey checks before it builds a
        // CRT key.
        this.dmp1 = BN.getBigInteger(dmp1); this.dmq1 = BN.getBigInteger(dmq1); this.iqmp = BN.getBigInteger(iqmp);
        return this;
    }
}
