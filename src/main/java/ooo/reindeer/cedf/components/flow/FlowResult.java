/*
 * Records one run of a flow: the event id, the flow id, and each visited step's result in visiting
 * order. addStep reserves the step's slot with null before the step runs, and addResult fills it.
 * A step visited again keeps its first position but holds its latest result.
 */
package ooo.reindeer.cedf.components.flow;

import java.util.LinkedHashMap;

public class FlowResult
{
    private final String id;
    private final String flow_id;
    private final LinkedHashMap<String,Object> map;

    public FlowResult(String id, String flow_id){
        this.id=id;
        this.flow_id= flow_id;
        this.map=new LinkedHashMap<>();
    }

    public void addStep(Step step)
    {
        map.put(step.getId(), null);
    }

    public void addResult(Step step, Object result)
    {
        map.put(step.getId(), result);
    }

    public String getId()
    {
        return id;
    }

    public String getFlowId()
    {
        return flow_id;
    }

    public LinkedHashMap<String, Object> getMap()
    {
        return map;
    }

    @Override
    public String toString()
    {
        return "FlowResult{" +
                "id='" + id + '\'' +
                ", flow_id='" + flow_id + '\'' +
                ", map=" + map +
                '}';
    }
}
