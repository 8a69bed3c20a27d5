// Stand-in for the JRuby host: a Java exception carrying a raised Ruby exception.
package org.jruby.exceptions;

import org.jruby.RubyException;

public class RaiseException extends RuntimeException {
    private final RubyException exception;

    public RaiseException(RubyException exception) {
        super(exception.getMetaClass().getName() + ": " + exception.getMessage());
        this.exception = exception;
    }

    public RubyException getException() { return exception; }
}
