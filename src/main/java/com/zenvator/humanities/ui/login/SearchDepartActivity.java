/*
 * Lets the user pick a department of the hospital whose id arrives in the "hospitalId" extra. On
 * start the full list loads into one ListView. A search from the keyboard loads matches into a
 * second list inside a result panel, which appears when the request finishes and hides when the
 * field is emptied. Both lists use the same adapter class and the same click handler, which
 * returns the tapped Department under "DepartBean" with RESULT_OK and closes.
 */
package com.zenvator.humanities.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.request.HttpRequestTask.RequestCallback;
import app.request.HttpRequestTask.ResultListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Department;
import com.zenvator.humanities.binding.DepartListLoader;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

public class SearchDepartActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText etSearch;
    private View searchResultLayout;
    private EmptyLayout searchEmptyLayout;
    private ListView searchList;
    private DepartAdapter searchAdapter;
    private ImageView ivClear;
    private TextView tvCancel;

    private EmptyLayout departEmptyLayout;
    private ListView departList;
    private DepartAdapter departAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_depart;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initData() {
        searchAdapter = new DepartAdapter(this);
        searchList.setAdapter(searchAdapter);

        departAdapter = new DepartAdapter(this);
        departList.setAdapter(departAdapter);
        // An empty keyword tells searchDepart to fill departAdapter rather than searchAdapter.
        searchDepart("");
    }

    @Override
    protected void setListeners() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also fires the watcher below, which hides the panel too. The
                // adapter is cleared here so stale matches do not show before the next search
                // returns.
                etSearch.setText("");
                searchAdapter.clear();
                searchResultLayout.setVisibility(View.GONE);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action sends a request; typing alone never does. An
                // empty keyword is consumed by returning true after the hint toast, while the
                // search case returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        showShortToast(R.string.hint_doctor_search);
                        return true;
                    }
                    searchDepart(keyword);
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is text, and emptying the field by any
                // means hides the result panel.
                boolean isEmpty = editable.length() == 0;
                ivClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                if (isEmpty)
                    searchResultLayout.setVisibility(View.GONE);
            }
        });
        departList.setOnItemClickListener(this);
        searchList.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        etSearch = findViewById(R.id.search_keyword);
        etSearch.setHint(R.string.hint_search_depart);
        ivClear = findViewById(R.id.clear);
        tvCancel = findViewById(R.id.title_right);

        searchResultLayout = findViewById(R.id.search_result_layout);
        // Both panels contain views with the ids listView and empty_layout, so each pair is looked
        // up inside its own parent.
        searchList = searchResultLayout.findViewById(R.id.listView);
        searchEmptyLayout = searchResultLayout.findViewById(R.id.empty_layout);
        searchEmptyLayout.setEmptyText(R.string.empty_search);
        searchList.setEmptyView(searchEmptyLayout);

        View departLayout = findViewById(R.id.depart_layout);
        departList = departLayout.findViewById(R.id.listView);
        departEmptyLayout = departLayout.findViewById(R.id.empty_layout);
        departEmptyLayout.setEmptyText(R.string.empty_search);
        departList.setEmptyView(departEmptyLayout);
    }

    /**
     * Shows each Department's name in one row and reuses recycled rows. AutoLayoutUtils is applied
     * only to newly inflated rows.
     */
    private static class DepartAdapter extends ArrayAdapter<Department> {

        private LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_department, parent, false);
                AutoLayoutUtils.apply(convertView);
            }
            // The row layout's root must be a CheckedTextView, or this cast throws.
            CheckedTextView tvDepart = (CheckedTextView) convertView;
            tvDepart.setText(getItem(position).getDepartName());
            return convertView;
        }

        private DepartAdapter(Context context) {
            super(context, R.layout.item_search_department);
            inflater = LayoutInflater.from(context);
        }

    }

    // An empty keyword loads the full department list, otherwise the search results
    private void searchDepart(final String keyword) {
        final DepartListLoader loader = new DepartListLoader(this);
        Intent intent = getIntent();
        // The second query argument is "0" for every request.
        loader.setDepartQuery(intent.getStringExtra("hospitalId"), "0", keyword);
        loader.setResultListener(new ResultListener<List<Department>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<Department> list) {
                // The captured keyword decides which adapter receives the list, so loading the
                // full list never touches the search results and a search never replaces the full
                // list.
                if (TextUtils.isEmpty(keyword)) {
                    departAdapter.clear();
                    departAdapter.addAll(list);
                } else {
                    searchAdapter.clear();
                    searchAdapter.addAll(list);
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
            }
        });
        // When the request completes, the matching empty layout is redrawn. For keyword searches
        // the result panel is also shown, so an empty result still displays the empty text.
        loader.setOnPostRequestListener(new RequestCallback() {
            @Override
            public void onFinish() {
                if (TextUtils.isEmpty(keyword))
                    departEmptyLayout.invalidate();
                else {
                    searchResultLayout.setVisibility(View.VISIBLE);
                    searchEmptyLayout.invalidate();
                }
            }
        });
        loader.executeWithDialog(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // getItemAtPosition reads from whichever list was tapped, so one handler serves both
        // lists.
        Department department = (Department) parent.getItemAtPosition(position);
        intent.putExtra("DepartBean", department);
        setResult(RESULT_OK, intent);
        finish();
    }

}
