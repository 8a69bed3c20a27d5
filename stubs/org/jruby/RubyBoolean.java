// Stand-in for the JRuby host: true and false.
package org.jruby;

public final class RubyBoolean extends RubyObject {
    private final boolean value;

    RubyBoolean(Ruby runtime, RubyClass metaClass, boolean value) {
        super(runtime, metaClass);
        this.value = value;
    }

    @Override public boolean isTrue() { return value; }
    @Override public String toString() { return String.valueOf(value); }
}
