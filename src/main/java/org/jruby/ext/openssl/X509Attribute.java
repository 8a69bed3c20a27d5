/*
 * Wraps an attribute as an object identifier plus an ASN.1 SET of values, the two parts of a PKCS
 * attribute. With two arguments, initialize goes through the same setters as oid= and value=. With
 * one, it parses a whole attribute from DER, and with none it leaves both parts null. The readers
 * give nil while a part is unset, and to_der refuses to encode until both are present. Bouncy
 * Castle parse failures surface as X509::AttributeError, and equality compares both parts by
 * value.
 */
package org.jruby.ext.openssl;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::X509::Attribute: an object and the DER of its SET of values. */
public class X509Attribute extends RubyObject {
    /**
     * Null until initialize or oid= sets it; oid and to_der test for that.
     */
    private ASN1ObjectIdentifier oid;
    /**
     * Held as the parsed SET, not the Ruby object that was passed in, so value re-encodes it
     * rather than returning the caller's String.
     */
    private ASN1Set value;

    public X509Attribute(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createAttribute(Ruby runtime, RubyModule x509) {
        // Registers X509::Attribute under the given module with Object as superclass and the
        // constructor as allocator, then binds the annotated methods below.
        x509.defineClassUnder("Attribute", runtime.getObject(), X509Attribute::new).defineAnnotatedMethods(X509Attribute.class);
    }

    private RuntimeException newAttributeError(String message) {
        return OpenSSL.newError(getRuntime(), "X509::AttributeError", message);
    }

    /** The DER bytes of a String, or of an object's to_der. */
    static byte[] derOf(ThreadContext context, IRubyObject value) {
        // A String is taken as raw DER; any other object must answer to_der with a String, or the
        // cast fails with a ClassCastException.
        return ((RubyString) (value instanceof RubyString ? value : value.callMethod(context, "to_der"))).getBytes();
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
        if (args.length > 2) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ", expected 0..2)");
        if (args.length == 2) {
            // The OID is set first, so an invalid OID raises before the value is parsed or
            // changed.
            set_oid(args[0]);
            set_value(context, args[1]);
        } else if (args.length == 1) {
            try {
                // Parses a SEQUENCE of an OID and a SET, the full attribute encoding, not just the
                // value SET that value= takes.
                Attribute attribute = Attribute.getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(derOf(context, args[0])));
                oid = attribute.getAttrType();
                value = attribute.getAttrValues();
            } catch (RuntimeException e) {
                throw newAttributeError("invalid attribute: " + e.getMessage());
            }
        }
        return this;
    }

    @JRubyMethod
    public IRubyObject oid() {
        return oid == null ? getRuntime().getNil() : getRuntime().newString(X509.shortName(oid));
    }

    @JRubyMethod(name = "oid=")
    public IRubyObject set_oid(IRubyObject name) {
        // Looks up the argument's Java toString; a null result is treated as an unknown name.
        oid = X509.oid(name.toString());
        if (oid == null) throw newAttributeError("invalid OID: " + name);
        // Returns the argument unchanged, so the assignment expression yields what the caller
        // passed.
        return name;
    }

    @JRubyMethod
    public IRubyObject value() {
        return value == null ? getRuntime().getNil() : PKey.toDER(getRuntime(), value);
    }

    @JRubyMethod(name = "value=")
    public IRubyObject set_value(ThreadContext context, IRubyObject der) {
        try {
            // The field is replaced only after parsing succeeds, so a failed assignment keeps the
            // previous SET.
            value = ASN1Set.getInstance(derOf(context, der));
        } catch (RuntimeException e) {
            throw newAttributeError("value is not the DER of a SET: " + e.getMessage());
        }
        return der;
    }

    @JRubyMethod
    public IRubyObject to_der(ThreadContext context) {
        if (oid == null || value == null) throw newAttributeError("incomplete attribute");
        // Re-encodes a fresh Attribute SEQUENCE { oid, SET } each call, so changes made by the
        // setters show up.
        return PKey.toDER(context.runtime, new Attribute(oid, value));
    }

    @JRubyMethod(name = "==")
    public IRubyObject op_equal(ThreadContext context, IRubyObject other) {
        // Objects.equals treats two unset parts as equal, so two empty attributes compare true.
        return context.runtime.newBoolean(other instanceof X509Attribute
            && java.util.Objects.equals(oid, ((X509Attribute) other).oid) && java.util.Objects.equals(value, ((X509Attribute) other).value));
    }
}
