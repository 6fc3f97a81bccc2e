/*
 * Runs a task's script in a fresh Rhino context with a wall-clock deadline. execute builds the
 * table of instruction factories, enters a context from FACTORY, sets its deadline, puts the
 * params and one InstructionFunction per instruction into a standard scope, and evaluates the
 * script. The deadline is checked every OBSERVER_THRESHOLD interpreted instructions and again
 * after each instruction returns. A TimeoutError leaves as ScriptTimeoutException, a
 * RhinoException as ScriptException and any other RuntimeException as EngineException, and the
 * context is exited in every case.
 */
package net.gallebex.progprobe.compiler.javascript;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import net.gallebex.progprobe.compiler.javascript.instruction.ExecutableInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.ExecutableInstructionFactory;
import net.gallebex.progprobe.compiler.javascript.instruction.GetJSONInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.IperfInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.PingInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.WifiStatusInstruction;
import net.gallebex.progprobe.compiler.javascript.instruction.WifiToggle;
import net.gallebex.progprobe.compiler.javascript.instruction.YouTubeLoadInstruction;
import net.gallebex.progprobe.service.TestTask;
import net.gallebex.progprobe.utilities.GUI;
import net.gallebex.progprobe.utilities.PhoneInfo;
import net.gallebex.protobuff.ProgProbe;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Runs a task's JavaScript with Rhino in interpreted mode. The task's params are global
 * variables; each instruction is a global function named after it (e.g.
 * PingInstruction("host", 4, 10)) whose arguments reach its factory as {"0": .., "1": ..}. The
 * function reports the instruction's result and returns it to the script as a string.
 */
public class Interpreter {

    /**
     * The script ran past the task's execution timeout.
     */
    public static class ScriptTimeoutException extends Exception {
        public ScriptTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * The script itself failed: syntax, a thrown value, a bad call.
     */
    public static class ScriptException extends Exception {
        public ScriptException(Throwable cause) {
            // The message is taken from the cause, so getMessage shows the underlying error text.
            super(cause.getMessage(), cause);
        }
    }

    /**
     * The engine or an instruction failed while running the script.
     */
    public static class EngineException extends Exception {
        public EngineException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Thrown inside the script once the deadline has passed. An Error, so the script can't catch
     * it.
     */
    private static class TimeoutError extends Error {
        TimeoutError(String message) {
            super(message);
        }
    }

    /**
     * Instruction count between two deadline checks.
     */
    private static final int OBSERVER_THRESHOLD = 10000;

    private static class TimedContext extends org.mozilla.javascript.Context {
        /**
         * Epoch milliseconds, or Long.MAX_VALUE for no limit. It is 0 until execute sets it, which
         * must happen before any script runs, or the first check would time out at once.
         */
        long deadline;

        TimedContext(ContextFactory factory) {
            super(factory);
        }
    }

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected org.mozilla.javascript.Context makeContext() {
            TimedContext cx = new TimedContext(this);
            // Level -1 makes Rhino interpret instead of generating JVM bytecode, which Android
            // cannot load; the instruction observer also counts only in interpreted mode.
            cx.setOptimizationLevel(-1);
            // Every 10000 interpreted instructions, Rhino calls observeInstructionCount below.
            cx.setInstructionObserverThreshold(OBSERVER_THRESHOLD);
            return cx;
        }

        @Override
        protected void observeInstructionCount(org.mozilla.javascript.Context cx, int instructionCount) {
            // Stops a script stuck in a loop. The cast holds because makeContext only builds
            // TimedContext.
            checkDeadline(((TimedContext) cx).deadline);
        }
    };

    private static void checkDeadline(long deadline) {
        if (System.currentTimeMillis() > deadline) {
            // The comparison is strict, so a check made exactly at the deadline still passes.
            throw new TimeoutError("Script ran past its execution timeout");
        }
    }

