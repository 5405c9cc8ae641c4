/*
 * Adapts a Flow to the event-handler interface. init reads the flow name from the "flow" setting,
 * loads that flow's config from the property tree under "cedf.flow.<name>", and initializes the
 * Flow with it. onEvent hands each event to the flow and returns its FlowResult.
 */
package ooo.reindeer.cedf.components.flow;

import ooo.reindeer.cedf.Event;
import ooo.reindeer.cedf.components.handler.IEventHandler;
import ooo.reindeer.commons.Property;
import ooo.reindeer.logging.ILogger;
import ooo.reindeer.logging.LogUtil;

public class FlowEventHandler implements IEventHandler<FlowResult>
{
    private static final ILogger logger = LogUtil.getLogger(FlowEventHandler.class);
    private final Flow flow = new Flow();
    String id;

    @Override
    public boolean init(String id, Property config)
    {
        logger.debug("init:id=[{}]\tconfig=[{}]", id, config);
        this.id = id;

        //参数检查
        if (id.isEmpty())
        {
            return false;
        }

        // Without a flow name, as with an empty id, init returns false and the flow is left
        // uninitialized.
        String flowId = config.getValue("flow", "");
        if (flowId.isEmpty())
        {
            return false;
        }

        Property flow_property = Property.getPropertyObject("cedf.flow." + flowId);
        return flow.init(flowId, flow_property);
    }

    @Override
    public FlowResult onEvent(Event event)
    {
        logger.trace("onEvent:event=[{}]", event);
        FlowResult result = (FlowResult) flow.handle(event);
        logger.trace("onEvent:result=[{}]", result);
        return result;
    }
}
