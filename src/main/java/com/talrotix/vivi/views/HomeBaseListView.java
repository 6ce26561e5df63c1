/*
 * Base for home-screen sections: the constructor inflates a title, a hidden view-more label and a
 * grid, then immediately loads page 1 of up to 6 items. Subclasses supply the title, column count,
 * URL, parameters and item class. These are all read inside this constructor before any subclass
 * constructor body runs, so overrides must not rely on subclass instance state. On success the
 * items go into a CourseAdapter whose getView hands every cell to the subclass's getItemView; on
 * failure a long toast shows the error message.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.AbstractAction;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.model.Pagination;

import java.util.List;
import java.util.Map;

public abstract class HomeBaseListView<T> extends LinearLayout {
    private TextView mTitle;
    private TextView mBtnViewMore;
    private GridView mGridView;

    public HomeBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_view_section_list, this, true);
        mTitle = (TextView) itemView.findViewById(R.id.id_title);
        mTitle.setText(getTitle());
        mBtnViewMore = (TextView) itemView.findViewById(R.id.btn_view_more);
        // Hidden by default; only showViewMoreBtn reveals it.
        mBtnViewMore.setVisibility(View.GONE);
        mGridView = (GridView) itemView.findViewById(R.id.grid_view);
        mGridView.setNumColumns(getGridColumns());
        if (!isInEditMode()) { //no network loading inside the layout editor preview
            loadData();
        }
    }

    protected void showViewMoreBtn(OnClickListener listener){
        mBtnViewMore.setVisibility(View.VISIBLE);
        mBtnViewMore.setOnClickListener(listener);
    }

    protected void loadData() {
        // Always requests page 1 with 6 per page, and passes whatever parameter map the subclass
        // returns alongside, even null.
        CommonPaginationAction<T> action = new CommonPaginationAction<T>(getContext(), 1, 6, getRequestUrl(), getParameters(), getObjectClass());
        action.execute(new AbstractAction.UICallBack<Pagination<T>>() {

            @Override
            public void onSuccess(Pagination<T> response, AbstractAction.ActionResult result) {
                List<T> list = response.getItems();
                // Each success builds a new adapter that replaces any earlier one. Resource 0 is
                // never inflated because getView is overridden.
                CourseAdapter adapter = new CourseAdapter(getContext(), 0, list);
                mGridView.setAdapter(adapter);
            }

            @Override
            public void onFailure(AbstractAction.ActionError e, AbstractAction.ActionResult result) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    protected abstract int getTitle();

    protected abstract String getRequestUrl();

    protected abstract int getGridColumns();

    protected abstract Map<String, String> getParameters();

    protected abstract Class getObjectClass(); //class of the items in the response

    /**
     * Called for every cell the grid asks for, and must return a view for that item.
     */
    protected abstract View getItemView(LayoutInflater inflater, final T item);

    public class CourseAdapter extends ArrayAdapter<T> {
        private LayoutInflater mInflater;

        public CourseAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final T item = getItem(position);
            // convertView is not reused, so each call inflates a fresh item view.
            return getItemView(mInflater, item);
        }
    }

}
