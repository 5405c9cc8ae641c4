/*
 * Stand-in for the maker's serial number helper, which can't be had: a string unique to each
 * call, here a random UUID.
 */
package ooo.reindeer.commons.utils;

import java.util.UUID;

public class SerialNumberUtil
{
    public static String getSerialNumber()
    {
        return UUID.randomUUID().toString();
    }
}
