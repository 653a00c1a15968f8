/*
 * Holds the column-name strings that queries against the history and favorite tables use, so each
 * name is spelled in one place. Implementing BaseColumns adds the _ID constant "_id", which
 * matches the autoincrement key of mes_history_video. Most of the names match columns that
 * DatabaseHelper creates. IS_HISTORY, IS_FAVORITE, IS_FOLLOW, UPDATE_TIME and the user account
 * names do not appear in those CREATE statements.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

import android.provider.BaseColumns;

/**
 * The class is abstract but declares no abstract methods, so it serves only as a holder of static
 * constants.
 */
public abstract class MESColumns implements BaseColumns {
	/**
	 * 用户账号
	 */
	public static final String USER_ID = "user_id";
	/**
	 * 视频唯一id
	 */
	public static final String VIDEO_ID = "video_id";
	/**
	 * 视频名称
	 */
	public static final String VIDEO_NAME = "video_name";
	/**
	 * 视频url
	 */
	public static final String VIDEO_URL = "video_url";
	/**
	 * 视频bvp
	 */
	public static final String VIDEO_BVP = "video_bvp";
	/**
	 * 视频封面
	 */
	public static final String VIDEO_IMG = "video_img";
	/**
	 * 当前集时长
	 */
	public static final String CURRENT_EPISODE_LENGTH = "current_episode_length";
	/**
	 * 当前集播放位置
	 */
	public static final String CURRENT_EPISODE_SEEK = "current_episode_seek";
	/**
	 * 当前集资源站
	 */
	public static final String CURRENT_EPISODE_SITE = "current_episode_site";
	/**
	 * 当前集url
	 */
	public static final String CURRENT_EPISODE_URL = "current_episode_url";
	/**
	 * 当前集名称（有可能无）
	 */
	public static final String CURRENT_EPISODE_TITLE = "current_episode_title";
	/**
	 * 当前集回数
	 */
	public static final String CURRENT_EPISODE_POSITION = "current_episode_position";
	/**
	 * 历史记录表述条目是否存在于历史列表
	 */
	public static final String IS_HISTORY = "is_history";
	/**
	 * 历史记录表述条目是否存在于收藏列表
	 */
	public static final String IS_FAVORITE = "is_favorite";
	/**
	 * 收藏表述条目是否存在于当前用户的收藏夹
	 */
	public static final String IS_FOLLOW = "is_follow";
	/**
	 * 更新时间
	 */
	public static final String UPDATE_TIME = "update_time";
	/**
	 * 播放时间
	 */
	public static final String PLAY_TIME = "play_time";
	
	/**
	 * 视频格式
	 */
	public static final String VIDEO_FORMAT = "video_format";
	/**
	 * 视频类型
	 */
	public static final String VIDEO_TYPE = "video_type";
	
	/**
	 * 收藏夹视频总数
	 */
	public static final String VIDEO_COUNT = "video_count";
	/**
	 * 收藏夹有更新的视频总数
	 */
	public static final String VIDEO_LAST_COUNT = "video_last_count";
	/**
	 * 收藏夹视频的最新剧集
	 */
	public static final String VIDEO_LASTED = "video_lasted";
	
	/**
	 * These four user account column names appear in none of the tables that DatabaseHelper
	 * builds.
	 */
	public static final String USER_OPEN_ID = "open_id";
	public static final String USER_AUTH_SOURCE = "auth_source";
	public static final String USER_NAME= "user_name";
	public static final String USER_HEAD_URL = "head_url";
	
}
