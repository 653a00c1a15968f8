/*
 * Builds a paged list of DiscussLevel entries from comment-list XML, each pairing one top-level
 * Discuss with its ReplyDiscuss replies. A single pull-parser pass tracks "currently open" objects
 * in local variables. A comment, firstcomment or secondcomment start tag creates its object if
 * none is open. Leaf tags fill whichever object is open, and the matching end tag attaches the
 * object to its parent and nulls the variable. Leaf tags are routed by which objects exist, not by
 * their parent element, so the order of tags in the response decides where a value lands.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CommentListResponse extends BaseXmlResult {
	
	private int count;
	private int pageCount;
	/**
	 * Null until the first comment tag, so a response with no comments leaves getCommentList
	 * returning null rather than an empty list.
	 */
	private List<DiscussLevel> commentList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPagecount() {
		return pageCount;
	}

	public void setPagecount(int pagecount) {
		this.pageCount = pagecount;
	}

	public List<DiscussLevel> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<DiscussLevel> commentList) {
		this.commentList = commentList;
	}

	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int eventType = parser.getEventType();
		// Each of these locals is null when nothing of its kind is open; end tags reset them so
		// the next element starts with fresh objects.
		DiscussLevel comment = null;
		List<ReplyDiscuss> secondComments = null;
		ReplyDiscuss secondComment = null;
		Discuss firstComment = null;
		UserBrief user = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (!"result".equals(name)) {
						if ("cmd".equals(name)) {
							setCmd(readNextText(parser));
						} else if ("successful".equals(name)) {
							setSuccessful(!"no".equals(readNextText(parser)));
						} else if ("errorno".equals(name)) {
							setErrorno(readNextText(parser));
						} else if ("count".equals(name)) {
							setCount(Integer.parseInt(readNextText(parser)));
						} else if ("pagecount".equals(name)) {
							setPagecount(Integer.parseInt(readNextText(parser)));
						} else if ("comment".equals(name)) {
							if (null == commentList) {
								commentList = new ArrayList<DiscussLevel>();
							}
							if (null == comment) {
								comment = new DiscussLevel();
							}
						} else if (null != commentList && null != comment) {
							if ("firstcomment".equals(name)) {
								if (null == firstComment) {
									firstComment = new Discuss();
								}
							} else if ("secondcomment".equals(name)) {
								if (null == secondComments) {
									secondComments = new ArrayList<ReplyDiscuss>();
								}
								if (null == secondComment) {
									secondComment = new ReplyDiscuss();
								}
							} else if (null != firstComment && null == secondComments && null == secondComment) {
								if ("commentid".equals(name)) {
									firstComment.setCommentID(Integer.parseInt(readNextText(parser)));
								} else if ("userid".equals(name)) {
									// A UserBrief is assembled across sibling tags: userid creates
									// it, head_photo fills it, and nickname fills it, attaches it
									// and clears the variable. If head_photo comes before userid,
									// user is still null at that point.
									if (null == user) {
										user = new UserBrief();
									}
									user.setUserid(readNextText(parser));
								} else if ("head_photo".equals(name)) {
									user.setHeadUrl(readNextText(parser));
								} else if ("nickname".equals(name)) {
									user.setUserName(readNextText(parser));
									firstComment.setPerson(user);
									user = null;
								} else if ("content".equals(name)) {
									firstComment.setComment(readNextText(parser));
								} else if ("comment_date".equals(name)) {
									firstComment.setTime(readNextText(parser));
								} else if ("goodcount".equals(name)) {
									firstComment.setPraiseCount(Integer.parseInt(readNextText(parser)));
								} else if ("isgood".equals(name)) {
									// Any value except -1 counts as praised: 0 or 1 give true, -1
									// gives false. Non-numeric text throws.
									firstComment.setPraise(Integer.parseInt(readNextText(parser)) != -1);
								} else if ("set_top".equals(name)) {
									// set_top and replaced fall back to 0 on unparsable text
									// instead of aborting the parse, unlike the other numeric
									// fields here.
									String value = readNextText(parser);
									int set_top = 0;
									try {
										set_top = Integer.parseInt(value);
									} catch (Exception e) {
									}
									firstComment.setSet_top(set_top);
								} else if ("replaced".equals(name)) {
									String value = readNextText(parser);
									int replaced = 0;
									try {
										replaced = Integer.parseInt(value);
									} catch (Exception e) {
									}
									firstComment.setReplaced(replaced);
								} else if ("secondcommentcount".equals(name)) {
									firstComment.setSecondcommentcount(Integer.parseInt(readNextText(parser)));
								}
							} 
							
							// This is a separate if rather than an else, so reply fields are read
							// whenever a reply is open, even for tags already checked above.
							if (null != secondComments && null != secondComment) {
								if ("userid".equals(name)) {
									if (null == user) {
										user = new UserBrief();
									}
									user.setUserid(readNextText(parser));
								} else if ("head_photo".equals(name)) {
									user.setHeadUrl(readNextText(parser));
								} else if ("nickname".equals(name)) {
									user.setUserName(readNextText(parser));
									secondComment.setPerson(user);
									user = null;
								} else if ("atuserid".equals(name)) {
									if (null == user) {
										user = new UserBrief();
									}
									user.setUserid(readNextText(parser));
								} else if ("athead_photo".equals(name)) {
									user.setHeadUrl(readNextText(parser));
								} else if ("atnickname".equals(name)) {
									user.setUserName(readNextText(parser));
									secondComment.setReplyPerson(user);
									user = null;
								} else if ("comment_date".equals(name)) {
									secondComment.setTime(readNextText(parser));
								} else if ("secondcommentid".equals(name)) {
									secondComment.setCommentID(Integer.parseInt(readNextText(parser)));
								} else if ("content".equals(name)) {
									secondComment.setComment(readNextText(parser));
								}
							}
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					String nodeName = parser.getName();
					
					// Stores the reply list, which is null when the comment had no secondcomment,
					// then appends the entry. Both variables are reset so the next comment starts
					// empty.
					if ("comment".equals(nodeName)) {
						comment.setDiscussLevelBs(secondComments);
				
						commentList.add(comment);
						secondComments = null;
						comment = null;
						
					} else if ("firstcomment".equals(nodeName)) {
						// Attaches the finished first comment and clears it so the next comment's
						// firstcomment creates a new Discuss.
						comment.setDiscussLevelA(firstComment);
						firstComment = null;
						
					} else if ("secondcomment".equals(nodeName)) {
						// Closed replies are appended in document order to the current comment's
						// list.
						secondComments.add(secondComment);
						secondComment = null;
					}
					break;
			}
			eventType = parser.next();
		}
	}

}
