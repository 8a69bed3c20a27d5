// Stand-in for the JRuby host: a Time.
package org.jruby;

import java.util.Date;

public final class RubyTime extends RubyObject {
    private final Date time;

    RubyTime(Ruby runtime, RubyClass metaClass, Date time) {
        super(runtime, metaClass);
        this.time = new Date(time.getTime());
    }

    public Date getJavaDate() { return new Date(time.getTime()); }

    /**
     * Prints an ISO-8601 instant in UTC, unlike JRuby, whose toString gives Ruby's Time format of
     * date, time and offset.
     */
    @Override public String toString() { return time.toInstant().toString(); }
    @Override public boolean equals(Object other) { return other instanceof RubyTime && time.equals(((RubyTime) other).time); }
    @Override public int hashCode() { return time.hashCode(); }
}
