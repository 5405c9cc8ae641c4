package ooo.reindeer.cedf.components;

import ooo.reindeer.commons.Property;

/**
 * Base contract for every component built from configuration.
 */
public interface IComponent
{
    /**
     * 初始化组件
     * @param id
     * @param config 组件配置
     */
    boolean init(String id,Property config);
}
