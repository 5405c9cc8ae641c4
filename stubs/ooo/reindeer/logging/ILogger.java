/*
 * Stand-in for the maker's logger type, which can't be had; LogUtil hands each call on to SLF4J.
 * A message takes its arguments at its {} places.
 */
package ooo.reindeer.logging;

public interface ILogger
{
    void trace(String format, Object... arguments);

    void debug(String format, Object... arguments);

    void info(String format, Object... arguments);

    void error(String message, Throwable throwable);
}
