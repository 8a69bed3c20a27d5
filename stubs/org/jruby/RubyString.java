// Stand-in for the JRuby host: a String of bytes.
package org.jruby;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class RubyString extends RubyObject {
    private byte[] bytes;

    RubyString(Ruby runtime, RubyClass metaClass, byte[] bytes) {
        super(runtime, metaClass);
        this.bytes = bytes;
    }

    public byte[] getBytes() { return bytes.clone(); }
    public void setValue(byte[] value) { bytes = value.clone(); }

    /**
     * Always decodes the bytes as UTF-8, unlike JRuby's RubyString, which decodes them by the
     * string's own encoding.
     */
    @Override public String toString() { return new String(bytes, StandardCharsets.UTF_8); }
    @Override public boolean equals(Object other) { return other instanceof RubyString && Arrays.equals(bytes, ((RubyString) other).bytes); }
    @Override public int hashCode() { return Arrays.hashCode(bytes); }
}
