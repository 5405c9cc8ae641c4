package ooo.reindeer.cedf;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import ooo.reindeer.cedf.components.DefaultComponentsLoader;
import ooo.reindeer.cedf.components.IComponent;
import ooo.reindeer.cedf.components.IProxyFactory;
import ooo.reindeer.cedf.components.flow.FlowResult;
import ooo.reindeer.cedf.components.flow.IJob;
import ooo.reindeer.cedf.components.handler.IEventHandler;
import ooo.reindeer.cedf.components.queue.MemoryQueue;
import ooo.reindeer.commons.Property;

public class CedfTest {

	public static class Item {
		public String name;

		@Override
		public String toString() {
			return "item " + name;
		}
	}

	static Item item(String name) {
		Item item = new Item();
		item.name = name;
		return item;
	}

	public static class Echo implements IEventHandler<String> {
		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public String onEvent(Event event) {
			return "handled " + event.getData();
		}
	}

	/** Declared under META-INF/services: it builds every component, handing on to the default loader. */
	public static class RecordingLoader extends DefaultComponentsLoader {
		static final Set<String> built = ConcurrentHashMap.newKeySet();

		@Override
		public <T extends IComponent> T newInstance(String id, String calssName, Property config) {
			built.add(id);
			return super.newInstance(id, calssName, config);
		}
	}

	/** Declared under META-INF/services: every component passes through it. */
	public static class RecordingProxy implements IProxyFactory {
		static final Set<String> proxied = ConcurrentHashMap.newKeySet();

		@Override
		public <T> T proxy(T component, String id, Property config) {
			proxied.add(id);
			return component;
		}
	}

	public static class Check implements IJob<String> {
		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public String exec(String data) {
			return data.isEmpty() ? "empty" : "ok";
		}
	}

	public static class Upper implements IJob<String> {
		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public String exec(String data) {
			return data.toUpperCase();
		}
	}

	/** A MemoryQueue that records its id and the tag its settings give it for each type it takes. */
	public static class TaggedQueue extends MemoryQueue {
		static final Map<String, String> served = new ConcurrentHashMap<>();
		private String id_tag;

		@Override
		public boolean init(String id, Property config) {
			id_tag = id + "=" + config.getValue("tag", "");
			return super.init(id, config);
		}

		@Override
		public boolean offer(Event event) {
			served.put(event.getType(), id_tag);
			return super.offer(event);
		}
	}

	private static Map<String, Object> steps(String... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** A handler built from settings runs its flow; the flow's rules: no-op steps, exact and default conditions, a bad relation. */
	@Test
	public void handlerFromSettingsRunsItsFlowBothWays() {
		FlowResult accepted = Cedf.handle("order", "abc");
		assertEquals("order", accepted.getFlowId());
		assertEquals(steps("begin", "", "check", "ok", "accept", "ABC"), accepted.getMap());
		FlowResult rejected = Cedf.handle("order", "");
		assertEquals(steps("begin", "", "check", "empty", "reject", ""), rejected.getMap());
	}

	/** A template's rules, each met, then the type's own setting, then the default queue. */
	@Test
	public void eachTypeGetsTheQueueItsSettingsPick() {
		assertTrue(Cedf.publishEvent("fast.lane", "a"));
		assertTrue(Cedf.publishEvent("special", "b"));
		assertTrue(Cedf.publishEvent("plain", "c"));
		assertTrue(Cedf.publishEvent("mixed.listed", "d"));
		assertTrue(Cedf.publishEvent("mixed.other", "e"));
		assertEquals(Map.of("fast.lane", "fast.lane=template", "special", "special=own", "mixed.listed",
				"mixed.listed=both"), TaggedQueue.served);
	}

	/** The type's handler's result, null where no handler serves the type. */
	@Test
	public void handleReturnsTheHandlersResult() {
		assertEquals("handled abc", Cedf.handle("echo", "abc"));
		assertNull(Cedf.handle("nobody", "abc"));
	}

	/** Through the queue to the handler and the callback; an event with no type or no queue. */
	@Test
	public void publishedEventReachesHandlerAndCallback() throws InterruptedException {
		BlockingQueue<Object[]> finished = new LinkedBlockingQueue<>();
		assertTrue(Cedf.publishEvent("echo", item("pen"),
				(event, result) -> finished.add(new Object[] { event, result })));
		Object[] done = finished.poll(5, SECONDS);
		assertEquals("pen", ((Item) ((Event) done[0]).getData()).name);
		assertEquals("handled item pen", done[1]);
		assertFalse(Cedf.publishEvent(new Event(null)));
		RuntimeException e = assertThrows(RuntimeException.class, () -> Cedf.publishEvent("orphan", "x"));
		assertTrue(e.getMessage().startsWith("There is no queue for the event"));
	}

	/** An unregistered type's events wait on its queue until its handler is registered again. */
	@Test
	public void handlerCanBeUnregisteredAndRegisteredAgainByName() throws InterruptedException {
		BlockingQueue<Object> results = new LinkedBlockingQueue<>();
		assertTrue(Cedf.regEventHandler("swap", new Echo(), "swap"));
		assertEquals("handled a", Cedf.handle("swap", "a"));
		assertTrue(Cedf.unRegEventHandler("swap"));
		assertNull(Cedf.handle("swap", "b"));
		Cedf.publishEvent("swap", "held", (event, result) -> results.add(result));
		assertNull(results.poll(300, MILLISECONDS));
		assertTrue(Cedf.regEventHandler("swap", "swap"));
		assertEquals("handled held", results.poll(5, SECONDS));
	}

	/** The declared loader and proxy factory see what the settings build; no id, no component. */
	@Test
	public void componentsGoThroughTheDeclaredLoaderAndProxies() {
		assertNull(Cedf.loadComponent("", Echo.class.getName(), null));
		List<String> from_settings = List.of("order", "check", "echo");
		assertTrue(RecordingLoader.built.containsAll(from_settings));
		assertTrue(RecordingProxy.proxied.containsAll(from_settings));
	}
}
