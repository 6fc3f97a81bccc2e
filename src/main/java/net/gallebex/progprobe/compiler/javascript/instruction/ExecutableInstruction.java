package net.gallebex.progprobe.compiler.javascript.instruction;

/**
 * One step that a task's script calls; execute() answers its KPIs as a JSON string.
 */
public interface ExecutableInstruction {
    String execute();
}
