/*
 * Builds the OpenSSL::X509 classes over JDK certificates and Bouncy Castle ASN.1 types, along with
 * the name lookup that turns OpenSSL short names into object identifiers and back. The static
 * table is read both ways: oid() resolves names given to Name and Extension, and shortName()
 * labels printed names and extension ids. Store.verify walks a chain upward from the leaf,
 * checking dates and signatures, and maps the outcome to an OpenSSL error number that SSLContext
 * reports and uses to reject handshakes.
 */
package org.jruby.ext.openssl;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.jruby.Ruby;
import org.jruby.RubyArray;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.RubyTime;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

/** The OpenSSL::X509 module, OpenSSL's short names of objects, and the small classes that X509's callers make and read. */
public final class X509 {
    /**
     * OIDS maps short name to dotted form, and SHORT_NAMES maps the reverse; both are consulted
     * before BCStyle, so these entries take precedence over its names.
     */
    private static final Map<String, String> OIDS = new HashMap<>(), SHORT_NAMES = new HashMap<>();
    static {
        // The table is a flat list of pairs, each a name followed by its dotted form, so its
        // length must stay even for the loop below.
        String[] names = {
            "challengePassword", "1.2.840.113549.1.9.7", "unstructuredName", "1.2.840.113549.1.9.2", "extReq", "1.2.840.113549.1.9.14",
            "emailAddress", "1.2.840.113549.1.9.1", "subjectKeyIdentifier", "2.5.29.14", "keyUsage", "2.5.29.15",
            "subjectAltName", "2.5.29.17", "issuerAltName", "2.5.29.18", "basicConstraints", "2.5.29.19", "crlNumber", "2.5.29.20",
            "CRLReason", "2.5.29.21", "invalidityDate", "2.5.29.24", "deltaCRL", "2.5.29.27", "authorityKeyIdentifier", "2.5.29.35",
            "md5WithRSAEncryption", "1.2.840.113549.1.1.4", "sha1WithRSAEncryption", "1.2.840.113549.1.1.5",
            "sha256WithRSAEncryption", "1.2.840.113549.1.1.11", "sha384WithRSAEncryption", "1.2.840.113549.1.1.12",
            "sha512WithRSAEncryption", "1.2.840.113549.1.1.13", "sha224WithRSAEncryption", "1.2.840.113549.1.1.14",
            "ecdsa-with-SHA1", "1.2.840.10045.4.1", "ecdsa-with-SHA224", "1.2.840.10045.4.3.1", "ecdsa-with-SHA256", "1.2.840.10045.4.3.2",
            "ecdsa-with-SHA384", "1.2.840.10045.4.3.3", "ecdsa-with-SHA512", "1.2.840.10045.4.3.4",
            "md5", "1.2.840.113549.2.5", "sha1", "1.3.14.3.2.26", "sha224", "2.16.840.1.101.3.4.2.4", "sha256", "2.16.840.1.101.3.4.2.1",
            "sha384", "2.16.840.1.101.3.4.2.2", "sha512", "2.16.840.1.101.3.4.2.3",
        };
        // If a dotted form appeared twice, SHORT_NAMES would keep the later name.
        for (int i = 0; i < names.length; i += 2) {
            OIDS.put(names[i], names[i + 1]);
            SHORT_NAMES.put(names[i + 1], names[i]);
        }
    }

    private X509() { }

    /**
     * The openssl module must already hold OpenSSLError; each class is registered with an
     * allocator and its annotated methods.
     */
    static void createX509(Ruby runtime, RubyModule openssl) {
        RubyModule x509 = openssl.defineModuleUnder("X509");
        RubyClass openSSLError = (RubyClass) openssl.getConstant("OpenSSLError");
        x509.defineClassUnder("AttributeError", openSSLError, null);
        x509.defineClassUnder("CRLError", openSSLError, null);
        x509.defineClassUnder("Name", runtime.getObject(), Name::new).defineAnnotatedMethods(Name.class);
        x509.defineClassUnder("Extension", runtime.getObject(), X509Extension::new).defineAnnotatedMethods(X509Extension.class);
        x509.defineClassUnder("Revoked", runtime.getObject(), Revoked::new).defineAnnotatedMethods(Revoked.class);
        x509.defineClassUnder("Certificate", runtime.getObject(), Certificate::new).defineAnnotatedMethods(Certificate.class);
        x509.defineClassUnder("Store", runtime.getObject(), Store::new).defineAnnotatedMethods(Store.class);
        X509Attribute.createAttribute(runtime, x509);
        X509CRL.createCRL(runtime, x509);
    }

    /** OpenSSL's short name of an object, or its dotted form where OpenSSL has none. */
    static String shortName(ASN1ObjectIdentifier oid) {
        String name = SHORT_NAMES.get(oid.getId());
        if (name == null) name = BCStyle.INSTANCE.oidToDisplayName(oid);
        return name != null ? name : oid.getId();
    }

