// Stand-in for the JRuby host: nil.
package org.jruby;

public final class RubyNil extends RubyObject {
    RubyNil(Ruby runtime, RubyClass metaClass) { super(runtime, metaClass); }

    @Override public boolean isNil() { return true; }
    @Override public boolean isTrue() { return false; }
    @Override public String toString() { return ""; }
}