    /**
     * @param executionTimeout seconds the script may run; null for no limit
     */
    public static void execute(Context app, Context activity, Map<String, String> params, String script,
                               Reporter reporter, PhoneInfo phoneInfo, Integer executionTimeout, TestTask task)
            throws ScriptTimeoutException, ScriptException, EngineException {
        // Converts seconds to milliseconds as a long: 30 gives now + 30000, and multiplying by
        // 1000L keeps large timeouts from overflowing int.
        long deadline = executionTimeout == null ? Long.MAX_VALUE
                : System.currentTimeMillis() + executionTimeout * 1000L;

        // LinkedHashMap keeps this order when the functions are put into the scope.
        Map<String, ExecutableInstructionFactory> instructions = new LinkedHashMap<>();
        instructions.put("WifiToggle", new WifiToggle.WifiToggleFactory(app));
        instructions.put("WifiStatusInstruction", new WifiStatusInstruction.Factory(app));
        // Only this factory gets the activity context; the others get the application context or
        // nothing.
        instructions.put("YouTubeLoadInstruction", new YouTubeLoadInstruction.Factory(activity));
        instructions.put("PingInstruction", new PingInstruction.Factory());
        instructions.put("GetJSONInstruction", new GetJSONInstruction.Factory());
        instructions.put("IperfInstruction", new IperfInstruction.Factory(app));

        // The cast holds because FACTORY only creates TimedContext, and entering binds the context
        // to the current thread.
        TimedContext cx = (TimedContext) FACTORY.enterContext();
        try {
            cx.deadline = deadline;
            // Fresh standard objects on each run, so nothing a script defines carries over into
            // the next run.
            ScriptableObject scope = cx.initStandardObjects();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Every param becomes a JavaScript string, e.g. params {count: "4"} give count
                    // === "4", so scripts must convert numbers themselves.
                    ScriptableObject.putProperty(scope, param.getKey(), param.getValue());
                }
            }
            for (Map.Entry<String, ExecutableInstructionFactory> instruction : instructions.entrySet()) {
                // Functions are added after the params, so a param that has an instruction's name
                // is overwritten by the function.
                ScriptableObject.putProperty(scope, instruction.getKey(),
                        new InstructionFunction(instruction.getKey(), instruction.getValue(), reporter, deadline));
            }
            GUI.log("Running script " + (task == null ? "" : task.getScriptName()));
            // The source name shows up in Rhino error messages; line numbering starts at 1.
            cx.evaluateString(scope, script, task == null ? "script" : "script " + task.getScriptId(), 1, null);
        } catch (TimeoutError e) {
            throw new ScriptTimeoutException(e.getMessage());
        } catch (RhinoException e) {
            // RhinoException covers syntax errors, script throws and errors such as the
            // reportRuntimeError in InstructionFunction. It is caught before RuntimeException, its
            // superclass.
            throw new ScriptException(e);
        } catch (RuntimeException e) {
            // Any other unchecked failure that is not a RhinoException.
            throw new EngineException(e);
        } finally {
            // The static exit releases the context entered above from this thread, on success and
            // on failure alike.
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * The script's view of one instruction: builds it from the call's arguments, runs it and
     * reports its result under the instruction's name.
     */
    private static class InstructionFunction extends BaseFunction {
        private final String name;
        private final ExecutableInstructionFactory factory;
        private final Reporter reporter;
        /**
         * The same deadline as the context's. It is checked after each instruction, because time
         * spent in Java code is not counted by the instruction observer.
         */
        private final long deadline;

        InstructionFunction(String name, ExecutableInstructionFactory factory, Reporter reporter, long deadline) {
            this.name = name;
            this.factory = factory;
            this.reporter = reporter;
            this.deadline = deadline;
        }

        @Override
        public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            ExecutableInstruction instruction;
            try {
                // Positional arguments become string keys: WifiToggle(true) gives {"0":true}, and
                // a call with no arguments gives {}.
                JSONObject json = new JSONObject();
                for (int i = 0; i < args.length; i++) {
                    json.put(String.valueOf(i), toJson(cx, scope, args[i]));
                }
                instruction = factory.build(json.toString());
            } catch (JSONException e) {
                // A bad argument becomes a Rhino runtime error prefixed with the instruction's
                // name, e.g. "PingInstruction: ...".
                throw org.mozilla.javascript.Context.reportRuntimeError(name + ": " + e.getMessage());
            }
            // Runs on the script's thread, so the script waits until the instruction finishes.
            String result = instruction.execute();
            // Each result is reported as UNSOLICITED before the deadline check, so an instruction
            // that ends late still gets its result reported.
            reporter.reportOrSave(name, ProgProbe.Report.ReportType.UNSOLICITED, result);
            // This catches a timeout between instructions even when the script runs too few
            // interpreted steps for the observer to fire.
            checkDeadline(deadline);
            return result;
        }

        private static Object toJson(org.mozilla.javascript.Context cx, Scriptable scope, Object value) throws JSONException {
            if (value == null || value instanceof Undefined) {
                return JSONObject.NULL;
            }
            // Example: 4.0 becomes the long 4 and 2.5 stays 2.5, while NaN fails d == rint(d) and,
            // like an infinity, stays a double that JSONObject.put rejects with a JSONException.
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                // Whole numbers go as integers, so the factories' getInt/getLong read them as given.
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Scriptable) {
                // Objects and arrays go through JSON.stringify and are parsed back, so [1,2]
                // becomes a JSONArray and {a:1} a JSONObject; a function stringifies to undefined
                // and falls through to its text.
                Object text = NativeJSON.stringify(cx, scope, value, null, null);
                if (text instanceof String) {
                    return new JSONTokener((String) text).nextValue();
                }
            }
            // Anything else, strings included, becomes its JavaScript string form.
            return org.mozilla.javascript.Context.toString(value);
        }
    }
}
