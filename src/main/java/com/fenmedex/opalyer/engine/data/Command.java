/*
 * Holds one script command (code, indent and string arguments), either built directly or read from
 * the stream as code, indent, argument count and that many strings. While reading, path-like
 * arguments get '/' separators, and commands 406 and 4062 hand their full argument array to
 * GameState.resourceLoader for preloading.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.oplayer.GameLoadView;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;

public class Command {
    public int code;
    public String[] args;
    public int indent;
    public int argCount;

    public Command(int code, int indent, int argCount, String[] args) {
        this.code = code;
        this.indent = indent;
        this.argCount = argCount;
        this.args = args;
    }

    public Command(DataReader dataReader) {
        this.code = dataReader.readInt();
        this.indent = dataReader.readInt();
        this.argCount = dataReader.readInt();
        this.args = new String[this.argCount];
        // When GameLoadView.visibleState is 2, reading stops and the remaining args stay null,
        // with their strings left unread in the stream.
        for (int i = 0; i < this.argCount && GameLoadView.visibleState != 2; i++) {
            this.args[i] = dataReader.readString();
            // Text commands keep their backslashes; all other arguments are treated as paths
            if (!(this.code == 100 || this.code == 215 || this.code == 107 || this.code == 221 || this.args[i] == null)) {
                this.args[i] = this.args[i].replace('\\', '/');
            }
            // Preloading waits for the last argument so the loader sees the whole array; a failing
            // texture preload is printed and ignored.
            if (this.code == 406 && i == this.argCount - 1) {
                try {
                    GameState.resourceLoader.preloadTexture(this.args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.code == 4062 && i == this.argCount - 1) {
                GameState.resourceLoader.preloadImage(this.args);
            }
        }
    }
}
