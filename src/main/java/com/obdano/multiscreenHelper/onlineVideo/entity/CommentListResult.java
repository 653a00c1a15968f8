/*
 * Builds a paged list of first-level comments, each with its nested replies, from an XML reply,
 * together with the inherited status fields and the total and page counts. parse is a single
 * pull-parser pass that keeps each element being filled in a local variable. A comment starts a
 * DiscussLevel, firstcomment starts a Discuss, and each secondcomment starts a ReplyDiscuss that
 * is collected into a reply list. End tags then link the finished pieces upward, so the tag
 * nesting decides which object each child field lands on.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 评论列表 返回数据
 */
public class CommentListResult extends BaseXmlResult {
    /**
     * 评论总数
     */
    private int count;
    /**
     * 页数
     */
    private int pagecount;
    /**
     * 评论内容列表
     */
    private List<DiscussLevel> commentList;

    /**
     * 返回评论总数
     * 
     * @return
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    /**
     * 返回评论内容(一级评论)
     * 
     * @return
     */
    public List<DiscussLevel> getCommentList() {
        // Created lazily, so callers get an empty list rather than null before parse runs or when
        // the reply had no comment elements.
        if (commentList == null) {
            commentList = new ArrayList<DiscussLevel>();
        }
        return commentList;
    }

