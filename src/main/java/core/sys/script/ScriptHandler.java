package core.sys.script;

/**
 * What the script engine calls back: runOp carries out a command.
 */
public interface ScriptHandler {
    /**
     * Carries out command op, whose arguments the engine's getInt and getString give; true when
     * the command is done, false to be called again with it on the next update.
     */
    boolean runOp(int op);

    /**
     * A value of the host's that a script may ask for.
     */
    int getStatus(int id);
}
