/*
 * Routes typed events to handlers, either synchronously or through per-type queues, all wired up
 * from configuration when the class is first loaded. Publishing finds or lazily creates the queue
 * for an event's type, from a matching queue template or else the default queue class. Every queue
 * is given the single shared dispatcher, which looks up the handler registered for the type, runs
 * it, then fires any completion callback stored under the event id. The static maps are shared by
 * all callers and updated concurrently; queue creation is serialized by one lock.
 */
package ooo.reindeer.cedf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ooo.reindeer.cedf.components.IComponentsLoader;
import ooo.reindeer.cedf.components.IProxyFactory;
import ooo.reindeer.cedf.components.handler.IEventHandler;
import ooo.reindeer.cedf.components.queue.IEventQueue;
import ooo.reindeer.commons.Property;
import ooo.reindeer.logging.ILogger;
import ooo.reindeer.logging.LogUtil;

/**
 * 通过事件通信
 * 
 *
 */
public class Cedf {
	private static final ILogger logger = LogUtil.getLogger(Cedf.class);

	private static final String PROPERTY_PREFIX_CEDF = "cedf";

	private static final String PROPERTY_PREFIX_HANDLER = PROPERTY_PREFIX_CEDF + ".handler";
	private static final String PROPERTY_PREFIX_QUEUE_TEMPLATE = PROPERTY_PREFIX_CEDF + ".queueTemplate";
	private static final String PROPERTY_PREFIX_FLOW = PROPERTY_PREFIX_CEDF + ".flow";
	private static final String PROPERTY_PREFIX_QUEUE = PROPERTY_PREFIX_CEDF + ".queue";

	private static final String DEFAULT_COMPONENTS_LOADER_IMPL = "ooo.reindeer.cedf.components.DefaultComponentsLoader";

	/**
	 * Read once at class load; used as the queue class for any type without its own
	 * cedf.queue.<type> setting.
	 */
	private static final String DEFAULT_QUEUE_IMPL = Property.get(PROPERTY_PREFIX_CEDF + ".default.queue", "");
	private static final String DEFAULT_EVENT_HANDLER = "ooo.reindeer.cedf.components.flow.FlowEventHandler";

	/**
	 * Guards both queue-creation paths, so that two threads cannot create two queues for the same
	 * type.
	 */
	private static final Lock queueTemplateLock = new ReentrantLock();

	private static ServiceLoader<IProxyFactory> proxyFactorys;
	private static IComponentsLoader loader;

	/**
	 * Keyed by event type; a later registration for the same type replaces the earlier handler.
	 */
	private static final Map<String, IEventHandler> type_handler_map = new ConcurrentHashMap<String, IEventHandler>();
	/**
	 * Keyed by handler name, so a handler can be bound to more types later by name alone.
	 */
	private static final Map<String, IEventHandler> handler_map = new ConcurrentHashMap<String, IEventHandler>();
	/**
	 * Keyed by event id; each entry is removed when it is fired, so a callback runs at most once.
	 */
	private static final Map<String, IEventConsumedCallback> callback_map = new ConcurrentHashMap<String, IEventConsumedCallback>();
	private static final Map<String, IEventQueue> queue_map = new ConcurrentHashMap<String, IEventQueue>();

	/**
	 * Template name to rule kind ("IN" for exact types, "SWIN" for prefixes) to the list of
	 * values.
	 */
	private static final Map<String, Map<String, List<String>>> queue_template_rule_map = new ConcurrentHashMap<String, Map<String, List<String>>>();

	/**
	 * The one handler registered on every queue; it forwards each event to the handler mapped to
	 * its type.
	 */
	private static final IEventHandler g_handler = new IEventHandler() {

		@Override
		public boolean init(String id, Property config) {
			return true;
		}

		@Override
		public Object onEvent(Event event) {
			logger.debug("onEvent:event=[{}]", event);
			String type = event.getType();
			if (type == null) {
				return null;
			}
			IEventHandler handler;

			handler = type_handler_map.get(type);

			// Events whose type has no handler are dropped with a null result, and their callback
			// is left in place.
			if (handler == null) {
				return null;
			}
			Object object = handler.onEvent(event);
			String id = event.getId();
			// The callback only runs after the handler returns, receiving the handler's result.
			IEventConsumedCallback callback = callback_map.remove(id);
			if (callback != null) {
				callback.onEventFinished(event, object);
			}
			return object;
		}
	};

