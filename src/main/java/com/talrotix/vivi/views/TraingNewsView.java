/*
 * Shows news headlines from the News index endpoint as a one-column home list, filtered by
 * category_id. Each row is just a title. Tapping the title opens the item's URL in WebpageActivity
 * with the name as its caption, and view-more opens the training trends screen.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrotix.vivi.R;
import com.talrotix.vivi.WebpageActivity;
import com.talrotix.vivi.model.News;
import com.talrotix.vivi.ui.TrainingTrends.TrainingTrendsActivity;

import java.util.HashMap;
import java.util.Map;

public class TraingNewsView extends HomeBaseListView<News> {
    /**
     * context is final so the view-more listener can use it to start the activity.
     */
    public TraingNewsView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        showViewMoreBtn(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        TrainingTrendsActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-site.example/lmk_hk3b1kskn/News/index";
    }

    @Override
    protected int getGridColumns() {
        // One column makes the grid behave as a plain vertical list of titles.
        return 1;
    }

    @Override
    protected int getTitle() {
        return R.string.home_training_news;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        // This filter is the only parameter sent; the base class adds page 1 and size 6 when it
        // builds the action.
        params.put("category_id", "7");
        return params;
    }

    @Override
    protected Class getObjectClass() {
        return News.class;
    }

    @Override
    protected View getItemView(LayoutInflater inflater, final News item) {
        View itemView = inflater.inflate(R.layout.view_grid_item_training_news, null);
        TextView txtViewTitle = (TextView) itemView.findViewById(R.id.id_title);
        txtViewTitle.setText(item.getName());
        // Only the title text reacts to taps; no listener is set on the row itself.
        txtViewTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captures this row's item, so each title opens its own URL.
                WebpageActivity.show(getContext(), item.getUrl(), item.getName());
            }
        });
        return itemView;
    }

}
