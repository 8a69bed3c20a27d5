// Stand-in for the JRuby host: method visibility.
package org.jruby.runtime;

public enum Visibility { PUBLIC, PRIVATE }
