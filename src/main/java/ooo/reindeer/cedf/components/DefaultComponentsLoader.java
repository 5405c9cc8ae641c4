/*
 * Builds components by reflection: loads the named class, creates it through its no-argument
 * constructor, calls init with the id and config, then returns it cast to the caller's type.
 */
package ooo.reindeer.cedf.components;

import ooo.reindeer.commons.Property;
import ooo.reindeer.logging.ILogger;
import ooo.reindeer.logging.LogUtil;

public class DefaultComponentsLoader implements IComponentsLoader
{
    private static final ILogger logger = LogUtil.getLogger(DefaultComponentsLoader.class);

    @Override
    public <T extends IComponent> T newInstance(String id, String calssName, Property config)
    {
        try
        {
            logger.debug("newInstance:id=[{}]\tcalssName=[{}]\tconfig=[{}]",id,calssName,config);
            Class clazz = Class.forName(calssName);
            IComponent component = (IComponent) clazz.newInstance();
            component.init(id, config);
            return (T) component;

        } catch (Exception e)
        {
            // Every failure, including one thrown by init, surfaces unchecked.
            throw new RuntimeException(e);
        }
    }
}
