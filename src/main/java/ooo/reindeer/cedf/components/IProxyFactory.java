/*
 * Maps a component with its id and config to a same-typed object.
 */
package ooo.reindeer.cedf.components;

import ooo.reindeer.commons.Property;

public interface IProxyFactory
{
    <T> T proxy(T component, String id, Property config);
}
