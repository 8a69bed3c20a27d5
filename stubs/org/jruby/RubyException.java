// Stand-in for the JRuby host: a Ruby exception object with its message.
package org.jruby;

public class RubyException extends RubyObject {
    private final String message;

    public RubyException(Ruby runtime, RubyClass metaClass, String message) {
        super(runtime, metaClass);
        this.message = message;
    }

    public String getMessage() { return message; }
}
