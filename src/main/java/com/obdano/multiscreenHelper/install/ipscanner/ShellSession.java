package com.obdano.multiscreenHelper.install.ipscanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Runs commands through the system shell for AdbUser. buildShell picks the shell; tryExecCmd runs a
 * command and ignores what it prints; toGetExecCmdRsp runs a command and returns its output (stdout
 * and stderr) with the lines joined by "&&", never null ("" when it could not run or printed
 * nothing).
 */
public class ShellSession {

	/** A command that does not end in this time is killed (adb connect can hang). */
	private static final long CMD_TIMEOUT_MS = 30000L;

	private static final String[] SHELLS = { "/system/bin/sh", "/bin/sh" };

	private String shellPath;

	public ShellSession() {
	}

	/**
	 * Finds the shell to run commands in. Safe to call more than once.
	 */
	public void buildShell() {
		if (shellPath != null) {
			return;
		}
		for (String sh : SHELLS) {
			if (new java.io.File(sh).exists()) {
				shellPath = sh;
				return;
			}
		}
		shellPath = "sh";
	}

	/**
	 * Runs cmd and waits for it to end, ignoring its output.
	 */
	public void tryExecCmd(String cmd) {
		run(cmd);
	}

	/**
	 * Runs cmd and returns its output lines joined by "&&".
	 */
	public String toGetExecCmdRsp(String cmd) {
		String rsp = run(cmd);
		return rsp == null ? "" : rsp;
	}

	private String run(String cmd) {
		if (cmd == null || cmd.trim().length() == 0) {
			return "";
		}
		buildShell();
		Process proc = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(shellPath, "-c", cmd);
			pb.redirectErrorStream(true);
			proc = pb.start();
			proc.getOutputStream().close();
			final Process p = proc;
			final StringBuilder out = new StringBuilder();
			Thread reader = new Thread("ShellSession-reader") {
				@Override
				public void run() {
					BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
					try {
						String line;
						while ((line = br.readLine()) != null) {
							line = line.trim();
							if (line.length() == 0) {
								continue;
							}
							synchronized (out) {
								if (out.length() > 0) {
									out.append("&&");
								}
								out.append(line);
							}
						}
					} catch (IOException e) {
						// stream closed when the process is killed
					} finally {
						try {
							br.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			};
			reader.start();
			if (!proc.waitFor(CMD_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				System.out.println("ShellSession: timeout, killed: " + cmd);
				proc.destroy();
			}
			reader.join(2000);
			synchronized (out) {
				return out.toString();
			}
		} catch (IOException e) {
			System.out.println("ShellSession: cannot run " + cmd + ": " + e.getMessage());
			return "";
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			if (proc != null) {
				proc.destroy();
			}
			return "";
		}
	}
}
