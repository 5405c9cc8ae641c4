package ooo.reindeer.cedf;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import ooo.reindeer.cedf.components.flow.FlowResult;
import ooo.reindeer.cedf.components.flow.IJob;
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
}
