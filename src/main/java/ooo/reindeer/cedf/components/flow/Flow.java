/*
 * Runs an event's data through a graph of steps read from config. init builds a Step for each
 * "step" entry, then indexes the "relation" entries by from-step and condition. handle starts at
 * the step related to an empty id and empty condition. After each step it follows the relation
 * matching the step's returned string, falling back to that step's unconditional relation. It
 * stops when nothing matches and returns a FlowResult holding each visited step and its result.
 */
package ooo.reindeer.cedf.components.flow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ooo.reindeer.cedf.Event;
import ooo.reindeer.commons.Property;
import ooo.reindeer.logging.ILogger;
import ooo.reindeer.logging.LogUtil;

/**
 * 流编排
 */
public class Flow
{
    private static final ILogger logger = LogUtil.getLogger(Flow.class);
    private static final String PROPERTY_STEP = "step";
    private static final String PROPERTY_RELATION = "relation";
    private String id;
    private final Map<String, Step> step_map = new ConcurrentHashMap<>();
    /**
     * Keyed "from:condition"; when two relations share a key, the one read last is kept.
     */
    private final Map<String, Step> relation_map = new ConcurrentHashMap<>();

    public boolean init(String id, Property config)
    {
        logger.debug("init:id=[{}]\tconfig=[{}]", id, config);
        this.id = id;
        Property step_properties = config.getProperty(PROPERTY_STEP);

        for (String key : step_properties.getKeySet())
        {
            Property step_property = step_properties.getProperty(key);
            Step step = new Step();
            step.init(key, step_property);
            step_map.put(key, step);
        }

        Property relation_properties = config.getProperty(PROPERTY_RELATION);
        for (String key : relation_properties.getKeySet())
        {
            Property relation_property = relation_properties.getProperty(key);
            // Each relation value is "from,condition,to"; an entry without exactly three fields, or
            // whose to-step is not configured, is skipped.
            String[] rlist = relation_property.value("").split(",");
            if (rlist.length != 3 || !step_map.containsKey(rlist[2]))
            {
                continue;
            }
            String rkey = makeKey(rlist[0], rlist[1]);
            relation_map.put(rkey, step_map.get(rlist[2]));
        }

        return true;
    }

    public Object handle(Event event)
    {
        FlowResult result = new FlowResult(event.getId(), this.id);
        // A relation ",,a" gives key ":" and so makes a the first step.
        Step step = findNextStep("", "");
        Object data = event.getData();
        while (step != null)
        {
            result.addStep(step);
            String ret = step.exec(data);
            // A no-op step returns null, which counts as the empty condition.
            if (ret == null)
            {
                ret = "";
            }
            result.addResult(step, ret);
            step = findNextStep(step.getId(), ret);
        }
        return result;
    }

    private Step findNextStep(String id, String condition)
    {
        Step step = relation_map.get(makeKey(id, condition));
        if (step != null)
        {
            return step;
        }
        // For example, with relations "a,ok,b" and "a,,c", a step a returning "ok" hits "a:ok" and
        // goes to b, while returning "no" misses "a:no" and falls back to "a:", which goes to c.
        return relation_map.get(makeKey(id, ""));
    }

    private String makeKey(String id, String condition)
    {
        return id + ":" + condition;
    }

    public Flow()
    {
        logger.trace("Flow()");
    }
}
