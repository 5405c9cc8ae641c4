/*
 * Stand-in for the maker's logger factory, which can't be had: each ILogger hands on to the SLF4J
 * logger of its class.
 */
package ooo.reindeer.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil
{
    public static ILogger getLogger(Class<?> clazz)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new ILogger()
        {
            @Override
            public void trace(String format, Object... arguments)
            {
                logger.trace(format, arguments);
            }

            @Override
            public void debug(String format, Object... arguments)
            {
                logger.debug(format, arguments);
            }

            @Override
            public void info(String format, Object... arguments)
            {
                logger.info(format, arguments);
            }

            @Override
            public void error(String message, Throwable throwable)
            {
                logger.error(message, throwable);
            }
        };
    }
}
