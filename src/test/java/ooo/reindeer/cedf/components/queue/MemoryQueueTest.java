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
     * Job 10: events offered before a handler registers reach it in order; stop ends the worker.
     */
    @Test
    public void keepsEventsUntilAHandlerRegistersThenHandsThemOnInOrder() throws InterruptedException
    {
        BlockingQueue<Object> taken = new LinkedBlockingQueue<>();
        MemoryQueue queue = new MemoryQueue();
        queue.init("mq", Property.getPropertyObject("cedf.queue.mq"));
        for (String data : new String[] {"a", "b", "c"})
        {
            queue.offer(new Event("t", data));
        }
        queue.regEventHandler(new IEventHandler<Object>()
        {
            @Override
            public boolean init(String id, Property config)
            {
                return true;
            }

            @Override
            public Object onEvent(Event event)
            {
                return taken.add(event.getData());
            }
        });
        for (String data : new String[] {"a", "b", "c"})
        {
            assertEquals(data, taken.poll(5, SECONDS));
        }
        queue.stop();
        // stop only interrupts the worker: an event offered before it wakes may still be taken
        Thread.sleep(100);
        queue.offer(new Event("t", "d"));
        assertNull(taken.poll(300, MILLISECONDS));
    }
}
