package com.obdano.multiscreenHelper.install;

/**
 * The install methods that InstallTask knows, by type id. A manual install (InstallManualActivity)
 * tries every one of them; InstallTask sorts them and tries them in ascending order.
 */
public class InstallTypeRegistry {

	/** TvInstaller2 (Xiaomi) */
	public static final int TYPE_XIAOMI = 102;
	/** TvInstaller (Letv / Kankan) */
	public static final int TYPE_LETV = 105;
	/** TvAppInstaller (Tvpi) */
	public static final int TYPE_TVPI = 106;
	/** AdbInstaller */
	public static final int TYPE_ADB = 107;
	/** WukongInstaller */
	public static final int TYPE_WUKONG = 108;
	/** ShafaInstaller */
	public static final int TYPE_SHAFA = 109;
	/** DbInstaller (Dangbei) */
	public static final int TYPE_DANGBEI = 110;

	private static final int[] ALL_TYPES = { TYPE_XIAOMI, TYPE_LETV, TYPE_TVPI, TYPE_ADB,
			TYPE_WUKONG, TYPE_SHAFA, TYPE_DANGBEI };

	private InstallTypeRegistry() {
	}

	/**
	 * @return a new array holding every install type; callers may sort or change it.
	 */
	public static int[] getAllInstallType() {
		return ALL_TYPES.clone();
	}
}
