// Stand-in for the JRuby host: a Symbol, one object for each name.
package org.jruby;

public final class RubySymbol extends RubyObject {
    private final String name;

    RubySymbol(Ruby runtime, RubyClass metaClass, String name) {
        super(runtime, metaClass);
        this.name = name;
    }

    @Override public String toString() { return name; }
}
