package com.telnevia.exchange.entity;

/**
 * Display data for one topic; fields are public as well as behind accessors, so both paths change
 * the same value.
 */
public class TopicsItemInfo {
	public String topicIcon;
	public String topicTitle;
	public String topicOwner;
	public String topicTime;
	/**
	 * topicLooked is a String, not a count, so it is shown as given and not summed.
	 */
	public String topicLooked;
	/**
	 * The explicit no-argument constructor leaves all fields null.
	 */
	public TopicsItemInfo(){
		
	}
	/**
	 * @return the topicIcon
	 */
	public String getTopicIcon() {
		return topicIcon;
	}
	/**
	 * @param topicIcon the topicIcon to set
	 */
	public void setTopicIcon(String topicIcon) {
		this.topicIcon = topicIcon;
	}
	/**
	 * @return the topicTitle
	 */
	public String getTopicTitle() {
		return topicTitle;
	}
	/**
	 * @param topicTitle the topicTitle to set
	 */
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	/**
	 * @return the topicOwner
	 */
	public String getTopicOwner() {
		return topicOwner;
	}
	/**
	 * @param topicOwner the topicOwner to set
	 */
	public void setTopicOwner(String topicOwner) {
		this.topicOwner = topicOwner;
	}
	/**
	 * @return the topicTime
	 */
	public String getTopicTime() {
		return topicTime;
	}
	/**
	 * @param topicTime the topicTime to set
	 */
	public void setTopicTime(String topicTime) {
		this.topicTime = topicTime;
	}
	/**
	 * @return the topicLooked
	 */
	public String getTopicLooked() {
		return topicLooked;
	}
	/**
	 * @param topicLooked the topicLooked to set
	 */
	public void setTopicLooked(String topicLooked) {
		this.topicLooked = topicLooked;
	}
	
}
