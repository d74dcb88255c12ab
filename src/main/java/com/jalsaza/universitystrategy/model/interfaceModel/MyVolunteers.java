/*
 * Response whose res holds a total and a list of Volunteer entries, each with id, score, date and
 * school names.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class MyVolunteers extends InterfaceResponseBase {
	private static final long serialVersionUID = -7524822287547722234L;
	public VolunteerDatas res;
	public static class Volunteer {
		public String id;
		public String score;
		public String date;
		public List<String> school;
	}
	public static class VolunteerDatas {
		public String total;
		public List<Volunteer> list;
	}

}
