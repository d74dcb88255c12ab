/*
 * Shows collected essays in swipeable rows: tapping the left area opens the essay, and tapping the
 * revealed delete button removes it from the collection. Swipe callbacks from each row's SwipeView
 * keep a list of open rows, so opening one row closes the others. A delete first closes all open
 * rows and then sends a request built from the user id, a token derived from it, and the item id.
 * On a successful reply the item is removed from the shared list and the RecyclerView is told
 * about the removal. The host fragment shows its empty view once the list is empty.
 */
package com.jalsaza.universitystrategy.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.ZuoWenDetailActivity;
import com.jalsaza.universitystrategy.fragment.CollectionArticlesFragment;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.SwipeView;

import java.util.ArrayList;
import java.util.List;

public class ZuoWenCollAdapter extends RecyclerView.Adapter<ZuoWenCollAdapter.ZuoWenCollViewHolder> implements View.OnClickListener, SwipeView.OnSwipeStatusChangeListener {
    private List<ZuoWenModel> items;
    /**
     * Rows currently open; after onSwipeOpened it holds only the row just opened, and
     * onSwipeClosed removes entries.
     */
    private final ArrayList<SwipeView> openSwipeViews;
    private CollectionArticlesFragment host;
    /**
     * Read from SpUtils on the first delete and reused afterwards, with the token computed once
     * from it.
     */
    private String userId;
    private String userToken;

    public ZuoWenCollAdapter(CollectionArticlesFragment host, List<ZuoWenModel> items) {
        this.host = host;
        this.items = items;
        openSwipeViews = new ArrayList<>();
    }

    @Override
    public ZuoWenCollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ZuoWenCollViewHolder(View.inflate(host.getActivity(), R.layout.item_zuowen_colls, null));
    }

    @Override
    public void onBindViewHolder(ZuoWenCollViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void bindItem(ZuoWenCollViewHolder holder, int position) {
        ZuoWenModel item = items.get(position);
        if (item != null) {
            holder.titleView.setText(item.title);
            holder.descView.setText(item.intro);
            holder.tagView.setText(item.tag);

            holder.swipeView.setOnSwipeStatusChangeListener(this);
            // The delete button and the left area both carry the model as a tag; onClick tells
            // them apart by view id.
            holder.deleteButton.setTag(item);
            holder.deleteButton.setOnClickListener(this);

            holder.leftArea.setTag(item);
            holder.leftArea.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onSwipeOpened(SwipeView swipeView) {
        // Close every other open row and then reset the list to just this one, so at most one row
        // stays open; the identity check keeps the opening row from closing itself.
        for (SwipeView openSwipeView : openSwipeViews) {
            if (swipeView != openSwipeView)
                openSwipeView.close();
        }
        openSwipeViews.clear();
        openSwipeViews.add(swipeView);
    }

    @Override
    public void onSwipeClosed(SwipeView swipeView) {
        // ArrayList.remove leaves the list unchanged when the row was not recorded as open.
        openSwipeViews.remove(swipeView);
    }

    @Override
    public void onSwipeMoving(SwipeView swipeView) {

    }

    @Override
    public void onClick(View v) {
        final ZuoWenModel item = (ZuoWenModel) v.getTag();
        switch (v.getId()) {
            // Opens the detail screen with the item id under the "zuowen_id" extra.
            case R.id.rl_left_area:
                host.startActivity(new Intent(host.getActivity(), ZuoWenDetailActivity.class).putExtra("zuowen_id", item.id));
                break;
            default:
                // delete button: close open rows and remove the article from the collection
                for (SwipeView openSwipeView : openSwipeViews) {
                    openSwipeView.close();
                }
                openSwipeViews.clear();

                // The user id and token are fetched only when no id is cached yet.
                if (userId == null) {
                    userId = SpUtils.getUserInfo().user_id;
                    userToken = AppUtils.computeUserToken(userId);
                }
                String collectionApi = HttpUtils.formatUrl(AppConstants.DELETE_ZUOWEN_COLLECTION_URL, userId, userToken, item.id);
                HttpUtils.getInstance().request(collectionApi, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // A null model means the reply did not parse; a state of "0" is an error
                        // whose message is shown; any other state counts as success.
                        StrRspModel model = HttpUtils.fromJson(response, StrRspModel.class);
                        if (model == null) {
                            CommonUtils.showErrorTip(host.getActivity(), R.string.info_json_error);
                            return;
                        }

                        if ("0".equals(model.state)) {
                            CommonUtils.showErrorTip(host.getActivity(), model.errmsg);
                            return;
                        }

                        CommonUtils.showSnackbar(host.getActivity(), model.errmsg, PromptType.SUCCESS);
                        // The position is looked up when the reply arrives rather than taken from
                        // the click, and an item no longer in the list ends the handler.
                        final int position = items.indexOf(item);
                        if (position < 0) {
                            return;
                        }
                        items.remove(position);
                        ZuoWenCollAdapter.this.notifyItemRemoved(position);
                        // Rebinds the rows after the removed one so their positions are current;
                        // e.g. removing position 1 of 5 leaves 4 items and refreshes from position
                        // 1 with a count of 3.
                        ZuoWenCollAdapter.this.notifyItemRangeChanged(position, items.size() - position);

                        // Once the last collected item is gone, the fragment switches to its empty
                        // view.
                        if (items.size() == 0) {
                            host.showEmptyView();
                        }
                    }
                });
                break;
        }
    }

    static class ZuoWenCollViewHolder extends RecyclerView.ViewHolder {
        SwipeView swipeView;
        View deleteButton;
        View leftArea;
        TextView titleView;
        TextView tagView;
        TextView descView;

        public ZuoWenCollViewHolder(View itemView) {
            super(itemView);
            swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);
            leftArea = itemView.findViewById(R.id.rl_left_area);
            deleteButton = itemView.findViewById(R.id.tvDelete);
            titleView = (TextView) itemView.findViewById(R.id.tv_zuowen_title);
            tagView = (TextView) itemView.findViewById(R.id.tv_zuowen_tag);
            descView = (TextView) itemView.findViewById(R.id.tv_zuowen_desc);
        }
    }

}
