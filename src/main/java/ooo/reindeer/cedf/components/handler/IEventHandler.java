/*
 * A component that processes one event and returns a result of type T.
 */
package ooo.reindeer.cedf.components.handler;

import ooo.reindeer.cedf.Event;
import ooo.reindeer.cedf.components.IComponent;

public interface IEventHandler<T> extends IComponent
{
    /**
     * 事件处理
     * @param event
     * @return 处理结果
     */
    T onEvent(Event event);
}
