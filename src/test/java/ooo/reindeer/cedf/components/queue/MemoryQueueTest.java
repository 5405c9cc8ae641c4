package ooo.reindeer.cedf.components.queue;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import ooo.reindeer.cedf.Event;
import ooo.reindeer.cedf.components.handler.IEventHandler;
import ooo.reindeer.commons.Property;

public class MemoryQueueTest
{
    /**
     * Events offered before a handler registers reach it in order, past one whose handling throws;
     * a handler registered again after an unregister gets later events; stop ends the worker.
     */
    @Test
    public void keepsEventsUntilAHandlerRegistersThenHandsThemOnInOrder() throws InterruptedException
    {
        BlockingQueue<Object> taken = new LinkedBlockingQueue<>();
        IEventHandler<Object> handler = new IEventHandler<Object>()
        {
            @Override
            public boolean init(String id, Property config)
            {
                return true;
            }

            @Override
            public Object onEvent(Event event)
            {
                if ("bad".equals(event.getData()))
                {
                    throw new IllegalStateException("bad event");
                }
                return taken.add(event.getData());
            }
        };
        MemoryQueue queue = new MemoryQueue();
        queue.init("mq", Property.getPropertyObject("cedf.queue.mq"));
        for (String data : new String[] {"a", "bad", "b", "c"})
        {
            queue.offer(new Event("t", data));
        }
        queue.regEventHandler(handler);
        for (String data : new String[] {"a", "b", "c"})
        {
            assertEquals(data, taken.poll(5, SECONDS));
        }
        queue.unRegEventHandler();
        queue.regEventHandler(handler);
        for (String data : new String[] {"d", "e"})
        {
            queue.offer(new Event("t", data));
        }
        for (String data : new String[] {"d", "e"})
        {
            assertEquals(data, taken.poll(5, SECONDS));
        }
        queue.stop();
        // stop only interrupts the worker: an event offered before it wakes may still be taken
        Thread.sleep(100);
        queue.offer(new Event("t", "f"));
        assertNull(taken.poll(300, MILLISECONDS));
    }
}
