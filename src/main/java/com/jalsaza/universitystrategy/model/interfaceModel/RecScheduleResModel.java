/*
 * Response for a schedule: res holds two text lists, begin_period and stop_period, which give the
 * start and stop periods.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class RecScheduleResModel extends InterfaceResponseBase {
    public ForecastRecommendScheduleModel res;
    public static class ForecastRecommendScheduleModel {
        public List<String> begin_period;
        public List<String> stop_period;
    }
}
