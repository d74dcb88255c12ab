/*
 * Response whose payload is the list of daily-lesson tab items.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class DayStudyResModel extends InterfaceResponseBase{
	public List<DayStudyTabItem> res;
}
