/*
 * Moves a radio episode's six string fields through a Parcel. writeToParcel writes id, title, pic,
 * music, duration and size, and CREATOR reads them back in that same order into a new instance.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电台的一期节目
 * 可以放进Intent传递（比如播放列表）
 */
public class AlbumBean implements Parcelable {

    public String id;
    public String title;
    public String pic; //封面图片
    public String music; //音频地址
    public String duration; //时长
    public String size; //文件大小

    /**
     * Android looks up a Parcelable's static field by this name when unparcelling. newArray sizes
     * the arrays used for typed array reads.
     */
    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {

        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }

        @Override
        public AlbumBean createFromParcel(Parcel source) {
            // The fields are read in the order writeToParcel writes them, so adding a field means
            // inserting it at the same position in both places.
            AlbumBean album = new AlbumBean();
            album.id = source.readString();
            album.title = source.readString();
            album.pic = source.readString();
            album.music = source.readString();
            album.duration = source.readString();
            album.size = source.readString();
            return album;
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序要和createFromParcel里读的顺序一致
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeString(music);
        dest.writeString(duration);
        dest.writeString(size);
    }
}
