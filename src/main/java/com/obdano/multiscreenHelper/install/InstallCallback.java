package com.obdano.multiscreenHelper.install;

/**
 * 安装的一些实时信息的回调
 */
public interface InstallCallback {

    /**
     * 安装成功
     * @param count 安装方式编号
     */
    void installSuccess(int count);

    /**
     * 安装失败
     * @param count 安装方式编号
     * @param errCode 错误码
     * @param errMsg 错误消息
     */
    void installFail(int count, int errCode, String errMsg);

    /**
     * 安装的实时信息回调
     * @param count 安装码
     * @param state 安装信息
     * @param progress 安装进度，只有安装信息中不断更新进度状态这里才会有实时赋值
     */
    void installState(int count, int state, int progress);
}
