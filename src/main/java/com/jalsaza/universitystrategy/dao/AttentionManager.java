package com.jalsaza.universitystrategy.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsaza.universitystrategy.database.FocusCacheDao;
import com.jalsaza.universitystrategy.database.GKDatabaseHelper;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.FocusCenterResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.FocusCenterResponseModel;
import com.jalsaza.universitystrategy.utils.SpUtils;

import java.util.List;

/**
 * Older version's follow list with "has new post" marks: the AttentionList table of the current
 * FocusCacheDao, written through it; reads and read marks go to the same rows.
 */
public class AttentionManager {

	private static final AttentionManager instance = new AttentionManager();

	public static AttentionManager getInstance() {
		return instance;
	}

	/** Stores every followed user/topic with its latest post; a changed post marks it new. */
	public void updateFocusAll(List<FocusCenterResponseModel.FocusCacheID> focusAll) {
		if (focusAll == null) {
			return;
		}
		for (FocusCenterResponseModel.FocusCacheID item : focusAll) {
			FocusCenterResModel.FocusCacheID bean = new FocusCenterResModel.FocusCacheID();
			bean.type = item.type;
			bean.user_id = item.user_id;
			bean.subject_id = item.subject_id;
			bean.post_id = item.post_id;
			FocusCacheDao.getInstance().saveFocus(bean);
		}
	}

	/** type "2" is a topic, kept under its id as subject; others under the user id. */
	public void addFocus(String type, String postId, String id) {
		FocusCacheDao.getInstance().saveFocusByStrings(type, id, postId);
	}

	/** True when the row whose latest post is this one was marked new. */
	public boolean hasNew(String type, FeedBaseBean post) {
		SQLiteDatabase db = GKDatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.query("AttentionList", new String[]{"has_new"},
				"my_user_id = ? and post_id = ? and has_new = 1",
				new String[]{SpUtils.getUserId(), post.id}, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Clears the new mark of a followed topic (subjectId given) or user, keeping the post read. */
	public void markRead(String userId, String subjectId, String postId) {
		ContentValues values = new ContentValues();
		values.put("has_new", 0);
		values.put("post_id", postId);
		String column = subjectId != null ? "subject_id" : "user_id";
		GKDatabaseHelper.getInstance().getWritableDatabase().update("AttentionList", values,
				"my_user_id = ? and " + column + " = ?",
				new String[]{SpUtils.getUserId(), subjectId != null ? subjectId : userId});
	}
}
