/*
 * Implements elliptic-curve keys on named curves with Bouncy Castle. A Group wraps a curve OID and
 * its parameters, a Point wraps a normalized curve point tied to a Group, and the key holds a
 * private scalar d and a public point Q. Keys come from a Group, a curve name, or a PKCS#8 or
 * SubjectPublicKeyInfo structure read by readKey, and generate_key! derives Q = G·d. Output
 * encodes the group only as its named-curve OID. ECDSA and ECDH use d and Q with the group's
 * domain parameters, so many operations need a group set first.
 */
package org.jruby.ext.openssl;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.jruby.Ruby;
import org.jruby.RubyArray;
import org.jruby.RubyBoolean;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Block;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::PKey::EC: a group, and a private key d and public key Q on it, either of which may be unset. */
public class PKeyEC extends PKey {
    /**
     * Shared source of randomness for private scalars.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private Group group;
    /**
     * d and q are independent; setting one neither derives nor checks the other, which check_key
     * does on request.
     */
    private BigInteger d;
    private ECPoint q;

    public PKeyEC(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createPKeyEC(Ruby runtime, RubyModule pkey) {
        RubyClass ec = pkey.defineClassUnder("EC", (RubyClass) pkey.getConstant("PKey"), PKeyEC::new);
        pkey.defineClassUnder("ECError", (RubyClass) pkey.getConstant("PKeyError"), null);
        ec.defineAnnotatedMethods(PKeyEC.class);
        // Group and Point are nested under EC, each with its own annotated methods.
        ec.defineClassUnder("Group", runtime.getObject(), Group::new).defineAnnotatedMethods(Group.class);
        ec.defineClassUnder("Point", runtime.getObject(), Point::new).defineAnnotatedMethods(Point.class);
    }

    static RuntimeException newECError(Ruby runtime, String message) {
        return OpenSSL.newError(runtime, "PKey::ECError", message);
    }

    /** OpenSSL's name of a curve: the X9.62 name where there is one, such as "prime256v1". */
    static String curveName(ASN1ObjectIdentifier oid) {
        // Looks up X9.62 names first, then SEC, then TeleTrusT; returns null when none of these
        // tables knows the OID.
        String name = X962NamedCurves.getName(oid);
        if (name == null) name = SECNamedCurves.getName(oid);
        return name != null ? name : TeleTrusTNamedCurves.getName(oid);
    }

    @JRubyMethod(meta = true)
    public static RubyArray builtin_curves(ThreadContext context, IRubyObject self) {
        List<String> names = new ArrayList<>();
        for (Object name : Collections.list(ECNamedCurveTable.getNames())) {
            ASN1ObjectIdentifier oid = ECNamedCurveTable.getOID((String) name);
            // A table name is kept only when it is the name curveName gives for its own OID, so
            // each curve appears once under its preferred name; contains() drops names listed by
            // more than one table.
            if (name.equals(curveName(oid)) && !names.contains(name)) names.add((String) name);
        }
        List<IRubyObject> curves = new ArrayList<>();
        for (String name : names) {
            ECCurve curve = ECNamedCurveTable.getByName(name).getCurve();
            // For a 256-bit prime curve this reads "curve over a 256 bit prime field"; non-Fp
            // curves are labelled binary.
            String comment = "curve over a " + curve.getFieldSize() + " bit " + (ECAlgorithms.isFpCurve(curve) ? "prime" : "binary") + " field";
            curves.add(context.runtime.newArray(context.runtime.newString(name), context.runtime.newString(comment)));
        }
        return context.runtime.newArray(curves);
    }

    @JRubyMethod(meta = true)
    public static IRubyObject generate(ThreadContext context, IRubyObject self, IRubyObject curve) {
        // The argument goes through initialize first, then a fresh key pair is generated on the
        // resulting group.
        return ((PKeyEC) ((RubyClass) self).newInstance(context, new IRubyObject[] { curve }, Block.NULL_BLOCK)).generate_key(context);
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args, Block block) {
        if (args.length == 0) return this;
        // The Group object itself is stored, with no key attached.
        if (args[0] instanceof Group) {
            group = (Group) args[0];
            return this;
        }
        // A string naming a curve known to ECNamedCurveTable yields a new Group on that curve,
        // with no key.
        if (ECNamedCurveTable.getOID(args[0].toString()) != null) {
            group = Group.newGroup(context.runtime, ECNamedCurveTable.getOID(args[0].toString()));
            return this;
        }
        try {
            // Any other argument is read as a key; the second argument, when given, is passed
            // along to readKey.
            Object read = readKey(args[0], args.length > 1 ? args[1] : null);
            if (read instanceof PrivateKeyInfo && ((PrivateKeyInfo) read).getPrivateKeyAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
                PrivateKeyInfo info = (PrivateKeyInfo) read;
                ECPrivateKey key = ECPrivateKey.getInstance(info.parsePrivateKey());
                // The algorithm parameters must be a named-curve OID; anything else fails the cast
                // and surfaces as an ECError through the generic catch.
                group = Group.newGroup(context.runtime, (ASN1ObjectIdentifier) info.getPrivateKeyAlgorithm().getParameters());
                d = key.getKey();
                // When the SEC1 structure omits the public point, Q is recomputed as G·d.
                q = key.getPublicKey() != null ? group.curve().decodePoint(key.getPublicKey().getOctets()) : group.params.getG().multiply(d).normalize();
                return this;
            }
            if (read instanceof SubjectPublicKeyInfo && ((SubjectPublicKeyInfo) read).getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
                SubjectPublicKeyInfo info = (SubjectPublicKeyInfo) read;
                group = Group.newGroup(context.runtime, (ASN1ObjectIdentifier) info.getAlgorithm().getParameters());
                q = group.curve().decodePoint(info.getPublicKeyData().getOctets());
                return this;
            }
        } catch (org.jruby.exceptions.RaiseException e) {
            throw e;
        } catch (Exception e) {
            throw newECError(context.runtime, "invalid curve name or key: " + e.getMessage());
        }
        // Reached when the read object is neither structure, or when its algorithm is not
        // id-ecPublicKey.
        throw newECError(context.runtime, "invalid curve name or key");
    }

    private Group requireGroup() {
        if (group == null) throw newECError(getRuntime(), "no group set");
        return group;
    }

    @JRubyMethod(name = "generate_key!")
    public PKeyEC generate_key(ThreadContext context) {
        X9ECParameters params = requireGroup().params;
        // d is drawn uniformly from [1, n-1], where n is the group order; Q = G·d is normalized so
        // its affine coordinates can be encoded.
        d = BigIntegers.createRandomInRange(BigInteger.ONE, params.getN().subtract(BigInteger.ONE), RANDOM);
        q = params.getG().multiply(d).normalize();
        return this;
    }

    @JRubyMethod
    public IRubyObject group() { return group == null ? getRuntime().getNil() : group; }

    @JRubyMethod(name = "group=")
    public IRubyObject set_group(IRubyObject group) {
        // Replacing the group leaves d and Q unchanged.
        this.group = (Group) group;
        return group;
    }

    @JRubyMethod
    public IRubyObject public_key(ThreadContext context) {
        // Each call builds a new Point on the key's current group.
        return q == null ? context.nil : Point.newPoint(context.runtime, group, q);
    }

    @JRubyMethod(name = "public_key=")
    public IRubyObject set_public_key(ThreadContext context, IRubyObject point) {
        // nil clears the public key; the Point's group is not compared with the key's group.
        q = point.isNil() ? null : ((Point) point).point;
        return point;
    }

    @JRubyMethod
    public IRubyObject private_key(ThreadContext context) { return BN.newBNOrNil(context.runtime, d); }

    @JRubyMethod(name = "private_key=")
    public IRubyObject set_private_key(ThreadContext context, IRubyObject key) {
        // Setting d does not update Q.
        d = BN.getBigInteger(key);
        return key;
    }

    @JRubyMethod(name = "public?")
    public RubyBoolean public_p() { return getRuntime().newBoolean(q != null); }

    @JRubyMethod(name = "private?")
    public RubyBoolean private_p() { return getRuntime().newBoolean(d != null); }

    @JRubyMethod
    public IRubyObject check_key(ThreadContext context) {
        // Q must be set and lie on its curve; when d is set, G·d must also equal Q, so a key with
        // only d fails.
        if (q == null || !q.isValid()) throw newECError(context.runtime, "invalid public key");
        if (d != null && !requireGroup().params.getG().multiply(d).equals(q)) throw newECError(context.runtime, "invalid private key");
        return context.runtime.getTrue();
    }

    /**
     * The group is encoded only as its curve OID, never as explicit parameters.
     */
    private AlgorithmIdentifier algorithm() { return new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, requireGroup().oid); }

