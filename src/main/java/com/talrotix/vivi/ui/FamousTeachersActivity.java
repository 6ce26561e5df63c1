/*
 * Shows the famous teachers as a paged, pull-to-refresh list fragment placed straight in the
 * activity's content view. The fragment supplies the paging action, the title and the row view to
 * PTRListFragment.
 */
package com.talrotix.vivi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotix.vivi.R;
import com.talrotix.vivi.actions.CommonPaginationAction;
import com.talrotix.vivi.actions.PaginationAction;
import com.talrotix.vivi.model.Teacher;
import com.talrotix.vivi.views.CustomizeImageView;
import com.talrotix.vivi.views.ptr.PTRListFragment;

/**
 * The famous teachers, page by page.
 */
public class FamousTeachersActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a first creation. After a recreation the fragment manager
        // restores the existing one, and adding again would stack a second list.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeacherListFragment()).commit();
        }
    }

    public static class TeacherListFragment extends PTRListFragment<Teacher> {

        @Override
        public PaginationAction<Teacher> getPaginationAction() {
            // Returns a new action on every call, with no extra request parameters.
            return new CommonPaginationAction<Teacher>(getActivity(), 1, 10,
                    "https://www.course-site.example/lmk_hk3b1kskn/Teacher/index", null, Teacher.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // The header belongs to the base fragment's view, so it is only available after
            // super.onCreateView; its right image is hidden, as on the other list screens.
            getHeaderView().hideRightImage();
            return view;
        }

        @Override
        public int getTitleResId() {
            return R.string.home_famous_teachers;
        }

        @Override
        public View getListItemView(Teacher item, View convertView, ViewGroup parent, LayoutInflater inflater, int position) {
            // A row is inflated only when no recycled view is given; a recycled view keeps its
            // layout and only has its image and texts replaced.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_grid_item_famous_teacher, parent, false);
            }
            ((CustomizeImageView) convertView.findViewById(R.id.photo_view)).loadImage(item.getImage());
            ((TextView) convertView.findViewById(R.id.id_title)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.id_description)).setText(item.getDescription());
            return convertView;
        }
    }
}