    public void setCommentList(List<DiscussLevel> commentList) {
        this.commentList = commentList;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();

        // comment, firstComment and secondComment are non-null only while their element is open.
        // secondCommentList stays set from the first secondcomment until the comment closes.
        // userInfo and video hold a user or video being assembled across several sibling tags.
        DiscussLevel comment = null;
        Discuss firstComment = null;
        List<ReplyDiscuss> secondCommentList = null;
        ReplyDiscuss secondComment = null;
        VideoDataOfUser  video = null;

         UserBrief userInfo = null;

        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 在读取到开始元素的时候调用
                    String start_tag = parser.getName();
                    // These top-level names are checked before any comment state, so an element
                    // with one of these names is read here wherever it sits in the document.
                    if ("result".equals(start_tag)) {
                        // 此时无需处理
                    } else if ("cmd".equals(start_tag)) {
                        setCmd(readNextText(parser));
                    } else if ("successful".equals(start_tag)) {
                        setSuccessful(!("no".equals(readNextText(parser)) ? true
                                : false));
                    } else if ("errorno".equals(start_tag)) {
                        setErrorno(readNextText(parser));
                    } else if ("count".equals(start_tag)) {
                        // count and pagecount must be integers; otherwise Integer.parseInt throws
                        // NumberFormatException and parse stops.
                        setCount(Integer.parseInt(readNextText(parser)));
                    } else if ("pagecount".equals(start_tag)) {
                        setPagecount(Integer.parseInt(readNextText(parser)));
                    } else if ("comment".equals(start_tag)) {
                        // 评论(一级)
                        if (commentList == null) {
                            commentList = new ArrayList<DiscussLevel>();
                        }
                        if (comment == null) {
                            comment = new DiscussLevel();
                        }
                    } else if (commentList != null && comment != null) {
                        // 评论(一级)下属信息
                        if ("firstcomment".equals(start_tag)) {
                            // 一级评论内容
                            if (firstComment == null) {
                                firstComment = new Discuss();
                            }
                        } else if ("secondcomment".equals(start_tag)) {
                            // 二级评论列表内容
                            if (secondCommentList == null) {
                                secondCommentList = new ArrayList<ReplyDiscuss>();
                            }
                            if (secondComment == null) {
                                secondComment = new ReplyDiscuss();
                            }

                        } else if (firstComment != null && secondCommentList == null && secondComment == null) {
                            // 一级评论内容
                            if ("commentid".equals(start_tag)) {
                                firstComment.setCommentID(Integer.parseInt(readNextText(parser)));
                            } else if ("userid".equals(start_tag)) {
                                // 用户信息 ID 头像 姓名
                                 if (userInfo == null) {
                                    userInfo = new UserBrief();
                                 }
                                 userInfo.setUserid(readNextText(parser));
                            } else if ("head_photo".equals(start_tag)) {
                                userInfo.setHeadUrl(readNextText((parser)));
                            } else if ("nickname".equals(start_tag)) {
                                userInfo.setUserName(readNextText(parser));
                                firstComment.setPerson(userInfo);
                                userInfo =null;
                            } else if ("content".equals(start_tag)) {
                                firstComment.setComment(readNextText(parser));
                            } else if ("comment_date".equals(start_tag)) {
                                firstComment.setTime(readNextText(parser));
                            } else if ("goodcount".equals(start_tag)) {
                                firstComment.setPraiseCount(Integer.parseInt(readNextText(parser)));
                            } else if ("isgood".equals(start_tag)) {
                                // isgood is stored negated against -1. -1 gives false, while 0, 1
                                // or any other integer gives true. For example, 1 makes the
                                // comparison false, the ternary false and the praise flag true.
                                firstComment.setPraise(!(Integer.parseInt(readNextText(parser)) == -1 ? true : false));
                            } else if ("secondcommentcount".equals(start_tag)) {
                                // 二级评论数量
                                firstComment.setSecondcommentcount(Integer.parseInt(readNextText(parser)));
                            } else if ("videoid".equals(start_tag)) {
                                // The video follows the same pattern as the user. videoid must
                                // come first to create the VideoDataOfUser. type_name must close
                                // the group, because it attaches the video to the comment and
                                // clears the holder.
                                if (video == null) {
                                    video = new VideoDataOfUser();
                                }
                                video.setmId_video(readNextText(parser));
                            } else if ("source".equals(start_tag)) {
                                video.setmSource(readNextText(parser));
                            } else if ("sourceid".equals(start_tag)) {
                                video.setmId_source(readNextText(parser));
                            } else if ("source_url".equals(start_tag)) {
                                video.setmUrl_source(readNextText(parser));
                            } else if ("video_name".equals(start_tag)) {
                                video.setmName_video(readNextText(parser));
                            } else if ("format".equals(start_tag)) {
                                video.setmFormat(readNextText(parser));
                            } else if ("type_name".equals(start_tag)) {
                                video.setmType_video(readNextText(parser));
                                firstComment.setVideo(video);
                                video = null;
                            }

                        }
                        if (secondCommentList != null && secondComment != null) {
                            // 二级评论内容
                             if ("userid".equals(start_tag)) {
                                 // 用户信息 ID 头像 姓名
                                 if (userInfo == null) {
                                     userInfo = new UserBrief();
                                  }
                                  userInfo.setUserid(readNextText(parser));
                             } else if ("head_photo".equals(start_tag)) {
                                 userInfo.setHeadUrl(readNextText((parser)));
                             } else if ("nickname".equals(start_tag)) {
                                 userInfo.setUserName(readNextText(parser));
                                 secondComment.setPerson(userInfo);
                                 userInfo = null;
                             } else if ("atuserid".equals(start_tag)) {
                                 // 被回复用户的信息
                                 if (userInfo == null) {
                                     userInfo = new UserBrief();
                                  }
                                  userInfo.setUserid(readNextText(parser));
                             } else if ("athead_photo".equals(start_tag)) {
                                 userInfo.setHeadUrl(readNextText((parser)));
                             } else if ("atnickname".equals(start_tag)) {
                                 userInfo.setUserName(readNextText(parser));
                                 secondComment.setReplyPerson(userInfo);
                                 userInfo = null;
                             } else if ("comment_date".equals(start_tag)) {
                                 secondComment.setTime(readNextText(parser));
                             } else if ("secondcommentid".equals(start_tag)) {
                                 secondComment.setCommentID(Integer.parseInt(readNextText(parser)));
                             } else if ("content".equals(start_tag)) {
                                 secondComment.setComment(readNextText(parser));
                             } else if ("firstcontent".equals(start_tag)) {
                                 // 一级评论内容
                                 secondComment.setFirstContent(readNextText(parser));
                             } else if ("firstnickname".equals(start_tag)) {
                                 // firstnickname goes to setName on the reply, separately from
                                 // both UserBrief objects above.
                                 secondComment.setName(readNextText(parser));
                             } else if ("videoid".equals(start_tag)) {
                                 // A reply carries its own video group, built and attached in the
                                 // same videoid-first, type_name-last order as for first-level
                                 // comments.
                                 if (video == null) {
                                     video = new VideoDataOfUser();
                                 }
                                 video.setmId_video(readNextText(parser));
                             } else if ("source".equals(start_tag)) {
                                 video.setmSource(readNextText(parser));
                             } else if ("sourceid".equals(start_tag)) {
                                 video.setmId_source(readNextText(parser));
                             } else if ("source_url".equals(start_tag)) {
                                 video.setmUrl_source(readNextText(parser));
                             } else if ("video_name".equals(start_tag)) {
                                 video.setmName_video(readNextText(parser));
                             } else if ("format".equals(start_tag)) {
                                 video.setmFormat(readNextText(parser));
                             } else if ("type_name".equals(start_tag)) {
                                 video.setmType_video(readNextText(parser));
                                 secondComment.setVideo(video);
                                 video = null;
                             }
                         }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags assemble the tree bottom-up. Each secondcomment end appends its
                    // reply to secondCommentList, and firstcomment end hands the Discuss to the
                    // open DiscussLevel. comment end attaches the reply list and adds the
                    // DiscussLevel to commentList.
                    String end_tag = parser.getName();
                    if ("comment".equals(end_tag)) {
                        // 将一级评论加入列表评论内容中
                        comment.setDiscussLevelBs(secondCommentList);
                        commentList.add(comment);
                        // Resetting both means the next comment starts with no replies carried
                        // over. firstComment was already cleared at its own end tag.
                        secondCommentList = null;
                        comment = null;
                    } else if ("firstcomment".equals(end_tag)) {
                        comment.setDiscussLevelA(firstComment);
                        firstComment = null;
                    } else if ("secondcomment".equals(end_tag)) {
                        secondCommentList.add(secondComment);
                        // Only the reply is cleared; the list stays open for more replies in the
                        // same comment.
                        secondComment = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }
}
