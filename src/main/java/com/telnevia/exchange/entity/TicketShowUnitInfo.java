package com.telnevia.exchange.entity;

import java.io.Serializable;

/**
 * One movie or show of the third-party catalogue. type "movie" uses category, head_cast,
 * director, ticketScore, duration and premiere; any other type is a show with startTime and
 * location. It travels to PublishTickets as the "goodsInfo" extra.
 */
public class TicketShowUnitInfo implements Serializable {
	private String type;
	private String ticke_imgUrl;
	private String id;
	private String ticketTitle;
	private String summary;
	private String categoryId;
	private String category;
	private String head_cast;
	private String director;
	private String ticketScore;
	private String duration;
	private String premiere;
	private String startTime;
	private String location;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getTicke_imgUrl() {
		return ticke_imgUrl;
	}
	
	public void setTicke_imgUrl(String ticke_imgUrl) {
		this.ticke_imgUrl = ticke_imgUrl;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTicketTitle() {
		return ticketTitle;
	}
	
	public void setTicketTitle(String ticketTitle) {
		this.ticketTitle = ticketTitle;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getHead_cast() {
		return head_cast;
	}
	
	public void setHead_cast(String head_cast) {
		this.head_cast = head_cast;
	}
	
	public String getDirector() {
		return director;
	}
	
	public void setDirector(String director) {
		this.director = director;
	}
	
	public String getTicketScore() {
		return ticketScore;
	}
	
	public void setTicketScore(String ticketScore) {
		this.ticketScore = ticketScore;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getPremiere() {
		return premiere;
	}
	
	public void setPremiere(String premiere) {
		this.premiere = premiere;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
}
