/*
 * Wraps a BouncyCastle CertificateID as OpenSSL::OCSP::CertificateId. An instance gets its id in
 * one of three ways: parsed from DER, computed from a subject and an issuer certificate with a
 * digest, or handed in from Java by newId. The reader methods expose the serial, the two issuer
 * hashes in hex, and the hash algorithm. The two compare methods test either whole-id equality or
 * issuer-only equality.
 */
package org.jruby.ext.openssl;

import java.util.Arrays;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::OCSP::CertificateId: the hashes of an issuer's name and key, and a serial. */
public class OCSPCertificateId extends RubyObject {
    CertificateID id;

    public OCSPCertificateId(Ruby runtime, RubyClass type) { super(runtime, type); }

    static OCSPCertificateId newId(Ruby runtime, CertificateID id) {
        // Sets the id directly and skips initialize, for ids produced on the Java side.
        OCSPCertificateId result = new OCSPCertificateId(runtime, OpenSSL.getClass(runtime, "OCSP::CertificateId"));
        result.id = id;
        return result;
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject der) {
        try {
            // Any RuntimeException here, whether from the cast or from parsing, becomes OCSPError
            // carrying the library's message.
            id = new CertificateID(CertID.getInstance(((RubyString) der).getBytes()));
        } catch (RuntimeException e) {
            throw OCSP.newOCSPError(context.runtime, "invalid CertificateId: " + e.getMessage());
        }
        return this;
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject subject, IRubyObject issuer) {
        // Without a digest, the hash defaults to SHA-1.
        return initialize(context, subject, issuer, null);
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject subject, IRubyObject issuer, IRubyObject digest) {
        // A Digest's name is upper case, so it is lowered first: "SHA256" becomes "sha256" before
        // X509.oid looks it up.
        String name = digest == null ? "sha1" : ((Digest) digest).getName().toLowerCase();
        try {
            // Hashes the issuer's name and key with that algorithm and takes the serial from the
            // subject certificate. Any failure, including an argument of the wrong class, becomes
            // OCSPError.
            id = new CertificateID(new JcaDigestCalculatorProviderBuilder().setProvider(PKey.BC).build().get(new AlgorithmIdentifier(X509.oid(name), DERNull.INSTANCE)),
                ((X509.Certificate) issuer).holder(), ((X509.Certificate) subject).cert.getSerialNumber());
        } catch (Exception e) {
            throw OCSP.newOCSPError(context.runtime, "cannot make CertificateId: " + e.getMessage());
        }
        return this;
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize_copy(IRubyObject original) {
        // The copy refers to the same CertificateID object as the original.
        id = ((OCSPCertificateId) original).id;
        return this;
    }

    @JRubyMethod
    public IRubyObject serial() { return getRuntime().newInteger(id.getSerialNumber()); }

    /**
     * Hex output from both hash readers is lower case.
     */
    @JRubyMethod
    public IRubyObject issuer_name_hash(ThreadContext context) { return context.runtime.newString(Hex.toHexString(id.getIssuerNameHash())); }

    @JRubyMethod
    public IRubyObject issuer_key_hash(ThreadContext context) { return context.runtime.newString(Hex.toHexString(id.getIssuerKeyHash())); }

    @JRubyMethod
    public IRubyObject hash_algorithm() { return getRuntime().newString(X509.shortName(id.getHashAlgOID())); }

    @JRubyMethod
    public IRubyObject to_der() { return PKey.toDER(getRuntime(), id.toASN1Primitive()); }

    @JRubyMethod
    public IRubyObject cmp(IRubyObject other) {
        // Any object that is not a CertificateId compares false instead of raising.
        return getRuntime().newBoolean(other instanceof OCSPCertificateId && id.equals(((OCSPCertificateId) other).id));
    }

    @JRubyMethod
    public IRubyObject cmp_issuer(IRubyObject other) {
        CertificateID that = ((OCSPCertificateId) other).id;
        // The serial is ignored here, so ids for different certificates of the same issuer match
        // when they used the same hash algorithm.
        return getRuntime().newBoolean(id.getHashAlgOID().equals(that.getHashAlgOID())
            && Arrays.equals(id.getIssuerNameHash(), that.getIssuerNameHash()) && Arrays.equals(id.getIssuerKeyHash(), that.getIssuerKeyHash()));
    }
}