    @Override
    SubjectPublicKeyInfo publicKeyInfo() {
        if (q == null) throw newECError(getRuntime(), "no public key");
        return new SubjectPublicKeyInfo(algorithm(), q.getEncoded(false));
    }

    private ECPrivateKey privateKeyStructure() {
        // SEC1 structure: order bit length (256 for prime256v1), d, the uncompressed Q when known,
        // and the curve OID.
        return new ECPrivateKey(group.params.getN().bitLength(), d, q == null ? null : new DERBitString(q.getEncoded(false)), group.oid);
    }

    @Override
    PrivateKeyInfo privateKeyInfo() {
        if (d == null) throw newECError(getRuntime(), "no private key");
        try {
            // algorithm() runs first and raises when no group is set, before the SEC1 structure is
            // built.
            return new PrivateKeyInfo(algorithm(), privateKeyStructure());
        } catch (java.io.IOException e) {
            throw newECError(getRuntime(), e.getMessage());
        }
    }

    @JRubyMethod
    public RubyString to_pem(ThreadContext context, IRubyObject[] args) {
        // With a private key the PEM holds the PKCS#8 form and receives the extra arguments;
        // otherwise only the public key is written and the arguments are ignored.
        return d != null ? toPEM(context.runtime, privateKeyInfo(), args) : public_to_pem(context);
    }

