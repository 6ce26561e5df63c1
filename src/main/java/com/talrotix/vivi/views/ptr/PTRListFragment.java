/*
 * Loads pages from a PaginationAction supplied by a subclass into a ListView under a
 * SwipeRefreshLayout. refresh runs a new first-page action and replaces the items. Scrolling to
 * the last row clones the last successful action to fetch the next page, then appends it. mLoading
 * and mHasMore are set in the load callbacks. They keep scrolling from starting a second request
 * and stop paging once the total is reached. Subclasses draw the rows and may group several items
 * per row by overriding getRowCount.
 */
package com.talrotix.vivi.views.ptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Pagination;
import com.talrotix.vivi.views.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * A header over a pull-to-refresh list that loads page after page of getPaginationAction().
 */
public abstract class PTRListFragment<T> extends Fragment {

    private HeaderView mHeaderView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * The adapter owns the item list; items are replaced or appended only in load's success
     * callback.
     */
    private PtrListAdapter mAdapter = new PtrListAdapter();
    /**
     * Holds the action of the last successful page, which is cloned to request the next one; it
     * stays null until the first success.
     */
    private PaginationAction<T> mLastPageAction;
    private boolean mLoading;
    /**
     * Stays false until a page arrives, so no scroll event can clone a null action.
     */
    private boolean mHasMore;

    public abstract PaginationAction<T> getPaginationAction();

    public abstract View getListItemView(T item, View convertView, ViewGroup parent, LayoutInflater inflater, int position);

    public int getTitleResId() {
        return 0;
    }

    public String getTitle() {
        // A subclass that keeps resource id 0 gets an empty title.
        return getTitleResId() == 0 ? "" : getString(getTitleResId());
    }

    public void showDetailActivity(T item) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ptr_list, container, false);
        mHeaderView = (HeaderView) view.findViewById(R.id.header);
        mHeaderView.setTitle(getTitle());
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetailActivity(mAdapter.getItem(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback that shows the last row; loadNextPage filters out
                // repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        // The first page is requested each time the view is created.
        refresh();
        return view;
    }

    public HeaderView getHeaderView() {
        return mHeaderView;
    }

    public PtrListAdapter getPtrListAdapter() {
        return mAdapter;
    }

    public int getItemsCount() {
        return mAdapter.mItems.size();
    }

    /**
     * Rows shown; a subclass may put several items in one row.
     */
    public int getRowCount() {
        return getItemsCount();
    }

    /**
     * Loads the first page again, replacing the list.
     */
    public void refresh() {
        // getPaginationAction is called on each refresh, so every refresh starts from a new
        // first-page action.
        load(getPaginationAction(), true);
    }

    private void loadNextPage() {
        // Skips while a request is running or after the last page has reached the total.
        if (mHasMore && !mLoading) {
            load(mLastPageAction.cloneNextPageAction(), false);
        }
    }

    private void load(final PaginationAction<T> action, final boolean reload) {
        mLoading = true;
        mRefreshLayout.setRefreshing(true);
        action.execute(new AbstractAction.UICallBack<Pagination<T>>() {
            @Override
            public void onSuccess(Pagination<T> result, AbstractAction.ActionResult respResult) {
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                // Old items are dropped only once the new first page has arrived, so a failed
                // refresh keeps the current list.
                if (reload) {
                    mAdapter.mItems.clear();
                }
                mAdapter.mItems.addAll(result.getItems());
                mLastPageAction = action;
                // Page 2 of size 10 with total 25 gives 20 < 25, so there is more; page 3 gives
                // 30, so there is no more.
                mHasMore = action.getPageNum() * action.getPageSize() < result.getTotal();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(AbstractAction.ActionError error, AbstractAction.ActionResult<Pagination<T>> respResult) {
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                // The fragment may be detached by the time the reply comes, so the toast is
                // skipped when there is no activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public class PtrListAdapter extends BaseAdapter {

        private final List<T> mItems = new ArrayList<>();

        @Override
        public int getCount() {
            // The row count comes from the fragment, which subclasses can override so that it
            // differs from the item count.
            return getRowCount();
        }

        @Override
        public T getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getListItemView(getItem(position), convertView, parent, getLayoutInflater(), position);
        }
    }
}
