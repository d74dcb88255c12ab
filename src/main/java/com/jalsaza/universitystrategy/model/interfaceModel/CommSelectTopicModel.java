/*
 * Topic model that can pass between Android components through a Parcel. writeToParcel and CREATOR
 * handle the nine string fields in one fixed order.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帖子专题Model
 */
public class CommSelectTopicModel implements Parcelable{

	/**
	 * id
	 */
	public String id;
	
	/**
	 * name : 话题名称
	 */
	public String title;
	
	/**
	 * type : 专题类型(默认为1)
	 */
	public String type;
	
	/**
	 * 话题大图
	 */
	public String img;
	
	/**
	 * publish_time : 发布时间
	 */
	public String publish_time;
	
	/**
	 * join_num : 参与人数
	 */
	public String join_num;
	
	/**
	 *  desc : 话题描述
	 */
	public String desc;
	
	/**
	 *  fans_num : 话题粉丝数
	 */
	public String fans_num;
	
	/**
	 *  post_num : 话题列表存贴数
	 */
	public String post_num;
	
	
	// 不参与序列化
	public int high_school_id;
	
	// 不参与序列化
	public int send_type;
	
	/**
	 * Parcelable
	 */
	public static final Creator<CommSelectTopicModel> CREATOR = new Creator<CommSelectTopicModel>() {
		
		
		@Override
		public CommSelectTopicModel[] newArray(int size) {
			// Returns an array of nulls of the requested size for the framework to fill.
			return new CommSelectTopicModel[size];
		}
		
		@Override
		public CommSelectTopicModel createFromParcel(Parcel source) {
			// Built empty and filled by reads that mirror the write order in writeToParcel. A new
			// field must go at the same place in both, or every later value shifts into the wrong
			// field.
			CommSelectTopicModel topic=new CommSelectTopicModel();  
			topic.id = source.readString();
			topic.title = source.readString();
			topic.type = source.readString();
			topic.img = source.readString();
			topic.publish_time = source.readString();
			topic.join_num = source.readString();
			topic.desc = source.readString();
			topic.fans_num = source.readString();
			topic.post_num = source.readString();
			return topic;
		}
		
	};

	@Override
	public int describeContents() {
		// Zero flags, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// high_school_id and send_type are not written, so a copy read back from the parcel has
		// both at 0.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(img);
		dest.writeString(publish_time);
		dest.writeString(join_num);
		dest.writeString(desc);
		dest.writeString(fans_num);
		dest.writeString(post_num);
		
	}
}
