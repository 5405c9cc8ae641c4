/*
 * Wraps one flow node. init loads the job named by the config's own value through
 * Cedf.loadComponent. An empty value leaves the step a no-op, whose init returns false and whose
 * exec returns null.
 */
package ooo.reindeer.cedf.components.flow;

import ooo.reindeer.cedf.Cedf;
import ooo.reindeer.commons.Property;

/**
 * 流程步骤
 */
public class Step {
    private String id;
    private IJob job;

    public boolean init(String id,Property config)
    {
        this.id = id;
        //如果不存在job的配置，则认为这个step是空操作，用于标识特定的流程节点
        String job_class = config.value("");
        if (job_class.isEmpty()){
            return false;
        }

        this.job = Cedf.loadComponent(id, job_class, config);

        return job!=null;
    }

    public String getId(){
        return id;
    }

    public String exec(Object data)
    {
        //空操作的step没有job
        if (job == null){
            return null;
        }
        return job.exec(data);
    }
}