    @JRubyMethod
    public RubyString to_der() {
        // Unlike private_to_der, a private key is written as the bare SEC1 ECPrivateKey rather
        // than wrapped in PKCS#8.
        return toDER(getRuntime(), d != null ? privateKeyStructure() : publicKeyInfo());
    }

    @JRubyMethod
    public RubyString public_to_pem(ThreadContext context) { return toPEM(context.runtime, publicKeyInfo()); }

    @JRubyMethod
    public RubyString public_to_der(ThreadContext context) { return toDER(context.runtime, publicKeyInfo()); }

    @JRubyMethod
    public RubyString private_to_der(ThreadContext context) {
        return toDER(context.runtime, privateKeyInfo());
    }

    @JRubyMethod
    public IRubyObject oid() { return getRuntime().newString("id-ecPublicKey"); }

    @JRubyMethod
    public RubyString to_text() {
        StringBuilder text = new StringBuilder(d != null ? "Private-Key: (" : "Public-Key: (");
        // The size shown is the bit length of the group order, e.g. 256 for prime256v1.
        text.append(requireGroup().params.getN().bitLength()).append(" bit)\n");
        // toByteArray is signed two's complement, so d may carry a leading zero byte.
        if (d != null) appendHex(text, "priv", d.toByteArray());
        if (q != null) appendHex(text, "pub", q.getEncoded(false));
        text.append("ASN1 OID: ").append(curveName(group.oid)).append('\n');
        String nist = NISTNamedCurves.getName(group.oid);
        // The NIST line appears only for curves that also have a NIST name.
        if (nist != null) text.append("NIST CURVE: ").append(nist).append('\n');
        return getRuntime().newString(text.toString());
    }

