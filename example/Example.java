/*
 * Starts an embedded Ruby runtime, installs the OpenSSL module into it, and then drives it from
 * Java through callMethod and getConstant, printing each result. It looks up a digest class,
 * compares two strings, reads the FIPS flag, generates an RSA key and prints its public PEM, signs
 * and verifies with an EC key, and finally drains the error queue.
 */
import org.jruby.Ruby;
import org.jruby.RubyModule;
import org.jruby.ext.openssl.OpenSSL;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.builtin.IRubyObject;

/** Does the host's part: makes the runtime, calls the start, calls methods by their Ruby names and prints what comes back. */
public class Example {
    public static void main(String[] args) {
        Ruby runtime = new Ruby();
        // This must come before getModule("OpenSSL"), because load is what sets the OpenSSL
        // constant on Object.
        OpenSSL.load(runtime);
        ThreadContext context = runtime.getCurrentContext();
        RubyModule openssl = runtime.getModule("OpenSSL");
        IRubyObject sha256 = openssl.callMethod(context, "Digest", runtime.newString("SHA256"));
        System.out.println("OpenSSL.Digest(\"SHA256\") => " + sha256);
        System.out.println("  .new.name => " + sha256.callMethod(context, "new").callMethod(context, "name"));
        System.out.println("OpenSSL.fixed_length_secure_compare(\"abc\", \"abc\") => "
            + openssl.callMethod(context, "fixed_length_secure_compare", runtime.newString("abc"), runtime.newString("abc")));
        System.out.println("OpenSSL.fips_mode => " + openssl.callMethod(context, "fips_mode"));
        RubyModule pkey = (RubyModule) openssl.getConstant("PKey");
        // An Integer argument makes RSA.new generate a fresh key of that many bits instead of
        // reading one.
        IRubyObject rsa = pkey.getConstant("RSA").callMethod(context, "new", runtime.newFixnum(1024));
        System.out.println("OpenSSL::PKey::RSA.new(1024).public_to_pem =>\n" + rsa.callMethod(context, "public_to_pem"));
        IRubyObject ec = pkey.getConstant("EC").callMethod(context, "generate", runtime.newString("prime256v1"));
        IRubyObject digest = runtime.newString("0123456789abcdef0123456789abcdef");
        IRubyObject signature = ec.callMethod(context, "dsa_sign_asn1", digest);
        System.out.println("EC#dsa_verify_asn1(digest, EC#dsa_sign_asn1(digest)) => " + ec.callMethod(context, "dsa_verify_asn1", digest, signature));
        System.out.println("OpenSSL.errors => " + openssl.callMethod(context, "errors"));
    }
}
