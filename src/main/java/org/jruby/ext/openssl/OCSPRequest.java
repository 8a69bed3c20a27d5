/*
 * Models an OCSP request as a list of certificate ids plus an optional nonce extension. It also
 * caches the encoded request that was either parsed from DER or produced by sign. to_der
 * re-encodes the cache when there is one; otherwise it builds an unsigned request from the ids and
 * nonce. sign builds the request with the signer's subject as requestor name. verify matches that
 * name against candidate certificates, checks the signature and, unless told not to, the chain.
 * check_nonce compares this nonce with a basic response's.
 */
package org.jruby.ext.openssl;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.jruby.Ruby;
import org.jruby.RubyArray;
import org.jruby.RubyClass;
import org.jruby.RubyInteger;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.exceptions.RaiseException;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.Block;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::OCSP::Request: certificate ids and a nonce, and the signed or read request; a change drops the signature. */
public class OCSPRequest extends RubyObject {
    /**
     * Order is kept: builder() adds the ids in this sequence, so the encoded request lists them as
     * added or as read.
     */
    private List<CertificateID> ids = new ArrayList<>();
    private Extension nonce;
    /**
     * Parsed or signed request; once it is cleared, to_der builds an unsigned encoding and verify
     * reports the request as not signed.
     */
    private OCSPReq request;

