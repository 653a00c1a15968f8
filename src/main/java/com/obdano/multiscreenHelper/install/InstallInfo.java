package com.obdano.multiscreenHelper.install;

/**
 * 安装过程中出现的一些信息
 */
public class InstallInfo {
    /** 所安装的电视的ip */
    private String tvIp;
    /** 安装方式 */
    private String installMethods;

    /**
     * 获取一些安装信息的构造方法
     * @param ip 所安装的电视的ip
     * @param methods 安装方式
     */
    public InstallInfo(String ip,String methods) {
        this.tvIp=ip;
        this.installMethods=methods;
    }

    public String getmTVIP(){
        return tvIp;
    }
    public String getmInstallMethods(){
        return installMethods;
    }

}
