/*
 * Drives the adb command-line tool through a ShellSession to identify TV boxes and to install or
 * launch the receiver app on them over the network. The probe and the two tryInstallPacketByAdb
 * methods rebuild the shell, disconnect and reconnect adb to the target, then aim commands at it
 * with "-s <ip>:5555". Whether the receiver app is present is judged by whether "cd" into its data
 * directory prints "such file". Command output is searched as plain text, with "&&" treated as the
 * line separator. The three-argument install and installAndOpen log their steps to the
 * DeviceLogger buffer "InstallByAdb", which keeps them only if that buffer was opened.
 */
package com.obdano.multiscreenHelper.install.ipscanner;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.install.DeviceLogger;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.util.StringTokenizer;

public class AdbUser {

	private ShellSession shell;

	public AdbUser() {
		shell = new ShellSession();
	}

	/**
	 * 获取盒子的规格和型号信息
	 * 
	 * @param macAddress
	 */
	private String encodeMacAddress(String macAddress, String tvSpec) {
		// Builds an id from the first word of the model value plus the last four MAC hex digits,
		// e.g. tvSpec "model=ABC 12" and mac "aa:bb:cc:dd:ee:ff" give "ABC_eeff". An empty MAC
		// gives "default", fewer than four digits give "ABC_", and a tvSpec without '=' throws
		// ArrayIndexOutOfBoundsException.
		if (macAddress == null || tvSpec == null)
			return "";

		String rst = tvSpec.split("=")[1];
		String[] rst0 = rst.split(" ");
		if (rst0 != null) {
			rst = rst0[0] + "_";
		}
		String rst2 = "";

		if (macAddress.length() == 0)
			rst2 = "default";
		else {
			System.out.println("[encodeMacAddress]" + macAddress);

			String mac = macAddress.replace(":", "");

			System.out.println("[encodeMacAddress]" + mac);

			if (mac.length() >= 4) {
				rst2 = rst + mac.substring(mac.length() - 4);
				return rst2;
			} else {
				return rst;
			}
		}

		return rst2;
	}