    public OCSPRequest(Ruby runtime, RubyClass type) { super(runtime, type); }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
        // With no argument the request has no ids, no nonce and no cached encoding.
        if (args.length == 0) return this;
        try {
            // Any parse failure, including a ClassCastException from a non-string argument, is
            // reported as an OCSP error.
            request = new OCSPReq(((RubyString) args[0]).getBytes());
        } catch (Exception e) {
            throw OCSP.newOCSPError(context.runtime, "invalid OCSP request: " + e.getMessage());
        }
        // The ids and nonce are lifted out of the parsed request, so add_certid and add_nonce
        // extend them when the request is rebuilt.
        for (Req req : request.getRequestList()) ids.add(req.getCertID());
        nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        return this;
    }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize_copy(IRubyObject original) {
        OCSPRequest other = (OCSPRequest) original;
        // The id list is copied, so adding ids to the copy leaves the original's list alone; the
        // nonce and parsed request are shared.
        ids = new ArrayList<>(other.ids);
        nonce = other.nonce;
        request = other.request;
        return this;
    }

    @JRubyMethod
    public IRubyObject add_certid(IRubyObject cid) {
        // Duplicate ids are kept; each one becomes its own entry in the built request.
        ids.add(((OCSPCertificateId) cid).id);
        request = null;
        return this;
    }

    @JRubyMethod
    public IRubyObject certid() {
        List<IRubyObject> result = new ArrayList<>();
        // Each call wraps the ids in new Ruby objects.
        for (CertificateID id : ids) result.add(OCSPCertificateId.newId(getRuntime(), id));
        return getRuntime().newArray(result);
    }

    @JRubyMethod
    public IRubyObject add_nonce(IRubyObject[] args) {
        // Replaces any earlier nonce; OCSP.nonce builds the extension from the optional arguments.
        nonce = OCSP.nonce(args);
        request = null;
        return this;
    }

    private OCSPReqBuilder builder() {
        OCSPReqBuilder builder = new OCSPReqBuilder();
        for (CertificateID id : ids) builder.addRequest(id);
        // Without a nonce the request carries no extensions at all.
        if (nonce != null) builder.setRequestExtensions(new Extensions(nonce));
        return builder;
    }

    @JRubyMethod
    public IRubyObject to_der() {
        try {
            // With no cached request an unsigned encoding is rebuilt on every call.
            return getRuntime().newString((request != null ? request : builder().build()).getEncoded());
        } catch (Exception e) {
            throw OCSP.newOCSPError(getRuntime(), e.getMessage());
        }
    }

    @JRubyMethod
    public IRubyObject sign(ThreadContext context, IRubyObject[] args) {
        // Arguments are signer certificate, private key, extra certificates, flags and digest;
        // only the first two are required.
        if (args.length < 2 || args.length > 5) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ", expected 2..5)");
        // Absent or nil flags count as zero.
        int flags = args.length > 3 && !args[3].isNil() ? (int) ((RubyInteger) args[3]).getLongValue() : 0;
        // Without a digest, a new OpenSSL::Digest::SHA256 instance is used.
        Digest digest = args.length > 4 && !args[4].isNil() ? (Digest) args[4] : (Digest) OpenSSL.getClass(context.runtime, "Digest::SHA256").newInstance(context, new IRubyObject[0], Block.NULL_BLOCK);
        try {
            X509CertificateHolder signer = ((X509.Certificate) args[0]).holder();
            // The signer's certificate comes first in the embedded chain, followed by the extra
            // certificates in their given order.
            List<X509CertificateHolder> chain = new ArrayList<>(List.of(signer));
            if (args.length > 2 && !args[2].isNil()) for (IRubyObject cert : ((RubyArray) args[2]).getList()) chain.add(((X509.Certificate) cert).holder());
            // With the NOCERTS bit set nothing is embedded, so a verifier must be handed the
            // signer's certificate itself.
            request = builder().setRequestorName(new GeneralName(signer.getSubject()))
                .build(((PKey) args[1]).signer(digest), (flags & OCSP.NOCERTS) != 0 ? null : chain.toArray(new X509CertificateHolder[0]));
        } catch (RaiseException e) {
            throw e;
        } catch (Exception e) {
            throw OCSP.newOCSPError(context.runtime, "signing failed: " + e.getMessage());
        }
        return this;
    }

    /**
     * Verification failures push a message onto the OpenSSL error queue and return false rather
     * than raising.
     */
    private IRubyObject fail(ThreadContext context, String reason) {
        OpenSSL.pushError(context.runtime, reason);
        return context.runtime.getFalse();
    }

    @JRubyMethod
    public IRubyObject verify(ThreadContext context, IRubyObject[] args) {
        // Arguments are extra certificates (or nil), a store, and optional flags.
        if (args.length < 2 || args.length > 3) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ", expected 2..3)");
        int flags = args.length > 2 ? (int) ((RubyInteger) args[2]).getLongValue() : 0;
        // An unsigned or rebuilt request fails here before any certificate is examined.
        if (request == null || !request.isSigned()) return fail(context, "request is not signed");
        try {
            List<X509Certificate> candidates = new ArrayList<>();
            if (!args[0].isNil()) for (IRubyObject cert : ((RubyArray) args[0]).getList()) candidates.add(((X509.Certificate) cert).cert);
            // Unless NOINTERN is set, certificates embedded in the request also become candidates,
            // placed after the caller's.
            if ((flags & OCSP.NOINTERN) == 0) {
                for (X509CertificateHolder cert : request.getCerts()) candidates.add(new JcaX509CertificateConverter().getCertificate(cert));
            }
            X500Name requestor = X500Name.getInstance(request.getRequestorName().getName());
            X509Certificate signer = null;
            for (X509Certificate cert : candidates) {
                // The first candidate whose subject equals the requestor name wins, so
                // caller-supplied certificates take precedence over embedded ones.
                if (signer == null && X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).equals(requestor)) signer = cert;
            }
            if (signer == null) return fail(context, "signer certificate not found");
            if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(PKey.BC).build(signer.getPublicKey()))) {
                return fail(context, "request signature does not match the signer's certificate");
            }
            // NOVERIFY skips the chain check; otherwise the store checks the signer with all
            // candidates passed along, and any code other than OK is reported with its number.
            int code = (flags & OCSP.NOVERIFY) != 0 ? X509.Store.OK : ((X509.Store) args[1]).verify(signer, candidates);
            return code == X509.Store.OK ? context.runtime.getTrue() : fail(context, "signer certificate verify error: " + code);
        } catch (Exception e) {
            // Any other exception, including one caused by a request without a requestor name,
            // also becomes a pushed error and false.
            return fail(context, "request verify error: " + e.getMessage());
        }
    }

    @JRubyMethod
    public IRubyObject check_nonce(ThreadContext context, IRubyObject basicResponse) {
        Extension theirs = ((OCSP.BasicResponse) basicResponse).nonce;
        // Codes: both nonces present and equal gives 1, present but different gives 0, neither
        // present gives 2, only the response's present gives 3, and only this request's present
        // gives -1.
        return context.runtime.newFixnum(nonce == null ? (theirs == null ? 2 : 3) : theirs == null ? -1 : nonce.equals(theirs) ? 1 : 0);
    }
}