	private Cedf() {
	}

	static {
		init();
	}

	/**
	 * Order matters: the loader and proxy factories must exist before loadComponent is used, and
	 * the template rules must be in place before handlers are registered, because registering a
	 * handler can create its queues.
	 */
	private static void init() {
		loadCedfConfigs();
		loadQueueTemplates();
		loadEventHandlers();
	}

	private static void loadCedfConfigs() {
		loadComponentsLoader();
		loadComponentsProxy();
	}

	private static void loadComponentsProxy() {
		proxyFactorys = ServiceLoader.load(IProxyFactory.class);
		logger.info("loadComponentsProxy=[{}]", proxyFactorys);
	}

	private static void loadComponentsLoader() {
		try {
			ServiceLoader<IComponentsLoader> loaders = ServiceLoader.load(IComponentsLoader.class);
			Iterator<IComponentsLoader> iTer = loaders.iterator();
			// When several are declared, the first one found is used.
			if (iTer.hasNext()) {// 有多个声明时取第一个
				loader = iTer.next();
			}
			if (loader == null) {
				// Reflective fallback; any failure here is only logged, leaving loader as it was.
				loader = (IComponentsLoader) Class.forName(DEFAULT_COMPONENTS_LOADER_IMPL).newInstance();
			}
		} catch (Exception e) {
			logger.error(DEFAULT_COMPONENTS_LOADER_IMPL, e);
		}
	}