    /** The object that a short name or dotted form names; null when there is none. */
    static ASN1ObjectIdentifier oid(String name) {
        // The table is checked first, so for example "sha256" resolves to 2.16.840.1.101.3.4.2.1.
        if (OIDS.containsKey(name)) return new ASN1ObjectIdentifier(OIDS.get(name));
        try {
            // A well-formed dotted string is taken as is; anything else is looked up as a Bouncy
            // Castle attribute name such as "CN", and an unknown one raises
            // IllegalArgumentException, which becomes null.
            return ASN1ObjectIdentifier.tryFromID(name) != null ? new ASN1ObjectIdentifier(name) : BCStyle.INSTANCE.attrNameToOID(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The argument must be a Ruby Time.
     */
    static Date toDate(IRubyObject time) { return ((RubyTime) time).getJavaDate(); }

    /**
     * A null date, such as an unset Revoked time, becomes nil.
     */
    static IRubyObject newTime(Ruby runtime, Date date) { return date == null ? runtime.getNil() : runtime.newTime(date); }

    /** OpenSSL::X509::Name. */
    public static class Name extends RubyObject {
        /**
         * A Name starts out with no RDNs, so to_s gives an empty string until initialize or
         * newName replaces it.
         */
        X500Name name = new X500NameBuilder().build();

        public Name(Ruby runtime, RubyClass type) { super(runtime, type); }

        static Name newName(Ruby runtime, X500Name value) {
            Name name = new Name(runtime, OpenSSL.getClass(runtime, "X509::Name"));
            name.name = value;
            return name;
        }

        @JRubyMethod(visibility = Visibility.PRIVATE)
        public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
            X500NameBuilder builder = new X500NameBuilder();
            // Each entry is an array whose first two elements are read as the field and value, for
            // example [["CN", "host"]]; with no argument the name stays empty.
            for (IRubyObject entry : args.length > 0 ? ((RubyArray) args[0]).getList() : List.<IRubyObject>of()) {
                String field = ((RubyArray) entry).eltInternal(0).toString();
                ASN1ObjectIdentifier oid = oid(field);
                // A field that oid() cannot resolve stops the build with OpenSSLError.
                if (oid == null) throw OpenSSL.newError(context.runtime, "OpenSSLError", "invalid field name: " + field);
                // The value goes through toString, and the builder's default style chooses its
                // encoding.
                builder.addRDN(oid, ((RubyArray) entry).eltInternal(1).toString());
            }
            name = builder.build();
            return this;
        }

        @JRubyMethod
        public IRubyObject to_s(ThreadContext context) { return context.runtime.newString(toString()); }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            for (RDN rdn : name.getRDNs()) {
                // Only the first attribute of each RDN is printed, as "/type=value" with no
                // escaping, for example "/CN=host/O=org".
                text.append('/').append(shortName(rdn.getFirst().getType())).append('=').append(rdn.getFirst().getValue());
            }
            return text.toString();
        }
    }

    /** OpenSSL::X509::Extension: an object, its DER value and whether it is critical. */
    public static class X509Extension extends RubyObject {
        Extension extension;

        public X509Extension(Ruby runtime, RubyClass type) { super(runtime, type); }

        static X509Extension newExtension(Ruby runtime, Extension value) {
            X509Extension extension = new X509Extension(runtime, OpenSSL.getClass(runtime, "X509::Extension"));
            extension.extension = value;
            return extension;
        }

        @JRubyMethod(visibility = Visibility.PRIVATE)
        public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
            // The arguments are an object name, DER value bytes and an optional critical flag that
            // defaults to false; any truthy third argument makes the extension critical.
            if (args.length < 2 || args.length > 3) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ", expected 2..3)");
            ASN1ObjectIdentifier oid = X509.oid(args[0].toString());
            if (oid == null) throw OpenSSL.newError(context.runtime, "OpenSSLError", "unknown OID `" + args[0] + "'");
            extension = new Extension(oid, args.length > 2 && args[2].isTrue(), ((RubyString) args[1]).getBytes());
            return this;
        }

        @JRubyMethod
        public IRubyObject oid(ThreadContext context) { return context.runtime.newString(shortName(extension.getExtnId())); }

