/*
 * Creates and initializes a component from its id, class name and config.
 */
package ooo.reindeer.cedf.components;

import ooo.reindeer.commons.Property;

public interface IComponentsLoader
{
    <T extends IComponent> T  newInstance(String id,String calssName,Property config);
}