	/**
	 * Returns null for a null or empty id or class name, without creating anything. Otherwise the
	 * new instance is passed through each proxy factory in turn, each one wrapping the previous
	 * result, and the final wrapper is returned.
	 */
	public static <V> V loadComponent(String id, String className, Property config) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		if (className == null || className.isEmpty()) {
			return null;
		}
		V component = loader.newInstance(id, className, config);
		for (IProxyFactory proxyFactory : proxyFactorys) {
			component = proxyFactory.proxy(component, id, config);
		}
		return component;
	}

	private static void loadEventHandlers() {
		Property handler_properties = Property.getPropertyObject(PROPERTY_PREFIX_HANDLER);
		for (String key : handler_properties.getKeySet()) {
			Property handler_property = handler_properties.getProperty(key);
			// The handler node's own value is the class name. For example, cedf.handler.h1 with
			// eventTypes "a,b" binds h1 to types a and b, using FlowEventHandler when no class is
			// given.
			String handler_class_name = handler_property.value(DEFAULT_EVENT_HANDLER);
			String event_types = handler_property.getProperty(PROPERTY_EVENT_TYPES).value("");
			IEventHandler handler = loadComponent(key, handler_class_name, handler_property);
			// regQueue defaults to true, so configured handlers get their queues created at
			// startup.
			regEventHandler(key, handler, handler_property.getValue("regQueue", true),
					event_types.split(","));
		}
	}

	private static void loadQueueTemplates() {
		Property queue_template_properties = Property.getPropertyObject(PROPERTY_PREFIX_QUEUE_TEMPLATE);
		for (String key : queue_template_properties.getKeySet()) {
			Property queue_property = queue_template_properties.getProperty(key);
			regQueueTemplate(key, queue_property);
		}
	}

	/**
	 * A template with neither rule set is not stored at all, so it can never match.
	 */
	private static boolean regQueueTemplate(String key, Property property) {
		String rule = property.getValue(PROPERTY_EVENT_TYPES, "");
		if (!rule.isEmpty()) {
			String[] types = rule.split(",");
			Map<String, List<String>> subMap = new HashMap<>();
			subMap.put("IN", Arrays.asList(types));
			queue_template_rule_map.put(key, subMap);
		}
		rule = property.getValue(PROPERTY_EVENT_TYPES + ".startsWith", "");
		if (!rule.isEmpty()) {
			String[] types = rule.split(",");
			// getOrDefault keeps any "IN" rule set above, so a template can hold both kinds of
			// rule.
			Map<String, List<String>> subMap = queue_template_rule_map.getOrDefault(key, new HashMap<>());
			subMap.put("SWIN", Arrays.asList(types));
			queue_template_rule_map.put(key, subMap);
		}
		return true;
	}

	public static boolean regEventHandler(String key, IEventHandler handler, String... types) {
		return regEventHandler(key, handler, true, types);
	}

	public static boolean regEventHandler(String key, IEventHandler handler, boolean regQueue, String... types) {
		logger.debug("regEventHandler:handler=[{}]\ttypes=[{}]", handler, types);
		if (handler == null) {
			return false;
		}
		// The handler is stored by name even when no types are given.
		handler_map.put(key, handler);
		if (types == null || types.length < 1) {
			return true;
		}
		for (String type : types) {
			if (type == null || type.isEmpty()) {
				continue;
			}
			type_handler_map.put(type, handler);
			// Creates the type's queue if needed and attaches the shared dispatcher, not the
			// handler itself.
			if (regQueue) {
				IEventQueue queue = getQueue(type);
				if (queue != null) {
					queue.regEventHandler(g_handler);
				}
			}
		}
		return true;
	}

	private static IEventQueue getQueue(String type) {
		// Lock-free fast path; both creation methods check the map again under the lock.
		IEventQueue queue = queue_map.get(type);
		if (queue == null) {
			queue = synchronizeNewQueueFromTemplate(type);
			if (queue == null) {
				queue = synchronizeNewQueueFromDefault(type);
			}
		}
		return queue;
	}

	/**
	 * Returns false when no handler was registered under that name.
	 */
	public static boolean regEventHandler(String handlName, String... types) {
		logger.debug("regEventHandler:handlName=[{}]\ttypes=[{}]", handlName, types);
		return regEventHandler(handlName, handler_map.get(handlName), types);
	}

	/**
	 * The name-to-handler entry is kept, so the handler can be bound again by name.
	 */
	public static boolean unRegEventHandler(String... types) {
		logger.debug("unRegEventHandler:\ttypes=[{}]", types);
		for (String type : types) {
			if (type == null) {
				continue;
			}

			IEventQueue queue = queue_map.remove(type);
			if (queue != null) {
				queue.unRegEventHandler();
				queue.stop();
			}
			type_handler_map.remove(type);
		}
		return true;
	}

	/**
	 * Creation errors are logged and turned into a null result.
	 */
	private static IEventQueue newQueue(String type) {
		logger.debug("newQueue:type=[{}]", type);
		try {
			return newQueue(type, Property.get(PROPERTY_PREFIX_QUEUE + "." + type, DEFAULT_QUEUE_IMPL));
		} catch (Exception e) {
			logger.error(PROPERTY_PREFIX_QUEUE + "." + type, e);
		}
		return null;
	}

	private static IEventQueue newQueue(String type, String class_name) {
		logger.debug("newQueue:type=[{}]\tclass_name=[{}]", type, class_name);
		IEventQueue queue = loadComponent(type, class_name, Property.getPropertyObject(PROPERTY_PREFIX_QUEUE + "." + type));
		if (queue != null) {
			queue_map.put(type, queue);
		}
		return queue;
	}

	private static IEventQueue newQueue(String type, Property propery) {
		logger.debug("newQueue:type=[{}]\tpropery=[{}]", type, propery);
		// The template node's value is the class name, and the whole template subtree is the
		// config, shared by every type created from that template.
		IEventQueue queue = loadComponent(type, propery.value(""), propery);
		if (queue != null) {
			queue_map.put(type, queue);
		}
		return queue;
	}

	/**
	 * Runs the handler on the caller's thread and returns its result, skipping the queue entirely;
	 * the result is null when no handler is mapped to the type.
	 */
	public static <T> T handle(String type, Object data) {
		return (T) g_handler.onEvent(new Event(type, data));
	}

	public static boolean publishEvent(String type, Object data) {
		logger.debug("publishEvent:type=[{}]\tdata=[{}]", type, data);
		return publishEvent(new Event(type, data));
	}

	public static boolean publishEvent(String type, Object data, IEventConsumedCallback callback) {
		logger.debug("publishEvent:type=[{}]\tdata=[{}]\tcallback=[{}]", type, data, callback);
		return publishEvent(new Event(type, data), callback);
	}

	public static boolean publishEvent(Event event) {
		logger.debug("publishEvent:event=[{}]", event);
		String type = event.getType();
		if (type == null) {
			return false;
		}
		IEventQueue queue = getQueue(type);
		if (queue == null) {
			// Thrown when neither a template nor the default queue class yields a queue.
			throw new RuntimeException("There is no queue for the event : " + event, new Throwable());
		}
		return queue.offer(event);
	}

	private static IEventQueue synchronizeNewQueueFromDefault(String type) {
		IEventQueue queue;
		try {
			queueTemplateLock.lock();
			queue = queue_map.get(type);
			if (queue == null) {
				queue = newQueue(type);
				if (queue != null) {
					queue_map.put(type, queue);
				}
			}
		} finally {
			queueTemplateLock.unlock();
		}
		return queue;
	}

	private static IEventQueue synchronizeNewQueueFromTemplate(String type) {
		IEventQueue queue;
		try {
			queueTemplateLock.lock();
			queue = queue_map.get(type);
			if (queue == null) {
				queue = newQueueFormTemplate(type);
				if (queue != null) {
					queue_map.put(type, queue);
				}
			}
		} finally {
			queueTemplateLock.unlock();
		}
		return queue;
	}

	/**
	 * Rule kinds within a template must all match, while any one value within a kind is enough.
	 * For example, a template with eventTypes "a,b" and startsWith "x" never matches "a", while
	 * one with only startsWith "order." matches "order.paid". Templates are tried in the map's
	 * iteration order, which ConcurrentHashMap leaves unspecified.
	 */
	private static IEventQueue newQueueFormTemplate(String type) {
		// Use the first template whose rules all match the type
		String queueKey = "";
		for (Map.Entry<String, Map<String, List<String>>> entry : queue_template_rule_map.entrySet()) {
			boolean isMatch = true;
			for (Map.Entry<String, List<String>> stringListEntry : entry.getValue().entrySet()) {
				boolean match = false;
				if (stringListEntry.getKey().equals("IN")) {
					for (String rule : stringListEntry.getValue()) {
						match |= type.equals(rule);
						if (match)
							break;
					}
				} else if (stringListEntry.getKey().equals("SWIN")) {
					for (String rule : stringListEntry.getValue()) {
						match |= type.startsWith(rule);
						if (match)
							break;
					}
				}
				isMatch &= match;
			}
			if (isMatch) {
				queueKey = entry.getKey();
				break;
			}
		}
		// An unmatched type leaves the key empty; a null result here makes getQueue fall back to
		// the default queue class.
		return newQueue(type, Property.getPropertyObject(PROPERTY_PREFIX_QUEUE_TEMPLATE + "." + queueKey));
	}

	public static boolean publishEvent(Event event, IEventConsumedCallback callback) {
		logger.debug("publishEvent:event=[{}]\tcallback=[{}]", event, callback);
		String id = event.getId();
		if (callback != null) {
			// Stored before the event is offered, so a consumer that finishes quickly still finds
			// it.
			callback_map.put(id, callback);
		}
		return publishEvent(event);
	}

	/**
	 * As a compile-time constant it is inlined, so the static initializer can use it even though
	 * it is declared last.
	 */
	private static final String PROPERTY_EVENT_TYPES = "eventTypes";
}
