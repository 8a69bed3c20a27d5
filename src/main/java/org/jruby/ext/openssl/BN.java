/*
 * Wraps a Java BigInteger as the Ruby class OpenSSL::BN, so that key numbers can move between Ruby
 * and the key classes. Ruby code builds one from a string in some base or from an Integer. Java
 * code builds one with newBN and reads it back with getBigInteger, which also accepts plain
 * Integers and maps nil to null.
 */
package org.jruby.ext.openssl;

import java.math.BigInteger;
import org.jruby.Ruby;
import org.jruby.RubyClass;
import org.jruby.RubyInteger;
import org.jruby.RubyModule;
import org.jruby.RubyObject;
import org.jruby.RubyString;
import org.jruby.anno.JRubyMethod;
import org.jruby.runtime.ThreadContext;
import org.jruby.runtime.Visibility;
import org.jruby.runtime.builtin.IRubyObject;

/** OpenSSL::BN: the numbers that keys give and take. */
public class BN extends RubyObject {
    /**
     * Starts at zero, so a BN allocated without initialize reads as 0.
     */
    private BigInteger value = BigInteger.ZERO;

    public BN(Ruby runtime, RubyClass type) { super(runtime, type); }

    static void createBN(Ruby runtime, RubyModule openssl) {
        openssl.defineClassUnder("BN", runtime.getObject(), BN::new).defineAnnotatedMethods(BN.class);
    }

    public static BN newBN(Ruby runtime, BigInteger value) {
        BN bn = new BN(runtime, OpenSSL.getClass(runtime, "BN"));
        bn.value = value;
        return bn;
    }

    /** A BN or nil for a number that may be unset. */
    static IRubyObject newBNOrNil(Ruby runtime, BigInteger value) {
        return value == null ? runtime.getNil() : newBN(runtime, value);
    }

    /** The value of a BN or an Integer argument; null for nil. */
    public static BigInteger getBigInteger(IRubyObject number) {
        // nil gives null, which the key classes store as an unset number.
        if (number.isNil()) return null;
        if (number instanceof BN) return ((BN) number).value;
        if (number instanceof RubyInteger) return ((RubyInteger) number).getBigIntegerValue();
        throw number.getRuntime().newTypeError("Cannot convert into OpenSSL::BN");
    }

    public BigInteger getValue() { return value; }

    @JRubyMethod(visibility = Visibility.PRIVATE)
    public IRubyObject initialize(ThreadContext context, IRubyObject[] args) {
        if (args.length < 1 || args.length > 2) throw context.runtime.newArgumentError("wrong number of arguments (given " + args.length + ", expected 1..2)");
        if (!(args[0] instanceof RubyString)) {
            value = getBigInteger(args[0]);
            return this;
        }
        // Without a second argument the base is 10.
        int base = args.length > 1 ? (int) ((RubyInteger) args[1]).getLongValue() : 10;
        try {
            // Base 2 does not mean binary digits: the string's bytes are read as an unsigned
            // big-endian number, so "\x01\x00" gives 256.
            value = base == 2 ? new BigInteger(1, ((RubyString) args[0]).getBytes()) : new BigInteger(args[0].toString(), base);
        } catch (NumberFormatException e) {
            // Any text the base can't parse, such as "12z" in base 10, becomes OpenSSLError.
            throw OpenSSL.newError(context.runtime, "OpenSSLError", "invalid number: " + args[0]);
        }
        return this;
    }

    @JRubyMethod
    public IRubyObject to_i(ThreadContext context) { return context.runtime.newInteger(value); }

    @JRubyMethod
    public IRubyObject to_s(ThreadContext context, IRubyObject[] args) {
        int base = args.length > 0 ? (int) ((RubyInteger) args[0]).getLongValue() : 10;
        // Other bases print upper-case digits, so 255 in base 16 gives "FF".
        if (base != 2) return context.runtime.newString(value.toString(base).toUpperCase());
        byte[] bytes = value.toByteArray();
        // toByteArray adds a leading zero byte when the top bit is set, so 255 gives {0x00, 0xFF},
        // and dropping that byte leaves just 0xFF. Zero is the single byte 0x00 and is kept,
        // because the skip needs more than one byte.
        int skip = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        return context.runtime.newString(java.util.Arrays.copyOfRange(bytes, skip, bytes.length));
    }

    @JRubyMethod(name = "==")
    public IRubyObject op_equal(ThreadContext context, IRubyObject other) {
        return context.runtime.newBoolean((other instanceof BN || other instanceof RubyInteger) && value.equals(getBigInteger(other)));
    }

    @Override
    public String toString() { return value.toString(); }
}
