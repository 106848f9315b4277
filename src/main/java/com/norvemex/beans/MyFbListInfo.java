/*
 * Plain holder for one feedback entry: the user's feedback text, the reply, and the list page
 * number, all Strings that stay null until set.
 */
package com.norvemex.beans;

public class MyFbListInfo {
	private String feedbackContent;//反馈内容
	private String replyContent;//回复内容
	private String fbPage;//反馈列表页码
	public void setFbPage(String fbPage) {
		this.fbPage = fbPage;
	}
	
	public String getFbPage() {
		return fbPage;
	}
	
	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}
	
	public String getFeedbackContent() {
		return feedbackContent;
	}
	
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	
	public String getReplyContent() {
		return replyContent;
	}
	
}
