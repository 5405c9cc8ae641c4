package ooo.reindeer.cedf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

import ooo.reindeer.cedf.components.flow.FlowResult;
import ooo.reindeer.cedf.components.flow.IJob;
import ooo.reindeer.cedf.components.queue.MemoryQueue;
import ooo.reindeer.commons.Property;

public class CedfTest {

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

	/** Jobs 2 and 3, and the flow's rules: no-op steps, exact and default conditions, a bad relation. */
	@Test
	public void handlerFromSettingsRunsItsFlowBothWays() {
		FlowResult accepted = Cedf.handle("order", "abc");
		assertEquals("order", accepted.getFlowId());
		assertEquals(steps("begin", "", "check", "ok", "accept", "ABC"), accepted.getMap());
		FlowResult rejected = Cedf.handle("order", "");
		assertEquals(steps("begin", "", "check", "empty", "reject", ""), rejected.getMap());
	}

	/** Job 7: a template's rule, then the type's own setting, then the default queue. */
	@Test
	public void eachTypeGetsTheQueueItsSettingsPick() {
		assertTrue(Cedf.publishEvent("fast.lane", "a"));
		assertTrue(Cedf.publishEvent("special", "b"));
		assertTrue(Cedf.publishEvent("plain", "c"));
		assertEquals(Map.of("fast.lane", "fast.lane=template", "special", "special=own"), TaggedQueue.served);
	}
}
