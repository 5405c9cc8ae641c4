/*
 * A startable, stoppable component that takes in events through offer and passes them to a handler
 * registered with regEventHandler; unRegEventHandler, which takes no argument, withdraws the
 * registered handler.
 */
package ooo.reindeer.cedf.components.queue;

import ooo.reindeer.cedf.Event;
import ooo.reindeer.cedf.components.IComponent;
import ooo.reindeer.cedf.components.IControllable;
import ooo.reindeer.cedf.components.handler.IEventHandler;

public interface IEventQueue extends IComponent, IControllable
{
    /**
     * 将一个事件放入队列
     * @param event
     * @return
     */
    boolean offer(Event event);

    /**
     * 注册队列事件处理器
     * @param handler
     * @return
     */
    boolean regEventHandler(IEventHandler handler);

    /**
     * 撤销事件处理器
     * @return
     */
    boolean unRegEventHandler();
}
