package net.gallebex.progprobe.compiler.javascript.instruction;

import org.json.JSONException;

/**
 * Builds an instruction from the script's call arguments, given as a JSON object with the
 * positional keys "0", "1", ...
 */
public interface ExecutableInstructionFactory {
    ExecutableInstruction build(String jsonParams) throws JSONException;
}
