/*
 * Lists the questions of one category. onCreate reads the category id and title from the
 * arguments, initViews sets the title and the list, and loadQuestions restarts loader 0 to query
 * questions for that id. Loaded cursors are swapped into questionAdapter and cleared on reset. The
 * home button is shown and wired only on tablets. Tapping a question only marks its url as
 * selected in the adapter and never leaves the page.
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
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.greenrobot.eventbus.EventBus;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.adapter.QuestionAdapter;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

public class QuestionListFragment extends PHRBaseFragment implements View.OnClickListener, 
    LoaderManager.LoaderCallbacks<Cursor> {
    /** 回上一頁按鈕 */
    private ConstraintLayout backButton;
    /** 回首頁按鈕 */
    private ConstraintLayout homeButton;
    /** 問題列表 */
    private ListView listView;
    /** 問題列表轉接器 */
    private QuestionAdapter questionAdapter;
    /** 類別編號 */
    private String categoryId;
    /** 類別標題 */
    private String categoryTitle;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId and categoryTitle stay null, and that null goes to the
        // loader and to the title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("BUNDLE_QUESTION_CATEGORY_ID");
            categoryTitle = bundle.getString("BUNDLE_QUESTION_CATEGORY_TITLE");
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // categoryId is set in onCreate, which runs before any loader is created.
                return CursorLoaderFactory.getInstance().createQuestionLoader(categoryId);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // Only an open cursor is handed over, and only after initViews has set the
                // adapter.
                if (!data.isClosed() && listView.getAdapter() != null && questionAdapter != null) {
                    questionAdapter.swapCursor(data);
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
                if (listView.getAdapter() != null && questionAdapter != null) {
                    questionAdapter.swapCursor(null);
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
        homeButton = rootView.findViewById(R.id.btn_homeButton);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(categoryTitle);

        backButton.setOnClickListener(this);

        // Phones hide the home button, and onDestroyView clears its listener only on tablets to
        // match.
        if (AppUtils.isTablet()) {
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(this);
        } else {
            homeButton.setVisibility(View.GONE);
        }
        questionAdapter = new QuestionAdapter(getActivity());
        questionAdapter.setQuestionClickListener(questionClickListener);
        listView = (ListView) rootView.findViewById(R.id.lv_questionListView);
        listView.setDividerHeight(0);
        listView.setAdapter(questionAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initViews has to run first, so questionAdapter exists before the loader delivers data.
        loadQuestions();
    }

    @Override
    public void onDestroyView() {
        backButton.setOnClickListener(null);
        if (AppUtils.isTablet()) {
            homeButton.setOnClickListener(null);
        }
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
     * 載入問題資料
     */
    private void loadQuestions() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // restartLoader drops any earlier loader 0, so the questions are queried again for
                // the current categoryId each time the view is created.
                getLoaderManager().restartLoader(0, null, QuestionListFragment.this);
            }
        });
    }

    /**
     * 問題點擊監聽器
     */
    private QuestionAdapter.QuestionClickListener questionClickListener = new QuestionAdapter.QuestionClickListener() {
        @Override
        public void onQuestionClick(String url) {
            // Selection is keyed by the question's url; nothing here opens that url.
            if (questionAdapter != null) {
                questionAdapter.selectItem(url);
            }
        }
    };
}
