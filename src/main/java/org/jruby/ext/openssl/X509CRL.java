/*
 * Keeps the editable fields of a certificate revocation list (version, issuer, update times,
 * revoked entries, extensions) next to the last signed form in signed. initialize fills both from
 * PEM or DER input. Every setter and add_ method returns through changed, which drops signed, so
 * to_der, to_pem and verify work only until the next edit, and again after sign. sign builds a v2
 * CRL from the fields with Bouncy Castle's X509v2CRLBuilder and stores the result. to_text and
 * inspect read the fields, and equality compares signed forms only.
 */
package org.jruby.ext.openssl;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.encoders.Hex;
import org.jruby.Ruby;
import org.jruby.RubyArray;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Block;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::X509::CRL: its fields, and the signed CRL that sign or reading gives; a change of field drops the signature. */
public class X509CRL extends RubyObject {
    /**
     * Zero-based as Ruby sees it: 0 for v1, 1 for v2. initialize subtracts one from Bouncy
     * Castle's version number, so a v2 CRL reads as 1.
     */
    private int version;
    private X500Name issuer;
    private Date lastUpdate, nextUpdate;
    private List<X509.Revoked> revoked = new ArrayList<>();
    private List<X509.X509Extension> extensions = new ArrayList<>();
    /**
     * Null for a new CRL and after any change; requireSigned, verify and signature_algorithm
     * depend on it.
     */
    private X509CRLHolder signed;

