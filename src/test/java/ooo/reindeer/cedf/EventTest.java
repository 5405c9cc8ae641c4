package ooo.reindeer.cedf;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class EventTest {

	/** The JSON form and a clone keep the id, the type and the data with its class. */
	@Test
	public void copiesKeepIdTypeAndDataClass() {
		Event<CedfTest.Item> event = new Event<>("order", CedfTest.item("pen"));
		for (Event copy : List.of(Event.fromString(event.toString()), event.clone())) {
			assertEquals(event.getId(), copy.getId());
			assertEquals("order", copy.getType());
			assertEquals("pen", ((CedfTest.Item) copy.getData()).name);
		}
	}
}
