/*
 * Sends orders of type "order" to Cedf in two ways: handle returns its result at once, and
 * publishEvent delivers the result later to a callback that main waits for with a latch. The three
 * nested jobs can serve as flow steps; none keeps state, and each init accepts any settings.
 */
package example;

import java.util.concurrent.CountDownLatch;

import ooo.reindeer.cedf.Cedf;
import ooo.reindeer.cedf.components.flow.IJob;
import ooo.reindeer.commons.Property;

public class Example {

	/** Says whether the order lists any item. */
	public static class Check implements IJob<String> {
		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public String exec(String data) {
			// Returns "empty" only for the empty string; any other text, even ",", gives "ok".
			return data.isEmpty() ? "empty" : "ok";
		}
	}

	/** Counts the order's items. */
	public static class Count implements IJob<String> {
		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public String exec(String data) {
			// "book,pen,ink" splits into 3 parts, giving "3 items"; an empty string still splits
			// into one part, giving "1 items".
			return data.split(",").length + " items";
		}
	}

	public static class Reject implements IJob<String> {
		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public String exec(String data) {
			// Ignores its input and always gives the same text.
			return "rejected: no items";
		}
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("handle(\"book,pen,ink\"): " + Cedf.handle("order", "book,pen,ink"));
		System.out.println("handle(\"\"): " + Cedf.handle("order", ""));
		// Counted down once by the callback, so a count of one is enough.
		CountDownLatch done = new CountDownLatch(1);
		Cedf.publishEvent("order", "cup,tea", (event, result) -> {
			System.out.println("published \"" + event.getData() + "\": " + result);
			done.countDown();
		});
		// Holds main until the callback has printed the published result.
		done.await();
	}
}
