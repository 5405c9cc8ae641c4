package ooo.reindeer.cedf.components;

/**
 * Lifecycle control for components that run their own work.
 */
public interface IControllable
{
    /**
     * 启动组件
     * @return
     */
    boolean start();

    /**
     * 停止组件
     * @return
     */
    boolean stop();
}
