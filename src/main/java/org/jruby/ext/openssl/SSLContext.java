/*
 * Holds the settings shared by every SSLSocket of one context (certificate, key, verify mode,
 * certificate store, ALPN list) and builds from them, once and lazily, the JDK SSLContext whose
 * engines those sockets drive. createSSL registers the SSL module, its error classes and the Ruby
 * classes. verify is used by the JDK trust manager during the handshake and by
 * SSLSocket#verify_result afterwards, so both give the same OpenSSL-style code. Settings changed
 * after the first jdkContext() call do not reach the cached JDK context.
 */
package org.jruby.ext.openssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyInteger;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::SSL::SSLContext: what its sockets share, and the one JDK SSLContext that lets them resume sessions. */
public class SSLContext extends RubyObject {
    /**
     * These are bit values: verifyPeer tests only the VERIFY_PEER bit, so a verify_mode such as 3
     * also counts as peer verification.
     */
    static final int VERIFY_NONE = 0, VERIFY_PEER = 1;
    /**
     * The same value must be given to setKeyEntry and to KeyManagerFactory.init, or init cannot
     * recover the key from the in-memory store.
     */
    private static final char[] PASS = "pass".toCharArray();
    /**
     * These are raw Ruby values exactly as the setters stored them; they are cast to PKey,
     * X509.Certificate, X509.Store, RubyInteger or RubyArray only where they are used.
     */
    IRubyObject cert, key, verifyMode, certStore, alpnProtocols;
    /**
     * This is the cached result of jdkContext(), and it stays null until the first handshake asks
     * for it.
     */
    private javax.net.ssl.SSLContext jdkContext;

    public SSLContext(Ruby runtime, RubyClass type) {
        super(runtime, type);
        // Every setting starts as nil, and verify_mode starts as 0, so sockets do not reject a
        // peer's certificate until verify_mode is set.
        cert = key = certStore = alpnProtocols = runtime.getNil();
        verifyMode = runtime.newFixnum(VERIFY_NONE);
    }

    static void createSSL(Ruby runtime, RubyModule openssl) {
        RubyModule ssl = openssl.defineModuleUnder("SSL");
        // The OpenSSL module must already define OpenSSLError; SSLError derives from it.
        RubyClass sslError = ssl.defineClassUnder("SSLError", (RubyClass) openssl.getConstant("OpenSSLError"), null);
        RubyModule io = runtime.getClass("IO");
        // The wait errors mix in IO::WaitReadable and IO::WaitWritable, so Ruby code that rescues
        // those modules also catches them.
        ssl.defineClassUnder("SSLErrorWaitReadable", sslError, null).includeModule((RubyModule) io.getConstant("WaitReadable"));
        ssl.defineClassUnder("SSLErrorWaitWritable", sslError, null).includeModule((RubyModule) io.getConstant("WaitWritable"));
        ssl.setConstant("VERIFY_NONE", runtime.newFixnum(VERIFY_NONE));
        ssl.setConstant("VERIFY_PEER", runtime.newFixnum(VERIFY_PEER));
        ssl.defineClassUnder("SSLContext", runtime.getObject(), SSLContext::new).defineAnnotatedMethods(SSLContext.class);
        ssl.defineClassUnder("Session", runtime.getObject(), Session::new).defineAnnotatedMethods(Session.class);
        ssl.defineClassUnder("SSLSocket", runtime.getObject(), SSLSocket::new).defineAnnotatedMethods(SSLSocket.class);
    }

    @JRubyMethod public IRubyObject cert() { return cert; }
    @JRubyMethod(name = "cert=") public IRubyObject set_cert(IRubyObject value) { return cert = value; }
    @JRubyMethod public IRubyObject key() { return key; }
    @JRubyMethod(name = "key=") public IRubyObject set_key(IRubyObject value) { return key = value; }
    @JRubyMethod public IRubyObject verify_mode() { return verifyMode; }
    @JRubyMethod(name = "verify_mode=") public IRubyObject set_verify_mode(IRubyObject value) { return verifyMode = value; }
    @JRubyMethod public IRubyObject cert_store() { return certStore; }
    @JRubyMethod(name = "cert_store=") public IRubyObject set_cert_store(IRubyObject value) { return certStore = value; }
    @JRubyMethod public IRubyObject alpn_protocols() { return alpnProtocols; }
    @JRubyMethod(name = "alpn_protocols=") public IRubyObject set_alpn_protocols(IRubyObject value) { return alpnProtocols = value; }

