// Stand-in for the JRuby host: an Integer of any size.
package org.jruby;

import java.math.BigInteger;

/**
 * Concrete over BigInteger here; JRuby's RubyInteger is abstract (RubyFixnum, RubyBignum).
 */
public final class RubyInteger extends RubyObject {
    private final BigInteger value;

    RubyInteger(Ruby runtime, RubyClass metaClass, BigInteger value) {
        super(runtime, metaClass);
        this.value = value;
    }

    public BigInteger getBigIntegerValue() { return value; }
    public long getLongValue() { return value.longValue(); }

    @Override public String toString() { return value.toString(); }
    @Override public boolean equals(Object other) { return other instanceof RubyInteger && value.equals(((RubyInteger) other).value); }
    @Override public int hashCode() { return value.hashCode(); }
}