	/**
	 * 获取盒子的规格和型号信息
	 * 
	 * @return String
	 */
	public String tryGetPlatfromByAdb(String strIPAddr, String macAddress) {
		// Returns null when the adb calls throw or the app's data directory already exists, ""
		// when the model lookup throws, otherwise the encodeMacAddress id.
		try {
			String rst2 = null;
			String indexName = "";
			try {
				System.out.println("tryGetPlatfromByAdb:" + strIPAddr);
				// 执行adb命令
				shell.buildShell();
				shell.tryExecCmd("adb disconnect");
				shell.tryExecCmd("adb connect " + strIPAddr);
				SystemClock.sleep(1000);
				String rst0 = shell
						.toGetExecCmdRsp("adb -s " + strIPAddr + ":5555 shell cd /data/data/com.obdano.multiscreen.tv");
				// 判断该软件是否存在
				if (rst0.indexOf("such file") >= 0) {
					try {
						String rsp = shell.toGetExecCmdRsp("adb -s " + strIPAddr + ":5555 shell cat /system/build.prop");
						// The model text runs from "model=" to the next "&&"; if either is missing
						// indexName stays "", which encodeMacAddress cannot split, so the catch
						// below yields "".
						int n = rsp.indexOf("model=");
						System.out.println("pos: " + n);
						if (n >= 0) {
							int n1 = rsp.indexOf("&&", n);
							System.out.println("pos1: " + n1);
							if (n1 > n) {
								indexName = rsp.substring(n, n1);
								System.out.println("indexName: " + indexName);
							}
						}
						rst2 = encodeMacAddress(macAddress, indexName);
						System.out.println("encodeMacAddress " + rst2);
					} catch (Exception ex) {
						rst2 = "";
					}
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				// ignore
			}
			return rst2;
		} finally {

		}
	}

	/**
	 * 设置安装对应的apk文件
	 */
	public boolean tryInstallPacketByAdb(String strIPAddr, String packetName) {
		// Uses the adb found on PATH. Returns false when no device is listed or an exception
		// occurs; once a device is found it returns true whether or not the install succeeded.
		boolean bRst = false;
		try {
			String rst2 = "";
			try {
				System.out.println("tryInstallPacketByAdb:" + strIPAddr);
				// 执行adb命令
				shell.buildShell();

				shell.tryExecCmd("adb disconnect");
				shell.tryExecCmd("adb connect " + strIPAddr);

				String error = findAdbDevice(shell, "adb");
				if (error == null) {
					// nothing
					// 出错状态返回
				} else {
					String rst0 = shell
							.toGetExecCmdRsp("adb -s " + strIPAddr + ":5555 shell cd" + " /data/data/com.obdano.multiscreen.tv");

					// 判断该软件是否存在
					if (rst0.indexOf("such file") >= 0) {
						// 不存在则安装对应的软件
						System.out.println("try to Install Packet By Adb ");
						rst2 = shell.toGetExecCmdRsp("adb install -r " + packetName);
						// 安装成功
						if (rst2.indexOf("Success") >= 0) {
							// 启动应用
							shell.toGetExecCmdRsp("adb -s " + strIPAddr
									+ ":5555 shell am start -n com.obdano.multiscreen.tv/com.obdano.multiscreen.tv.WkdActivity");
						}
					} else {
						// 认为该应用为最新发布的版本
					}
					// 正常状态
					bRst = true;
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				// ignore
			}
			return bRst;
		} finally {

		}
	}

	/**
	 * 设置安装对应的apk文件
	 */
	public int tryInstallPacketByAdb(String strIPAddr, String toolPos, String packetName) {

		// Result codes: -1 when no device is listed, the install output matches none of the
		// accepted texts, or an exception occurs; 1 when the full app's data directory exists and
		// the app was launched; 0 when the simple package was installed and launched with the
		// phone's local IP in the extra "ipaddress".
		int rst2 = -1;
		try {
			System.out.println("tryInstallPacketByAdb:" + strIPAddr + " adb: " + toolPos);
			DeviceLogger.putLogger("InstallByAdb", "tryInstallPacketByAdb:" + strIPAddr + " adb: "
					+ toolPos);
			// 执行adb命令
			shell.buildShell();

			shell.tryExecCmd(toolPos + " disconnect");
			shell.tryExecCmd(toolPos + " connect " + strIPAddr);
			DeviceLogger.putLogger("InstallByAdb", toolPos + " connect " + strIPAddr);

			String error = findAdbDevice(shell, toolPos);
			if (error == null) {
				DeviceLogger.putLogger("InstallByAdb", "The device list is empty");
				System.out.println("The device list is empty");
			} else {

				/**
				 * 先判断是否安装过完整版，如果安装过就不要走安装简易版逻辑了。
				 */
				String isPacketExist = shell.toGetExecCmdRsp(toolPos + " -s "
						+ strIPAddr + ":5555 shell cd /data/data/com.obdano.multiscreen.tv");
				// An empty cd response is treated as "not installed", so the simple package is
				// installed in that case.
				DeviceLogger.putLogger("InstallByAdb", "Check installed : " + isPacketExist);

				// 已经安装完整版，不再安装简易版
				if (isPacketExist.indexOf("such file") < 0 && !isPacketExist.isEmpty()) {

					shell.tryExecCmd(toolPos + " -s "
							+ strIPAddr + ":5555 shell am start -n com.obdano.multiscreen.tv/com.obdano.multiscreen.tv.WkdActivity");
					DeviceLogger.putLogger("InstallByAdb", "open app");
					shell.tryExecCmd(toolPos + " disconnect");
					rst2 = 1;
				} else {
					/**
					 * 没有安装完整版，继续安装简易版
					 */
					String rst0 = shell.toGetExecCmdRsp(toolPos + " install -r " + packetName);
					DeviceLogger.putLogger("InstallByAdb", "install simple apk result : " + rst0);
					// A version-downgrade refusal or empty output counts as success here, and the
					// app is launched as after a real install.
					if (rst0.indexOf("Success") >= 0 || rst0
							.indexOf("INSTALL_FAILED_VERSION_DOWNGRADE") >= 0 || rst0.isEmpty()) {

						String options = "am start -n com.obdano.multiscreen.tv/com.obdano.multiscreen.tv.WkdActivity --es ipaddress" + " \"" + MyApplication.instance
								.getLocalIpAddress() + "\"";

						shell.tryExecCmd(toolPos + " -s " + strIPAddr + ":5555 shell " + options);
						DeviceLogger.putLogger("InstallByAdb", "open app");
						rst2 = 0;
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			// ignore
		}
		return rst2;
	}

	/**
	 * 安装完整apk文件
	 */
	public boolean installAndOpen(String strIPAddr, String toolPos, String packetName) {

		// packetName is handed to the device's own pm, so it must be a path on the device. No
		// connect is issued here, so toolPos must already be connected to strIPAddr. Returns true
		// only if the output contains "Success"; adb is disconnected on both branches.
		Logger.debug("installAndOpen " + strIPAddr + "  " + packetName);
		// 执行adb命令
		shell.buildShell();

		String parmString = "pm install -r " + packetName;

		String rst = shell.toGetExecCmdRsp(toolPos + " -s " + strIPAddr + ":5555 shell " + parmString);
		DeviceLogger.putLogger("InstallByAdb", "install full apk file result: " + rst);
		boolean isInstall = false;
		if (rst.contains("Success")) {

			shell.tryExecCmd(toolPos + " -s "
					+ strIPAddr + ":5555 shell am start -n com.obdano.multiscreen.tv/com.obdano.multiscreen.tv.WkdActivity");
			DeviceLogger.putLogger("InstallByAdb", "open app");
			shell.tryExecCmd(toolPos + " disconnect");

			isInstall = true;
		} else {
			shell.tryExecCmd(toolPos + " disconnect");
			isInstall = false;
		}
		return isInstall;
	}

	/**
	 * 查找已连接的adb设备
	 * 
	 * 若adb提示offline，就调用"adb kill-server"
	 * 
	 * @param shell
	 * @return 设备名，没有可用设备时为null
	 */
	private String findAdbDevice(ShellSession shell, String function) {

		// Returns the serial before the first "device" word, e.g. "list of devices
		// attached&&host:5555\tdevice&&" yields "host:5555". Returns null when the header is
		// missing or appears twice, when no entry is in the device state and one is offline (after
		// running kill-server) or unauthorized, or on an exception.
		String ip = null;

		try {

			String cmd = new String(function + " devices");
			String rsp = shell.toGetExecCmdRsp(cmd);
			// Lower-casing lets the header and state words match whatever case adb prints.
			rsp = rsp.toLowerCase();
			DeviceLogger.putLogger("InstallByAdb", "adb devices : " + rsp);
			if (null != rsp && rsp.contains("list of devices attached")) {
				String[] mrsp = rsp.split("list of devices attached");
				if (null != mrsp && mrsp.length == 2) {
					rsp = mrsp[1];
					if (null != rsp && rsp.contains("device")) {
						String[] listDevices = rsp.split("&&");
						for (String devi : listDevices) {
							if (devi.contains("device")) {
								ip = devi.split("device")[0].trim();
								break;
							}
						}
					} else if (null != rsp && rsp.contains("offline")) {
						cmd = new String(function + " kill-server");
						shell.tryExecCmd(cmd);
						return null;
					} else if (null != rsp && rsp.contains("unauthorized")) {

						return null;
					}
				} else {
					return null;
				}
			} else {

				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ip;
	}

	/**
	 * 赋予设备路径权限
	 * 
	 * @param exePath
	 */
	public void setPermissions(String exePath) {
		try {
			System.out.println("setPermissions:" + exePath);
			// Runs chmod 777 on the local path and waits for it to finish; failures are only
			// printed.
			String command = "chmod 777" + " " + exePath;
			Process proc = Runtime.getRuntime().exec(command);
			proc.waitFor();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

		}
	}

	/**
	 * 获取当前adb的权限
	 */
	public boolean adbIsCanUse() {
		// True only when an adb file is found on PATH and this process may execute it.
		String execPath = findExecutable("adb");
		if (execPath != null)
			return checkFilePermission(execPath, FilePermissions.IS_EXCUTE);
		return false;
	}

	public boolean adbIsCanUse(String adbPath) {

		if (adbPath != null)
			return checkFilePermission(adbPath, FilePermissions.IS_EXCUTE);
		return false;
	}

	private enum FilePermissions {
		IS_DIRTY, IS_EXIST, IS_READ, IS_WRITE, IS_EXCUTE,
	}

	/**
	 * 获取可执行文件的路径
	 * 
	 * @param app
	 */
	private String findExecutable(String app) {
		// Returns the first PATH directory holding a file named app, or null when PATH is unset or
		// none has it.
		String execPath = null;
		String paths = System.getenv("PATH");
		if (paths != null) {
			StringTokenizer tk = new StringTokenizer(paths, ":");
			if (tk != null) {
				while (tk.hasMoreTokens()) {
					String dir = tk.nextToken();

					File tmp = new File(dir + "/" + app);
					if (tmp.exists()) {
						execPath = tmp.getAbsolutePath();
						break;
					}
				}
			}
		}
		return execPath;
	}

	@SuppressLint("NewApi")
	private boolean checkFilePermission(String path, FilePermissions p) {
		// IS_DIRTY and IS_READ fall to default and yield false, as does any exception.
		boolean ok = false;
		try {
			File f = new File(path);
			if (f != null) {
				switch (p) {
					case IS_EXIST:
						ok = f.exists();
						break;
					case IS_WRITE:
						ok = f.canWrite();
						break;
					case IS_EXCUTE:
						ok = f.canExecute();
						break;
					default:
						break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

		}
		return ok;
	}
}
