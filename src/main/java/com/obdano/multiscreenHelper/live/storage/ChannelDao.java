package com.obdano.multiscreenHelper.live.storage;

import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.List;

/**
 * 频道表的数据访问对象
 */
public interface ChannelDao {
    /**
     * 增加一个对象
     */
    public void add(Channel channel);

    /**
     * 删除一个对象
     */
    public void delete(Channel channel);

    /**
     * 查询所有数据
     */
    public List<Channel> query();

    /**
     * 依据主键查询频道
     */
    public Channel query(String id);

    /**
     * 查询频道是否存在于数据库
     */
    public boolean hasChannel(Channel channel);

    /**
     * 关闭数据库
     */
    public void closeDB();
}
