/*
 * Notified with an event and the result its handler returned.
 */
package ooo.reindeer.cedf;

public interface IEventConsumedCallback<T> {
	void onEventFinished(Event event, T object);

}