    /**
     * verify_mode must hold an Integer here; for example, 1 & 1 gives true, while 0 & 1 gives
     * false.
     */
    boolean verifyPeer() { return (((RubyInteger) verifyMode).getLongValue() & VERIFY_PEER) != 0; }

    /** 0 when the peer's chain reaches a certificate in cert_store, else OpenSSL's error code. */
    int verify(Certificate[] chain) {
        // The first certificate is the peer's own, and the rest are handed over as untrusted
        // intermediates.
        List<X509Certificate> certs = new ArrayList<>();
        for (Certificate cert : chain) certs.add((X509Certificate) cert);
        // With no cert_store, a fresh Store with an empty trusted list is used, so the result can
        // never be OK.
        X509.Store store = certStore.isNil() ? new X509.Store(getRuntime(), null) : (X509.Store) certStore;
        return store.verify(certs.get(0), certs.subList(1, certs.size()));
    }

    /** The JDK SSLContext, made at the first handshake from cert, key, verify_mode and cert_store. */
    synchronized javax.net.ssl.SSLContext jdkContext() throws GeneralSecurityException, java.io.IOException {
        // Because the method is synchronized, concurrent first handshakes build only one JDK
        // context.
        if (jdkContext != null) return jdkContext;
        KeyManager[] keyManagers = null;
        // When either cert or key is nil, keyManagers stays null and no certificate of this
        // context is offered.
        if (!cert.isNil() && !key.isNil()) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading with nulls sets up an empty store, which must happen before setKeyEntry.
            store.load(null, null);
            // The chain holds only the one certificate, so no intermediates are attached to it.
            store.setKeyEntry("key", new JcaPEMKeyConverter().setProvider(PKey.BC).getPrivateKey(((PKey) key).privateKeyInfo()),
                PASS, new Certificate[] { ((X509.Certificate) cert).cert });
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, PASS);
            keyManagers = factory.getKeyManagers();
        }
        // The verify mode is read once, so a later change to verify_mode does not alter this
        // cached trust manager.
        boolean verifyPeer = verifyPeer();
        X509TrustManager trust = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { checkServerTrusted(chain, authType); }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                int code = verify(chain);
                // verify runs on every chain, but a failing code ends the handshake only when peer
                // verification is on; the code goes into the message.
                if (verifyPeer && code != X509.Store.OK) throw new CertificateException("certificate verify failed (" + code + ")");
            }

            // With an empty issuer list, a server names no acceptable CAs when it asks for a
            // client certificate.
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        jdkContext = javax.net.ssl.SSLContext.getInstance("TLS");
        // A null SecureRandom lets the JDK pick its default source.
        jdkContext.init(keyManagers, new TrustManager[] { trust }, null);
        return jdkContext;
    }

    String[] alpn() {
        // A null result makes start skip setApplicationProtocols, leaving ALPN off.
        if (alpnProtocols.isNil()) return null;
        // Each element goes through toString, so ["h2", "http/1.1"] becomes {"h2", "http/1.1"}.
        return ((org.jruby.RubyArray) alpnProtocols).getList().stream().map(IRubyObject::toString).toArray(String[]::new);
    }

    /** OpenSSL::SSL::Session: a TLS session that a later socket of the same context may resume. */
    public static class Session extends RubyObject {
        /**
         * This is null until SSLSocket#session fills it with the engine's live session.
         */
        SSLSession session;

        public Session(Ruby runtime, RubyClass type) { super(runtime, type); }

        /**
         * The raw session id bytes become a Ruby string.
         */
        @JRubyMethod
        public IRubyObject id(ThreadContext context) { return context.runtime.newString(session.getId()); }
    }
}
