/*
 * Stand-in for AMap's search SDK PoiSearch (com.amap.api.services.poisearch), which can't be had
 * here (its server can't be reached): searches the places of PoiStore by keyword, type and city,
 * within the bound if one is set (nearest first when it asks for that), and hands one page
 * (page numbers count from 0) to the listener on the main thread with code 1000 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Filters PoiStore matches to those within the bound's radius of its center, sorts them nearest
 * first if asked, then slices from pageNum × pageSize: with 25 matches and size 20, page 1 holds
 * items 20–24 and page 2 is empty. The page always goes to the main thread with code 1000; the
 * context is ignored.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<PoiItem> found = PoiStore.search(query.keyword, query.type, query.city);
        if (bound != null) {
            for (Iterator<PoiItem> it = found.iterator(); it.hasNext(); ) {
                if (bound.center.distanceTo(it.next().getLatLonPoint()) > bound.radius) {
                    it.remove();
                }
            }
            if (bound.distanceSort) {
                Collections.sort(found, new Comparator<PoiItem>() {
                    @Override
                    public int compare(PoiItem a, PoiItem b) {
                        return Double.compare(bound.center.distanceTo(a.getLatLonPoint()),
                                bound.center.distanceTo(b.getLatLonPoint()));
                    }
                });
            }
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        final PoiResult result = new PoiResult(
                new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        /**
         * Places within radiusInMeters of center.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }
}
