/*
 * Plain bean that holds four strings for a group header: the gang image, the leader's head image,
 * the isChampion text and a member's head image. Unlike the public-field models nearby, its state
 * is private and is reached through one getter and one setter per field.
 */
package com.jalsaza.universitystrategy.model.usuallyModel;

public class CircleHead {
	private String gang; // 群头像地址
	private String leader; // 群长的用户头像
	private String isChampion; // 是否是王者荣耀
	private String head; // 群成员的用户头像
	public String getGang() {
		return gang;
	}
	public void setGang(String gang) {
		this.gang = gang;
	}
	public String getLeader() {
		return leader;
	}
	public void setLeader(String leader) {
		this.leader = leader;
	}
	public String getIsChampion() {
		return isChampion;
	}
	public void setIsChampion(String isChampion) {
		this.isChampion = isChampion;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	
}