        /**
         * The value is returned as the raw DER bytes inside the octet string, not as text.
         */
        @JRubyMethod
        public IRubyObject value(ThreadContext context) { return context.runtime.newString(extension.getExtnValue().getOctets()); }
    }

    /** OpenSSL::X509::Revoked: a revoked serial and when it was revoked. */
    public static class Revoked extends RubyObject {
        /**
         * A new Revoked has serial 0 and a null time.
         */
        BigInteger serial = BigInteger.ZERO;
        Date time;

        public Revoked(Ruby runtime, RubyClass type) { super(runtime, type); }

        @JRubyMethod
        public IRubyObject serial(ThreadContext context) { return context.runtime.newInteger(serial); }

        @JRubyMethod(name = "serial=")
        public IRubyObject set_serial(ThreadContext context, IRubyObject value) {
            serial = BN.getBigInteger(value);
            return value;
        }

        @JRubyMethod
        public IRubyObject time(ThreadContext context) { return newTime(context.runtime, time); }

        @JRubyMethod(name = "time=")
        public IRubyObject set_time(ThreadContext context, IRubyObject value) {
            // The value must be a Ruby Time.
            time = toDate(value);
            return value;
        }
    }

    /** OpenSSL::X509::Certificate. */
    public static class Certificate extends RubyObject {
        /**
         * This is null until initialize or newCertificate sets it.
         */
        X509Certificate cert;

        public Certificate(Ruby runtime, RubyClass type) { super(runtime, type); }

        static Certificate newCertificate(Ruby runtime, X509Certificate value) {
            Certificate certificate = new Certificate(runtime, OpenSSL.getClass(runtime, "X509::Certificate"));
            certificate.cert = value;
            return certificate;
        }

        /**
         * Each call builds a new Bouncy Castle view of the same certificate.
         */
        X509CertificateHolder holder() throws CertificateEncodingException { return new JcaX509CertificateHolder(cert); }

        @JRubyMethod(visibility = Visibility.PRIVATE)
        public IRubyObject initialize(ThreadContext context, IRubyObject input) {
            try {
                // The input bytes are parsed by the JDK's X.509 factory; a parse failure, or a
                // result that is not an X509Certificate, becomes OpenSSLError.
                cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(((RubyString) input).getBytes()));
            } catch (CertificateException | ClassCastException e) {
                throw OpenSSL.newError(context.runtime, "OpenSSLError", "invalid certificate: " + e.getMessage());
            }
            return this;
        }

        @JRubyMethod
        public IRubyObject subject(ThreadContext context) { return Name.newName(context.runtime, X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())); }

        @JRubyMethod
        public IRubyObject to_der(ThreadContext context) throws CertificateEncodingException { return context.runtime.newString(cert.getEncoded()); }
    }

    /** OpenSSL::X509::Store: trusted certificates, and the check of a chain against them with OpenSSL's error codes. */
    public static class Store extends RubyObject {
        /**
         * verify returns one of these numbers, which carry OpenSSL's values for the outcomes they
         * name.
         */
        static final int OK = 0, CERT_NOT_YET_VALID = 9, CERT_HAS_EXPIRED = 10, SELF_SIGNED = 18, SELF_SIGNED_IN_CHAIN = 19, NO_LOCAL_ISSUER = 20, INVALID_CA = 79;
        /**
         * Certificates are kept in the order added, and duplicates are allowed.
         */
        final List<X509Certificate> trusted = new ArrayList<>();

        public Store(Ruby runtime, RubyClass type) { super(runtime, type); }

        @JRubyMethod
        public IRubyObject add_cert(ThreadContext context, IRubyObject cert) {
            trusted.add(((Certificate) cert).cert);
            return this;
        }

        /** 0 when the certificate chains through the untrusted ones to a trusted one, else OpenSSL's error code. */
        int verify(X509Certificate cert, List<X509Certificate> untrusted) {
            // The walk climbs at most ten certificates; a longer path ends with NO_LOCAL_ISSUER.
            for (int depth = 0; depth < 10; depth++) {
                try {
                    // Dates are checked before trust, so any expired certificate met on the path,
                    // even a trusted one, ends the walk with its own code.
                    cert.checkValidity();
                } catch (CertificateExpiredException e) {
                    return CERT_HAS_EXPIRED;
                } catch (CertificateNotYetValidException e) {
                    return CERT_NOT_YET_VALID;
                }
                if (trusted.contains(cert) || issuer(cert, trusted) != null) return OK;
                // A certificate signed by its own key counts as self-signed, at the leaf or
                // further up.
                if (issuer(cert, List.of(cert)) != null) return depth == 0 ? SELF_SIGNED : SELF_SIGNED_IN_CHAIN;
                // The next step is the first untrusted certificate whose subject matches this
                // issuer and whose key verifies the signature.
                cert = issuer(cert, untrusted);
                if (cert == null) return NO_LOCAL_ISSUER;
                // getBasicConstraints returns -1 for a certificate that is not a CA, so such an
                // issuer ends the walk with INVALID_CA.
                if (cert.getBasicConstraints() < 0 && !trusted.contains(cert)) return INVALID_CA;
            }
            return NO_LOCAL_ISSUER;
        }

        private static X509Certificate issuer(X509Certificate cert, List<X509Certificate> candidates) {
            for (X509Certificate candidate : candidates) {
                // The cheap name comparison runs first; the signature is checked with the Bouncy
                // Castle provider only on a match, and any GeneralSecurityException moves on to
                // the next candidate.
                if (!candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) continue;
                try {
                    cert.verify(candidate.getPublicKey(), PKey.BC);
                    return candidate;
                } catch (GeneralSecurityException e) {
                    // not signed by this candidate
                }
            }
            return null;
        }
    }
}
