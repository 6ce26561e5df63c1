/*
 * Shows teachers from the Teacher index endpoint in a two-column home grid built by
 * HomeBaseListView. Each tile has a photo, a name and a description, and tiles have no click
 * handling. Only the view-more label navigates, opening the full teachers screen.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrotix.vivi.R;
import com.talrotix.vivi.model.Teacher;
import com.talrotix.vivi.ui.FamousTeachersActivity;

import java.util.Map;

public class FamousTeachersView extends HomeBaseListView<Teacher> {

    /**
     * context is final so the view-more listener can use it to start the activity.
     */
    public FamousTeachersView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        showViewMoreBtn(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamousTeachersActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected String getRequestUrl() {
        return "https://www.course-site.example/lmk_hk3b1kskn/Teacher/index";
    }

    @Override
    protected int getGridColumns() {
        return 2;
    }

    @Override
    protected int getTitle() {
        return R.string.home_famous_teachers;
    }

    @Override
    protected Class getObjectClass() {
        return Teacher.class;
    }

    @Override
    protected View getItemView(LayoutInflater inflater, Teacher item) {
        // Inflated without a parent, so the GridView supplies the layout params.
        View itemView = inflater.inflate(R.layout.view_grid_item_famous_teacher, null);
        CustomizeImageView photoView = (CustomizeImageView) itemView.findViewById(R.id.photo_view);
        TextView txtViewTitle = (TextView) itemView.findViewById(R.id.id_title);
        TextView txtViewDescription = (TextView) itemView.findViewById(R.id.id_description);
        photoView.loadImage(item.getImage());
        txtViewTitle.setText(item.getName());
        txtViewDescription.setText(item.getDescription());
        return itemView;
    }

    @Override
    protected Map<String, String> getParameters() {
        // Returns null, so no parameter map is built for this section; the base class hands this
        // value straight to CommonPaginationAction along with page 1 and size 6.
        return null;
    }

}
