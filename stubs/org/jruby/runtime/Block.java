// Stand-in for the JRuby host: a block passed to a method (none is ever given here).
package org.jruby.runtime;

public final class Block {
    public static final Block NULL_BLOCK = new Block();
}
