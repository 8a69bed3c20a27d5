/*
 * Sets up the OpenSSL::OCSP module: its error class, three flag constants, and the Ruby classes
 * for BasicResponse, CertificateId and Request. It also builds the nonce extension that
 * BasicResponse#add_nonce stores.
 */
package org.jruby.ext.openssl;

import java.security.SecureRandom;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** The OpenSSL::OCSP module, its flags, and OCSP::BasicResponse's nonce. */
public final class OCSP {
    static final int NOCERTS = 1, NOINTERN = 2, NOVERIFY = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private OCSP() { }

    static void createOCSP(Ruby runtime, RubyModule openssl) {
        RubyModule ocsp = openssl.defineModuleUnder("OCSP");
        // OCSPError subclasses OpenSSLError, so OpenSSLError must already exist; OpenSSL.load
        // ensures this by creating it first. A rescue of OpenSSLError also catches OCSPError.
        ocsp.defineClassUnder("OCSPError", (RubyClass) openssl.getConstant("OpenSSLError"), null);
        ocsp.setConstant("NOCERTS", runtime.newFixnum(NOCERTS));
        ocsp.setConstant("NOINTERN", runtime.newFixnum(NOINTERN));
        ocsp.setConstant("NOVERIFY", runtime.newFixnum(NOVERIFY));
        ocsp.defineClassUnder("BasicResponse", runtime.getObject(), BasicResponse::new).defineAnnotatedMethods(BasicResponse.class);
        ocsp.defineClassUnder("CertificateId", runtime.getObject(), OCSPCertificateId::new).defineAnnotatedMethods(OCSPCertificateId.class);
        ocsp.defineClassUnder("Request", runtime.getObject(), OCSPRequest::new).defineAnnotatedMethods(OCSPRequest.class);
    }

    static RuntimeException newOCSPError(Ruby runtime, String message) {
        return OpenSSL.newError(runtime, "OCSP::OCSPError", message);
    }

    /** The nonce extension for the given nonce, or for 16 random bytes when none is given. */
    static Extension nonce(IRubyObject[] args) {
        // Sixteen zero bytes are allocated first. They are then either replaced by the caller's
        // string bytes or filled with random bytes, and a nonce the caller gives is used at
        // whatever length it has.
        byte[] nonce = new byte[16];
        if (args.length > 0) nonce = ((RubyString) args[0]).getBytes();
        else RANDOM.nextBytes(nonce);
        try {
            // The nonce goes into a DER OCTET STRING, carried in a non-critical extension under
            // the OCSP nonce OID.
            return new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce).getEncoded());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** OpenSSL::OCSP::BasicResponse: here, what Request#check_nonce compares against. */
    public static class BasicResponse extends RubyObject {
        /**
         * This stays null until add_nonce is called, and each later call replaces it.
         */
        Extension nonce;

        public BasicResponse(Ruby runtime, RubyClass type) { super(runtime, type); }

        @JRubyMethod
        public IRubyObject add_nonce(ThreadContext context, IRubyObject[] args) {
            nonce = nonce(args);
            return this;
        }
    }
}
