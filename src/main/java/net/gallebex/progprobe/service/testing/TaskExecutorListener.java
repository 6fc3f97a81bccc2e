/*
 * Callback contract through which TestRunnerThread reports pending tasks, the current task (null
 * when none) and whether a script is running.
 */
package net.gallebex.progprobe.service.testing;

import java.util.List;

import net.gallebex.progprobe.service.TestTask;

public interface TaskExecutorListener {

    public void notifyPendingTasks(List<TestTask> tasks);

    public void notifyCurrentTask(TestTask task);

    public void runningTest(boolean running);


}
