/*
 * Lists question categories. initViews builds the list and its adapter, and loadCategories then
 * restarts loader 0, which uses CursorLoaderFactory's category loader. Its cursor is swapped into
 * questionCategoryAdapter when loading finishes and swapped out on reset. Tapping a category
 * passes its id and title to a new QuestionListFragment, which MainActivity adds as full content.
 * The back button pops the back stack.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HomeEvent;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.greenrobot.eventbus.EventBus;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.adapter.QuestionCategoryAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

public class QuestionFragment extends PHRBaseFragment implements View.OnClickListener, 
    LoaderManager.LoaderCallbacks<Cursor> {

    /** 回上一頁按鈕 */
    private ConstraintLayout backButton;
    /** 類別列表 */
    private ListView listView;
    /** 類別列表轉接器 */
    private QuestionCategoryAdapter questionCategoryAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question;
    }

    /**
     * Only id 0 is known, and any other id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createQuestionCategoryLoader();
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // The cursor is handed over only while it is open and only after initViews has set
                // the adapter.
                if (!data.isClosed() && listView.getAdapter() != null && questionCategoryAdapter != null) {
                    questionCategoryAdapter.swapCursor(data);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        switch (loader.getId()) {
            case 0:
                // Passing null drops the adapter's reference before the loader releases the
                // cursor.
                if (listView.getAdapter() != null && questionCategoryAdapter != null) {
                    questionCategoryAdapter.swapCursor(null);
                }
                break;
        }
    }

    /**
     * 初始化控制項
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Consuming every touch keeps taps on this page from reaching the views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backButton = rootView.findViewById(R.id.cl_backButton);
        backButton.setOnClickListener(this);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.menu_question));
        questionCategoryAdapter = new QuestionCategoryAdapter(getActivity());
        questionCategoryAdapter.setCategoryClickListener(categoryClickListener);

        listView = rootView.findViewById(R.id.lv_categoryListView);
        listView.setDividerHeight(0);
        listView.setAdapter(questionCategoryAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run first, so the adapter exists before the loader delivers data.
        initViews();
        loadCategories();
    }

    @Override
    public void onDestroyView() {
        backButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_homeButton:
                EventBus.getDefault().post(new HomeEvent());
                break;
            case R.id.cl_backButton:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * 載入類別資料
     */
    private void loadCategories() {
        // restartLoader drops any earlier loader 0 and its data, so the categories are queried
        // again each time the view is created.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(0, null, QuestionFragment.this);
            }
        });
    }

    /**
     * 類別點擊監聽器
     */
    private QuestionCategoryAdapter.CategoryClickListener categoryClickListener = new QuestionCategoryAdapter.CategoryClickListener() {
        @Override
        public void onCategoryClick(String categoryID, String categoryTitle) {
            HBApplication.startTime = System.currentTimeMillis();
            Fragment fragment = new QuestionListFragment();
            Bundle bundle = new Bundle();
            // These keys must match the ones QuestionListFragment.onCreate reads.
            bundle.putString("BUNDLE_QUESTION_CATEGORY_ID", categoryID);
            bundle.putString("BUNDLE_QUESTION_CATEGORY_TITLE", categoryTitle);
            fragment.setArguments(bundle);
            // On tablets the fragment is added only while MainActivity's contentRef still holds a
            // reference, and on phones it is always added. The host must be a MainActivity for the
            // casts to work.
            if (AppUtils.isTablet()) {
                if (((MainActivity) getActivity()).contentRef.get() != null) {
                    ((MainActivity) getActivity()).addFullContentFragment(fragment);
                }
            } else {
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
            }
        }
    };
}
