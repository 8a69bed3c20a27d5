/*
 * Holds what the RSA, DH and EC key classes share, all through one BouncyCastle provider instance.
 * readKey turns PEM or DER input into a PrivateKeyInfo or SubjectPublicKeyInfo that each subclass
 * unpacks, decrypting with a pass phrase where needed. toPEM and toDER write objects back out.
 * signer and verifier build BouncyCastle operators from whatever a subclass supplies through
 * privateKeyInfo and publicKeyInfo.
 */
package org.jruby.ext.openssl;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyHash;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::PKey::PKey: what RSA, DH and EC share: reading PEM or DER with a pass phrase, and writing PEM. */
public abstract class PKey extends RubyObject {
    /**
     * This provider is passed explicitly to every builder through setProvider.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * RSA's algorithm identifier with NULL parameters, used to wrap the bare PKCS#1 RSA structures
     * in the generic containers.
     */
    static final AlgorithmIdentifier RSA_ALGORITHM = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);

    protected PKey(Ruby runtime, RubyClass type) { super(runtime, type); }

    static RubyModule createPKey(Ruby runtime, RubyModule openssl) {
        RubyModule pkey = openssl.defineModuleUnder("PKey");
        pkey.defineClassUnder("PKeyError", (RubyClass) openssl.getConstant("OpenSSLError"), null);
        pkey.defineClassUnder("PKey", runtime.getObject(), null);
        return pkey;
    }

    /** The private key, for signing: RSA and EC give theirs. */
    PrivateKeyInfo privateKeyInfo() { throw OpenSSL.newError(getRuntime(), "PKey::PKeyError", "not a private key for signing"); }

    /** The public key, for verifying: RSA and EC give theirs. */
    SubjectPublicKeyInfo publicKeyInfo() { throw OpenSSL.newError(getRuntime(), "PKey::PKeyError", "not a public key for verifying"); }

    /** A signer of the key with the digest, such as SHA256withECDSA. */
    ContentSigner signer(Digest digest) throws Exception {
        // Any key that is not a PKeyEC gets the RSA form, giving names such as "SHA512withRSA".
        // The private key comes from privateKeyInfo, which raises PKeyError in a class that
        // doesn't supply one.
        String algorithm = digest.getName() + "with" + (this instanceof PKeyEC ? "ECDSA" : "RSA");
        return new JcaContentSignerBuilder(algorithm).setProvider(BC).build(new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(privateKeyInfo()));
    }

    ContentVerifierProvider verifier() throws Exception {
        return new JcaContentVerifierProviderBuilder().setProvider(BC).build(publicKeyInfo());
    }

    /** Reads a key from PEM or DER: a PrivateKeyInfo, or a SubjectPublicKeyInfo for a public key. */
    static Object readKey(IRubyObject input, IRubyObject pass) throws Exception {
        byte[] bytes = ((RubyString) input).getBytes();
        // ISO-8859-1 maps each byte to one char, so any input, binary DER included, can be
        // searched for the PEM header; DER itself is passed on as the raw bytes.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.contains("-----BEGIN")) return readDER(bytes);
        // With no pass phrase, or nil, the password is empty; it only matters if the PEM turns out
        // to be encrypted.
        char[] password = pass == null || pass.isNil() ? new char[0] : pass.asJavaString().toCharArray();
        PEMParser parser = new PEMParser(new StringReader(text));
        // Reads the PEM blocks in order and returns the first one that yields a key; other blocks,
        // such as a certificate, are skipped.
        for (Object read = parser.readObject(); read != null; read = parser.readObject()) {
            // Encrypted blocks are decrypted in place and then fall through to the same type
            // checks as plain blocks, and a key pair answers with its private half only.
            if (read instanceof PEMEncryptedKeyPair) read = ((PEMEncryptedKeyPair) read).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(BC).build(password));
            if (read instanceof PKCS8EncryptedPrivateKeyInfo) {
                read = ((PKCS8EncryptedPrivateKeyInfo) read).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password));
            }
            if (read instanceof PEMKeyPair) return ((PEMKeyPair) read).getPrivateKeyInfo();
            if (read instanceof PrivateKeyInfo || read instanceof SubjectPublicKeyInfo) return read;
        }
        throw new IllegalArgumentException("no key found");
    }

    private static Object readDER(byte[] der) throws java.io.IOException {
        // Tells the DER layouts apart by the outer SEQUENCE. Two elements with a nested SEQUENCE
        // first means SubjectPublicKeyInfo; two elements otherwise means an RSA public key. Nine
        // or more means an RSA private key (a version plus eight numbers). A SEQUENCE as the
        // second element means PrivateKeyInfo, and anything else is read as an EC private key.
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        if (seq.size() == 2 && seq.getObjectAt(0) instanceof ASN1Sequence) return SubjectPublicKeyInfo.getInstance(seq);
        if (seq.size() == 2) return new SubjectPublicKeyInfo(RSA_ALGORITHM, RSAPublicKey.getInstance(seq));
        if (seq.size() >= 9) return new PrivateKeyInfo(RSA_ALGORITHM, RSAPrivateKey.getInstance(seq));
        if (seq.getObjectAt(1) instanceof ASN1Sequence) return PrivateKeyInfo.getInstance(seq);
        ECPrivateKey ec = ECPrivateKey.getInstance(seq);
        // The EC key's curve parameters become the algorithm parameters, so the PrivateKeyInfo is
        // complete.
        return new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, ec.getParametersObject()), ec);
    }

    /** PEM of a key, certificate or other BouncyCastle object, encrypted when args hold a Cipher and a pass phrase. */
    static RubyString toPEM(Ruby runtime, Object object, IRubyObject... args) {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            // Encrypts only when at least two args are given and the first is not nil; the first
            // is a Cipher and the second is the pass phrase. So to_pem(nil, "pw") or
            // to_pem(cipher) writes plain PEM.
            PEMEncryptor encryptor = args.length > 1 && !args[0].isNil()
                ? new JcePEMEncryptorBuilder(((Cipher) args[0]).getName()).setProvider(BC).build(args[1].asJavaString().toCharArray()) : null;
            writer.writeObject(new JcaMiscPEMGenerator(object, encryptor));
        } catch (java.io.IOException e) {
            throw OpenSSL.newError(runtime, "OpenSSLError", e.getMessage());
        }
        return runtime.newString(out.toString());
    }

    static RubyString toDER(Ruby runtime, org.bouncycastle.asn1.ASN1Encodable object) {
        try {
            return runtime.newString(object.toASN1Primitive().getEncoded("DER"));
        } catch (java.io.IOException e) {
            throw OpenSSL.newError(runtime, "OpenSSLError", e.getMessage());
        }
    }

    /** A Hash from each name to its number as a BN, 0 for an unset one. */
    static RubyHash params(Ruby runtime, String[] names, BigInteger... values) {
        RubyHash hash = runtime.newHash();
        // Names and values are matched by position, so callers must keep both arrays in the same
        // order.
        for (int i = 0; i < names.length; i++) hash.fastASet(runtime.newString(names[i]), BN.newBN(runtime, values[i] == null ? BigInteger.ZERO : values[i]));
        return hash;
    }

    /** OpenSSL's text form of a number: "label:" then its bytes in hex, fifteen to a line. */
    static void appendHex(StringBuilder text, String label, byte[] bytes) {
        text.append(label).append(':');
        for (int i = 0; i < bytes.length; i++) {
            // A line break and a four-space indent come before bytes 0, 15, 30 and so on. Each
            // byte except the last is followed by a colon, and the last by a newline, so bytes
            // 0x01 and 0xab give "label:\n    01:ab\n".
            text.append(i % 15 == 0 ? "\n    " : "").append(String.format("%02x", bytes[i])).append(i < bytes.length - 1 ? ":" : "\n");
        }
    }
}