    public X509CRL(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createCRL(Ruby runtime, RubyModule x509) {
        x509.defineClassUnder("CRL", runtime.getObject(), X509CRL::new).defineAnnotatedMethods(X509CRL.class);
    }

    private RuntimeException newCRLError(String message) {
        return OpenSSL.newError(getRuntime(), "X509::CRLError", message);
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args, Block block) {
        // With no argument the CRL stays empty: version 0, null issuer and dates, empty lists,
        // unsigned.
        if (args.length == 0) return this;
        try {
            String text = args[0].toString();
            // Text holding a PEM header is parsed as PEM and the first object is cast to a CRL
            // holder; otherwise the argument must be a String of DER bytes. A wrong object type or
            // a non-String fails a cast, which the catch reports as X509::CRLError.
            signed = text.contains("-----BEGIN") ? (X509CRLHolder) new PEMParser(new StringReader(text)).readObject()
                : new X509CRLHolder(((RubyString) args[0]).getBytes());
        } catch (Exception e) {
            throw newCRLError("invalid CRL: " + e.getMessage());
        }
        // PEMParser gives null when the text holds no PEM object, which would otherwise fail later
        // with a NullPointerException.
        if (signed == null) throw newCRLError("invalid CRL: no CRL found");
        version = signed.toASN1Structure().getVersionNumber() - 1;
        issuer = signed.getIssuer();
        lastUpdate = signed.toASN1Structure().getThisUpdate().getDate();
        nextUpdate = signed.getNextUpdate();
        // Each parsed entry becomes an X509::Revoked with its serial number and revocation date.
        for (Object entry : signed.getRevokedCertificates()) {
            X509.Revoked item = new X509.Revoked(context.runtime, OpenSSL.getClass(context.runtime, "X509::Revoked"));
            item.serial = ((X509CRLEntryHolder) entry).getSerialNumber();
            item.time = ((X509CRLEntryHolder) entry).getRevocationDate();
            revoked.add(item);
        }
        for (Object oid : signed.getExtensionOIDs()) {
            // Each extension in the parsed CRL is wrapped as an X509::X509Extension, in the order
            // Bouncy Castle lists the OIDs.
            extensions.add(X509.X509Extension.newExtension(context.runtime, signed.getExtension((org.bouncycastle.asn1.ASN1ObjectIdentifier) oid)));
        }
        return this;
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize_copy(IRubyObject original) {
        X509CRL other = (X509CRL) original;
        version = other.version; issuer = other.issuer; lastUpdate = other.lastUpdate; nextUpdate = other.nextUpdate;
        // The lists are copied so that adding to the copy leaves the original's lists alone; the
        // Revoked and Extension objects in them are shared.
        revoked = new ArrayList<>(other.revoked);
        extensions = new ArrayList<>(other.extensions);
        // The copy keeps the signed form, so it can be exported until one of its own fields
        // changes.
        signed = other.signed;
        return this;
    }

    private IRubyObject changed(IRubyObject value) {
        // Any edit makes the stored signature stale, so it is dropped rather than left to describe
        // other fields.
        signed = null;
        return value;
    }

    @JRubyMethod
    public IRubyObject version() { return getRuntime().newFixnum(version); }

    @JRubyMethod(name = "version=")
    public IRubyObject set_version(IRubyObject value) {
        // sign later sets this to 1, so a value given here shows only in version and to_text until
        // the next sign.
        version = (int) BN.getBigInteger(value).longValue();
        if (version < 0) throw newCRLError("version must be >= 0");
        return changed(value);
    }

    @JRubyMethod
    public IRubyObject issuer() { return issuer == null ? getRuntime().getNil() : X509.Name.newName(getRuntime(), issuer); }

    @JRubyMethod(name = "issuer=")
    public IRubyObject set_issuer(IRubyObject name) {
        issuer = ((X509.Name) name).name;
        return changed(name);
    }

    @JRubyMethod
    public IRubyObject last_update() { return X509.newTime(getRuntime(), lastUpdate); }

    @JRubyMethod(name = "last_update=")
    public IRubyObject set_last_update(ThreadContext context, IRubyObject time) {
        lastUpdate = X509.toDate(time);
        return changed(time);
    }

    @JRubyMethod
    public IRubyObject next_update() { return X509.newTime(getRuntime(), nextUpdate); }

    @JRubyMethod(name = "next_update=")
    public IRubyObject set_next_update(ThreadContext context, IRubyObject time) {
        nextUpdate = X509.toDate(time);
        return changed(time);
    }

    @JRubyMethod
    public RubyArray revoked() { return getRuntime().newArray(revoked); }

    @JRubyMethod(name = "revoked=")
    public IRubyObject set_revoked(IRubyObject list) {
        revoked = new ArrayList<>();
        // The list is rebuilt from the array's elements; each must be an X509::Revoked or the cast
        // throws.
        for (IRubyObject item : ((RubyArray) list).getList()) revoked.add((X509.Revoked) item);
        return changed(list);
    }

    @JRubyMethod
    public IRubyObject add_revoked(ThreadContext context, IRubyObject item) {
        revoked.add((X509.Revoked) item);
        return changed(item);
    }

    @JRubyMethod
    public RubyArray extensions() { return getRuntime().newArray(extensions); }

    @JRubyMethod(name = "extensions=")
    public IRubyObject set_extensions(IRubyObject list) {
        extensions = new ArrayList<>();
        for (IRubyObject item : ((RubyArray) list).getList()) extensions.add((X509.X509Extension) item);
        return changed(list);
    }

    @JRubyMethod
    public IRubyObject add_extension(IRubyObject extension) {
        extensions.add((X509.X509Extension) extension);
        return changed(extension);
    }

    @JRubyMethod
    public IRubyObject sign(ThreadContext context, IRubyObject key, IRubyObject digest) {
        // X509v2CRLBuilder needs an issuer and a this-update time.
        if (issuer == null || lastUpdate == null) throw newCRLError("issuer and last_update must be set before signing");
        X509v2CRLBuilder builder = new X509v2CRLBuilder(issuer, lastUpdate);
        if (nextUpdate != null) builder.setNextUpdate(nextUpdate);
        // Every entry is written with the reason code unspecified.
        for (X509.Revoked item : revoked) builder.addCRLEntry(item.serial, item.time, CRLReason.unspecified);
        try {
            // Extensions are added in list order; addExtension can throw a checked exception,
            // which the catch below reports.
            for (X509.X509Extension extension : extensions) builder.addExtension(extension.extension);
            signed = builder.build(((PKey) key).signer((Digest) digest));
        } catch (org.jruby.exceptions.RaiseException e) {
            throw e;
        } catch (Exception e) {
            throw newCRLError("signing failed: " + e.getMessage());
        }
        // The builder always makes a v2 CRL, so the version field is brought in line with it.
        version = 1;
        return this;
    }

    @JRubyMethod
    public IRubyObject verify(ThreadContext context, IRubyObject key) {
        try {
            // verify reports failure by returning false, never by raising, and records the reason
            // through OpenSSL.pushError.
            if (signed == null) OpenSSL.pushError(context.runtime, "CRL is not signed");
            else if (signed.isSignatureValid(((PKey) key).verifier())) return context.runtime.getTrue();
            else OpenSSL.pushError(context.runtime, "CRL signature does not match the key");
        } catch (org.jruby.exceptions.RaiseException e) {
            throw e;
        } catch (Exception e) {
            OpenSSL.pushError(context.runtime, "CRL signature check failed: " + e.getMessage());
        }
        return context.runtime.getFalse();
    }

    @JRubyMethod
    public IRubyObject signature_algorithm() {
        // An unsigned CRL reports its algorithm as the string NULL.
        return getRuntime().newString(signed == null ? "NULL" : X509.shortName(signed.toASN1Structure().getSignatureAlgorithm().getAlgorithm()));
    }

    private X509CRLHolder requireSigned() {
        // Used by to_der and to_pem, which cannot export a CRL until it has been signed.
        if (signed == null) throw newCRLError("CRL is not signed");
        return signed;
    }

    @JRubyMethod
    public IRubyObject to_der(ThreadContext context) { return PKey.toDER(context.runtime, requireSigned().toASN1Structure()); }

    @JRubyMethod(name = { "to_pem", "to_s" })
    public IRubyObject to_pem(ThreadContext context) { return PKey.toPEM(context.runtime, requireSigned()); }

    private static String format(Date date) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("MMM d HH:mm:ss yyyy 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A missing date prints as NONE, as nextUpdate may be absent.
        return date == null ? "NONE" : format.format(date);
    }

    @JRubyMethod
    public IRubyObject to_text(ThreadContext context) {
        StringBuilder text = new StringBuilder("Certificate Revocation List (CRL):\n");
        // Prints the one-based number and the zero-based value in hex: version 1 gives Version 2
        // (0x1).
        text.append("        Version ").append(version + 1).append(" (0x").append(Integer.toHexString(version)).append(")\n");
        text.append("        Signature Algorithm: ").append(signature_algorithm()).append('\n');
        text.append("        Issuer: ").append(issuer == null ? "" : X509.Name.newName(context.runtime, issuer)).append('\n');
        text.append("        Last Update: ").append(format(lastUpdate)).append('\n');
        text.append("        Next Update: ").append(format(nextUpdate)).append('\n');
        // The header appears only when at least one extension exists.
        if (!extensions.isEmpty()) text.append("        CRL extensions:\n");
        for (X509.X509Extension extension : extensions) {
            Extension value = extension.extension;
            // Each extension prints its short name, with critical if it is marked so, then its raw
            // value bytes as uppercase hex.
            text.append("            ").append(X509.shortName(value.getExtnId())).append(value.isCritical() ? ": critical\n" : ":\n")
                .append("                ").append(Hex.toHexString(value.getExtnValue().getOctets()).toUpperCase()).append('\n');
        }
        text.append(revoked.isEmpty() ? "No Revoked Certificates.\n" : "Revoked Certificates:\n");
        for (X509.Revoked item : revoked) {
            // Serial numbers print in uppercase hex, so serial 255 prints as FF.
            text.append("    Serial Number: ").append(item.serial.toString(16).toUpperCase()).append('\n')
                .append("        Revocation Date: ").append(format(item.time)).append('\n');
        }
        return context.runtime.newString(text.toString());
    }

    @JRubyMethod
    public IRubyObject inspect() {
        // Shows the revoked count rather than the entries, keeping the string short for long
        // lists.
        return getRuntime().newString("#<OpenSSL::X509::CRL issuer=" + (issuer == null ? "" : X509.Name.newName(getRuntime(), issuer))
            + ", last_update=" + format(lastUpdate) + ", next_update=" + format(nextUpdate) + ", revoked=" + revoked.size() + ">");
    }

    @JRubyMethod(name = "==")
    public IRubyObject op_equal(ThreadContext context, IRubyObject other) {
        // Requires this CRL's signed form to be non-null, so an unsigned CRL is never equal to
        // anything, not even itself.
        return context.runtime.newBoolean(other instanceof X509CRL && signed != null && signed.equals(((X509CRL) other).signed));
    }
}