    @JRubyMethod
    public IRubyObject dsa_sign_asn1(ThreadContext context, IRubyObject data) {
        if (d == null) throw newECError(context.runtime, "Private EC key needed!");
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ECPrivateKeyParameters(d, requireGroup().domain()));
        // The input is used directly as the digest, with no hashing here, so callers pass a hash.
        BigInteger[] rs = signer.generateSignature(((RubyString) data).getBytes());
        // The signature is DER: SEQUENCE { INTEGER r, INTEGER s }.
        return toDER(context.runtime, new DERSequence(new ASN1Integer[] { new ASN1Integer(rs[0]), new ASN1Integer(rs[1]) }));
    }

    @JRubyMethod
    public IRubyObject dsa_verify_asn1(ThreadContext context, IRubyObject data, IRubyObject signature) {
        if (q == null) throw newECError(context.runtime, "no public key");
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, new ECPublicKeyParameters(q, requireGroup().domain()));
        try {
            // Expects the same SEQUENCE of r and s that dsa_sign_asn1 produces.
            ASN1Sequence rs = ASN1Sequence.getInstance(((RubyString) signature).getBytes());
            if (signer.verifySignature(((RubyString) data).getBytes(),
                    ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(), ASN1Integer.getInstance(rs.getObjectAt(1)).getValue())) {
                return context.runtime.getTrue();
            }
            // A mismatch, like a malformed signature below, pushes a message and returns false
            // instead of raising.
            OpenSSL.pushError(context.runtime, "ECDSA signature does not match");
        } catch (IllegalArgumentException e) {
            OpenSSL.pushError(context.runtime, "malformed ECDSA signature: " + e.getMessage());
        }
        return context.runtime.getFalse();
    }

    @JRubyMethod
    public IRubyObject dh_compute_key(ThreadContext context, IRubyObject peer) {
        if (d == null) throw newECError(context.runtime, "no private key");
        // Peers are compared by curve OID; a point on another curve raises instead of producing a
        // secret.
        if (!((Point) peer).group.oid.equals(requireGroup().oid)) throw newECError(context.runtime, "points are on different groups");
        ECPoint shared = ((Point) peer).point.multiply(d).normalize();
        // A shared point at infinity yields no secret and is rejected.
        if (shared.isInfinity()) throw newECError(context.runtime, "invalid peer key");
        // The secret is the affine X coordinate at the field's byte length, e.g. 32 bytes on
        // prime256v1.
        return context.runtime.newString(shared.getAffineXCoord().getEncoded());
    }

    /** OpenSSL::PKey::EC::Group: a named curve. */
    public static class Group extends RubyObject {
        ASN1ObjectIdentifier oid;
        X9ECParameters params;

        public Group(Ruby runtime, RubyClass type) { super(runtime, type); }

        static Group newGroup(Ruby runtime, ASN1ObjectIdentifier oid) {
            Group group = new Group(runtime, OpenSSL.getClass(runtime, "PKey::EC::Group"));
            group.oid = oid;
            // An OID with no table entry, such as one taken from a key on an unlisted curve,
            // raises here.
            group.params = ECNamedCurveTable.getByOID(oid);
            if (group.params == null) throw newECError(runtime, "unknown curve " + oid);
            return group;
        }

        ECCurve curve() { return params.getCurve(); }

        ECDomainParameters domain() { return new ECDomainParameters(params); }

        @JRubyMethod(visibility = Visibility.PRIVATE)
        public IRubyObject initialize(ThreadContext context, IRubyObject curveName) {
            oid = ECNamedCurveTable.getOID(curveName.toString());
            // An unknown name leaves the OID null, so the lookup is skipped and the same error is
            // raised.
            params = oid == null ? null : ECNamedCurveTable.getByOID(oid);
            if (params == null) throw newECError(context.runtime, "unknown curve name (" + curveName + ")");
            return this;
        }

        @JRubyMethod
        public IRubyObject curve_name(ThreadContext context) { return context.runtime.newString(curveName(oid)); }
    }

    /** OpenSSL::PKey::EC::Point: a point on a group's curve. */
    public static class Point extends RubyObject {
        private Group group;
        private ECPoint point;

        public Point(Ruby runtime, RubyClass type) { super(runtime, type); }

        static Point newPoint(Ruby runtime, Group group, ECPoint point) {
            Point result = new Point(runtime, OpenSSL.getClass(runtime, "PKey::EC::Point"));
            result.group = group;
            // Normalized so the affine coordinates used by encode and inspect are available.
            result.point = point.normalize();
            return result;
        }

        @JRubyMethod(visibility = Visibility.PRIVATE)
        public IRubyObject initialize(ThreadContext context, IRubyObject groupOrPoint) {
            // Copying from a Point shares its group and point value; a Group alone yields the
            // point at infinity.
            if (groupOrPoint instanceof Point) {
                group = ((Point) groupOrPoint).group;
                point = ((Point) groupOrPoint).point;
            } else {
                group = (Group) groupOrPoint;
                point = group.curve().getInfinity();
            }
            return this;
        }

        @JRubyMethod(visibility = Visibility.PRIVATE)
        public IRubyObject initialize(ThreadContext context, IRubyObject group, IRubyObject encoded) {
            this.group = (Group) group;
            // A BN is turned into its unsigned big-endian bytes, so BN and octet-string inputs
            // decode alike; on a 256-bit curve an uncompressed point is 65 bytes starting with 4.
            byte[] bytes = encoded instanceof RubyString ? ((RubyString) encoded).getBytes() : BigIntegers.asUnsignedByteArray(BN.getBigInteger(encoded));
            try {
                point = this.group.curve().decodePoint(bytes).normalize();
            } catch (IllegalArgumentException e) {
                throw newECError(context.runtime, "invalid encoding: " + e.getMessage());
            }
            return this;
        }

        private Point other(IRubyObject other) {
            // Arithmetic between points requires the same curve OID; anything else, including a
            // non-Point, raises.
            if (!(other instanceof Point) || !((Point) other).group.oid.equals(group.oid)) throw newECError(getRuntime(), "points are on different groups");
            return (Point) other;
        }

        @JRubyMethod(name = { "==", "eql?" })
        public IRubyObject op_equal(ThreadContext context, IRubyObject other) {
            // Unlike add, comparing with a point on another group or with a non-Point returns
            // false instead of raising.
            return context.runtime.newBoolean(other instanceof Point && ((Point) other).group.oid.equals(group.oid) && ((Point) other).point.equals(point));
        }

        @JRubyMethod
        public IRubyObject add(ThreadContext context, IRubyObject other) {
            return newPoint(context.runtime, group, point.add(other(other).point));
        }

        @JRubyMethod
        public IRubyObject mul(ThreadContext context, IRubyObject bn) {
            return newPoint(context.runtime, group, point.multiply(BN.getBigInteger(bn)));
        }

        @JRubyMethod
        public IRubyObject mul(ThreadContext context, IRubyObject bn1, IRubyObject bn2) {
            // Computes this·bn1 + G·bn2 in one combined multiplication.
            return newPoint(context.runtime, group, ECAlgorithms.sumOfTwoMultiplies(point, BN.getBigInteger(bn1), group.params.getG(), BN.getBigInteger(bn2)));
        }

        private byte[] encode(IRubyObject form) {
            // A missing form means uncompressed.
            String name = form == null ? "uncompressed" : form.toString();
            byte[] bytes = point.getEncoded(name.equals("compressed"));
            // Hybrid starts from the uncompressed encoding and replaces its first byte with 6, or
            // 7 when Y is odd; names other than compressed, uncompressed and hybrid raise.
            if (name.equals("hybrid") && !point.isInfinity()) bytes[0] = (byte) (6 | (point.getAffineYCoord().testBitZero() ? 1 : 0));
            else if (!name.equals("compressed") && !name.equals("uncompressed")) throw newECError(getRuntime(), "unsupported point conversion form: " + name);
            return bytes;
        }

        @JRubyMethod
        public IRubyObject to_octet_string(ThreadContext context, IRubyObject form) {
            return context.runtime.newString(encode(form));
        }

        @JRubyMethod
        public BN to_bn(ThreadContext context) { return to_bn(context, null); }

        @JRubyMethod
        public BN to_bn(ThreadContext context, IRubyObject form) {
            // The encoding is read as a positive big-endian integer, so the form byte becomes its
            // most significant byte.
            return BN.newBN(context.runtime, new BigInteger(1, encode(form)));
        }

        @JRubyMethod(name = "infinity?")
        public RubyBoolean infinity_p() { return getRuntime().newBoolean(point.isInfinity()); }

        @JRubyMethod(name = "set_to_infinity!")
        public IRubyObject set_to_infinity_b() {
            // Changes this point in place, unlike add and mul, which return new Points.
            point = group.curve().getInfinity();
            return this;
        }

        @JRubyMethod
        public IRubyObject group() { return group; }

        @JRubyMethod
        public IRubyObject inspect() {
            // Shows the curve name and the uncompressed encoding in upper-case hex.
            return getRuntime().newString("#<OpenSSL::PKey::EC::Point group=" + curveName(group.oid) + " "
                + org.bouncycastle.util.encoders.Hex.toHexString(point.getEncoded(false)).toUpperCase() + ">");
        }
    }
}
