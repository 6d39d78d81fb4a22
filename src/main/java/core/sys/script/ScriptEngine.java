package core.sys.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Runs script files: text files ("/script/name.txt") of named blocks of commands.
 *
 * <pre>
 * # a comment
 * :block
 * op argument argument ...
 * </pre>
 *
 * Each command is an opcode and its arguments, whole numbers or quoted texts. A started block
 * runs in a context of its own, side by side with the others: a command that waits (its runOp
 * returns false) holds only its own block, and a block started while a command runs begins at
 * its first command on the next update.
 */
public class ScriptEngine {
    final ScriptHandler handler;
    final boolean trace;
    final int stepsPerUpdate;
    final int maxArguments;
    boolean running;

    String[] names = new String[0];
    Object[][][] blocks = new Object[0][][];

    /** Per context: its block's commands (null when free), the command it is at, and whether it started this update. */
    Object[][][] commands;
    int[] at;
    boolean[] fresh;
    Object[] current;
    int dispatching = -1;
    boolean updating;

    /**
     * contexts blocks at most run at once, each at most stepsPerUpdate commands an update; a
     * command takes at most maxArguments arguments. With trace every command is printed.
     */
    public ScriptEngine(ScriptHandler handler, boolean trace, int contexts, int stepsPerUpdate, int maxArguments) {
        this.handler = handler;
        this.trace = trace;
        this.stepsPerUpdate = stepsPerUpdate;
        this.maxArguments = maxArguments;
        commands = new Object[contexts][][];
        at = new int[contexts];
        fresh = new boolean[contexts];
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public void dispose() {
        reset();
        running = false;
    }

    /**
     * Loads the blocks of script file name in place of the loaded ones. The blocks already
     * started go on.
     */
    public void loadFile(String name) throws IOException {
        // Emptied first: if reading fails, no blocks stay loaded.
        names = new String[0];
        blocks = new Object[0][][];
        // The path starts with "/", so it is looked up from the resource root whatever class
        // resolves it.
        InputStream in = "".getClass().getResourceAsStream("/script/" + name + ".txt");
        if (in == null) {
            throw new IOException("no script " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        // The whole file is decoded at once, so multi-byte UTF-8 characters are never split.
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector blockNames = new Vector();
        Vector blockList = new Vector();
        Vector block = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim also drops the "\r" of CRLF line ends.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == ':') {
                block = new Vector();
                // With two blocks of one name, runBlock always finds the first.
                blockNames.addElement(line.substring(1).trim());
                blockList.addElement(block);
            } else if (block != null) {
                block.addElement(parse(line));
            } else {
                throw new IOException("a command before the first block in " + name);
            }
        }
        names = new String[blockNames.size()];
        blockNames.copyInto(names);
        blocks = new Object[names.length][][];
        for (int i = 0; i < names.length; i++) {
            Vector v = (Vector) blockList.elementAt(i);
            blocks[i] = new Object[v.size()][];
            v.copyInto(blocks[i]);
        }
    }

    /**
     * One command: its opcode (an Integer) and then its arguments (Integers and Strings).
     */
    Object[] parse(String line) throws IOException {
        Vector v = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
            } else if (c == '"') {
                // A quoted text runs to the next quote and has no escapes.
                int end = line.indexOf('"', i + 1);
                if (end < 0) {
                    throw new IOException("an open quote in: " + line);
                }
                v.addElement(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
                    end++;
                }
                try {
                    // A bare token must be a whole decimal number, with an optional sign.
                    v.addElement(new Integer(Integer.parseInt(line.substring(i, end))));
                } catch (NumberFormatException e) {
                    throw new IOException("not a number in: " + line);
                }
                i = end;
            }
        }
        // The first token must be a number, the opcode.
        if (v.size() == 0 || !(v.elementAt(0) instanceof Integer) || v.size() - 1 > maxArguments) {
            throw new IOException("not a command: " + line);
        }
        Object[] command = new Object[v.size()];
        v.copyInto(command);
        return command;
    }

    /**
     * Starts block name of the loaded file in a free context; with none free, in the context of
     * the command being carried out, or else the first.
     */
    public void runBlock(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                int c = 0;
                while (c < commands.length && commands[c] != null) {
                    c++;
                }
                if (c == commands.length) {
                    // With every context busy, a block started by a running command takes over
                    // that command's context. Otherwise context 0 is overwritten.
                    c = dispatching >= 0 ? dispatching : 0;
                }
                commands[c] = blocks[i];
                at[c] = 0;
                // Started during update it is fresh and skipped for the rest of this pass. Started
                // outside, it runs on the next update too.
                fresh[c] = updating;
                // An empty block frees its context at once.
                if (blocks[i].length == 0) {
                    commands[c] = null;
                }
                return;
            }
        }
        System.out.println("no script block " + name);
    }

    /**
     * Carries the running blocks on: each runs its commands until one waits.
     */
    public void update() {
        if (!running) {
            return;
        }
        updating = true;
        for (int c = 0; c < commands.length; c++) {
            for (int n = 0; n < stepsPerUpdate && commands[c] != null && !fresh[c]; n++) {
                Object[][] block = commands[c];
                int index = at[c];
                current = block[index];
                if (trace) {
                    System.out.println("script " + current[0]);
                }
                // Lets runBlock see which context's command is starting blocks.
                dispatching = c;
                boolean done = handler.runOp(((Integer) current[0]).intValue());
                dispatching = -1;
                // A command that waits, or that replaced, restarted or stopped its own context,
                // leaves at as it is. A waiting command runs again on the next update.
                if (commands[c] != block || at[c] != index || fresh[c] || !done) {
                    break;
                }
                // Advances only past a command that finished in place.
                at[c]++;
                if (at[c] >= block.length) {
                    commands[c] = null;
                }
            }
        }
        // Cleared after the whole pass, so blocks started during it run from the next update.
        for (int c = 0; c < commands.length; c++) {
            fresh[c] = false;
        }
        updating = false;
    }

    /** Argument i of the command being carried out, as a number. */
    public int getInt(int i) {
        // Element 0 is the opcode, so argument i is at i + 1. A quoted argument is parsed as a
        // number and throws NumberFormatException when it is not one.
        Object o = current[i + 1];
        return o instanceof Integer ? ((Integer) o).intValue() : Integer.parseInt((String) o);
    }

    /** Argument i of the command being carried out, as a text. */
    public String getString(int i) {
        // A number argument comes back as its decimal text.
        return current[i + 1].toString();
    }

    /** Ends every running block. */
    public void stop() {
        for (int c = 0; c < commands.length; c++) {
            // at and fresh are left as they are; runBlock sets both when it starts a block.
            commands[c] = null;
        }
    }

    /** Ends every running block and forgets the loaded file. */
    public void reset() {
        stop();
        names = new String[0];
        blocks = new Object[0][][];
    }
}
