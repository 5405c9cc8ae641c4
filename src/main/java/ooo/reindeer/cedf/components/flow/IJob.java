package ooo.reindeer.cedf.components.flow;

import ooo.reindeer.cedf.components.IComponent;

/**
 * Job
 */
public interface IJob<T> extends IComponent
{
    /**
     * 执行Job，并返回一个处理结果字符串用来识别是否正确和使用条件
     * @return
     */
    String exec(T data);
}
