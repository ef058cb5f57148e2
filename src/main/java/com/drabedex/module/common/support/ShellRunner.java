/*
 * Runs shell commands in a child sh or su process and collects its exit code and, when asked, its
 * standard output and error as text. execute is the one-command form of runCommands and always
 * captures output. runCommands writes the commands to the shell's stdin, ends them with exit,
 * reads both output pipes, then waits for the process and returns a CommandResult in every case.
 */
package com.drabedex.module.common.support;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 子进程执行shell命令的工具类
 */
public class ShellRunner {

    public static CommandResult execute(String cmd, boolean isroot) {
        return runCommands(new String[]{cmd}, isroot, true);
    }

    public static CommandResult runCommands(
            String[] commands, boolean isroot, boolean captureOut) {

        // A null or empty array gives exit code -1 with null stdout and stderr, and no process is
        // started.
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }

        Process process = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        BufferedReader errorReader = null;
        StringBuilder sbout = null;
        StringBuilder sberr = null;
        int result = -1;

        try {

            process = Runtime.getRuntime()
                    .exec(isroot ? "su" : "sh");

            // get the output stream
            os = new DataOutputStream(process.getOutputStream());

            // Null entries are skipped, and each command ends with a newline so the shell runs it
            // as its own line; getBytes uses the platform default charset, while output is read as
            // UTF-8.
            for (String command : commands) {
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }

            // exit makes the shell end after the commands, so the reads below reach end of stream
            // and waitFor returns.
            os.writeBytes("exit\n");
            os.flush();

            // Without capture, stdout and stderr in the result stay null.
            if (captureOut) {

                sbout = new StringBuilder();
                sberr = new StringBuilder();

                String line;

                reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorReader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream(), "UTF-8"));
                // stderr is read beside stdout, so neither pipe fills up while the other is read
                final BufferedReader errors = errorReader;
                final StringBuilder errorText = sberr;
                Thread errorPump = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String errorLine;
                            while ((errorLine = errors.readLine()) != null) {
                                errorText.append(errorLine);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                errorPump.start();
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks and none are added back, so lines a and b come
                    // out as ab; stderr is joined the same way.
                    sbout.append(line);
                }
                errorPump.join();
            }

            // Waited for only after the output is read: a child blocked on a full pipe never exits.
            result = process.waitFor();

        } catch (Exception e) {
            // On any exception the exit code stays -1 and any captured text may be partial.
            e.printStackTrace();
        } finally {

            // Streams are closed and the process destroyed on every path, including after a normal
            // exit.
            IoUtils.closeAll(os, reader, errorReader);

            if (process != null) {
                process.destroy();
            }
        }

        return new CommandResult(
                result,
                sbout != null ? sbout.toString() : null,
                sberr != null ? sberr.toString() : null);
    }

    /**
     * exitCode stays -1 when no process ran or an exception came before waitFor returned.
     */
    public static class CommandResult {
        public int exitCode;
        public String stdout;
        public String stderr;
        public CommandResult(int exitCode, String stdout, String stderr) {
            this.exitCode = exitCode;
            this.stdout = stdout;
            this.stderr = stderr;
        }
    }
}
