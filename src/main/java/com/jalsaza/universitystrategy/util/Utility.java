package com.jalsaza.universitystrategy.util;

import com.jalsaza.universitystrategy.utils.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Older version's helpers: objects kept in preferences as URL-encoded Java serialization (the
 * form utils.SpUtils still reads for the old user info), and the path of the share icon.
 */
public class Utility {

	public static String serializeToString(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return URLEncoder.encode(bytes.toString("ISO-8859-1"), "UTF-8");
	}

	public static Object deSerializationToObject(String str) throws IOException, ClassNotFoundException {
		String decoded = URLDecoder.decode(str, "UTF-8");
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decoded.getBytes("ISO-8859-1")));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** Path of a picture in the icon folder; util.AppUtils.saveSharePic writes "iconpic.png" there. */
	public static String getIconPicPath(String name) {
		return new File(FileUtils2.getIconPath(), name).getAbsolutePath();
	}
}
